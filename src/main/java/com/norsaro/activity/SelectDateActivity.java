/*
 * Lets the user pick a travel day from three month calendars: the current month, the next one and
 * the one after. onCreate reads the previous selection, the number of bookable days and a tag from
 * the Intent, fills dateStatus through addDateStatus, and gives the same map to every calendar.
 * Each calendar's listener accepts a day only if its key is in dateStatus, clears the other
 * calendars' selection, posts a SelectDayEvent on the default EventBus and closes the screen. A
 * previous selection that falls in one of the three months is highlighted on that calendar.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsaro.event.SelectDayEvent;
import com.norsaro.wedgets.TwelveMonthCalendar;
import com.lanlelio.ticket.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SelectDateActivity extends BaseActivity {
	private TwelveMonthCalendar curCalendar;
	private TwelveMonthCalendar nextCalendar;
	private TwelveMonthCalendar thirdCalendar;
	private TextView curTitle;
	private TextView nextTitle;
	private TextView thirdTitle;
	private Date today;
	/**
	 * Keys are the year, the two-digit month and the unpadded day; the value "true" marks today
	 * and "false" marks each later bookable day.
	 */
	private HashMap<String, String> dateStatus;
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;
	/**
	 * Number of bookable days starting with today, taken from the "Predate" extra and 30 when it
	 * is absent; 0 leaves every day unselectable.
	 */
	private int preDays;
	/**
	 * Copied unchanged into each SelectDayEvent.
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectdate);

		bindTitleViews();
		rightText.setVisibility(View.GONE);
		titleText.setText(R.string.select_date);

		selectedYear = getIntent().getStringExtra("y");
		selectedMonth = getIntent().getStringExtra("m");
		selectedDay = getIntent().getStringExtra("d");
		preDays = getIntent().getIntExtra("Predate", 30);
		tag = getIntent().getStringExtra("tag");

		curTitle = (TextView) findViewById(R.id.cur_TV);
		nextTitle = (TextView) findViewById(R.id.next_TV);
		thirdTitle = (TextView) findViewById(R.id.third_TV);
		today = new Date();
		dateStatus = new HashMap<String, String>();

		// Offsets 0 to preDays-1, so the default 30 covers today plus the 29 following days.
		for (int i = 0; i < this.preDays; i++) {
			addDateStatus(today, i);
		}

		curCalendar = (TwelveMonthCalendar) findViewById(R.id.cur_calendar);
		curCalendar.setData(today, dateStatus);
		curTitle.setText(curCalendar.getYear() + "年" + curCalendar.getMonth() + "月");

		nextCalendar = (TwelveMonthCalendar) findViewById(R.id.next_calendar);
		nextCalendar.setData(nextMonth(today), dateStatus);
		nextTitle.setText(nextCalendar.getYear() + "年" + nextCalendar.getMonth()
				+ "月");
		nextCalendar
				.setOnDaySelectListener(new TwelveMonthCalendar.OnDaySelectListener() {
					@Override
					public void onDaySelected(String day) {
						// Builds the key the same way addDateStatus does, so a day outside the
						// bookable window is ignored and the screen stays open.
						String keyValue = nextCalendar.getYear()
								+ String.format("%02d", Integer.parseInt(nextCalendar.getMonth())) + day;
						if (dateStatus.containsKey(keyValue)) {
							// "-1" clears the highlight on the other calendars before this one is
							// marked.
							curCalendar.setSelectItem("-1");
							curCalendar.adapter.notifyDataSetChanged();
							thirdCalendar.setSelectItem("-1");
							thirdCalendar.adapter.notifyDataSetChanged();

							nextCalendar.setSelectItem(day);
							nextCalendar.adapter.notifyDataSetChanged();

							Intent data = new Intent();
							data.putExtra("y", nextCalendar.getYear() + "");
							data.putExtra("m", nextCalendar.getMonth() + "");
							data.putExtra("d", day + "");

							// Year and month are sent as the calendar returns them, not
							// zero-padded as in the key.
							EventBus.getDefault().post(
									new SelectDayEvent(nextCalendar.getYear()
											+ "", nextCalendar.getMonth() + "",
											day + "", tag));
							finish();
						}
					}
				});

		thirdCalendar = (TwelveMonthCalendar) findViewById(R.id.third_calendar);
		thirdCalendar.setData(monthAfterNext(today), dateStatus);
		thirdTitle.setText(thirdCalendar.getYear() + "年"
				+ thirdCalendar.getMonth() + "月");
		thirdCalendar
				.setOnDaySelectListener(new TwelveMonthCalendar.OnDaySelectListener() {
					@Override
					public void onDaySelected(String day) {
						String keyValue = thirdCalendar.getYear()
								+ String.format("%02d", Integer.parseInt(thirdCalendar.getMonth())) + day;
						if (dateStatus.containsKey(keyValue)) {
							curCalendar.setSelectItem("-1");
							curCalendar.adapter.notifyDataSetChanged();

							thirdCalendar.setSelectItem(day);
							thirdCalendar.adapter.notifyDataSetChanged();
							Intent data = new Intent();
							data.putExtra("y", thirdCalendar.getYear() + "");
							data.putExtra("m", thirdCalendar.getMonth() + "");
							data.putExtra("d", day + "");

							EventBus.getDefault().post(
									new SelectDayEvent(
											thirdCalendar.getYear() + "",
											thirdCalendar.getMonth() + "", day
													+ "", tag));
							finish();
						}
					}
				});

		curCalendar
				.setOnDaySelectListener(new TwelveMonthCalendar.OnDaySelectListener() {
					@Override
					public void onDaySelected(String day) {
						String keyValue = curCalendar.getYear()
								+ String.format("%02d", Integer.parseInt(curCalendar.getMonth())) + day;
						if (dateStatus.containsKey(keyValue)) {
							nextCalendar.setSelectItem("-1");
							nextCalendar.adapter.notifyDataSetChanged();
							thirdCalendar.setSelectItem("-1");
							thirdCalendar.adapter.notifyDataSetChanged();
							curCalendar.setSelectItem(day);
							curCalendar.adapter.notifyDataSetChanged();
							Intent data = new Intent();
							data.putExtra("y", curCalendar.getYear() + "");
							data.putExtra("m", curCalendar.getMonth() + "");
							data.putExtra("d", day + "");

							EventBus.getDefault().post(
									new SelectDayEvent(curCalendar.getYear()
											+ "", curCalendar.getMonth() + "",
											day + "", tag));
							finish();
						}
					}
				});

		// Matching uses string equality against the calendar's year and month, so the incoming "y"
		// and "m" extras must be in that same form. At most one of the three blocks can match,
		// because the calendars show different months.
		if (selectedYear != null && selectedYear.equals(curCalendar.getYear())
				&& selectedMonth != null
				&& selectedMonth.equals(curCalendar.getMonth())) {
			curCalendar.setSelectItem(selectedDay);
			curCalendar.adapter.notifyDataSetChanged();

			nextCalendar.setSelectItem("-1");
			nextCalendar.adapter.notifyDataSetChanged();

			thirdCalendar.setSelectItem("-1");
			thirdCalendar.adapter.notifyDataSetChanged();
		}

		if (selectedYear != null && selectedYear.equals(nextCalendar.getYear())
				&& selectedMonth != null
				&& selectedMonth.equals(nextCalendar.getMonth())) {
			nextCalendar.setSelectItem(selectedDay);
			nextCalendar.adapter.notifyDataSetChanged();

			curCalendar.setSelectItem("-1");
			curCalendar.adapter.notifyDataSetChanged();

			thirdCalendar.setSelectItem("-1");
			thirdCalendar.adapter.notifyDataSetChanged();
		}

		if (selectedYear != null
				&& selectedYear.equals(thirdCalendar.getYear())
				&& selectedMonth != null
				&& selectedMonth.equals(thirdCalendar.getMonth())) {
			thirdCalendar.setSelectItem(selectedDay);
			thirdCalendar.adapter.notifyDataSetChanged();

			curCalendar.setSelectItem("-1");
			curCalendar.adapter.notifyDataSetChanged();

			nextCalendar.setSelectItem("-1");
			nextCalendar.adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns the first day of the month after the current date, keeping the current time of day.
	 */
	public static Date nextMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.MONTH, 1);
		return cal.getTime();
	}

	/**
	 * Returns the first day of the month two months after the current date, keeping the time of
	 * day.
	 */
	public static Date monthAfterNext(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.MONTH, 2);
		return cal.getTime();
	}

	/**
	 * Adds one key for the day that lies days after date. Setting DATE past the month's end rolls
	 * over because Calendar is lenient by default: January 30 with days 5 sets DATE to 35, which
	 * becomes February 4.
	 */
	public void addDateStatus(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + days);
		// Year, 1-based month padded to two digits and day are joined. For example, month 3, day 5
		// gives the year followed by "035", and November 1 and January 11 stay apart.
		String keyValue = cal.get(Calendar.YEAR) + ""
				+ String.format("%02d", cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DATE) + "";
		// Only offset 0, the day of date itself, gets "true".
		if (days == 0) {
			dateStatus.put(keyValue, "true");
		} else {
			dateStatus.put(keyValue, "false");
		}
	}
}
