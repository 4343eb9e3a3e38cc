/*
 * Shows the bus schedules for one route and one day, and lets the user change the day, filter the
 * list and start a booking. A web query keyed by the start city name, end city name and start date
 * returns the schedules, which go into the shared ScheduleInfoHelper. The three filter popups
 * report their choices as EventBus events, and each event re-reads the list from that helper with
 * all three saved filters. The inner adapter moves departed schedules to the end of the list and
 * draws each row's ticket state. A tapped row is checked with a server seat query before the
 * login, booking or special-offer screen opens.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.dao.ScheduleInfoHelper;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.event.SelectSortEvent;
import com.norsaro.event.SelectStationEvent;
import com.norsaro.event.SelectTimeEvent;
import com.norsaro.util.DateUtils;
import com.norsaro.util.EventTracker;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.barcode.RidingTimePopup;
import com.norsaro.wedgets.barcode.SortPopup;
import com.norsaro.wedgets.barcode.StationPopup;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 班次列表
 */
public class TicketListActivity extends BaseActivity {

    /**
     * Day navigation views, the three filter tabs and the status banner, all bound in initViews;
     * onClick switches on the ids of these tabs.
     */
    private ListView listView;
    private TextView tvPrevDay;
    private LinearLayout layoutCurDay;
    private TextView tvCurDay;
    private TextView tvNextDay;
    private LinearLayout layoutTime;
    private LinearLayout layoutStation;
    private LinearLayout layoutSort;
    private TextView tvStatus;

    /**
     * The adapter is created in initViews before the first query is sent, because the query's
     * callback calls setSchedules on it.
     */
    private ScheduleAdapter adapter;
    private RidingTimePopup timePopup;
    private StationPopup stationPopup;
    private SortPopup sortPopup;

    /**
     * The current list, replaced by each query result and by each filter run; refreshSchedules
     * clears it before a new day is loaded.
     */
    private List<ScheduleInfo> schedules = new ArrayList<>();
    /**
     * The time, station and sort choices are kept between events, so each filter change re-applies
     * all three through filterSchedules, not only the one that changed.
     */
    private List<HashMap<String, Object>> timeFilter;
    private String stationFilter;
    private List<HashMap<String, Object>> sortFilter;
    /**
     * Station names from the helper after a non-empty result; the station popup, the map screen
     * and the station event all read this list.
     */
    private ArrayList<String> stationNames;

    private StartCity startCity;
    private long endCityId;
    private String endCity;
    private String startDate;
    /**
     * Set only when a non-empty result arrives and stays 0 until then. The adapter reads it for
     * every row's label and in the row tap handler, so one value covers the whole list.
     */
    private int scheduleStatus;

