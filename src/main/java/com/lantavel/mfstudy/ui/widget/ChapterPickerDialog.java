/*
 * The whole sheet is built in code in onCreate from the chapters, title and current id passed to
 * the constructor. A 50 dp title bar sits above a scroll view holding one 50 dp row per chapter.
 * The window is then placed at the bottom, full width, with the slide animation style and a
 * transparent background.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.IDNameBean;

import java.util.List;

/**
 * Bottom sheet with a title and one row per chapter; the current chapter is highlighted, a tap on
 * a row reports that chapter and closes the sheet.
 */
public class ChapterPickerDialog extends android.app.Dialog {

    public interface OnChapterSelectedListener {
        void onChapterSelected(IDNameBean chapter);
    }

    private final List<IDNameBean> chapters;
    private final String currentId;
    private final String title;
    private final OnChapterSelectedListener listener;

    public ChapterPickerDialog(Context context, List<IDNameBean> chapters, String currentId, String title,
                               OnChapterSelectedListener listener) {
        super(context, R.style.BottomDialog);
        this.chapters = chapters;
        this.currentId = currentId;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The title bar is a fixed 50 dp tall, the same height as each chapter row.
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50)));

        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // An empty list adds no rows and gives the scroll area a height of zero, so only the title
        // shows.
        for (final IDNameBean chapter : chapters) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp2px(16), 0, dp2px(16), 0);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setText(chapter.getName());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // equals is called on the chapter's id, so every chapter needs a non-null id; a null
            // currentId just highlights no row.
            boolean current = chapter.getId().equals(currentId);
            row.setTextColor(Color.parseColor(current ? "#FE4C4B" : "#333333"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed first and the chapter reported after; with no
                    // listener a tap only closes the sheet.
                    dismiss();
                    if (listener != null) {
                        listener.onChapterSelected(chapter);
                    }
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50)));
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(rows);
        // The list takes at most 60% of the screen height and scrolls beyond that.
        int maxHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
        // On a 2000 px screen at density 3, maxHeight is 1200 and a row is 150 px, so 12 chapters
        // would need 1800 px but get 1200 and scroll.
        int height = Math.min(chapters.size() * dp2px(50), maxHeight);
        content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setContentView(content);

        Window window = getWindow();
        // The transparent background and zero decor padding let the white content reach the screen
        // edges instead of sitting inside the default dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.bottom_menu_animStyle;
        // With full width and wrap-content height, the sheet spans the screen and is exactly as
        // tall as the title plus the list.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.625 is
        // 131.25, giving 131.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
