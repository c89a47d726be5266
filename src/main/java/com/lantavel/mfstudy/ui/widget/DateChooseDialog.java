/*
 * Bottom-sheet picker with year, month and day wheels that reports the chosen date as a
 * zero-padded "year-month-day" string, or reports a clear. The visible window is the inner dialog
 * field, built with the BottomDialog style; this Dialog itself is only dismissed alongside it.
 * selectedYear, selectedMonth and selectedDay are the state shared across every step: the init
 * methods read them to choose start positions, and wheel changes write them back. A year or month
 * change rebuilds the day wheel, so its length follows that month, with February depending on the
 * leap-year rule.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.ui.widget.DatePicker.WheelChangeListener;
import com.lantavel.mfstudy.ui.widget.DatePicker.WheelScrollListener;
import com.lantavel.mfstudy.ui.widget.DatePicker.WheelView;
import com.lantavel.mfstudy.ui.widget.DatePicker.adapter.TextWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @Description: 日期选择器
 */

public class DateChooseDialog extends Dialog implements View.OnClickListener {

    private WheelView yearWheel, monthWheel, dayWheel;
    private Context context;
    /**
     * Each adapter reads the list passed to it directly, so clearing and refilling a list changes
     * what that adapter shows.
     */
    private DateWheelAdapter dayAdapter, monthAdapter, yearAdapter;
    private ArrayList<String> dayList = new ArrayList<>();
    private ArrayList<String> monthList = new ArrayList<>();
    private ArrayList<String> yearList = new ArrayList<>();
    private String dayText;
    private String monthText;
    private String yearText;
    /**
     * These sizes are handed to TextView.setTextSize, which treats a bare number as sp; the
     * selected row uses the larger one.
     */
    private final int selectedTextSize = 18;
    private final int normalTextSize = 16;
    private Dialog dialog;
    private TextView confirmView;
    private TextView cancelView;
    private View clearView;
    private DateChooseListener listener;
    /**
     * Start positions left by the init and fill loops; updateDayWheel scrolls the day wheel to
     * dayIndex.
     */
    private int dayIndex = 0;
    private int monthIndex = 0;
    private int yearIndex = 0;
    /**
     * Zero for the year or day means today's value. The month is zero-based and any value outside
     * 0..11 means the current month, so 0 picks January.
     */
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private int selectedDay = 0;

    public interface DateChooseListener {

        void onConfirm(String birth);

        void onClear();
    }

    /**
     * m is a zero-based month, as Calendar uses it; passing 0 for y or d starts on the current
     * year or the current day of the month.
     */
    public DateChooseDialog(Context ctx, DateChooseListener listener, int y, int m, int d) {
        super(ctx);
        this.context = ctx;
        this.listener = listener;
        selectedYear = y;
        selectedMonth = m;
        selectedDay = d;
        dialog = new Dialog(ctx, R.style.BottomDialog);
        // initView must run first, because init reads the wheel views that it looks up.
        initView();
        init();
    }

    private void init() {
        initYearWheel();
        initMonthWheel();
        // The day wheel is built after the other two so its day count fits the chosen year and
        // month.
        updateDayWheel();
        addListeners();
    }

