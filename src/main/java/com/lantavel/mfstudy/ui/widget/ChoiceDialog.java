/*
 * Builds a bottom sheet entirely in code. It shows one 50dp centred row per bean, each followed by
 * a 1px divider, then an 8dp gap and a grey cancel row. A tap on an option dismisses the sheet and
 * then hands that bean to the listener, while cancel only dismisses. After setContentView,
 * onCreate makes the window full width, wrap-content height and bottom-aligned, with a transparent
 * background and no decor padding.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.IDNameBean;

import java.util.List;

/**
 * Bottom sheet listing one row per option and a cancel row; a tap on an option reports it and
 * closes the sheet.
 */
public class ChoiceDialog extends android.app.Dialog {

    /**
     * Receives the tapped bean; by then dismiss has already been called.
     */
    public interface ChoiceListener {
        void onChoice(IDNameBean bean);
    }

    private final List<IDNameBean> items;
    private final ChoiceListener listener;

    /**
     * items must not be null, since onCreate iterates it; listener may be null, and taps then only
     * close the sheet.
     */
    public ChoiceDialog(Context context, List<IDNameBean> items, ChoiceListener listener) {
        super(context, R.style.BottomDialog);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // An empty list leaves just the gap and the cancel row.
        for (final IDNameBean item : items) {
            TextView row = addRow(content, item.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onChoice(item);
                    }
                }
            });
            View line = new View(getContext());
            line.setBackgroundColor(Color.parseColor("#EEEEEE"));
            // The divider is 1 pixel high, not 1dp, so it stays a hairline at any density.
            content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        View gap = new View(getContext());
        gap.setBackgroundColor(Color.parseColor("#F5F5F5"));
        content.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(8)));
        TextView cancel = addRow(content, "取消");
        cancel.setTextColor(Color.parseColor("#999999"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);

        // The window attributes are changed after setContentView; the transparent background and
        // zero decor padding let the white content reach both screen edges.
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.bottom_menu_animStyle;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    /**
     * Adds the row to parent itself and returns it, so the caller only has to attach a click
     * listener.
     */
    private TextView addRow(LinearLayout parent, String text) {
        TextView row = new TextView(getContext());
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setTextColor(Color.parseColor("#333333"));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50)));
        return row;
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel; for example, at density 2.625, 50dp gives 131.25 + 0.5 =
        // 131.75, truncated to 131.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
