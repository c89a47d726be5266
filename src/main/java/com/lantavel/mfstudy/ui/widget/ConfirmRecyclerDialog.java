/*
 * Adds single selection and a confirm step to the bottom list dialog. Tapping a row only marks it
 * selected in the ConfirmAdapter. The confirm button at the bottom passes the selected item to the
 * select listener and then closes the dialog; with nothing selected it shows a toast and stays
 * open.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.ui.adapter.ConfirmAdapter;
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener;

public class ConfirmRecyclerDialog extends BottomRecyclerDialog {
    private ConfirmAdapter adapter;
    private OnItemClickListener selectListener;

    public ConfirmRecyclerDialog(Activity activity, String title, boolean showClose, int contentHeight, ConfirmAdapter adapter) {
        super(activity, title, showClose, contentHeight);
        this.adapter = adapter;
        // Bound after super() returns, because the adapter field is still null while the base
        // constructor runs initView().
        bindAdapter();
    }

    public void setSelectListener(OnItemClickListener selectListener) {
        this.selectListener = selectListener;
    }

    private void bindAdapter() {
        if (adapter != null) {
            // Replaces any item click listener the adapter already had, so row taps change the
            // selection but never reach selectListener directly.
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    adapter.selectPosition(position);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void initView() {
        // Runs during the base constructor, before adapter is assigned, so the button handler
        // below reads adapter only at tap time.
        super.initView();
        container.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        container.findViewById(R.id.tvEnterClass).setVisibility(View.GONE);
        container.findViewById(R.id.tv_add_download_view_title).setVisibility(View.VISIBLE);
        CustomTextView button = new CustomTextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setBackground(activity.getResources().getDrawable(R.drawable.choice_bg_no));
        button.setTextColor(Color.parseColor("#333333"));
        button.setText("确定");
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(activity, 40));
        buttonParams.gravity = Gravity.BOTTOM;
        buttonParams.bottomMargin = DensityUtils.dp2px(activity, 10);
        buttonParams.leftMargin = DensityUtils.dp2px(activity, 20);
        buttonParams.rightMargin = DensityUtils.dp2px(activity, 20);
        // The button is added directly to the root FrameLayout and pinned to its bottom: 40 dp
        // tall, 10 dp above the edge and 20 dp in from each side.
        container.addView(button, buttonParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null || adapter.getSelectedItem() == null) {
                    Toast.makeText(activity, "请选择后再确定", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectListener != null) {
                    // The position argument is always 0, not the selected row's index, so
                    // listeners must rely on the item itself.
                    selectListener.onItemClick(adapter.getSelectedItem(), 0);
                }
                dismiss();
            }
        });
    }
}
