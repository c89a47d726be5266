/*
 * Builds a compound view that shows an icon above a text label, centered, by inflating a child
 * layout into itself. Each constructor runs init, which finds both child views once and applies
 * any text, color and icon declared in XML. The public setters later change the same two views and
 * skip empty input rather than clearing it.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;

public class IconTextView extends LinearLayout{

    private static final int defaultTextColor = Color.parseColor("#333333");

    public IconTextView(Context context) {
        super(context);
        init(context,null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private ImageView iconView;
    private TextView textView;
    private void init(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true adds the layout's children to this view, so the lookups
        // below find the icon and text views inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_text,this,true);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        iconView = view.findViewById(R.id.iv_icon);
        textView = view.findViewById(R.id.tv_text);
        if (attrs != null){
            // indices into R.styleable.IconTextView: 0 icon, 1 text, 2 text color
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.IconTextView);
            CharSequence text = typedArray.getText(1);
            if (!TextUtils.isEmpty(text)){
                textView.setText(text);
            }
            // Without the color attribute the label falls back to defaultTextColor, so every XML
            // instance gets an explicit color.
            int color = typedArray.getColor(2,defaultTextColor);
            textView.setTextColor(color);

            // A missing icon attribute yields -1, which leaves the image the layout itself
            // declares.
            int icon = typedArray.getResourceId(0,-1);
            if (icon != -1){
                iconView.setImageResource(icon);
            }
            // Recycle only after all three reads, because the array cannot be read afterwards.
            typedArray.recycle();
        }

    }

    /**
     * Null or empty text is ignored, so this cannot blank the label.
     */
    public void setTvText(String text){
        if (!TextUtils.isEmpty(text)){
            textView.setText(text);
        }
    }
    /**
     * -1 is skipped as the same "no resource" marker init uses.
     */
    public void setTvText(int resId){
        if (resId != -1){
            textView.setText(resId);
        }
    }
    public void setIvIcon(Bitmap bitmap){
        if (bitmap != null){
            iconView.setImageBitmap(bitmap);
        }
    }
    public void setIvIcon(int resId){
        if (resId != -1){
            iconView.setImageResource(resId);
        }
    }

}
