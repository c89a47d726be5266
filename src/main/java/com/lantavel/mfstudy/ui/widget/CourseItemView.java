/*
 * Builds one course card from a course item: a title, a row of teacher icons, and either a single
 * learn button for the whole course or a list of subject rows, each with its own button. setData
 * fills the views, but skips the work when the same course id is already shown. The listener is
 * told which course was tapped and, for subject rows, which chapter. A tap also marks the item as
 * learned in the bean and switches its label, but only when a listener is set.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.model.bean.CourseGuessBean;
import com.lantavel.mfstudy.model.bean.CourseListBean;

import java.util.ArrayList;

public class CourseItemView extends LinearLayout {

    private TextView titleView;
    private LinearLayout teacherContainer;
    private LinearLayout subjectContainer;
    private View dividerView;
    private Button learnButton;

    private View rootView;

    private Context context;
    private CourseListBean.CourseItemBean data;
    private OnCourseItemClickListener clickListener;

    /**
     * Receives the course id and title, the chapter id and title of the tapped row, and the course
     * type. For a course without subjects, the chapter id is an empty string and the course title
     * is sent twice.
     */
    public interface OnCourseItemClickListener{

        /**
         * @param sub_id 如果没有就传空字符串
         */
        void onItemClick(String cid, String title1, String sub_id, String title2, String type);
    }

    public void setOnCourseItemClickListener(OnCourseItemClickListener listener){
        clickListener = listener;
    }

    public CourseItemView(Context _context) {
        super(_context);
        context = _context;
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated straight into this view, so the views found below are its own
        // descendants. The card then sets its own full-width, wrap-height params, vertical
        // orientation, background and 16 dp padding.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_course_list,this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.shape_radius_white_8dp);
        int padding = DensityUtils.dp2px(context, 16.0f);
        setPadding(padding, padding, padding, padding);

        titleView = rootView.findViewById(R.id.tv_title);
        teacherContainer = rootView.findViewById(R.id.lv_teacher);
        subjectContainer = rootView.findViewById(R.id.lv_child);
        dividerView = rootView.findViewById(R.id.dividerView);
        learnButton = rootView.findViewById(R.id.btn_learn);
    }

    public void setData(CourseListBean.CourseItemBean _data) {
        // Cards are matched by course id only: an item with the id already shown returns early,
        // leaving the old title, teachers and subjects in place even if other fields changed.
        if (data != null && data.getCourse_id().equals(_data.getCourse_id())) {
            return;
        }

        data = _data;
        titleView.setText(_data.getTitle());
        setTeacherView(_data.getCourse_teacher());
        setSubjectView(_data.getSubject());
    }

    /**
     * Teacher icons are rebuilt from scratch on each bind; a null or empty list clears and hides
     * the container.
     */
    private void setTeacherView(ArrayList<CourseGuessBean.Teacher> teachers) {
        if (teachers == null || teachers.size() == 0) {
            teacherContainer.setVisibility(View.GONE);
            teacherContainer.removeAllViews();
            return;
        }
        teacherContainer.removeAllViews();
        for (CourseGuessBean.Teacher t : teachers) {
            TeacherIconView iconView = new TeacherIconView(context);
            iconView.setTeacher(t.getHead_ico(), t.getName());
            teacherContainer.addView(iconView);
        }
        teacherContainer.setVisibility(View.VISIBLE);
    }

    private void setSubjectView(ArrayList<CourseListBean.SubjectItemBean> allSubjects) {
        int count = allSubjects == null ? 0 : allSubjects.size();
        if (count == 0) {
            // The label is continus_learn only when is_learn is exactly "1"; null or any other
            // value shows start_learn.
            if (data.is_learn() == null || !data.is_learn().equals("1")) {
                learnButton.setText(R.string.start_learn);
            } else {
                learnButton.setText(R.string.continus_learn);
            }
            // The button and the whole card react the same way. The handler reads the data field
            // at tap time, so it reports whichever course is bound when the tap happens.
            learnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        data.set_learn("1");
                        learnButton.setText(R.string.continus_learn);
                        clickListener.onItemClick(data.getCourse_id(), data.getTitle(), "", data.getTitle(), data.getType());
                    }

                }
            });

            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        data.set_learn("1");
                        learnButton.setText(R.string.continus_learn);
                        clickListener.onItemClick(data.getCourse_id(), data.getTitle(), "", data.getTitle(), data.getType());
                    }
                }
            });

            dividerView.setVisibility(View.VISIBLE);
            // Without subjects, the single button and the divider are shown and the subject list
            // is hidden.
            subjectContainer.setVisibility(View.GONE);
            learnButton.setVisibility(View.VISIBLE);
        } else {
            // Subject rows are reused: missing rows are inflated, or trailing ones removed, so the
            // row count equals the subject count. Removing at index count each time drops the
            // tail, so with 5 rows and 3 subjects index 3 is removed twice.
            int childCount = subjectContainer.getChildCount();
            if (count > childCount) {
                for (int i = 0; i < count - childCount; i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_course_list_child,subjectContainer, false);
                    subjectContainer.addView(view);
                }
            } else if (count < childCount) {
                for (int i = 0; i < childCount - count; i++) {
                    subjectContainer.removeViewAt(count);
                }
            }
            for (int i = 0; i < count; i++) {
                View childView = subjectContainer.getChildAt(i);
                // subject and button are final, so each row's handlers keep their own item and
                // button.
                final CourseListBean.SubjectItemBean subject = allSubjects.get(i);

                TextView textView = childView.findViewById(R.id.tv_title);
                textView.setText(subject.getTitle());

                final Button button = childView.findViewById(R.id.btn_learn);
                if (subject.is_learn() == null || !subject.is_learn().equals("1")) {
                    button.setText(R.string.start_learn);
                } else {
                    button.setText(R.string.continus_learn);
                }

                childView.findViewById(R.id.btn_learn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            subject.set_learn("1");
                            button.setText(R.string.continus_learn);
                            clickListener.onItemClick(data.getCourse_id(), data.getTitle(), subject.getChapter_id(), subject.getTitle(), data.getType());
                        }

                    }
                });
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            subject.set_learn("1");
                            button.setText(R.string.continus_learn);
                            clickListener.onItemClick(data.getCourse_id(), data.getTitle(), subject.getChapter_id(), subject.getTitle(), data.getType());
                        }
                    }
                });
            }
            // With subject rows present, the card and the single button stop reacting to taps,
            // clearing any handlers left from an earlier binding.
            learnButton.setOnClickListener(null);
            rootView.setOnClickListener(null);

            // The divider is hidden when no teachers sit above the subject list.
            if (data.getCourse_teacher() == null || data.getCourse_teacher().size() == 0) {
                dividerView.setVisibility(View.GONE);
            }
            learnButton.setVisibility(View.GONE);
            subjectContainer.setVisibility(View.VISIBLE);
        }
    }
}
