/*
 * Draws a single-month calendar with a row of weekday labels, a grid of day numbers, a highlight
 * for today and for the selected day, and small dots under marked dates. setDate is the entry
 * point: it works out the month's first weekday and length, the number of rows, today's date and
 * the marks that fall in the month, then requests layout. onSizeChanged sets the gap between the
 * seven columns, onMeasure sizes the height from the row count, and onDraw and getDayIndexAt share
 * one formula for the centre of each day cell. Touch handling selects a day when the finger goes
 * down and comes up on the same cell, and then tells the listener.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DateUtils;
import com.lantavel.mfstudy.library_common.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历
 */
public class CustomCalendarView extends View {

    /**
     * Static, so every instance shares one value; each constructor overwrites it (42dp in pixels)
     * from its own context.
     */
    protected static int cellSize;

    protected static int textSize;

    protected static int dotSize;

    private int year;
    private int month;
    private Date startDate;//日历起始时间
    private Date endDate;//日历结束时间
    private int firstDay;//第一天是几号
    private int lastDay;//最后一天是几号
    /**
     * 0 means the month starts on Sunday, which matches weekLabels[0]; column and row of a day
     * both come from this offset.
     */
    private int firstWeekOffset;//第一天在一周中的偏移
    /**
     * Zero-based index of the day cell under ACTION_DOWN, or -1 when the press was outside every
     * cell.
     */
    private int pressedDay = -1;

    /**
     * 今日
     **/
    int todayYear;
    /**
     * Zero-based, as Calendar.MONTH returns it, so it can be compared directly with the stored
     * month.
     */
    int todayMonth;
    int todayDay;

    private Paint  weekHeaderPaint;
    private Paint  dayPaint;//日期
    private Paint  markPaint;//标记日
    private Paint  overdueMarkPaint;//今日及以后的标记日
    private Paint  todayPaint;//今日
    private Paint  selectedPaint;//选中的今日

    private int weekHeaderColor;
    private int dayColor;
    private int markColor;//已过去日期的标记
    private int overdueMarkColor;//今日及以后日期的标记
    private int todayColor;
    private int selectedColor;

    /**
     * Counts the weekday header row too. It stays 7 until setDate is called, so the first measure
     * gives a seven-row height.
     */
    private int  rowCount   = 7;
    private int  viewWidth;
    private int  viewHeight;
    /**
     * Stays 0 until onSizeChanged runs; every x coordinate in drawing and hit testing depends on
     * it.
     */
    private int  cellGap;//小日历间距
    String[]     weekLabels = {"日", "一", "二", "三", "四", "五", "六"};
    List<MarkedDate> markedDates   = new ArrayList<>();
    /**
     * One-based day of the month, or -1 when nothing is selected; setDate and a completed tap both
     * write it.
     */
    int              selectedDay   = -1;