    /**
     * 添加监听事件
     */
    private void addListeners() {
        yearWheel.addChangingListener(new WheelChangeListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) yearAdapter.getItemText(wheel
                        .getCurrentItem());
                highlightItem(currentText, yearAdapter);
                // yearText is kept for onClick. selectedYear is updated before updateDayWheel so
                // the leap-year check sees the new year.
                yearText = "" + yearList.get(wheel.getCurrentItem());
                selectedYear = Integer.parseInt(yearText);
                updateDayWheel();
            }
        });

        yearWheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) yearAdapter.getItemText(wheel
                        .getCurrentItem());
                highlightItem(currentText, yearAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });

        monthWheel.addChangingListener(new WheelChangeListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) monthAdapter.getItemText(wheel
                        .getCurrentItem());
                highlightItem(currentText, monthAdapter);
                monthText = "" + monthList.get(wheel.getCurrentItem());
                // Texts run from "01" to "12", so subtracting 1 keeps selectedMonth zero-based:
                // "03" becomes 2.
                selectedMonth = (Integer.parseInt(monthText) - 1);
                updateDayWheel();
            }
        });

        monthWheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel
                        .getCurrentItem());
                highlightItem(currentText, monthAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });

        dayWheel.addChangingListener(new WheelChangeListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) dayAdapter.getItemText(wheel
                        .getCurrentItem());
                highlightItem(currentText, dayAdapter);
                // A day change does not touch the other wheels.
                dayText = dayList.get(wheel.getCurrentItem());
                selectedDay = Integer.parseInt(dayText);
            }
        });

        dayWheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel
                        .getCurrentItem());
                highlightItem(currentText, dayAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        View dateChooseView = LayoutInflater.from(context).inflate(
                R.layout.dialog_date_choose, null);
        // Content goes into the inner dialog, not this Dialog, so showDialog and dismissDialog act
        // on that window.
        dialog.setContentView(dateChooseView);
        yearWheel = (WheelView) dateChooseView.findViewById(R.id.year_wv);
        monthWheel = (WheelView) dateChooseView.findViewById(R.id.month_wv);
        dayWheel = (WheelView) dateChooseView.findViewById(R.id.date_wv);
        confirmView = (TextView) dateChooseView.findViewById(R.id.confirm_date);
        cancelView = (TextView) dateChooseView.findViewById(R.id.btn_cancel);
        clearView = dateChooseView.findViewById(R.id.btn_clear);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // The window is pinned to the bottom of the screen at full width and content height, with
        // a transparent background and no decor padding.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.bottom_menu_animStyle;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 初始化年wheel
     */
    private void initYearWheel() {
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        yearList.clear();
        int yearIndex = 0;
        // The list holds 100 years, from 30 before the current year to 69 after it, so the current
        // year sits at index 30. A selectedYear outside that span matches nothing and leaves index
        // 0, the earliest year.
        for (int i = 0; i <= 99; i++) {
            int year = (curYear - 30 + i);
            yearList.add(year + "");
            if (0 == selectedYear) {
                if (curYear == year) {
                    yearIndex = yearList.size() - 1;
                }
            } else {
                if (selectedYear == year) {
                    yearIndex = yearList.size() - 1;
                }
            }
            // The local index is copied to the field on every pass, so the field ends up holding
            // the last match.
            this.yearIndex = yearIndex;
        }
        yearAdapter = new DateWheelAdapter(context, yearList, yearIndex,
                selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);

        yearText = yearList.get(yearIndex);
    }

    /**
     * 初始化月wheel
     */
    private void initMonthWheel() {
        Calendar cal = Calendar.getInstance();
        int curMonth = cal.get(Calendar.MONTH);
        monthList.clear();
        int monthIndex = 0;
        int month = 0;
        while (month <= 11) {
            // Months are zero-padded to two digits, the same form that onChanged parses back and
            // onConfirm sends out.
            if ((month + 1) < 10) {
                monthList.add("0" + (month + 1));
            } else {
                monthList.add("" + (month + 1));
            }
            if (selectedMonth <= 11 && selectedMonth >= 0) {
                if (selectedMonth == month) {
                    monthIndex = monthList.size() - 1;
                }
            } else {
                if (curMonth == month) {
                    monthIndex = monthList.size() - 1;
                }
            }
            this.monthIndex = monthIndex;
            month++;
        }
        monthAdapter = new DateWheelAdapter(context, monthList, monthIndex,
                selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(monthIndex);

        monthText = (String) monthList.get(monthIndex);
    }

    /**
     * 根据年跟月来更新日wheel
     */
    private void updateDayWheel() {
        Calendar cal = Calendar.getInstance();
        // Zero or out-of-range values fall back to the current year or month, the same defaults
        // the year and month wheels use.
        int year = selectedYear == 0 ? cal.get(Calendar.YEAR) : selectedYear;
        int month = (selectedMonth < 0 || selectedMonth > 11) ? cal
                .get(Calendar.MONTH) : selectedMonth;
        dayList.clear();
        fillDays(year, month);
        // A new adapter is built on each call because the day count can change; dayIndex was set
        // by fillDays just before.
        dayAdapter = new DateWheelAdapter(context, dayList, dayIndex,
                selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(dayIndex);
        dayText = (String) dayList.get(dayIndex);
        highlightItem(dayText, dayAdapter);
    }

    /**
     * 根据年跟月填充日
     */
    private void fillDays(int year, int month) {
        // Appends one two-digit string per day of the month and sets dayIndex to the wanted day,
        // or to today when selectedDay is 0. If the wanted day does not exist, for example 31 in a
        // 30-day month, nothing matches, the index stays 0 and the wheel shows "01".
        boolean isLeap = isLeapYear(year);
        Calendar cal = Calendar.getInstance();
        int curDay = cal.get(Calendar.DATE);
        int dayIndex = 0;
        // month is zero-based, so adding 1 gives the calendar month: 0 lands in case 1 with 31
        // days, and 1 lands in case 2.
        switch (month + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:

                for (int day = 1; day <= 31; day++) {
                    if (day < 10) {
                        dayList.add("0" + day);
                    } else {
                        dayList.add("" + day);
                    }

                    if (selectedDay == 0) {
                        if (day == curDay) {
                            dayIndex = dayList.size() - 1;
                        }
                    } else {
                        if (day == selectedDay) {
                            dayIndex = dayList.size() - 1;
                        }
                    }
                    this.dayIndex = dayIndex;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:

                for (int day = 1; day <= 30; day++) {
                    if (day < 10) {
                        dayList.add("0" + day);
                    } else {
                        dayList.add("" + day);
                    }
                    if (selectedDay == 0) {
                        if (day == curDay) {
                            dayIndex = dayList.size() - 1;
                        }
                    } else {
                        if (day == selectedDay) {
                            dayIndex = dayList.size() - 1;
                        }
                    }
                    this.dayIndex = dayIndex;
                }
                break;
            case 2:
                // February gets 29 days in a leap year and 28 otherwise.
                if (isLeap) {
                    for (int day = 1; day <= 29; day++) {
                        if (day < 10) {
                            dayList.add("0" + day);
                        } else {
                            dayList.add("" + day);
                        }
                        if (selectedDay == 0) {
                            if (day == curDay) {
                                dayIndex = dayList.size() - 1;
                            }
                        } else {
                            if (day == selectedDay) {
                                dayIndex = dayList.size() - 1;
                            }
                        }
                        this.dayIndex = dayIndex;
                    }
                } else {
                    for (int day = 1; day <= 28; day++) {
                        if (day < 10) {
                            dayList.add("0" + day);
                        } else {
                            dayList.add("" + day);
                        }
                        if (selectedDay == 0) {
                            if (day == curDay) {
                                dayIndex = dayList.size() - 1;
                            }
                        } else {
                            if (day == selectedDay) {
                                dayIndex = dayList.size() - 1;
                            }
                        }
                        this.dayIndex = dayIndex;
                    }
                }
                break;
        }
    }

    private boolean isLeapYear(int year) {
        // A year is a leap year if it is divisible by 4 but not by 100, or if it is divisible by
        // 400; so 100 is not a leap year but 400 is.
        return (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
    }

    /**
     * Wheel adapter over one of the string lists. The row layout, the text view id and both text
     * sizes go to TextWheelAdapter, while the count and the text come from items.
     */
    private class DateWheelAdapter extends TextWheelAdapter {
        ArrayList<String> items;

        protected DateWheelAdapter(Context context,
                                   ArrayList<String> items, int current,
                                   int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, R.id.tempValue, current, selectedTextSize, normalTextSize);
            this.items = items;
        }

        @Override
        public View getView(int index, View cachedView, ViewGroup parent) {
            return super.getView(index, cachedView, parent);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index) + "";
        }
    }

    /**
     * 按当前选中的文字改变wheel各项的字号和颜色
     */
    public void highlightItem(String currentText, DateWheelAdapter wheelAdapter) {
        // Styles each of the adapter's item views by comparing its text with currentText, so a row
        // is matched by its text, not by its position.
        ArrayList<View> arrayList = wheelAdapter.getItemViews();
        int size = arrayList.size();
        String currentItemText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentItemText = textvew.getText().toString();

            if (currentText.equals(currentItemText)) {
                textvew.setTextSize(selectedTextSize);
                textvew.setTextColor(context.getResources().getColor(
                        R.color.text_content));
            } else {
                textvew.setTextSize(normalTextSize);
                textvew.setTextColor(context.getResources().getColor(
                        R.color.text_gray_light));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_date:
                //更新年月日
                selectedYear = Integer.parseInt(yearText);
                selectedMonth = Integer.parseInt(monthText) - 1;
                selectedDay = Integer.parseInt(dayText);
                // Month and day are always two digits, so a month of "03" and a day of "07" give
                // "<year>-03-07".
                listener.onConfirm(yearText + "-" + monthText + "-" + dayText);
                dismissDialog();
                break;
            case R.id.btn_cancel:
                dismissDialog();
                break;
            case R.id.btn_clear:
                // Resetting to 0 makes later day-wheel rebuilds fall back to the current year and
                // today's day; a month of 0 counts as January.
                selectedYear = 0;
                selectedMonth = 0;
                selectedDay = 0;
                listener.onClear();
                dismissDialog();
                break;
        }
    }

    /**
     * 关闭
     */
    private void dismissDialog() {
        // Does nothing when called off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // context is cast to Activity here, so it must be one. When the window is not showing or
        // the activity is finishing, nothing is dismissed.
        if (null != dialog && dialog.isShowing() && null != context && !((Activity) context).isFinishing()) {
            dialog.dismiss();
            dismiss();
        } else {
            return;
        }
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // Showing is skipped when the context is null or its activity is finishing; the same
        // Activity cast applies here.
        if (null == context || ((Activity) context).isFinishing()) {
            return;
        }
        if (null != dialog) {
            dialog.show();
        } else if (dialog == null) {
            return;
        } else {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
