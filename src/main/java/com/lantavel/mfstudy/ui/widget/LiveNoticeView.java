/*
 * Renders one live-lesson card on a rounded background and routes its taps to a registered
 * listener. Two setData overloads fill the same text views from different bean types. The first
 * colors the status by whether its text contains a fixed marker, and a tap always opens the
 * lesson. The second compares the lesson date with today: a tap opens the lesson on the day itself
 * and otherwise sends one of two fixed tip texts. The listener is read at tap time, so it may be
 * registered before or after setData.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DateUtils;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.model.bean.CourseTableBean;
import com.lantavel.mfstudy.model.bean.LiveNoticeBean;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class LiveNoticeView extends RelativeLayout {

    private TextView titleView;
    private TextView subtitleView;
    private TextView subjectView;
    private TextView timeView;
    private TextView statusView;
    private int activeColor ;
    private int endedColor ;
    /**
     * Receives play and tip events; while null, taps on the card do nothing.
     */
    private OnVideoPlayClickListener clickListener;

    public LiveNoticeView(Context context) {
        super(context);
        init(context,null);
    }

    public LiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LiveNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated with attachToRoot true, so the five lookups below search this view's own
        // children by the layout's ids.
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_report,this,true);
        setBackgroundResource(R.drawable.shape_radius_white_8dp);
        // Only bottom padding, with 16dp converted to pixels for the screen density.
        setPadding(0,0,0, DensityUtils.dp2px(context,16f));
        activeColor = Color.parseColor("#FA3477");
        endedColor = Color.parseColor("#999999");
        titleView = view.findViewById(R.id.tv_name);
        subjectView = view.findViewById(R.id.tv_subject);
        subtitleView = view.findViewById(R.id.tv_day);
        timeView = view.findViewById(R.id.tv_time);
        statusView = view.findViewById(R.id.tv_check);
    }

    /**
     * Null fields are skipped rather than cleared, so text from an earlier setData call stays. The
     * early returns likewise leave the time, status color and click handler as they were.
     */
    public void setData(final LiveNoticeBean.LiveNoticeItemBean item) {
        titleView.setText(item.getTitle());
        if (item.getSubtitle() != null){
            subtitleView.setText(item.getSubtitle());
        }
        if (item.getSubject_title() != null){
            subjectView.setText(item.getSubject_title());
        }
        if ((item.getLesson_bokecc() == null )){
            return;
        }
        if (item.getLesson_bokecc().getStart_time() != null){
            timeView.setText(item.getLesson_bokecc().getStart_time());
        }
        // With an end time, the start-only text above is overwritten by "start-end", so the row
        // shows either the start alone or the range.
        if (item.getLesson_bokecc().getEnd_time() != null){
            timeView.setText(item.getLesson_bokecc().getStart_time() + "-" + item.getLesson_bokecc().getEnd_time());
        }
        if (item.getLesson_bokecc().getStatus_plan() == null){
            return;
        }
        statusView.setText(item.getLesson_bokecc().getStatus_plan());
        // Both branches install the same handler that passes the course and chapter ids. Only the
        // color differs: endedColor when the status contains the marker, activeColor otherwise.
        if (item.getLesson_bokecc().getStatus_plan().contains("结束")){
            statusView.setTextColor(endedColor);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.onPlayClick(item.getCourse_id(),item.getChapter_id());
                    }
                }
            });
        }else {
            statusView.setTextColor(activeColor);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.onPlayClick(item.getCourse_id(),item.getChapter_id());
                    }
                }
            });
        }
    }

    public void setData(final CourseTableBean.CourseTableItemBean item) {
        titleView.setText(item.getCourse_title());
        if (item.getChapter_title() != null){
            subtitleView.setText(item.getChapter_title());
        }
        if (item.getSubject_title() != null){
            subjectView.setText(item.getSubject_title());
        }
        // Without a status text nothing further changes, including any click handler set earlier.
        if (item.getLive_time_plan() == null ){
            return;
        }
        statusView.setText(item.getLive_time_plan());
        if (item.getLive_date() == null){
            // A missing date removes the click handler, so taps no longer reach the listener.
            setOnClickListener(null);
            return;
        }
        try {
            Date date = DateUtils.parseDate(item.getLive_date());
            // One calendar is reused: it is first set to the live date, then to the current time,
            // with year, month and day copied out in between.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(new Date());
            int year1 = calendar.get(Calendar.YEAR);
            int month1 = calendar.get(Calendar.MONTH);
            int day1 = calendar.get(Calendar.DAY_OF_MONTH);

            // live today: playable; future: not started yet; past: finished
            if (year == year1 && month==month1 && day == day1){
                if (item.getLive_time_plan().contains("结束")){
                    statusView.setTextColor(endedColor);
                }else {
                    statusView.setTextColor(activeColor);
                }
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null){
                            clickListener.onPlayClick(item.getCourse_id(),item.getChapter_id());
                        }
                    }
                });
            }else if (year > year1 ||(year==year1 && month > month1)||(year==year1&&month==month1&&day>day1)){
                statusView.setTextColor(endedColor);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null){
                            clickListener.onTipClick("该直播课程未开始");
                        }
                    }
                });
            }else {
                // The remaining case is a date before today, which also gets endedColor but a
                // different tip.
                statusView.setTextColor(endedColor);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null){
                            clickListener.onTipClick("该直播课程已结束");
                        }
                    }
                });
            }
        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed. The status text is already set,
            // but the color and click handler keep their earlier values.
            e.printStackTrace();
        }

    }



    public void setOnVideoPlayClickListener(OnVideoPlayClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * onPlayClick carries the course and chapter ids to open, and onTipClick carries a message to
     * show instead.
     */
    public interface OnVideoPlayClickListener{
        void onPlayClick(String courseId,String chapterId);
        void onTipClick(String text);
    }
}
