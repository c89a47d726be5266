/*
 * One homework day: a date header above a column of HomeworkCourseItemView cards, one per course.
 * setData grows or trims the column to the course count, reusing existing cards, then refills each
 * card. Each card's chapter clicks are routed to this view's listener, so callers register one
 * listener for the whole day.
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
import com.lantavel.mfstudy.model.bean.HomeworkBean;

import java.util.ArrayList;

public class HomeworkItemView extends LinearLayout {
    private Context context;
    private TextView dateView;
    private LinearLayout coursesLayout;
    private HomeworkBean.DataBean data;
    private HomeworkCourseItemView.OnHomeworkItemClickListener clickListener;
    /**
     * 16dp converted to pixels, used as the top margin of every course card.
     */
    private int itemMargin;

    public HomeworkItemView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        itemMargin = DensityUtils.dp2px(context, 16f);
        View view = LayoutInflater.from(context).inflate(R.layout.item_homework, this, true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        dateView = view.findViewById(R.id.tv_date);
        coursesLayout = view.findViewById(R.id.lv_chapters);
    }

    /**
     * data must not be null, since its date text is read first.
     */
    public void setData(HomeworkBean.DataBean data) {
        this.data = data;
        dateView.setText(data.getWork_data());
        final ArrayList<HomeworkBean.Courses> courses = data.getCourses();
        final int size = courses == null ? 0 : courses.size();
        final int childSize = coursesLayout.getChildCount();
        // New cards are appended after the existing ones, each with MATCH_PARENT width and the top
        // margin.
        if (size > childSize) {
            for (int i = 0; i < size - childSize; i++) {
                HomeworkCourseItemView view = new HomeworkCourseItemView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, itemMargin, 0, 0);
                view.setLayoutParams(lp);
                coursesLayout.addView(view);
            }
        } else if (size < childSize) {
            for (int i = 0; i < childSize - size; i++) {
                // Removing at index size repeatedly trims the extra cards from the end: with 4
                // cards and 1 course, index 1 is removed three times.
                coursesLayout.removeViewAt(size);
            }
        }
        for (int i = 0; i < size; i++) {
            View child = coursesLayout.getChildAt(i);
            // Children of any other type are skipped and keep their content.
            if (child instanceof HomeworkCourseItemView) {
                HomeworkBean.Courses childData = courses.get(i);
                HomeworkCourseItemView homeworkCourseItemView = (HomeworkCourseItemView) child;
                homeworkCourseItemView.setData(childData);
                // A new forwarding listener is set on every call. It reads clickListener at tap
                // time, so a listener set later also takes effect.
                homeworkCourseItemView.setOnHomeworkItemClickListener(new HomeworkCourseItemView.OnHomeworkItemClickListener() {
                    @Override
                    public void onHomeworkChildClick(HomeworkBean.Child data) {
                        if (clickListener != null) {
                            clickListener.onHomeworkChildClick(data);
                        }
                    }
                });
            }
        }
    }

    public void setOnHomeworkItemClickListener(HomeworkCourseItemView.OnHomeworkItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
