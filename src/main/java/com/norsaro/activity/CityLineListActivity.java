/*
 * Shows a paged, pull-to-refresh list of bus schedules between two cities for one departure date,
 * taken from the launching intent's "startcity", "endcity" and "startdate" extras. loadSchedules
 * builds each query from the shared fields startCity, endCity, startDate, orderCol and pageNum.
 * Its main-thread callback either starts a new list (page 1) or appends to the current one, then
 * hands the list to the adapter. The day buttons, the date picker's result and the two sort
 * buttons change those fields and call reloadSchedules, which goes back to page 1. Pulling up
 * advances pageNum until the page count derived from totalCount is used up.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.adapter.SpecialOfferAdapter;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.util.DateUtils;
import com.norsaro.util.EventTracker;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.BusSchedule;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 城市热线列表页
 */
public class CityLineListActivity extends BaseActivity {
    /** 列表 */
    private PullToRefreshListView pullList;
    /** 适配器 */
    private SpecialOfferAdapter adapter;
    /** ListView */
    private ListView listView;

    private String startCity;
    private String endCity;
    private String startDate;

    private TextView prevDayText;
    private LinearLayout curDayLayout;
    private TextView curDayText;
    private TextView nextDayText;
    private LinearLayout timeLayout;
    private LinearLayout bottomLayout;

    private TextView timeText;
    private TextView priceText;

    /**每页个数*/
    private final int pageSize = 10;
    /**页码*/
    private int pageNum = 1;
    /** 记录总数 */
    private int totalCount = 0;

    /** 数据集合 */
    private List<BusSchedule> schedules = new ArrayList<BusSchedule>();

    /** 排序列：0-按发车时间升序 1-按发车时间降序 2-按票价升序 3-按票价降序 */
    private int orderCol = 0;

    /** 结束下拉刷新状态 */
    private Handler handler = new Handler(new Handler.Callback() {
        // Any message ends the list's refreshing state and its what value is ignored; returning
        // false lets the Handler's own handleMessage run afterwards as well.
        @Override
        public boolean handleMessage(Message message) {
            pullList.onRefreshComplete();
            return false;
        }
    });

