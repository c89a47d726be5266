/*
 * Builds the row in code: a weighted EditText that takes the spare width, followed by the code
 * button, which is shown only for the identify type. The styling attributes from the layout are
 * read through ATTRS and applied to the edit field alone. Each edit runs isValid for the type
 * fixed from the tag and passes the result to the listener; the view itself keeps no validity
 * state. The code button starts disabled, and the caller enables it, listens for its taps and
 * drives its countdown label through setIdentifyText.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input row of the account screens: an edit field plus, for android:tag="identify", a button
 * that asks for an SMS code. The tag also sets the validity rule reported on every edit:
 * "mobile" 11 characters, "identify" 6, "password" at least 6, anything else not empty.
 * hint, inputType, maxLength, textColor, textColorHint and textSize from the layout go to the
 * edit field.
 */
public class SeniorEditText extends LinearLayout {

    /**
     * Called after every edit, including setText, with whether the current text passes the rule;
     * it is called even when validity has not changed.
     */
    public interface TextChangeListener {
        void onTextValidChanged(boolean valid);
    }

    /**
     * Called on a tap of the code button; a disabled button receives no taps.
     */
    public interface IdentifyClickListener {
        void onIdentifyClick();
    }

    // Must stay in ascending attribute id order for obtainStyledAttributes.
    private static final int[] ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.textColorHint,
            android.R.attr.hint,
            android.R.attr.maxLength,
            android.R.attr.inputType,
    };

    /**
     * Default label of the code button, shown again when the countdown reaches 0.
     */
    private static final String IDENTIFY_TEXT = "获取验证码";
    /**
     * Text colours that setIdentifyBtnEnable gives the code button in its enabled and disabled
     * states.
     */
    private final int enabledColor = Color.parseColor("#FE4C4B");
    private final int disabledColor = Color.parseColor("#BBBBBB");

    private EditText editText;
    private TextView identifyView;
    /**
     * Read once from the tag in the constructor; changing the tag later does not change the rule
     * or the button's visibility.
     */
    private String type;
    private TextChangeListener textChangeListener;
    private IdentifyClickListener identifyClickListener;

    public SeniorEditText(Context context) {
        this(context, null);
    }

    public SeniorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The View constructor has already read android:tag from the layout, so the tag is
        // available here.
        type = getTag() == null ? "" : getTag().toString();

        editText = new EditText(context);
        // Clearing the background also removes the field's default underline and padding.
        editText.setBackground(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // The indexes used below follow the order of ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) {
            // The dimension is already in pixels, so the PX unit keeps it from being scaled a
            // second time.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        ColorStateList textColor = a.getColorStateList(1);
        if (textColor != null) {
            editText.setTextColor(textColor);
        }
        ColorStateList hintColor = a.getColorStateList(2);
        if (hintColor != null) {
            editText.setHintTextColor(hintColor);
        }
        // A missing hint returns null, which leaves the field with no hint.
        editText.setHint(a.getText(3));
        // -1 when absent; the length filter is added only for a positive maxLength.
        int maxLength = a.getInt(4, -1);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (a.hasValue(5)) {
            editText.setInputType(a.getInt(5, 0));
        }
        a.recycle();
        // Width 0 with weight 1 gives the field all the width the code button does not use.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.onTextValidChanged(isValid(s.toString()));
                }
            }
        });

        identifyView = new TextView(context);
        identifyView.setGravity(Gravity.CENTER);
        identifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        identifyView.setText(IDENTIFY_TEXT);
        identifyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (identifyClickListener != null) {
                    identifyClickListener.onIdentifyClick();
                }
            }
        });
        // The code button is visible only for the identify type, and takes no space otherwise.
        identifyView.setVisibility("identify".equals(type) ? VISIBLE : GONE);
        addView(identifyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Until a valid mobile number is entered the code cannot be requested.
        setIdentifyBtnEnable(false);
    }

    /**
     * Counts characters of any kind; for example, "138" is invalid as a mobile number, and
     * "abcdef" is valid as an identify code.
     */
    private boolean isValid(String text) {
        switch (type) {
            case "mobile":
                return text.length() == 11;
            case "identify":
                return text.length() == 6;
            case "password":
                return text.length() >= 6;
            default:
                return text.length() > 0;
        }
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setIdentifyClickListener(IdentifyClickListener listener) {
        identifyClickListener = listener;
    }

    public void setIdentifyBtnEnable(boolean enable) {
        identifyView.setEnabled(enable);
        identifyView.setTextColor(enable ? enabledColor : disabledColor);
    }

    /**
     * Seconds left before another code may be asked for; 0 or less shows the request text again.
     */
    public void setIdentifyText(long seconds) {
        // For example, 45 shows 45 followed by the retry text; 0 or a negative value shows
        // IDENTIFY_TEXT again.
        identifyView.setText(seconds > 0 ? seconds + "s后重新获取" : IDENTIFY_TEXT);
    }

    /**
     * Affects only the edit field, not the code button.
     */
    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        // Null becomes empty text, which fires the watcher and reports invalid under every rule.
        editText.setText(text == null ? "" : text);
    }
}
