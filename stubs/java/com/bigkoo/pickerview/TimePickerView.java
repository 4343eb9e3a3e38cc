/*
 * Replacement for pickerview's time picker (com.bigkoo.pickerview.TimePickerView), which no
 * registry serves: show() asks for a date within the given years, then a time of day, starting
 * from the given time, and calls back the moment chosen.
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private int startYear = 1900;
    private int endYear = 2100;
    private Date time = new Date();
    private boolean cancelable = true;
    private boolean cyclic;
    private OnTimeSelectListener listener;

    /** Type.ALL, the only one, picks a date and a time of day. */
    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Whether the wheels wrap round; dialogs have none. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(time);
        DatePickerDialog dateDialog = new DatePickerDialog(context, (view, year, month, day) -> {
            chosen.set(year, month, day);
            TimePickerDialog timeDialog = new TimePickerDialog(context, (timeView, hour, minute) -> {
                chosen.set(Calendar.HOUR_OF_DAY, hour);
                chosen.set(Calendar.MINUTE, minute);
                chosen.set(Calendar.SECOND, 0);
                if (listener != null) {
                    listener.onTimeSelect(chosen.getTime());
                }
            }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true);
            timeDialog.setCancelable(cancelable);
            timeDialog.show();
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        Calendar bound = Calendar.getInstance();
        bound.clear();
        bound.set(startYear, Calendar.JANUARY, 1);
        dateDialog.getDatePicker().setMinDate(bound.getTimeInMillis());
        bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        dateDialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        dateDialog.setCancelable(cancelable);
        dateDialog.show();
    }
}
