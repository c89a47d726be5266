/*
 * Shows course records as a vertical list of SimpleCourseItemView rows, one for each course that
 * has at least one subject. The constructor and mergeCourses fill the adapter's own list, and each
 * bind hands one course bean to its row view. The subject click listener is given to each row when
 * its holder is created, so setClickListener has to be called before the RecyclerView first
 * creates rows.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.model.bean.CourseRecordBean;
import com.lantavel.mfstudy.ui.widget.SimpleCourseItemView;

import java.util.ArrayList;

public class CourseListAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * The adapter's own list, built from the caller's list and holding only courses with a
     * non-empty subject list; the beans themselves are shared with the caller.
     */
    private ArrayList<CourseRecordBean.CourseItemBean> courseItems;
    private SimpleCourseItemView.SubjectClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes CourseItemHolder instances.
        bindCourseHolder((CourseItemHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCourseHolder(parent, viewType);
    }


    public CourseListAdapter(Context context, ArrayList<CourseRecordBean.CourseItemBean> courseItems) {
        this.context = context;
        this.courseItems = new ArrayList<>();
        // Courses whose subject list is null or empty are dropped, so they never take a row.
        for (CourseRecordBean.CourseItemBean item : courseItems) {
            if (item.getSubject() != null && item.getSubject().size() > 0) {
                this.courseItems.add(item);
            }
        }
    }

    /**
     * 合并课程历史记录
     */
    public void mergeCourses(ArrayList<CourseRecordBean.CourseItemBean> records) {
        // While nothing is shown yet, records are filtered the same way as in the constructor and
        // appended.
        if (courseItems.size() == 0 && records != null) {
            for (CourseRecordBean.CourseItemBean item : records) {
                if (item.getSubject() != null && item.getSubject().size() > 0) {
                    this.courseItems.add(item);
                }
            }
        } else {
            // Otherwise only courses already in the list are updated: each takes the subject list
            // of every record with an equal course id, so the last such record wins, and records
            // for courses not in the list are ignored.
            if (records != null) {
                for (CourseRecordBean.CourseItemBean item : this.courseItems) {
                    for (CourseRecordBean.CourseItemBean record : records) {
                        if (item.getCourse_id().equals(record.getCourse_id())) {
                            item.setSubject(record.getSubject());
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置点击课程下面的条目
     */
    public void setClickListener(SimpleCourseItemView.SubjectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    public CourseItemHolder createCourseHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener is read here, so a listener set later does not reach holders that already
        // exist.
        SimpleCourseItemView view = new SimpleCourseItemView(context);
        return new CourseItemHolder(view, clickListener);
    }

    public void bindCourseHolder(@NonNull CourseItemHolder holder, int position) {
        holder.courseView.setRecordData(courseItems.get(position));
    }


    @Override
    public int getItemCount() {
        return courseItems == null ? 0 : courseItems.size();
    }

    static class CourseItemHolder extends RecyclerView.ViewHolder {
        final SimpleCourseItemView courseView;

        CourseItemHolder(View itemView, SimpleCourseItemView.SubjectClickListener clickListener) {
            super(itemView);
            this.courseView = (SimpleCourseItemView) itemView;
            // Rows fill the parent's width and take the height of their content.
            this.courseView.setLayoutParams(
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            this.courseView.setClickable(true);
            this.courseView.setOnCourseItemClickListener(clickListener);
        }
    }
}
