/*
 * Inflates the bar's layout into this FrameLayout, then takes its starting icons and texts from
 * XML attributes. Each icon or text view shows only when it has content. refresh derives each side
 * area's visibility from its two child views, so every setter that changes a side ends with
 * refresh. Taps on the side areas go to one listener, which is read at tap time and may be null.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.mfstudy.R;

/**
 * Screen title bar: left area (icon and/or text), centred title, right area (text and/or icon).
 * A tap on the left area calls onLeftClick, a tap on the right area onRightClick. An area with
 * neither icon nor text is hidden.
 */
public class TitleBarView extends FrameLayout {

    public interface TitleBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private View leftArea;
    private ImageView leftIconView;
    private TextView leftTextView;
    private TextView titleView;
    private View rightArea;
    private TextView rightTextView;
    private ImageView rightIconView;

    private TitleBarClickListener listener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar_view, this, true);
        leftArea = findViewById(R.id.tbv_left);
        leftIconView = findViewById(R.id.tbv_iv_left);
        leftTextView = findViewById(R.id.tbv_tv_left);
        titleView = findViewById(R.id.tbv_tv_title);
        rightArea = findViewById(R.id.tbv_right);
        rightTextView = findViewById(R.id.tbv_tv_right);
        rightIconView = findViewById(R.id.tbv_iv_right);

        // Indices follow the TitleBarView styleable: leftIcon, leftText, rightIcon, rightText, title.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        // A missing attribute yields -1, which setIcon treats as no icon.
        setIcon(leftIconView, a.getResourceId(0, -1));
        setText(leftTextView, a.getText(1));
        setIcon(rightIconView, a.getResourceId(2, -1));
        setText(rightTextView, a.getText(3));
        titleView.setText(a.getText(4));
        // The TypedArray is recycled only after all five values are read.
        a.recycle();

        leftArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        rightArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        // Runs once, so a side with neither attribute starts hidden.
        refresh();
    }

    public void setTitleBarClickListeren(TitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        // The title is not part of a side area, so no refresh is needed.
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * -1 hides the left icon.
     */
    public void setLeftIcon(int resId) {
        setIcon(leftIconView, resId);
        refresh();
    }

    /**
     * -1 hides the right icon.
     */
    public void setRightIcon(int resId) {
        setIcon(rightIconView, resId);
        refresh();
    }

    public void hideRightIcon() {
        // The drawable stays set and only the view is hidden, so a later setRightIcon with a real
        // id brings an icon back.
        rightIconView.setVisibility(GONE);
        refresh();
    }

    public void setRightText(String text) {
        setText(rightTextView, text);
        refresh();
    }

    public void setRightText(int resId) {
        setText(rightTextView, getResources().getText(resId));
        refresh();
    }

    /**
     * Shows each side area only while it holds a visible icon or text.
     */
    public void refresh() {
        // INVISIBLE rather than GONE keeps a hidden area's space in the layout. For example, a
        // left icon with no left text gives a visible left area, while no right icon and empty
        // right text hide the right area.
        leftArea.setVisibility(leftIconView.getVisibility() == VISIBLE
                || leftTextView.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
        rightArea.setVisibility(rightIconView.getVisibility() == VISIBLE
                || rightTextView.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
    }

    private static void setIcon(ImageView view, int resId) {
        // Both -1 and 0 mean no icon. The drawable is cleared and the view set to GONE, so refresh
        // no longer counts it.
        if (resId == -1 || resId == 0) {
            view.setImageDrawable(null);
            view.setVisibility(GONE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(VISIBLE);
        }
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null and empty text both hide the view.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