    /**
     * Reads the route and date from the launching intent, sets up the title bar with the map
     * button in place of the right text, binds the views and starts the first query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketlist);
        pageTag = "TICKETLISTACTIVITY";
        subTag = "TICKETLISTACTIVITY";
        bindTitleViews();
        bindLoadingViews();

        final Intent intent = getIntent();
        startCity = intent.getParcelableExtra("StartCity");
        endCityId = intent.getLongExtra("endcityid", 0);
        endCity = intent.getStringExtra("endcity");
        startDate = intent.getStringExtra("startdate");
        // The title is only set when a start city with a non-empty name was passed.
        if (startCity != null && !StringUtils.isEmpty(startCity.getName()))
            titleText.setText(String.format("%s-%s", startCity.getName(), endCity));

        rightText.setVisibility(View.GONE);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.btn_map);

        // initViews must run before handleAction(0), because the adapter and the status view it
        // binds are used in the query callback.
        initViews();

        handleAction(0);

        loadUserInfo();
    }

    // 0: 加载车次; 1-3: 关闭对应的筛选弹窗
    private void handleAction(int step) {
        switch (step) {
            case 0: {
                // The city names are URL-encoded as UTF-8 before they are put into the body, while
                // the date goes in as it is. Every Java platform supports UTF-8, so the catch
                // branch is not expected to run.
                Map<String, String> maps = new HashMap<>();
                try {
                    maps.put("startCityName", URLEncoder.encode(startCity.getName(), "utf-8"));
                    maps.put("endCityName", URLEncoder.encode(endCity, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                maps.put("startDate", startDate);
                // The query runs on the IO scheduler and its result is handled on the main thread.
                // The subscription is added to subscriptions so the screen keeps hold of it.
                subscriptions.add(webApi.getScheduleInfo(MyRequestBody.create(maps))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<WebResult<List<ScheduleInfo>>>() {
                            @Override
                            public void call(WebResult<List<ScheduleInfo>> result) {
                                // Both loading indicators are hidden first, so every branch below,
                                // including empty and failed results, ends with them gone.
                                loadingLayout.setVisibility(View.GONE);
                                dismissLoading();
                                // Only the result code "0000" counts as success; any other code
                                // shows the failure tip with a return action, with no reload
                                // offered.
                                if ("0000".equals(result.getResultCode())) {
                                    schedules = result.getObject();
                                    // The total count from the result is tracked as a plain string
                                    // event.
                                    EventTracker.trackEvent(result.getTotalCount() + "");
                                    if (schedules != null && schedules.size() > 0) {
                                        // A non-empty result is added to the shared helper, and
                                        // filterSchedules and getStationList both read from it
                                        // afterwards.
                                        ScheduleInfoHelper.getInstance().addAll(schedules);
                                        stationNames = ScheduleInfoHelper.getInstance().getStationList();
                                        // The popups are only created once a non-empty result
                                        // arrives. Until then they stay null, which is why
                                        // handleAction, the tab taps and onBackPressed check for
                                        // null. A station popup from an earlier result is taken
                                        // off the event bus first.
                                        if (stationPopup != null)
                                            EventBus.getDefault().unregister(stationPopup);
                                        stationPopup = new StationPopup(TicketListActivity.this, stationNames);
                                        timePopup = new RidingTimePopup(TicketListActivity.this);
                                        sortPopup = new SortPopup(TicketListActivity.this);
                                        // The adapter copies this list and marks its departed
                                        // schedules before the status banner is updated.
                                        adapter.setSchedules(schedules);
                                        scheduleStatus = result.getScheduleStatus();
                                        if (result.getScheduleStatus() == 0) {// 正常
                                            tvStatus.setVisibility(View.GONE);
                                        } else if (result.getScheduleStatus() == 1) {// 暂停
                                            tvStatus.setVisibility(View.VISIBLE);
                                            tvStatus.setText(R.string.query_ticket_fail2);
                                        } else if (result.getScheduleStatus() == 2) {// 未开通
                                            tvStatus.setVisibility(View.VISIBLE);
                                            tvStatus.setText(R.string.query_ticket_fail3);
                                        } else {
                                            tvStatus.setVisibility(View.VISIBLE);
                                            tvStatus.setText(R.string.query_ticket_fail);
                                        }
                                    } else {
                                        // An empty or null result still goes to the adapter, so
                                        // rows from an earlier day are removed. The tip then
                                        // depends on whether the route status is normal.
                                        adapter.setSchedules(schedules);
                                        if (result.getScheduleStatus() == 0)
                                            showTips(R.string.query_station_fail4, R.string.click_return, R.drawable.tip1);
                                        else
                                            showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                                    }
                                } else {
                                    showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A network error offers a reload. onReloadClick runs the same
                                // query again. The loading popup of a day step closes, as on an
                                // answer.
                                dismissLoading();
                                showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                            }
                        })
                );
            }
            break;
            // Cases 1 to 3 are used after a filter event has been applied, to close the popup that
            // sent it.
            case 1:
                if (timePopup != null)
                    timePopup.dismiss();
                break;
            case 2:
                if (stationPopup != null)
                    stationPopup.dismiss();
                break;
            case 3:
                if (sortPopup != null)
                    sortPopup.dismiss();
                break;
        }
    }

    /**
     * Binds the day bar and filter tabs and routes their taps to onClick. It then attaches an
     * adapter built from the still empty schedule list.
     */
    private void initViews() {
        tvPrevDay = findViewById(R.id.tvPrevDay);
        layoutCurDay = findViewById(R.id.layoutCurDay);
        tvCurDay = findViewById(R.id.tvCurDay);
        tvNextDay = findViewById(R.id.tvNextDay);
        tvStatus = findViewById(R.id.tv_Status);
        layoutTime = findViewById(R.id.layout_time);
        layoutStation = findViewById(R.id.layout_BusStation);
        layoutSort = findViewById(R.id.layout_Sort);
        // The current day label is the date followed by its weekday from DateUtils; the day steps
        // and the day event write the label in the same form.
        tvCurDay.setText(String.format("%s %s", startDate, DateUtils.getWeekDay(startDate)));
        tvPrevDay.setOnClickListener(this);
        layoutCurDay.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        layoutStation.setOnClickListener(this);
        layoutSort.setOnClickListener(this);
        listView = findViewById(R.id.pullList);
        adapter = new ScheduleAdapter(this, schedules);
        listView.setAdapter(adapter);
    }