    /**
     * Order matters here: the title and loading views must be bound and the extras read before
     * initViews formats startDate and the first request goes out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cityline_list);
        pageTag = this.getClass().getSimpleName();
        subTag = this.getClass().getSimpleName();

        bindTitleViews();
        bindLoadingViews();

        Intent intent = getIntent();
        startCity = intent.getStringExtra("startcity");
        endCity = intent.getStringExtra("endcity");
        startDate = intent.getStringExtra("startdate");

        if (!StringUtils.isEmpty(startCity)) {
            titleText.setText(String.format("%s-%s", startCity, endCity));
        }

        rightLayout.setVisibility(View.GONE);

        initViews();

        // The first load runs without a progress message (showMsg false); loadUserInfo is
        // inherited and runs alongside it.
        loadSchedules(false);
        loadUserInfo();
    }

    /**
     * Requests page pageNum with the current cities, date and sort. Callers set pageNum first: 1
     * for a fresh list, pageNum + 1 for the next page. showMsg only controls the message shown
     * when the request is subscribed.
     */
    private void loadSchedules(final boolean showMsg) {
        /** 页码 > 1 时隐藏加载布局 */
        if (pageNum > 1) {
            loadingLayout.setVisibility(View.GONE);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // City names are URL-encoded as UTF-8 before going into the body, and an empty or null
            // name leaves its key out. If encoding throws, the stack trace is printed and the
            // request still goes out with the keys added so far.
            if (!StringUtils.isEmpty(startCity)) {
                params.put("startCityName", URLEncoder.encode(startCity, "utf-8"));
            }
            if (!StringUtils.isEmpty(endCity)) {
                params.put("endCityName", URLEncoder.encode(endCity, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Without a date the server receives no startDate key at all.
        if (!StringUtils.isEmpty(startDate)) {
            /** 查询日期 */
            params.put("startDate", startDate);
        }
        /** 排序 */
        params.put("orderCol", String.valueOf(orderCol));
        /** 每页记录数 */
        params.put("pageSize", String.valueOf(pageSize));
        /** 当前页 */
        params.put("pageNum", String.valueOf(pageNum));
        /** 发车类型 */
        params.put("scheduleType", String.valueOf(2));

        //查询发车信息
        subscriptions.add(webApi.getScheduleList(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    // Runs at subscription, so the message appears before the request starts; only
                    // reloads from the buttons, the date picker and the reload tip pass true.
                    if (showMsg){
                        showMessage(R.string.logining);
                    }
                })
                .subscribe(result -> {
                    // Every response, whatever its result code, ends the pull indicator through
                    // the handler; hiding the message is left to the completion callback.
                    if (handler != null){
                        handler.sendEmptyMessage(1);
                    }
                    /** 隐藏加载布局 */
                    loadingLayout.setVisibility(View.GONE);

                    // Only result code "0000" counts as success; any other code shows the
                    // query-failed tip and leaves the list as it was.
                    if ("0000".equals(result.getResultCode())) {
                        // totalCount is refreshed from each response and feeds both the footer
                        // text and the last-page check in onPullUpToRefresh.
                        this.totalCount = result.getTotalCount();
                        /** 如果为第一页表示取第一页的内容 */
                        if (this.pageNum == 1) {
                            // Page 1 swaps in a new list instead of appending, so a pull-down or
                            // reload replaces every row, while later pages append to the existing
                            // list.
                            this.schedules = new ArrayList<>();
                        }

                        // The tracker receives the total count as a string.
                        EventTracker.trackEvent(result.getTotalCount() + "");

                        // A page with rows is appended and pushed to the adapter. A null or empty
                        // page still pushes the current list and then shows the tip, so reloading
                        // a day with no buses leaves an empty list plus the tip.
                        if ((result.getObject() != null) && (result.getObject().size() > 0)) {
                            this.schedules.addAll(result.getObject());
                            //填充listview
                            adapter.updateSchedules(schedules);
                        } else {
                            //配置listview
                            adapter.updateSchedules(schedules);
                            showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                        }
                    } else {
                        showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                    }
                },
                e -> {
                    // On a network or parsing error the message is hidden, the indicator is
                    // stopped and the reload tip is offered instead of the list.
                    hideMessage();
                    if (handler != null){
                        handler.sendEmptyMessage(1);
                    }
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                },
                () -> hideMessage()));
    }

    /**
     * Binds the date bar, sort buttons and list, routes them to onClick and attaches the adapter.
     * It must run after startDate is read, because it formats startDate right away.
     */
    private void initViews() {
        /** 上一天 */
        prevDayText = (TextView) findViewById(R.id.tvPrevDay);
        curDayLayout = (LinearLayout) findViewById(R.id.layoutCurDay);
        /** 当前发车日期 */
        curDayText = (TextView) findViewById(R.id.tvCurDay);
        /** 下一天 */
        nextDayText = (TextView) findViewById(R.id.tvNextDay);
        /** 发车时间过滤布局 */
        timeLayout = (LinearLayout) findViewById(R.id.layout_time);

        pullList = (PullToRefreshListView) findViewById(R.id.pullList);
        /** 底部布局 */
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);

        timeText = (TextView) findViewById(R.id.tvTime);
        priceText = (TextView) findViewById(R.id.tvPrice);

        // The label shows startDate as year-month-day joined by "-", plus the weekday from
        // DateUtils; the split in onClick and the string built in onEvent rely on that same shape.
        curDayText.setText(String.format("%s %s", startDate, DateUtils.getWeekDay(startDate)));

        // All five controls go to this activity's onClick, which tells them apart by view id.
        prevDayText.setOnClickListener(this);
        curDayLayout.setOnClickListener(this);
        nextDayText.setOnClickListener(this);

        /** 车票排序按钮处理 */
        timeText.setOnClickListener(this);
        priceText.setOnClickListener(this);

        //下拉刷新
        pullList.setMode(PullToRefreshBase.Mode.BOTH);
        // Mode BOTH allows a pull from the top (reload) and from the bottom (next page); the two
        // callbacks below handle those cases.
        listView = pullList.getRefreshableView();

        // The adapter starts with the current schedules list and the same schedule type 2 sent in
        // each request; later pages reach it through updateSchedules.
        adapter = new SpecialOfferAdapter(CityLineListActivity.this, schedules, 2, pageTag);
        listView.setAdapter(adapter);

        pullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // During a pull, the footer proxy (false, true) gets the pull-up texts and a
                // total/loaded line, and the header proxy (true, false) gets the pull-down texts.
                // The counts are read fresh on each pull, so 25 results with two pages loaded show
                // 25 and 20.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(CityLineListActivity.this.getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(CityLineListActivity.this.getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(CityLineListActivity.this.getString(R.string.loading));

                    int size = (schedules != null) ? schedules.size() : 0;
                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(String.format(CityLineListActivity.this.getString(R.string.total_info), String.valueOf(totalCount), String.valueOf(size)));

                    refreshView.getLoadingLayoutProxy(true, false).setPullLabel(CityLineListActivity.this.getString(R.string.pullDownToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(CityLineListActivity.this.getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(CityLineListActivity.this.getString(R.string.loading));
                }
            }
        });

        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //重新加载数据
                pageNum = 1;
                // A pull-down restarts from page 1, and the success handler then replaces the
                // list.
                loadSchedules(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page count is ceil(totalCount / pageSize). With 25 results, ceil(2.5) = 3:
                // from page 2 the pull loads page 3, and from page 3 it only toasts and ends the
                // indicator. With totalCount 0 the limit is 0, so nothing more is requested.
                if (pageNum + 1 > Math.ceil(totalCount / (double) pageSize)) {
                    ToastUtils.showToast(CityLineListActivity.this, R.string.finish_all);
                    handler.sendEmptyMessage(1);
                } else {
                    pageNum ++;
                    loadSchedules(false);
                }
            }
        });
    }

    /**
     * Handles the date bar and sort buttons after the base class has had its turn. Every branch
     * that changes a query field reloads from page 1 with a message.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            /** 点击上一天 */
            case R.id.tvPrevDay:
                String prevDay = DateUtils.addDays(startDate, -1);
                // Moving to a day before today is refused with a toast, which leaves startDate and
                // the list unchanged.
                if (DateUtils.isBeforeToday(prevDay)) {
                    ToastUtils.showToast(CityLineListActivity.this, R.string.index_out_date);
                    return;
                }
                startDate = prevDay;
                curDayText.setText(String.format("%s %s", startDate, DateUtils.getWeekDay(startDate)));
                reloadSchedules(true);
                break;
            /** 当前车票预定日期 */
            case R.id.layoutCurDay:
                // The picker receives year, month and day as strings cut from startDate; its
                // choice comes back through onEvent(SelectDayEvent), not as an activity result.
                Intent intent = new Intent(this, SelectDateActivity.class);
                String[] splitArr = startDate.split("-");
                intent.putExtra("y", splitArr[0]);
                // parseInt drops a leading zero, so month "03" is sent as "3", while the day is
                // sent exactly as it appears.
                intent.putExtra("m", String.valueOf(Integer.parseInt(splitArr[1])));
                intent.putExtra("d", splitArr[2]);
                intent.putExtra("Predate", 30);
                startActivityWithAnim(intent);
                break;
            /** 点击下一天 */
            case R.id.tvNextDay:
                String nextDay = DateUtils.addDays(startDate, 1);
                // A forward move stops when DateUtils.isBeyondDays reports the next day past 29;
                // as with the previous day, nothing is reloaded.
                if (DateUtils.isBeyondDays(nextDay, 29)) {
                    ToastUtils.showToast(CityLineListActivity.this, R.string.index_out_date);
                    return;
                }
                startDate = nextDay;
                curDayText.setText(String.format("%s %s", startDate, DateUtils.getWeekDay(startDate)));
                reloadSchedules(true);
                break;

            /** 车票排序 */
            case R.id.tvTime:
                priceText.setText(R.string.price);
                // Time sort toggles between 1 and 0, and coming from a price order (2 or 3) it
                // lands on 0. The price label is reset first, so only one sort button shows a
                // direction.
                if (orderCol == 0) {
                    orderCol = 1;
                    timeText.setText("时间从晚到早");
                } else {
                    orderCol = 0;
                    timeText.setText("时间从早到晚");
                }
                reloadSchedules(true);
                break;

            case R.id.tvPrice:
                timeText.setText(R.string.time);
                // Price sort toggles between 2 and 3, and coming from a time order (0 or 1) it
                // starts at 2.
                if (orderCol == 2) {
                    orderCol = 3;
                    priceText.setText("价格从高到底");
                } else {
                    orderCol = 2;
                    priceText.setText("价格从低到高");
                }
                reloadSchedules(true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the picked date on the main thread and rebuilds startDate as year-MM-dd, padding
     * one-digit parts with a zero: month "3" and day "7" give "-03-07" after the year.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectDayEvent event) {
        StringBuffer buffer = new StringBuffer();

        String year = event.getYear();
        String month = event.getMonth();
        String day = event.getDay();

        buffer.append(year + "-");
        if (month.length() == 1) {
            buffer.append("0" + month + "-");
        } else {
            buffer.append(month + "-");
        }

        if (day.length() == 1) {
            buffer.append("0" + day);
        } else {
            buffer.append(day);
        }

        // startDate changes before the reload, so both the label and the new request use the
        // picked day.
        startDate = buffer.toString();

        curDayText.setText(String.format("%s %s", buffer.toString(), DateUtils.getWeekDay(buffer.toString())));
        reloadSchedules(true);
    }

    /**
     * 重新加载数据
     * @param showMsg 显示加载消息
     */
    private void reloadSchedules(boolean showMsg) {
        /** 清空数据集合 */
        if (schedules != null) {
            // Empties the current list and resets to page 1, so the next response begins a new
            // result set.
            schedules.clear();
        }
        /** 数据初始为第一页 */
        pageNum = 1;

        loadSchedules(showMsg);
    }

    @Override
    public void onReloadClick() {
        // The reload tip repeats the current page request with a message and keeps pageNum and
        // every filter.
        loadSchedules(true);
    }

    /**
     * Base events arrive on the main thread: flag 10 reloads user info, flag 28 closes this
     * screen, and any other flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        switch (event.getFlag()) {
            case 10:
                loadUserInfo();
                break;
            case 28:
                finish();
                break;

            default:
                break;
        }
    }
}
