/*
 * Static helpers that each build, show and return an AlertDialog with a custom layout, wiring its
 * buttons or links to caller-supplied DialogInterface listeners. Every method follows the same
 * sequence: create the dialog, set its cancel flags, inflate the layout and attach click handlers,
 * make the window background transparent, show it, and then set the window size and the inflated
 * view as content. The click handlers never close the dialog themselves; they pass it to the
 * listener, which decides whether to dismiss it. All methods are static synchronized, so only one
 * runs at a time.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.BitmapUtils;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.library_common.util.SpanUtils;
import com.lantavel.mfstudy.library_glide.ImageLoader;

/**
 * 对话框窗口
 */
public class DialogFactory {

    /**
     * 默认弹窗
     */
    public static synchronized AlertDialog showAlertDialog(Context context, String title, String content, String cancelText,
                                                           String confirmText, boolean cancelable,
                                                           final DialogInterface.OnClickListener cancelListener,
                                                           final DialogInterface.OnClickListener confirmListener) {
        // Here cancelable drives both back-key and outside-touch cancellation, whereas the other
        // methods always call setCancelable(false).
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        View view = View.inflate(context, R.layout.dialog_alert, null);
        TextView contentView = (TextView) view.findViewById(R.id.tv_alert_content);
        TextView cancelView = (TextView) view.findViewById(com.hb.dialog.R.id.btn_cancel);
        TextView confirmView = (TextView) view.findViewById(R.id.btn_confirm);

        contentView.setText(TextUtils.isEmpty(content) ? "" : content);
        // An empty cancelText hides the cancel button and leaves a single-button dialog; an empty
        // confirmText falls back to the default label.
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }
        confirmView.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        // Listeners are called without a null check, so each must be non-null whenever its button
        // can be tapped; they receive the standard negative and positive button codes.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // AlertDialog installs its own layout when first shown, so the size and custom content are
        // applied after show(); setting the view before show() would let the default layout
        // replace it. Width is 290 dp and height wraps the content.
        dialog.show();
        dialog.getWindow().setLayout(DensityUtils.dp2px(context, 290), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 提交练习弹窗
     */
    public static synchronized AlertDialog showSubmitExerciseDialog(Context context, boolean cancelable,
                                                                    final DialogInterface.OnClickListener exitListener,
                                                                    final DialogInterface.OnClickListener confirmListener,
                                                                    final DialogInterface.OnClickListener submitListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // setCancelable(false) stops the back key from closing the dialog, so the caller must
        // close it from one of the listeners.
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_submit_exerise, null);
        TextView cancelView = (TextView) view.findViewById(R.id.btn_exit);
        TextView confirmView = (TextView) view.findViewById(R.id.btn_confirm);
        TextView submitView = (TextView) view.findViewById(R.id.btn_submit);
        // All three buttons pass 0 as the button code, so the caller tells them apart only by
        // which listener fires.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitListener.onClick(dialog, 0);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(dialog, 0);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitListener.onClick(dialog, 0);
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.getWindow().setLayout(DensityUtils.dp2px(context, 290), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        return dialog;
    }


    /**
     * 推送
     */
    public static synchronized AlertDialog showPushDialog(Context context, boolean cancelable,
                                                          final DialogInterface.OnClickListener cancelListener,
                                                          final DialogInterface.OnClickListener confirmListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.layout_push_dialog, null);
        View exitView = view.findViewById(com.hb.dialog.R.id.btn_cancel);
        View confirmView = view.findViewById(R.id.btn_confirm);
        // Both handlers pass code 0 and call their listener without a null check.
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(dialog, 0);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(dialog, 0);
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.getWindow().setLayout(DensityUtils.dp2px(context, 290), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 广告弹窗
     */
    public static synchronized AlertDialog showAdventDialog(final Context context, String imageUrl, boolean cancelable, int windowAnimator,
                                                            final DialogInterface.OnClickListener cancelListener,
                                                            final DialogInterface.OnClickListener advertListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A zero windowAnimator keeps the theme's default window animation; any other value is
        // applied as the animation style.
        if (windowAnimator != 0) {
            dialog.getWindow().setWindowAnimations(windowAnimator);
        }
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.layout_advent_dialog, null);
        View cancelView = view.findViewById(com.hb.dialog.R.id.btn_cancel);
        final ImageView advertView = (ImageView) view.findViewById(R.id.iv_avent);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(dialog, 0);
            }
        });
        advertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertListener.onClick(dialog, 0);
            }
        });
        // The image loads asynchronously and may arrive after the dialog is already shown; until
        // then the ImageView keeps whatever the layout gives it.
        ImageLoader.with(context)
                .load(imageUrl)
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // The loaded Drawable is turned into a Bitmap so it can be resized with a
                        // Matrix.
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // 按弹窗宽度等比缩放图片
                        int scaleW = DensityUtils.dp2px(context, 270);
                        // The scale is the 270 dp target width over the bitmap width, applied to
                        // both axes to keep the aspect ratio. For example, a 540x810 bitmap with
                        // 270 dp equal to 810 px gives scale 1.5 and an 810x1215 result.
                        float scale = (float) scaleW / width;

                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        advertView.setImageBitmap(newBitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Width is 270 dp, narrower than the other dialogs' 290 dp, which matches the width the
        // image is scaled to.
        dialog.getWindow().setLayout(DensityUtils.dp2px(context, 270), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 用户安全弹窗
     */
    public static synchronized AlertDialog showUserSecurityDialog(final Context context, boolean cancelable,
                                                                  final DialogInterface.OnClickListener userAgreementListener,
                                                                  final DialogInterface.OnClickListener privacyListener,
                                                                  final DialogInterface.OnClickListener cancelListener,
                                                                  final DialogInterface.OnClickListener confirmListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.layout_user_security_dialog, null);
        TextView contentView = (TextView) view.findViewById(R.id.tv_security_content);
        String content = context.getString(R.string.user_security_content);
        // Link ranges come from where the agreement title (nine characters including its brackets)
        // first appears in the string resource. The privacy range starts one character after that
        // and spans six characters, so the resource must place the privacy title exactly one
        // character later. For example, a title found at index 10 gives a user span of 10 to 19
        // and a privacy span of 20 to 26.
        int userStart = content.indexOf("《蜜蜂岛用户协议》");
        int userEnd = userStart + 9;
        int privacyStart = userEnd + 1;
        int privacyEnd = privacyStart + 6;

        SpannableString spannableString = new SpannableString(content);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                userAgreementListener.onClick(dialog, 0);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor("#2885c8"));
                textPaint.setUnderlineText(true);
            }
        };
        SpanUtils.setClickSpan(spannableString, userSpan, userStart, userEnd);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                privacyListener.onClick(dialog, 0);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor("#2885c8"));
                textPaint.setUnderlineText(true);
            }
        };
        SpanUtils.setClickSpan(spannableString, privacySpan, privacyStart, privacyEnd);

        contentView.setText(spannableString);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the text is styled
        // but does not react.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        View cancelView = view.findViewById(com.hb.dialog.R.id.btn_cancel);
        View confirmView = view.findViewById(R.id.btn_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(dialog, 0);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(dialog, 0);
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.getWindow().setLayout(DensityUtils.dp2px(context, 290), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        return dialog;
    }


    /**
     * 引导弹窗
     */
    public static synchronized AlertDialog showGuideDialog(Context context, String classifyName, boolean cancelable,
                                                           final DialogInterface.OnClickListener clickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.activity_guide_float, null);
        Button btnGuide = (Button) view.findViewById(R.id.btn_right);
        TextView tvGuide = (TextView) view.findViewById(R.id.tv_guide_place);
        // The button shows the classify name alone, and tvGuide shows it followed by a fixed
        // suffix.
        btnGuide.setText(classifyName);
        tvGuide.setText(classifyName + "放在这里");
        TextView guideView = (TextView) view.findViewById(R.id.tv_guide);
        // Only tv_guide gets a click handler in this method.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(dialog, 0);
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // -1 is MATCH_PARENT, so unlike the other dialogs this one covers the whole screen.
        dialog.getWindow().setLayout(-1, -1);
        dialog.setContentView(view);

        return dialog;
    }
}
