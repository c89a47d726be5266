/*
 * A horizontal row with a title, a right-side text and two icons on the ripple_bg_gray_white
 * background. XML attributes from the TitleBarView styleable set the initial texts and icons,
 * showing each view only when its value is present. The setters later change these values and make
 * the views visible.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;

public class IconItemView extends LinearLayout {
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightIconView;
    private ImageView leftIconView;

    public IconItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public IconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IconItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_item, this, true);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setBackground(context.getResources().getDrawable(R.drawable.ripple_bg_gray_white));
        // Left and right padding come from the margin_horizontal dimension, truncated to whole
        // pixels; top and bottom stay 0.
        setPadding((int) context.getResources().getDimension(R.dimen.margin_horizontal), 0, (int) context.getResources().getDimension(R.dimen.margin_horizontal), 0);

        titleView = view.findViewById(com.hb.dialog.R.id.tv_title);
        rightTextView = view.findViewById(R.id.tv_right);
        // rightIconView holds the view with id iv_left, and leftIconView holds the one with id
        // iv_right; the attribute reads and setters below follow these field names.
        rightIconView = view.findViewById(R.id.iv_left);
        leftIconView = view.findViewById(R.id.iv_right);

        // Without attributes, every child keeps the visibility set in its layout.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TitleBarView);
            // Styleable entries are read by index: 4 is the title, 3 the right text, 0 the icon
            // for rightIconView and 2 the icon for leftIconView.
            CharSequence text = a.getText(4);
            if (text != null) {
                titleView.setText(text);
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
            CharSequence rightText = a.getText(3);
            if (rightText != null) {
                rightTextView.setText(rightText);
                rightTextView.setVisibility(VISIBLE);
            } else {
                rightTextView.setVisibility(GONE);
            }
            // When the index-0 resource is missing, -1 is returned and rightIconView is hidden.
            int resourceId = a.getResourceId(0, -1);
            if (resourceId != -1) {
                rightIconView.setImageResource(resourceId);
                rightIconView.setVisibility(VISIBLE);
            } else {
                rightIconView.setVisibility(GONE);
            }
            // This read defaults to the ic_point_gray mipmap, so leftIconView shows that point
            // when the attribute is absent.
            int resourceId2 = a.getResourceId(2, R.mipmap.ic_point_gray);
            if (resourceId2 != -1) {
                leftIconView.setImageResource(resourceId2);
                leftIconView.setVisibility(VISIBLE);
            } else {
                leftIconView.setVisibility(GONE);
            }
            a.recycle();
        }
    }

    /**
     * The setters always make the view visible; a null title shows as empty text.
     */
    public void setTitle(String title) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(title != null ? title : "");
    }
    public void setTitle(int titleId) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(titleId);
    }

    /**
     * Same rule for the right-side text: it is shown even when empty.
     */
    public void setTvRight(String text) {
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setText(text != null ? text : "");
    }

    public void setTvRight(int titleId) {
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setText(titleId);
    }

    /**
     * Passing -1 hides rightIconView; any other value becomes its image and shows it.
     */
    public void setLeftIcon(int resId) {
        if (resId == -1) {
            rightIconView.setVisibility(GONE);
        } else {
            rightIconView.setImageResource(resId);
            rightIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same rule for leftIconView: -1 hides it, and any other value becomes its image and shows it.
     */
    public void setRightIcon(int resId) {
        if (resId == -1) {
            leftIconView.setVisibility(GONE);
        } else {
            leftIconView.setImageResource(resId);
            leftIconView.setVisibility(VISIBLE);
        }
    }
}
