/*
 * Bottom sheet that shows an FMDialogListAdapter list with its top bar visible and its confirm
 * text hidden. A gray rounded "关闭" button is pinned to the bottom and dismisses the sheet.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.ui.adapter.FMDialogListAdapter;

/**
 * @Description:底部有个关闭按钮的弹窗
 */

public class ListBottomDialog extends BottomRecyclerDialog {

    private FMDialogListAdapter listAdapter;

    public ListBottomDialog(Activity activity, String title, boolean isCanCancel, int height, FMDialogListAdapter adapter) {
        super(activity, title, isCanCancel, height);
        this.listAdapter = adapter;
        setupList();
    }

    private void setupList() {
        // With a null adapter, the list is left without one.
        if (null != listAdapter) {
            recyclerView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        container.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        container.findViewById(R.id.confirmTextView).setVisibility(View.GONE);
        container.findViewById(R.id.topView).setVisibility(View.VISIBLE);
        CustomTextView mCloseText = new CustomTextView(activity);
        mCloseText.setGravity(Gravity.CENTER);
        mCloseText.setBackground(activity.getResources().getDrawable(R.drawable.btn_radius_gray_4dp));
        mCloseText.setTextColor(Color.parseColor("#666666"));
        mCloseText.setText("关闭");
        // The button spans the width less 20dp on each side, is 40dp tall and sits 10dp above the
        // bottom edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, DensityUtils.dp2px(activity, 40.0F));
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = DensityUtils.dp2px(activity, 10.0F);
        params.leftMargin = DensityUtils.dp2px(activity, 20.0F);
        params.rightMargin = DensityUtils.dp2px(activity, 20.0F);
        container.addView(mCloseText, params);

        mCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without any callback, so the caller gets no result from this close.
                dismiss();
            }
        });
    }

}