    public CustomCalendarView(Context context) {
        super(context);
        initPaints(context,null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context,attrs);
    }

    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context,attrs);
    }

    /**
     * 初始化
     */
    private void initPaints(Context context,AttributeSet attrs) {
        // Reads sizes and colours from resources and builds the six paints once. Only the
        // week-header and day paints get a text size; the other four are used only for circles.
        Resources resources = context.getResources();
        cellSize = DensityUtils.dp2px(context, 42.0F);
        textSize = resources.getDimensionPixelSize(R.dimen.text_sub_content);
        dotSize = DensityUtils.dp2px(context, 6.0F);
        weekHeaderColor = resources.getColor(R.color.text_gray_light);
        dayColor = resources.getColor(R.color.text_content);
        markColor = resources.getColor(R.color.text_gray_light);
        overdueMarkColor = resources.getColor(R.color.text_red);
        todayColor = Color.parseColor("#44FADC1E");
        selectedColor = resources.getColor(R.color.colorStyle);

        weekHeaderPaint = new Paint();
        weekHeaderPaint.setAntiAlias(true);
        weekHeaderPaint.setTextSize(textSize);
        weekHeaderPaint.setColor(weekHeaderColor);
        weekHeaderPaint.setStyle(Paint.Style.FILL);
        weekHeaderPaint.setTextAlign(Paint.Align.CENTER);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(textSize);
        dayPaint.setColor(dayColor);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setTextAlign(Paint.Align.CENTER);

        markPaint = new Paint();
        markPaint.setFakeBoldText(true);
        markPaint.setAntiAlias(true);
        markPaint.setColor(markColor);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setStyle(Paint.Style.FILL);

        overdueMarkPaint = new Paint();
        overdueMarkPaint.setFakeBoldText(true);
        overdueMarkPaint.setAntiAlias(true);
        overdueMarkPaint.setColor(overdueMarkColor);
        overdueMarkPaint.setTextAlign(Paint.Align.CENTER);
        overdueMarkPaint.setStyle(Paint.Style.FILL);

        todayPaint = new Paint();
        todayPaint.setFakeBoldText(true);
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(todayColor);
        todayPaint.setTextAlign(Paint.Align.CENTER);
        todayPaint.setStyle(Paint.Style.FILL);

        selectedPaint = new Paint();
        selectedPaint.setFakeBoldText(true);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置数据
     */
    public void setDate(int year, int month, List<String> markDates, int select) {
        //初始化状态
        this.year = year;
        // The caller passes a 1-based month, but it is stored 0-based to match Calendar.MONTH. The
        // DateUtils calls and the listener still receive the 1-based value.
        this.month = month - 1;
        this.selectedDay = select;
        startDate = DateUtils.getMonthStart(year, month);
        endDate = DateUtils.getMonthEnd(year, month);

        //初始化时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        firstDay = calendar.get(Calendar.DAY_OF_MONTH);
        int firstWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.setTime(endDate);
        lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the
        // Sunday-first column index.
        firstWeekOffset = firstWeek - 1;
        // Day rows plus one header row. Example: a 31-day month starting on Wednesday (offset 3)
        // gives (3 + 30) / 7 + 1 = 5 day rows, so rowCount = 6.
        rowCount = (firstWeekOffset + lastDay - 1) / 7 + 1 + 1;//计算行数

        // Today is read only here, so the today highlight and the past/future dot colours stay as
        // they were at the last setDate call.
        calendar.setTime(new Date());
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        //标记日初始化
        markedDates.clear();
        // Only dates in the shown year and 0-based month are kept. A string that fails to parse is
        // skipped without notice, and duplicates are kept.
        if (markDates != null) {
            MarkedDate date;
            for(String each:markDates) {
                try {
                    calendar.setTime(DateUtils.parseDate(each));
                    int year2 = calendar.get(Calendar.YEAR);
                    int month2 = calendar.get(Calendar.MONTH);
                    if (year2 == year && month2 == this.month) {
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        date = new MarkedDate(year2, month2, day);
                        markedDates.add(date);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Asks for a new layout so onMeasure picks up the new rowCount as the height.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWeekHeader(canvas);
        drawDays(canvas);
    }

    private void drawWeekHeader(Canvas canvas) {
        Rect textBound = new Rect();
        for (int i = 0; i < 7; i++) {
            String label = weekLabels[i];
            weekHeaderPaint.getTextBounds(label, 0, label.length(), textBound);
            // Column i is centred after i + 1 gaps and i full cells. Example: with cellGap 24 and
            // cellSize 126, i = 2 gives 72 + 63 + 252 = 387. The baseline of half the text height
            // below cellSize / 2 centres the label in the header row.
            canvas.drawText(label, cellGap * (i + 1) + cellSize / 2 + cellSize * i, cellSize / 2 + textBound.height() / 2, weekHeaderPaint);
        }
    }

    private void drawDays(Canvas canvas) {
        if (startDate == null || endDate == null)
            return;
        Rect textBound = new Rect();
        for (int day = firstDay; day <= lastDay; day++) {
            String label = day + "";
            dayPaint.getTextBounds(label, 0, label.length(), textBound);
            //计算X, Y坐标
            int x = cellSize / 2 + ((firstWeekOffset + day - 1) % 7) * cellGap + cellGap + ((firstWeekOffset + day - 1) % 7) * cellSize;
            int y = cellSize / 2 + ((firstWeekOffset + day - 1) / 7) * cellSize + cellSize;

            // Both months here are 0-based, so today is highlighted only when the view shows the
            // current month.
            if (todayYear == year && todayMonth == month && todayDay == day) {
                canvas.drawCircle(x, y, cellSize / 2f, todayPaint); //今日背景颜色
            }
            // The selection circle is drawn after the today circle and before the number, so it
            // covers the today background and the text stays on top.
            if (selectedDay == day) {
                canvas.drawCircle(x, y, cellSize / 2f, selectedPaint);//选中颜色
            }
            //绘制日期
            canvas.drawText(label, x, y + textBound.height() / 2f, dayPaint);
        }

        //循环绘制标记日
        for (MarkedDate markedDate : markedDates) {
            int day = markedDate.getDay();
            // textBound still holds the bounds of the last label measured in the loop above, so
            // every dot sits to the right of that width by half the dot plus 3 px, and half a text
            // height above the cell centre.
            int dotX = cellSize / 2 + ((firstWeekOffset + day - 1) % 7) * cellGap + cellGap + ((firstWeekOffset + day - 1) % 7) * cellSize + textBound.width() / 2 + dotSize / 2 + 3;
            int dotY = cellSize / 2 + ((firstWeekOffset + day - 1) / 7) * cellSize + cellSize - textBound.height() / 2;
            int mYear = markedDate.getYear();
            int mMonth = markedDate.getMonth();
            // Marks in a later year, a later month, or on or after today in the current month use
            // the overdue colour. All earlier marks use the plain mark colour.
            if (mYear > todayYear) {
                canvas.drawCircle(dotX, dotY, dotSize / 2f, overdueMarkPaint);//今年以后的标记
            } else if (mYear == todayYear && mMonth > todayMonth) {
                canvas.drawCircle(dotX, dotY, dotSize / 2f, overdueMarkPaint);//本月以后的标记
            } else if (mYear == todayYear && mMonth == todayMonth) {
                if (day >= todayDay) {
                    canvas.drawCircle(dotX, dotY, dotSize / 2f, overdueMarkPaint);//今日及以后的标记
                } else {
                    canvas.drawCircle(dotX, dotY, dotSize / 2f, markPaint);//已过去的标记
                }
            } else {
                canvas.drawCircle(dotX, dotY, dotSize / 2f, markPaint);//已过去的标记
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        // Eight gaps: one before each of the seven columns and one after the last. Example: a
        // width of 1080 with cellSize 126 gives (1080 - 882) / 8 = 24 (integer division).
        cellGap = (viewWidth - cellSize * 7) / 8;//计算每个小日历单元之间的间距
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = cellSize * rowCount;
        // The width is the spec size whatever the measure mode; only the height is derived from
        // the grid.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A day is selected only if ACTION_UP lands on the same cell that ACTION_DOWN hit, so a
        // press that slides to another cell selects nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int dayIndex = getDayIndexAt(event.getX(), event.getY());
            pressedDay = dayIndex;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int dayIndex = getDayIndexAt(event.getX(), event.getY());
            if (dayIndex != -1 && pressedDay == dayIndex) {
                // getDayIndexAt is zero-based, so index 0 becomes day 1. The listener gets the
                // month back in 1-based form.
                selectedDay = dayIndex + 1;
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(year, month + 1, selectedDay);
                }
                invalidate();
            }
            pressedDay = -1;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    private int getDayIndexAt(float x, float y) {
        // Points in the header row (y < cellSize) or outside the measured area cannot be a day.
        if (x < 0 || x > viewWidth || y < cellSize || y > viewHeight)
            return -1;
        int index = -1;
        outer:
        for (int day = 0; day < lastDay; day++) {
            //计算每个日期的x,y坐标
            int currentX = cellSize / 2 + ((firstWeekOffset + day) % 7) * cellGap + cellGap
                    + ((firstWeekOffset + day) % 7) * cellSize;
            int currentY = cellSize / 2 + ((firstWeekOffset + day) / 7) * cellSize + cellSize;
            // Each day owns a square of one cellSize around its centre, built from the same
            // formula as drawDays with a zero-based day. Points in the gaps between cells return
            // -1.
            if (x >= currentX - cellSize / 2 && x <= currentX + cellSize / 2
                    && y >= currentY - cellSize / 2 && y <= currentY + cellSize / 2) {
                index = day;
                break outer;
            }
        }
        return index;
    }

    /**
     * Called with a 1-based month and day.
     */
    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    private OnDateSelectListener dateSelectListener;

    /**
     * Holds a single listener: a new call replaces the old one, and null stops notifications.
     */
    public void setOnItemClickListener(OnDateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * Holds one mark in the shown month; the month is 0-based, as Calendar.MONTH gives it.
     */
    private class MarkedDate {
        public MarkedDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
        private int year;
        private int month;
        private int day;

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
