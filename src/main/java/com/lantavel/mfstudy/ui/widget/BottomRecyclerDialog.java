/*
 * Builds a list dialog that slides up from the bottom of the screen, for subclasses to fill. The
 * constructor inflates a layout with a title, an optional close icon and a RecyclerView that has a
 * vertical LinearLayoutManager. It places that layout in a second, full-screen Dialog anchored to
 * the bottom, and that inner dialog is the one shown. This Dialog only forwards show() and
 * dismiss() to it, and both calls do nothing off the main thread or once the activity is
 * finishing.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;

public abstract class BottomRecyclerDialog extends Dialog {
    private String title;
    private boolean showClose;
    private int contentHeight;
    protected Activity activity;

    protected FrameLayout container;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView titleView;
    private ImageView closeView;

    private Dialog bottomDialog;

    public BottomRecyclerDialog(Activity activity, String title, boolean showClose, int contentHeight) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.showClose = showClose;
        this.contentHeight = contentHeight;
        // Created before initView() runs, because initView() sets this dialog's content and window
        // attributes.
        bottomDialog = new Dialog(this.activity, R.style.BottomDialog);
        // Runs inside the constructor, so a subclass's overriding initView() executes before that
        // subclass's own field initialisers and constructor body.
        initView();
    }

    protected void initView() {
        container = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_recycleview_dialog, null);
        //初始化dialog
        bottomDialog.setContentView(container);
        // The window is transparent and matches the screen in both directions, so only the
        // inflated layout shows, placed at the bottom by the gravity set below.
        Window window = bottomDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        //设置弹窗进入和消失动画
        params.windowAnimations = R.style.bottom_menu_animStyle;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        bottomDialog.setCanceledOnTouchOutside(true);

        titleView = container.findViewById(com.hb.dialog.R.id.tv_title);
        setTitle(title);

        closeView = container.findViewById(R.id.iv_right);
        setShowClose(showClose);

        // With a positive contentHeight, an empty view becomes the first child of lvContent and
        // takes up the space above the list, and tapping it closes the dialog; zero or a negative
        // value skips this.
        if (contentHeight > 0) {
            LinearLayout lvContent = container.findViewById(R.id.lvContent);
            View view = new View(activity);
            // The spacer height is contentHeight minus the pixels dp2px returns for 500 dp; for
            // example, contentHeight 1800 with 500 dp giving 1500 leaves a 300-pixel spacer.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight - DensityUtils.dp2px(activity, 500));
            view.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();// 点击空白的关闭弹窗
                }
            });
            lvContent.addView(view, 0, layoutParams);
        }

        recyclerView = container.findViewById(R.id.layout_recycler_dialog);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setTitle(String title) {
        this.title = title;
        // A null or empty title leaves the view's current text in place rather than clearing it.
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        if (this.showClose) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Calls from any thread other than the main thread return without doing anything.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // Both dialogs close only while the inner one is showing and the activity is alive;
        // otherwise nothing happens, including the outer dismiss.
        if (bottomDialog != null && bottomDialog.isShowing() && activity != null && !activity.isFinishing()) {
            bottomDialog.dismiss();
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // Only the inner bottom dialog is shown here; the outer Dialog is not.
        if (activity != null && !activity.isFinishing()) {
            if (bottomDialog != null) {
                bottomDialog.show();
                return;
            }
            if (bottomDialog == null) {
                return;
            }
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.show();
        }
    }
}
