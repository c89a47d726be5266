/*
 * Shows a caller-supplied view in a dialog window placed by player size: a bottom sheet for the
 * small player, a right-hand panel otherwise. show() opens the window and then plays a slide-up,
 * fade-in animation on the content view. dismiss() calls the framework dismiss and then runs a
 * slide-down, fade-out animation, and the end of that animation posts a second framework dismiss
 * onto the content view's queue. Content must be set through setContentView(View) for either
 * animation to run.
 */
package com.lantavel.mfstudy.ui.widget.player.clickdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.ui.widget.player.PlayerSize;

import java.lang.ref.WeakReference;

/**
 * 视图展示配合动画的对话框
 */

public class AnimatedDialog extends Dialog {

    /**
     * Set only by setContentView(View); both animations return early while it is null.
     */
    private View contentView;
    private WeakReference<Context> contextRef;

    /**
     * Set to true when the exit animation starts and back to false when it ends.
     */
    private boolean animating = false;

    private PlayerSize mode;

    /**
     * mode is kept so onCreate can apply the matching window layout once the window exists.
     */
    public AnimatedDialog(Context context, PlayerSize mode) {
        super(context, R.style.addDownloadDialog);
        this.mode = mode;
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero decor padding lets the content reach the window's edges, so the small-player sheet
        // spans the full screen width.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        applyLayout(mode);
    }

    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }

    /**
     * 按播放器尺寸设置窗口布局
     *
     * @param mode
     */
    public void applyLayout(PlayerSize mode) {
        // Small gives full width, content height and a bottom position. Any other size, including
        // null, gives content width, full height and a right-edge position. Both close on an
        // outside touch.
        if (mode == PlayerSize.Small) {
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            this.getWindow().setAttributes(layoutParams);
            this.setCanceledOnTouchOutside(true);

        } else {

            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.RIGHT;
            this.getWindow().setAttributes(layoutParams);
            this.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 显示默认样式动画
     */
    private void showAnimation() {
        if (contentView == null) {
            return;
        }
        // The Y delta runs from 1.0 to 0.0 of the view's own height, so the view rises from one
        // full height below its resting place.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaAniamtion = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alphaAniamtion);
        animationSet.setInterpolator(new DecelerateInterpolator());
        // Slide and fade share one 300 ms decelerating timeline, and fillAfter holds the final
        // frame.
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        contentView.startAnimation(animationSet);
    }

    /**
     * 退出动画
     */
    private void dismissAnimation() {
        if (contentView == null) {
            return;
        }
        // Mirror of the entry animation: Y moves from 0.0 to 1.0 of the view's own height, and
        // alpha goes from 1 to 0.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        AlphaAnimation alphaAniamtion = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alphaAniamtion);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The window close is posted rather than run inside the animation callback, and
                // any exception it throws is ignored.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AnimatedDialog.super.dismiss();
                        } catch (Exception ex) {
                            //ignore anything
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animationSet);
    }

    @Override
    public void show() {
        // The window is shown first so the content view is attached before its animation starts.
        super.show();
        showAnimation();
    }

    @Override
    public void dismiss() {
        // The framework dismiss runs before the exit animation is started.
        super.dismiss();
        dismissAnimation();
    }
}