    /**
     * Handles the date picker, the three filter tabs, the map button and the previous and next day
     * steps. The base class handler runs first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layoutCurDay:
                Intent intent = new Intent(TicketListActivity.this, SelectDateActivity.class);
                // startDate is taken to be year-month-day joined by dashes. The month is parsed to
                // an int, so "03" is sent as "3", while the day is passed on unchanged.
                String[] arr = startDate.split("-");
                intent.putExtra("y", arr[0]);
                intent.putExtra("m", String.valueOf(Integer.parseInt(arr[1])));
                intent.putExtra("d", arr[2]);
                // The start city's presale period goes along so the date picker can limit its
                // range.
                intent.putExtra("Predate", startCity.getPreDate());// 预售期
                startActivityWithAnim(intent);
                break;
            case R.id.layout_BusStation:// 选择站点
                // The tapped tab is darkened while its popup is open and restored in the dismiss
                // listener. The other two popups are closed, so only one is open at a time. Before
                // a non-empty result there are no popups, and the tabs do nothing.
                if (stationPopup == null)
                    break;
                layoutStation.setBackgroundColor(getResources().getColor(R.color.c_cc000000));
                if (stationPopup.isShowing()) {
                    stationPopup.dismiss();
                } else {
                    stationPopup.showAboveView(findViewById(R.id.layout_bottom));
                    stationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            layoutStation.setBackgroundColor(getResources().getColor(R.color.c_c1000000));
                        }
                    });
                }
                timePopup.dismiss();
                sortPopup.dismiss();
                break;
            case R.id.layout_time:// 选择过滤时间
                if (timePopup == null)
                    break;
                layoutTime.setBackgroundColor(getResources().getColor(R.color.c_cc000000));
                if (timePopup.isShowing()) {
                    timePopup.dismiss();
                } else {
                    timePopup.showAbove(findViewById(R.id.layout_bottom));
                    timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            layoutTime.setBackgroundColor(getResources().getColor(R.color.c_c1000000));
                        }
                    });
                }
                stationPopup.dismiss();
                sortPopup.dismiss();
                break;
            case R.id.layout_Sort:// 选择排序规则
                if (sortPopup == null)
                    break;
                layoutSort.setBackgroundColor(getResources().getColor(R.color.c_cc000000));
                if (sortPopup.isShowing()) {
                    sortPopup.dismiss();
                } else {
                    sortPopup.showAboveView(findViewById(R.id.layout_bottom));
                    sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            layoutSort.setBackgroundColor(getResources().getColor(R.color.c_c1000000));
                        }
                    });
                }
                timePopup.dismiss();
                stationPopup.dismiss();
                break;
            case R.id.layout_right:
                // The map screen gets the start city name and, only when some are loaded, the
                // station names.
                intent = new Intent(TicketListActivity.this, SelectMapListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("station", startCity.getName());
                if (stationNames != null && stationNames.size() > 0)
                    bundle.putStringArrayList("stationNames", stationNames);
                intent.putExtras(bundle);
                startActivityWithAnim(intent);
                break;
            case R.id.tvNextDay:// list next day data
                // The next day is refused with a toast when isBeyondDays reports it past the
                // presale period minus one; the date and list then stay unchanged.
                String s = DateUtils.addDays(startDate, 1);
                if (DateUtils.isBeyondDays(s, startCity.getPreDate() - 1)) {
                    ToastUtils.showToast(TicketListActivity.this, R.string.index_out_date);
                    return;
                }
                // The new date is stored and shown before refreshSchedules, because the query
                // reads startDate.
                startDate = s;
                tvCurDay.setText(String.format("%s %s", startDate, DateUtils.getWeekDay(startDate)));
                // 刷新车次
                refreshSchedules();
                break;
            case R.id.tvPrevDay:// list previous day data
                // The previous day is refused with a toast when it falls before today, so the list
                // never goes back into the past.
                String t = DateUtils.addDays(startDate, -1);
                if (DateUtils.isBeforeToday(t)) {
                    ToastUtils.showToast(TicketListActivity.this, R.string.index_out_date);
                    return;
                }
                startDate = t;
                tvCurDay.setText(String.format("%s %s", startDate, DateUtils.getWeekDay(startDate)));
                // 刷新车次
                refreshSchedules();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The station popup registered itself on the event bus; it leaves with the screen.
        if (stationPopup != null)
            EventBus.getDefault().unregister(stationPopup);
        super.onDestroy();
    }

    /**
     * Builds startDate from the picked day, padding a one-digit month or day with a leading zero:
     * month "3" becomes "03", while day "12" stays "12". It then updates the label and reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectDayEvent event) {
        String year = event.getYear();
        String month = event.getMonth();
        String day = event.getDay();
        StringBuffer sb = new StringBuffer();
        sb.append(year + "-");
        if (month.length() == 1) {
            sb.append("0" + month + "-");
        } else {
            sb.append(month + "-");
        }
        if (day.length() == 1) {
            sb.append("0" + day);
        } else {
            sb.append(day);
        }
        startDate = sb.toString();
        tvCurDay.setText(String.format("%s %s", sb.toString(), DateUtils.getWeekDay(sb.toString())));
        // 刷新车次
        refreshSchedules();
    }

    /**
     * Shows the loading popup over the container and empties the current list, then sends the same
     * query as on start with the current startDate.
     */
    private void refreshSchedules() {
        loadingDialog.show(findViewById(R.id.layout_container));
        if (schedules != null)
            schedules.clear();
        handleAction(0);
    }

