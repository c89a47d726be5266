/*
 * Centered, non-cancelable progress dialog with an optional title text.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantavel.mfstudy.R;

/**
 * @Description: 加载框
 */

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, R.style.ProgressDialog);

    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.layout_progress_wheel);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Neither an outside touch nor the back key closes it, so the owner must call dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // There is no dimming behind it and the window background is transparent, so only the
            // layout's own content shows.
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
        }

    }

    private TextView titleView;

    public void setTitleText(String titleString) {
        // A null or empty title is ignored and the current text is kept.
        if (null != titleString && titleString.length() > 0) {
            titleView.setText(titleString);
        }
    }
}
