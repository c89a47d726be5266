/*
 * Builds a card entirely in code: a bold title of up to two lines and, below it, a vertical
 * container that setRecordData refills with one 48dp row per subject. Each row holds the subject
 * name, its record count and an arrow, and the name takes the width the other two leave. A tap on
 * a row passes that subject and the card's course id to the listener set through
 * setOnCourseItemClickListener. The listener is read at tap time, so it can be set before or after
 * the data.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.CourseRecordBean;

import java.util.ArrayList;

/**
 * Course card of the record lists (favourites, wrong answers, questions asked): the course title
 * and one row per subject with its record count; a tap on a row reports that subject.
 */
public class SimpleCourseItemView extends LinearLayout {

    public interface SubjectClickListener {
        void onSubjectClick(CourseRecordBean.SubjectItemBean item, String courseID);
    }

    private final TextView titleView;
    private final LinearLayout subjectContainer;
    private SubjectClickListener clickListener;

    public SimpleCourseItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.shape_radius_white_8dp);
        int padding = dp2px(16);
        // Top and sides get 16dp, but the bottom gets only 4dp, below the last 48dp row.
        setPadding(padding, padding, padding, dp2px(4));

        titleView = new TextView(context);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subjectContainer = new LinearLayout(context);
        subjectContainer.setOrientation(VERTICAL);
        addView(subjectContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnCourseItemClickListener(SubjectClickListener listener) {
        clickListener = listener;
    }

    public void setRecordData(final CourseRecordBean.CourseItemBean data) {
        titleView.setText(data.getTitle());
        // Clearing first lets the same card be filled again without rows from an earlier call
        // piling up. With null subjects the card keeps only the new title.
        subjectContainer.removeAllViews();
        ArrayList<CourseRecordBean.SubjectItemBean> subjects = data.getSubject();
        if (subjects == null) {
            return;
        }
        for (final CourseRecordBean.SubjectItemBean subject : subjects) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView nameView = new TextView(getContext());
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setText(subject.getTitle());
            nameView.setTextColor(Color.parseColor("#333333"));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Zero width with weight 1 gives the name all the width the count and arrow leave.
            // Those two then sit at the row's right end, and a long name is cut with an ellipsis.
            row.addView(nameView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView countView = new TextView(getContext());
            CourseRecordBean.RecordData record = subject.getRecordData();
            // A missing record and an empty count string both show as 0.
            countView.setText(record == null || TextUtils.isEmpty(record.getCount()) ? "0" : record.getCount());
            countView.setTextColor(Color.parseColor("#999999"));
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            row.addView(countView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView arrowView = new ImageView(getContext());
            arrowView.setImageResource(R.mipmap.ic_next);
            LayoutParams arrowParams = new LayoutParams(dp2px(14), dp2px(14));
            arrowParams.leftMargin = dp2px(6);
            row.addView(arrowView, arrowParams);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // subject and data are captured when the row is built, so the tap reports
                        // the values of the call that made this row.
                        clickListener.onSubjectClick(subject, data.getCourse_id());
                    }
                }
            });
            subjectContainer.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));
        }
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel. At density 2.75, 14dp is 38.5, plus 0.5 gives 39 after the
        // cast; 16dp is 44, plus 0.5 is 44.5, cast down to 44.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
