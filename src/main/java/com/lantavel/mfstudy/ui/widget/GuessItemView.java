/*
 * A white rounded card for one recommended course, showing a title, the chapter count followed by
 * an hour label, a description and a row of teacher icons. setData fills these views and keeps the
 * item. Taps on the card or on its learn button then pass that item's buy URL to the registered
 * listener. The icon row reuses TeacherIconView children across calls, adding or removing only the
 * difference in count.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.model.bean.CourseGuessBean;

import java.util.ArrayList;

/**
 * Description: 课程猜你喜欢列表Item
 */
public class GuessItemView extends LinearLayout {
    private TextView titleView;
    private TextView courseHourView;
    private TextView descriptionView;
    private View tagListContainer;
    private LinearLayout tagLayout;
    /**
     * Assigned before initView runs, because initView uses it to convert the 16dp padding.
     */
    private Context context;

    /**
     * Item shown by the last setData; clicks that come before any setData are ignored.
     */
    private CourseGuessBean.GuessItemBean guessItem;
    private OnGuessItemClickListener clickListener;

    public GuessItemView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_guess, this, true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.shape_radius_white_8dp);
        int padding = DensityUtils.dp2px(this.context, 16f);
        setPadding(padding, padding, padding, padding);

        titleView = view.findViewById(com.hb.dialog.R.id.tv_title);
        courseHourView = view.findViewById(R.id.tv_course_hour);
        descriptionView = view.findViewById(R.id.tv_description);
        tagListContainer = view.findViewById(R.id.lv_tag_list);
        tagLayout = view.findViewById(R.id.lv_tag);

        // Both click handlers read the listener and the item at tap time, so the listener can be
        // set after setData.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && guessItem != null) {
                    clickListener.onGuessItemClick(guessItem.getBuy_url());
                }
            }
        });

        view.findViewById(R.id.btn_learn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && guessItem != null) {
                    clickListener.onGuessItemClick(guessItem.getBuy_url());
                }
            }
        });
    }

    /**
     * data must not be null, since its title is read before any check.
     */
    public void setData(CourseGuessBean.GuessItemBean data) {
        guessItem = data;
        titleView.setText(data.getTitle());
        // The chapter count is joined directly to the learn_hour string.
        courseHourView.setText(data.getCourser_chapter_count() + context.getString(R.string.learn_hour));
        if (data.getDescription() != null) {
            descriptionView.setText(data.getDescription());
        } else {
            descriptionView.setText("");
        }
        final ArrayList<CourseGuessBean.Teacher> tags = data.getTeacher();
        final int size = tags == null ? 0 : tags.size();
        if (size > 0) {
            // Children are grown or shrunk to match the teacher count, then every remaining child
            // is refilled, so old icons are reused rather than rebuilt.
            final int childNum = tagLayout.getChildCount();
            if (size > childNum) {
                // The margin is 4dp in pixels. With 0 existing icons and 3 teachers, the icon at
                // index 0 gets no layout params here, while indices 1 and 2 get the margin.
                int margin = DensityUtils.dp2px(context, 4f);
                for (int i = 0; i < size - childNum; i++) {
                    TeacherIconView view = new TeacherIconView(context);
                    // every icon except the very first one gets a left margin
                    if (childNum + i != 0) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(margin, 0, 0, 0);
                        view.setLayoutParams(lp);
                    }
                    tagLayout.addView(view);
                }
            } else if (size < childNum) {
                for (int i = 0; i < childNum - size; i++) {
                    // Removing at index size each time drops the tail: with 5 icons and 2
                    // teachers, index 2 is removed three times, leaving indices 0 and 1.
                    tagLayout.removeViewAt(size);
                }
            }
            for (int i = 0; i < size; i++) {
                // The cast expects every child of tagLayout to be a TeacherIconView.
                TeacherIconView child = (TeacherIconView) tagLayout.getChildAt(i);
                CourseGuessBean.Teacher teacher = tags.get(i);
                child.setTeacher(teacher.getHead_ico(), teacher.getName());
            }
            tagListContainer.setVisibility(View.VISIBLE);
        } else {
            // With no teachers the existing icons stay in place, hidden along with their
            // container, ready for the next call.
            tagListContainer.setVisibility(View.GONE);
        }
    }

    public interface OnGuessItemClickListener {
        void onGuessItemClick(String buyUrl);
    }

    public void setOnGuessItemClickListener(OnGuessItemClickListener listener) {
        this.clickListener = listener;
    }
}