    /**
     * The reload tip shown after a network error calls this, and it repeats the query with the
     * current route and date.
     */
    @Override
    public void onReloadClick() {
        handleAction(0);
    }

    /**
     * A time choice is stored and the list is filtered again before the time popup is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectTimeEvent event) {
        timeFilter = event.getList();
        filterSchedules();
        handleAction(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectSortEvent event) {
        sortFilter = event.getList();
        filterSchedules();
        handleAction(3);
    }

    /**
     * Position 0 clears the station filter. Any other position is looked up at the same index in
     * stationNames, so the popup rows have to line up with that list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectStationEvent event) {
        int position = event.getPosition();
        stationFilter = null;
        if (position > 0)
            stationFilter = stationNames.get(position);
        filterSchedules();
        handleAction(2);
    }

    /**
     * Gets a fresh list from the helper using all three saved filters and hands it to the adapter.
     * A toast is shown when nothing matches.
     */
    private void filterSchedules() {
        // The result replaces the schedules field, so a later refreshSchedules clears this
        // filtered list rather than the query result.
        schedules = ScheduleInfoHelper.getInstance().getList(timeFilter, stationFilter, sortFilter);
        adapter.setSchedules(schedules);
        if (schedules.size() == 0) { // 无有效数据,提示用户检查筛选条件
            ToastUtils.showToast(TicketListActivity.this, "没有符合筛选条件的车次,请修改筛选条件");
        }
    }

