/*
 * A white rounded card for one course's homework, showing its title and a list of chapter rows
 * separated by dividers. Each setData rebuilds the rows from scratch. Each row's homework button
 * reports its own chapter object to the listener.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.HomeworkBean;

import java.util.ArrayList;

public class HomeworkCourseItemView extends LinearLayout {
    private TextView titleView;
    private LinearLayout chaptersLayout;
    private LayoutInflater inflater;
    private OnHomeworkItemClickListener clickListener;
    /**
     * Set before initView, which builds the shared inflater from it.
     */
    private Context context;

    public HomeworkCourseItemView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(this.context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_homework_course, this, true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.shape_radius_white_8dp);

        titleView = view.findViewById(com.hb.dialog.R.id.tv_title);
        chaptersLayout = view.findViewById(R.id.lv_chapters);
    }

    public void setData(HomeworkBean.Courses data) {
        // A null course leaves the card showing whatever it showed before.
        if (data == null) {
            return;
        }
        titleView.setText(data.getCourse_title());
        final ArrayList<HomeworkBean.Child> children = data.getChilds();
        final int size = children == null ? 0 : children.size();
        // All old rows and dividers are dropped first. For 3 chapters the layout then holds row,
        // divider, row, divider, row, which is 5 views.
        chaptersLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                // Inflating with the parent but attachToRoot false gives the view that parent's
                // layout params without adding it, so addView adds it exactly once.
                View line = inflater.inflate(R.layout.layout_divider, chaptersLayout, false);
                chaptersLayout.addView(line);
            }
            View childView = inflater.inflate(R.layout.item_homework_chapter, chaptersLayout, false);
            chaptersLayout.addView(childView);
            final HomeworkBean.Child child = children.get(i);
            TextView childTitle = childView.findViewById(com.hb.dialog.R.id.tv_title);
            childTitle.setText(child.getChapter_title());
            TextView childCount = childView.findViewById(R.id.tv_count);
            childCount.setText(child.getWork_result_count());
            TextView childTotalCount = childView.findViewById(R.id.tv_total);
            // The total is shown after a slash, reading as count/total.
            childTotalCount.setText("/" + child.getItem_count());
            // Each handler captures its own chapter and reads the listener at tap time, so the
            // listener may be set after setData.
            childView.findViewById(R.id.btn_homework).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onHomeworkChildClick(child);
                    }
                }
            });
        }
    }

    public interface OnHomeworkItemClickListener {
        void onHomeworkChildClick(HomeworkBean.Child child);
    }

    public void setOnHomeworkItemClickListener(OnHomeworkItemClickListener listener) {
        this.clickListener = listener;
    }


}
