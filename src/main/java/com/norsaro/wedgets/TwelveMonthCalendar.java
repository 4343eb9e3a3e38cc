/*
 * Month grid widget: setData inflates the calendar layout, works out the month's first weekday and
 * length, and fills a list of cell strings with blanks followed by day numbers. DayAdapter draws
 * each cell from that list, styling a day by whether it is in the marked-dates map, whether it
 * equals the selected day number, and whether it is today or tomorrow. setData must run before the
 * view is shown, since the grid and adapter exist only after it. Taps on non-blank cells pass the
 * day number to the listener.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.util.DateUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TwelveMonthCalendar extends LinearLayout {
    /**
     * Null until setData builds it.
     */
    public DayAdapter adapter;
    View rootView;
    private Context context;
    private MyGridView gridView;
    private List<String> days;
    private String defaultSelection = "-1";
    /**
     * Month number without padding, 1 to 12, e.g. "3"; the adapter pads it to two digits for keys.
     */
    private String month;
    /**
     * A day number as a string, compared with each cell's text; setSelectItem replaces it.
     */
    private String selectedDay = "";
    private String year;
    /**
     * Keys are year, two-digit month and day; must not be null once day cells are drawn, as
     * getView calls containsKey on it.
     */
    private HashMap<String, String> markedDates;
    private OnDaySelectListener onDaySelectListener;


    public TwelveMonthCalendar(Context context) {
        super(context);
        this.context = context;
    }

    public TwelveMonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initView() {
        days = new ArrayList<String>();
        rootView = LayoutInflater.from(context).inflate(R.layout.comm_calendar, this, true);
        gridView = (MyGridView) rootView.findViewById(R.id.gv_calendar);
        adapter = new DayAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String day = ((String) parent.getAdapter().getItem(position));
                // Blank leading cells are ignored; a day cell redraws the grid and hands its
                // number, such as "7", to the listener.
                if (!"".equals(day)) {
                    adapter.notifyDataSetChanged();
                    if (onDaySelectListener != null) {
                        onDaySelectListener.onDaySelected(day);
                    }
                }
            }
        });
    }

    public String getSelectItem() {
        return selectedDay;
    }

    public void setSelectItem(String selectedItem) {
        this.selectedDay = selectedItem;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    /**
     * Builds the views here rather than in the constructors, so the widget stays empty until this
     * runs.
     */
    public void setData(Date date, HashMap<String, String> markedDates) {
        this.markedDates = markedDates;
        initView();
        Calendar cal = Calendar.getInstance();
        // Read before cal moves to date, so the default selection is today's day number even when
        // another month is shown. For example, if today is the 15th, "15" is highlighted in any
        // month where that day is marked.
        this.selectedDay = cal.get(Calendar.DATE) + "";
        cal.setTime(date);
        // Moving to the 1st makes DAY_OF_WEEK below give the weekday the month starts on.
        cal.set(Calendar.DATE, 1);
        // Calendar.MONTH counts from 0, hence the + 1: March is stored as "3".
        this.month = (cal.get(Calendar.MONTH) + 1) + "";
        this.year = cal.get(Calendar.YEAR) + "";
        int weekdayOffset = getWeekdayOffset(cal);// 日期的星期

        int daysInMonth = getDaysInMonth(cal);// 该月的天数

        refreshDays(weekdayOffset, daysInMonth);//设置月份数据
    }

    /**
     * Fills weekdayOffset blank cells, then daysInMonth day numbers. A month that starts with
     * offset 3 and has 30 days gives 33 cells: three "" then "1" to "30".
     */
    private void refreshDays(int weekdayOffset, int daysInMonth) {
        days.clear();
        for (int j = 0; j < weekdayOffset; j++) {
            if (j == 0) {
                days.add("");
                continue;
            }
            days.add("");

        }
        for (int k = 1; k <= daysInMonth; k++) {
            days.add(String.valueOf(k));
        }
        adapter.notifyDataSetChanged();
    }

    private int getDaysInMonth(Calendar cal) {
        // The actual maximum follows the year, so February gives 29 in a leap year and 28
        // otherwise.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Counts blank cells before day 1 in a Sunday-first week: a month starting on Saturday
     * (DAY_OF_WEEK 7) gets 6 blanks, one starting on Sunday gets none.
     */
    private int getWeekdayOffset(Calendar calendar) {
        // Calendar.DAY_OF_WEEK 返回1(周日) 2(周一)...
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public void setOnDaySelectListener(OnDaySelectListener onDaySelectListener) {
        this.onDaySelectListener = onDaySelectListener;
    }

    public interface OnDaySelectListener {
        void onDaySelected(String day);
    }

    public class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Blanks are included, so positions map straight onto grid cells.
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return getDay(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getDay(int position) {
            return days.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder holder;
            // New cells are inflated once and their child views cached in a DayViewHolder;
            // recycled cells reuse the holder from the tag.
            if (convertView == null) {
                holder = new DayViewHolder();
                convertView = View.inflate(context,
                        R.layout.common_calendar_gridview_item, null);
                holder.dayLayout = (LinearLayout) convertView.findViewById(R.id.layout_day);
                holder.dayText = ((TextView) convertView.findViewById(R.id.tv_calendar_day));
                holder.descText = ((TextView) convertView.findViewById(R.id.tv_desc));
                convertView.setTag(holder);
            } else {
                holder = (DayViewHolder) convertView.getTag();
            }
            // Blank cells skip all styling and only get their empty text set below.
            if (!getDay(position).equals("")) {
                // The key is year + two-digit month + day, as markedDates keys are, so November 1
                // ("Y111") and January 11 ("Y0111") differ; date is the same day in DateUtils'
                // yyyy-MM-dd form, as getToday/getTomorrow give it.
                String day = year + String.format("%02d", Integer.parseInt(month)) + getDay(position);
                String date = String.format("%s-%02d-%02d", year, Integer.parseInt(month), Integer.parseInt(getDay(position)));
                if (markedDates.containsKey(day)) {
                    // A marked day equal to the selected day number gets the blue circle and white
                    // text, plus the today or tomorrow label when it is one of those.
                    if (selectedDay.equals(getDay(position))) {
                        holder.dayLayout.setBackgroundResource(R.drawable.blue_circle);
                        holder.dayText.setTextColor(getResources().getColor(android.R.color.white));
                        if (DateUtils.getToday().equals(date)) {
                            holder.descText.setVisibility(VISIBLE);
                            holder.descText.setTextColor(getResources().getColor(android.R.color.white));
                            holder.descText.setText("今天");
                        } else if (DateUtils.getTomorrow().equals(date)) {
                            holder.descText.setVisibility(VISIBLE);
                            holder.descText.setTextColor(getResources().getColor(android.R.color.white));
                            holder.descText.setText("明天");
                        }
                    } else if (DateUtils.getToday().equals(date)) {
                        holder.dayLayout.setBackgroundResource(0);
                        holder.dayText.setTextColor(getResources().getColor(R.color.c_46abef));
                        holder.descText.setVisibility(VISIBLE);
                        holder.descText.setTextColor(getResources().getColor(android.R.color.white));
                        holder.descText.setText("今天");
                    } else if (DateUtils.getTomorrow().equals(date)) {
                        holder.dayLayout.setBackgroundResource(R.drawable.red_circle);
                        holder.dayText.setTextColor(getResources().getColor(R.color.white));
                        holder.descText.setVisibility(VISIBLE);
                        holder.descText.setTextColor(getResources().getColor(android.R.color.white));
                        holder.descText.setText("明天");
                    } else {
                        holder.dayLayout.setBackgroundResource(0);
                        holder.dayText.setTextColor(getResources().getColor(R.color.c_46abef));
                    }
                } else {
                    // Days missing from markedDates are drawn in grey.
                    holder.dayText.setTextColor(getResources().getColor(R.color.c_cccccc));
                }
            }
            // Set for every cell, so a blank cell shows no number.
            holder.dayText.setText(getDay(position));
            return convertView;
        }
    }

    /**
     * Caches a cell's layout, day number and label views so getView finds them without another
     * lookup.
     */
    static class DayViewHolder {
        LinearLayout dayLayout;
        TextView dayText;
        TextView descText;
    }


}
