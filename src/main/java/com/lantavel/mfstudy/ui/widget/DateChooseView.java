/*
 * A month calendar with a title, a year-month label and previous/next arrows, wrapped around a
 * CustomCalendarView. The year and month fields hold the month on screen. The arrows, horizontal
 * flings and setYearMonth all change it through updateCalendar, which replaces invalid input with
 * the current month and redraws. The selected year, month and day come from taps in the calendar
 * or from setDateList, and the day is handed to the calendar only while the shown month matches
 * it. Every touch is passed to a gesture detector before the children see it.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateChooseView extends LinearLayout {
    private TextView titleView;
    private TextView yearMonthView;
    private ImageView prevButton;
    private ImageView nextButton;
    private CustomCalendarView calendarView;

    /**
     * Month on screen, 1 to 12. Both fields start at 0, and while they are out of range the arrows
     * and flings do nothing; only updateCalendar makes them valid.
     */
    private int year;
    private int month;
    /**
     * Date strings handed to the calendar on each redraw; setDateList replaces the contents in
     * place, so this list object itself is never swapped.
     */
    private List<String> dates = new ArrayList<>();
    private CustomCalendarView.OnDateSelectListener onItemClickListener;
    private GestureDetector gestureDetector;

    /**
     * Last chosen date; a selectedDay of 0 means nothing has been chosen yet, so no day is passed
     * to the calendar.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public DateChooseView(Context context) {
        super(context);
        initView(context, null);
    }

    public DateChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DateChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that travel further vertically than horizontally are ignored, leaving
                // vertical scrolling alone.
                if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                    return false;
                }
                // The finger moved left by more than 120 pixels: go forward one month, rolling
                // December over to January of the next year.
                if (e1.getX() - e2.getX() > 120) {
                    //显示下个月
                    if (year <1970 || month<=0 || month >=13){
                        // Returning true still consumes the fling even though the month does not
                        // change.
                        return true;
                    }
                    if (month == 12){
                        month = 1;
                        year+=1;
                    } else {
                        month+=1;
                    }

                    updateCalendar(year, month);
                    return true;
                } else if (e1.getX() - e2.getX() < -120) {
                    //显示上个月
                    if (year <1970 || month<=0 || month >=13){
                        return true;
                    }
                    // The finger moved right by more than 120 pixels: go back one month. January
                    // 1970 is the floor, so a fling back from it is consumed but changes nothing.
                    if (month == 1) {
                        if (year > 1970) {
                            month = 12;
                            year -= 1;
                            updateCalendar(year, month);
                        }
                    } else {
                        month -= 1;
                        updateCalendar(year, month);
                    }
                    return true;
                }
                return false;
            }
        });
        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_date_choose_view, this, true);
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(android.R.color.white));
        // Bottom padding of 16dp, converted to pixels; the other sides get 0.
        setPadding(0, 0, 0, DensityUtils.dp2px(context, 16f));

        titleView = view.findViewById(com.hb.dialog.R.id.tv_title);
        yearMonthView = view.findViewById(R.id.tv_year_month);
        prevButton = view.findViewById(R.id.btn_left);
        nextButton = view.findViewById(R.id.btn_right);
        calendarView = view.findViewById(R.id.calendarView);

        // Without XML attributes the title keeps its layout text, and no month is drawn until
        // setYearMonth or setDateList runs.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.DateChooseView);
            // Styleable entries are read by index: 1 is the title text, 2 the year and 0 the
            // month. A missing year or month defaults to -1, which updateCalendar turns into the
            // current month.
            CharSequence text = a.getText(1);
            if (text != null) {
                titleView.setText(text);
            } else {
                titleView.setText("");
            }

            int year = a.getInt(2,
                    -1);
            int month = a.getInt(0,
                    -1);
            updateCalendar(year, month);
            // The TypedArray must be recycled after its last read.
            a.recycle();
        }

        // Steps back one month with the same 1970 floor as a rightward fling; clicks are ignored
        // while the shown month is invalid.
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (year <1970 || month<=0 || month >=13){
                    return;
                }
                if (month == 1) {
                    if (year > 1970) {
                        month = 12;
                        year -= 1;
                        updateCalendar(year, month);
                    }
                } else {
                    month -= 1;
                    updateCalendar(year, month);
                }
            }
        });

        // Steps forward one month, wrapping December to January of the next year, with no upper
        // bound on the year.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (year <1970 || month<=0 || month >=13){
                    return;
                }
                if (month == 12){
                    month = 1;
                    year+=1;
                } else {
                    month+=1;
                }
                updateCalendar(year, month);
            }
        });

        // The tapped date is recorded first, so a later redraw of that month passes the day back
        // to the calendar. The date is then forwarded to the outer listener if one is set.
        calendarView.setOnItemClickListener(new CustomCalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                if (onItemClickListener != null) {
                    onItemClickListener.onDateSelected(year, month, day);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(title != null ? title : "");
    }

    public void setTitle(int titleId) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(titleId);
    }

    /**
     * A null list keeps the current dates, and an empty result returns before any redraw.
     * Otherwise the selection is reset to today and the view jumps to today's month, so today
     * becomes the day handed to the calendar.
     */
    public void setDateList(List<String> date) {
        if (date != null) {
            dates.clear();
            dates.addAll(date);
        }
        if (dates == null || dates.size() <= 0) {
            return;
        }
        try {
            Calendar calendars = Calendar.getInstance();
            Date now = new Date();
            calendars.setTime(now);
            selectedYear = calendars.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1; for example a raw value of 2 becomes
            // month 3.
            selectedMonth = calendars.get(Calendar.MONTH) + 1;
            selectedDay = calendars.get(Calendar.DATE);
            setYearMonth(selectedYear, selectedMonth);
        } catch (Exception e) {
        }
    }

    public void setYearMonth(int year, int month) {
        updateCalendar(year, month);
    }

    /**
     * A year before 1970 or a month outside 1 to 12, such as the -1 defaults from attributes, is
     * replaced by the current year and month. Either branch stores the month, writes the label as
     * year then month with the Chinese unit characters, and redraws the calendar.
     */
    private void updateCalendar(int year, int month) {
        if (year < 1970 || month <= 0 || month >= 13) {
            Date now = new Date();
            Calendar calendars = Calendar.getInstance();
            calendars.setTime(now);
            this.year = calendars.get(Calendar.YEAR);
            this.month = calendars.get(Calendar.MONTH) + 1;
            yearMonthView.setText(this.year + "年" + this.month + "月");
            // The selected day is passed only when year and month both match the selection and a
            // day has been chosen; otherwise the calendar gets -1.
            if (this.year == selectedYear && this.month == selectedMonth && selectedDay != 0) {
                calendarView.setDate(this.year, this.month, dates, selectedDay);
            } else {
                calendarView.setDate(this.year, this.month, dates, -1);
            }
        } else {
            this.year = year;
            this.month = month;
            yearMonthView.setText(this.year + "年" + this.month + "月");
            if (this.year == selectedYear && this.month == selectedMonth && selectedDay != 0) {
                calendarView.setDate(this.year, this.month, dates, selectedDay);
            } else {
                calendarView.setDate(this.year, this.month, dates, -1);
            }
        }
    }

    /**
     * The listener is read at tap time, so it can be set before or after the first month is drawn.
     */
    public void setOnItemClickListener(CustomCalendarView.OnDateSelectListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach this layout itself are reported as handled only when the detector
        // handles them.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isConsumed = super.onInterceptTouchEvent(ev);
        // Intercepts only when the base class would and the detector also reports handling;
        // because of the &&, the detector is not fed here when the base class declines.
        return isConsumed && gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector here before the children get it, so flings are seen
        // even when a child such as the calendar consumes the touch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
