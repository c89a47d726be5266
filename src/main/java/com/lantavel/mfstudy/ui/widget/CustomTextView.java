/*
 * Subclasses the platform TextView and adds no behaviour of its own. Every constructor first runs
 * the TextView setup and then passes its context and attributes to initAttributes, so handling
 * added there applies whichever constructor inflation uses.
 */
package com.lantavel.mfstudy.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 自定义的TextView
 */
@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * This four-argument super constructor exists only from API 21 (LOLLIPOP), so callers on older
     * versions must use the other three.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Receives null attrs when the view is created in code through the one-argument constructor.
     */
    private void initAttributes(Context context,AttributeSet attrs){

    }
}