    /**
     * Back closes the first open popup, checking time, then station, then sort. The screen only
     * closes when no popup is showing.
     */
    @Override
    public void onBackPressed() {
        if (timePopup != null && timePopup.isShowing()) {
            timePopup.dismiss();
            return;
        } else if (stationPopup != null && stationPopup.isShowing()) {
            stationPopup.dismiss();
            return;
        } else if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Keeps its own copy of the schedules, so changes to the activity's list field do not reach
     * the rows until setSchedules is called.
     */
    private class ScheduleAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ScheduleInfo> schedules;

        /**
         * A null list leaves the internal list null; getCount then reports 0 and markExpired
         * returns early.
         */
        public ScheduleAdapter(Context context, List<ScheduleInfo> schedules) {
            this.context = context;
            if (schedules != null) {
                this.schedules = new ArrayList<>(schedules);
            }
            markExpired();
        }

        /**
         * The old copy is cleared, then replaced by a copy of the new list when one is given. With
         * null, the cleared list stays, so the rows go empty. The list is re-marked and the view
         * is refreshed.
         */
        public void setSchedules(List<ScheduleInfo> schedules) {
            if (this.schedules != null) {
                this.schedules.clear();
            }
            if (schedules != null) {
                this.schedules = new ArrayList<>(schedules);
            }
            markExpired();
            notifyDataSetChanged();
        }

        // 将已发车的车次标记为过期并移到列表末尾
        private void markExpired() {
            // Each departed schedule is moved to the end of the list in the order it was found.
            // For example [A past, B future, C past] becomes [B, C, A] after A, then [B, A, C]
            // after C.
            if (schedules == null || schedules.size() <= 0)
                return;
            // The loop walks a clone, because the real list is changed during the loop by the
            // removal and the append.
            ArrayList<ScheduleInfo> arr = (ArrayList<ScheduleInfo>) schedules.clone();
            for (int i = 0; i < arr.size(); i++) {
                ScheduleInfo si = arr.get(i);
                if (!StringUtils.isEmpty(si.getStartDate()) && !StringUtils.isEmpty(si.getStartTime())) {
                    // Date and start time are joined with a space and compared with the current
                    // time. A schedule that is not later than now counts as departed, and one with
                    // either field empty is skipped.
                    if (!DateUtils.isLaterThan(si.getStartDate() + " " + si.getStartTime(), DateUtils.getCurrentTime())) {
                        // Only the first entry with the same schedule code is removed, so the
                        // append below keeps the list size the same.
                        Iterator<ScheduleInfo> iterator = schedules.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getScheduleCode().equals(si.getScheduleCode())) {
                                iterator.remove();
                                break;
                            }
                        }
                        // The expire flag is set on the ScheduleInfo object itself, so getView and
                        // the tap handler see it on this same object.
                        si.setExpire(true);
                        schedules.add(si);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return schedules == null ? 0 : schedules.size();
        }

        @Override
        public Object getItem(int position) {
            return getSchedule(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ScheduleInfo getSchedule(int position) {
            return schedules.get(position);
        }

        /**
         * Reuses the row's view holder, fills the time, stations, price, distance and ticket
         * state, and sets a new tap listener tied to this row's schedule.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_new_ticket_list, parent, false);
                holder = new ViewHolder();
                holder.layoutContainer = convertView.findViewById(R.id.layout_container);
                holder.tvDepartureTime = convertView.findViewById(R.id.tvDeparture_time);
                holder.tvBeCity = convertView.findViewById(R.id.tvBecity);
                holder.tvPrice = convertView.findViewById(R.id.tvPrice);
                holder.tvDistance = convertView.findViewById(R.id.tvDistance);
                holder.tvEndCity = convertView.findViewById(R.id.tvEncity);
                holder.tvTicketState = convertView.findViewById(R.id.tvtate);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // A position past the end returns the view without binding it.
            if (schedules != null && position >= schedules.size())
                return convertView;
            final ScheduleInfo schedule = getSchedule(position);
            // Start times longer than five characters are cut to hour and minute, so "08:30:00"
            // shows as "08:30".
            if (schedule.getStartTime().length() <= 5) {
                holder.tvDepartureTime.setText(schedule.getStartTime());
            } else {
                holder.tvDepartureTime.setText(schedule.getStartTime().substring(0, 5));
            }
            holder.tvBeCity.setText(schedule.getStartStationName());
            holder.tvPrice.setText("¥" + schedule.getFullPrice());
            // The price text is replaced by a styled copy in which only the first character, the
            // currency sign, is drawn at 12dp.
            SpannableStringBuilder style = new SpannableStringBuilder("¥" + schedule.getFullPrice());
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(ToastUtils.dipToPx(TicketListActivity.this, 12.0F));
            style.setSpan(ass, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvPrice.setText(style);
            // A distance that parses to more than zero is formatted with the distance string. Zero
            // or less shows as empty text but stays visible, and an empty distance hides the view
            // while keeping its space.
            if (!StringUtils.isEmpty(schedule.getDistance())) {
                try {
                    double distance = Double.parseDouble(schedule.getDistance());
                    if (distance > 0)
                        holder.tvDistance.setText(String.format(getString(R.string.distance), schedule.getDistance()));
                    else
                        holder.tvDistance.setText("");
                    holder.tvDistance.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            } else {
                holder.tvDistance.setVisibility(View.INVISIBLE);
            }
            holder.tvEndCity.setText(schedule.getEndStationName());
            // Order of precedence: no seats left, then paused (1), then not opened (2), otherwise
            // tickets available. The expired check after this overrides all of them. A leave-seat
            // count that fails to parse does not count as no seats, as in the click handler.
            boolean noSeats = false;
            try {
                noSeats = !StringUtils.isEmpty(schedule.getLeaveSeats()) && Double.parseDouble(schedule.getLeaveSeats()) <= 0;
            } catch (Exception ignored) {
            }
            if (noSeats) {
                holder.tvTicketState.setText(R.string.no_ticket);
                holder.tvTicketState.setEnabled(false);
                holder.tvPrice.setEnabled(false);
            } else if (scheduleStatus == 1) {
                holder.tvTicketState.setText("暂停");
                holder.tvTicketState.setEnabled(false);
                holder.tvPrice.setEnabled(false);
            } else if (scheduleStatus == 2) {
                holder.tvTicketState.setText("未开通");
                holder.tvTicketState.setEnabled(false);
                holder.tvPrice.setEnabled(false);
            } else {
                holder.tvTicketState.setText(R.string.have_ticket);
                holder.tvTicketState.setEnabled(true);
                holder.tvPrice.setEnabled(true);
            }
            // A departed schedule shows the departed label and turns off the state and price
            // views, whatever the checks above chose.
            if (schedule.isExpire()) {
                holder.tvTicketState.setText("已发车");
                holder.tvTicketState.setEnabled(false);
                holder.tvPrice.setEnabled(false);
            }
            // The listener is set on every bind because views are recycled, and each listener must
            // hold the schedule of its current row.
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (schedule.isExpire()) {
                        ToastUtils.showToast(TicketListActivity.this, "亲,该班次已经发班了哦");
                        return;
                    }
                    // Only a normal route status leads to the server query. Before that, the
                    // cached seat count is checked, and a count that fails to parse lets the query
                    // go ahead.
                    if (scheduleStatus == 0) {
                        try {
                            if (!StringUtils.isEmpty(schedule.getLeaveSeats()) && Double.parseDouble(schedule.getLeaveSeats()) <= 0) {
                                ToastUtils.showToast(TicketListActivity.this, "亲,该班次已经没有余票了哦");
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        if ("64".equals(schedule.getInterfaceId())) { // 如接口ID == 64,需要调用查询剩余票接口
                            Map<String, String> maps = new HashMap<>();
                            maps.put("scheduleCode", schedule.getScheduleCode());
                            // The loading message is shown when the query is subscribed and hidden
                            // on error or completion. A success result that carries a bus schedule
                            // opens the special-offer screen with it and the schedule type.
                            subscriptions.add(webApi.getRemainTicket(MyRequestBody.create(maps)).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSubscribe(new Action0() {
                                        @Override
                                        public void call() {
                                            showMessage(R.string.loading);
                                        }
                                    })
                                    .subscribe(new Action1<WebResult<BusSchedule>>() {
                                        @Override
                                        public void call(WebResult<BusSchedule> result) {
                                            if ("0000".equals(result.getResultCode())) {
                                                if (result.getObject() != null) {
                                                    Intent intent = new Intent(context, SpecialOfferActivity.class);
                                                    intent.putExtra("BusSchedule", result.getObject());
                                                    intent.putExtra("orderType", schedule.getScheduleType());
                                                    startActivityWithAnim(intent);
                                                }
                                            } else {
                                                ToastUtils.showToast(context, result.getResultMsg());
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            hideMessage();
                                        }
                                    }, new Action0() {
                                        @Override
                                        public void call() {
                                            hideMessage();
                                        }
                                    })
                            );
                        } else {
                            // 查询余票
                            Map<String, String> maps = new HashMap<>();
                            // This route queries by schedule id rather than by schedule code, and
                            // its answer has the same shape as a list entry.
                            maps.put("scheduleId", schedule.getScheduleId());
                            subscriptions.add(webApi.getRemainingTicket(MyRequestBody.create(maps)).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSubscribe(new Action0() {
                                        @Override
                                        public void call() {
                                            showMessage(R.string.loading);
                                        }
                                    })
                                    .subscribe(new Action1<WebResult<ScheduleInfo>>() {
                                        @Override
                                        public void call(WebResult<ScheduleInfo> result) {
                                            if ("0000".equals(result.getResultCode())) {
                                                // Only a fresh seat count above zero goes on to
                                                // booking. Without a login the login screen opens
                                                // with target 3 and the schedule, start city and
                                                // date, and with a login the booking screen opens
                                                // with the same extras.
                                                if (result.getObject() != null && !StringUtils.isEmpty(result.getObject().getLeaveSeats()) && Integer.parseInt(result.getObject().getLeaveSeats()) > 0) {
                                                    if (!isLoggedIn()) {
                                                        Intent intent = new Intent(TicketListActivity.this, LoginActivity.class);
                                                        intent.putExtra("TO", 3);
                                                        intent.putExtra("ScheduleInfo", result.getObject());
                                                        intent.putExtra("StartCity", startCity);
                                                        intent.putExtra("startdate", startDate);
                                                        startActivityWithAnim(intent);
                                                    } else {
                                                        Intent intent = new Intent(TicketListActivity.this, BookTicketActivity.class);
                                                        intent.putExtra("ScheduleInfo", result.getObject());
                                                        intent.putExtra("StartCity", startCity);
                                                        intent.putExtra("startdate", startDate);
                                                        startActivityWithAnim(intent);
                                                    }
                                                } else {
                                                    // The fresh record is written back into the helper,
                                                    // and filterSchedules re-reads the list with the
                                                    // current filters so this row shows its new seat
                                                    // state.
                                                    ToastUtils.showToast(TicketListActivity.this, "亲,没有票了哦");
                                                    ScheduleInfoHelper.getInstance().update(result.getObject());
                                                    filterSchedules();
                                                }
                                            } else {
                                                ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            hideMessage();
                                        }
                                    }, new Action0() {
                                        @Override
                                        public void call() {
                                            hideMessage();
                                        }
                                    })
                            );
                        }
                    } else {
                        // For a route that is not normal, the tap only shows the reason: paused,
                        // not opened, or a general order failure for any other status.
                        if (scheduleStatus == 1)
                            ToastUtils.showToast(TicketListActivity.this, R.string.query_ticket_fail2);
                        else if (scheduleStatus == 2)
                            ToastUtils.showToast(TicketListActivity.this, R.string.query_ticket_fail3);
                        else
                            ToastUtils.showToast(TicketListActivity.this, "下单失败,请稍后再试！");
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's subviews on the row view's tag so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            private LinearLayout layoutContainer;
            private TextView tvDepartureTime;
            private TextView tvBeCity;
            private TextView tvPrice;
            private TextView tvDistance;
            private TextView tvEndCity;
            private TextView tvTicketState;
        }
    }
}
