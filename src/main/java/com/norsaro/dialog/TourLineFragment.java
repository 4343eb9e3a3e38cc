/*
 * Lists bus schedules of one line type, starting from a chosen city on a chosen date, ten per page
 * in a pull-to-refresh list. The line type and title come from the fragment arguments, and the
 * start city defaults to "深圳" unless a known city contains the cached location city. The date
 * buttons, sort buttons, city picker and the events that picker activities post back all change
 * the query fields and then call requestSchedules. That method records a history entry, sends the
 * fields to the web API on an IO thread and applies the result on the main thread. Pulling down
 * reloads page 1, pulling up loads the next page until totalCount is reached, and any handler
 * message ends the refresh animation.
 */
package com.norsaro.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.HKandMcActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.SpecialLineCityActivity;
import com.norsaro.adapter.SpecialOfferAdapter;
import com.norsaro.cache.CacheStore;
import com.norsaro.cache.CityNames;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.GangaoCityEvent;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.CityInfo;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.QueryHistory;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 假日专线Fragment
 * 
 */
public class TourLineFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TextView prevDayView;
    private TextView curDayView;
    private TextView nextDayView;
    private TextView cityView;
    private PullToRefreshListView pullList;
    private ListView listView;
    private SpecialOfferAdapter adapter;

    private LinearLayout bottomLayout;
    private TextView timeView;
    private TextView priceView;

    private LocalInfo localInfo;
    /**
     * Paging state: pageNum starts at 1, and totalCount is replaced from each successful response
     * and bounds pull-up paging.
     */
    private final int pageSize = 10;
    private int pageNum = 1;
    private int totalCount = 0;
    /**
     * The list handed to the adapter; a page-1 result replaces it with a new list, which is then
     * passed back through updateSchedules.
     */
    private ArrayList<BusSchedule> schedules = new ArrayList<>();

    /**
     * Held as year-month-day separated by hyphens, because the date click splits it into three
     * parts and the SelectDayEvent handler builds it that way.
     */
    private String date = "";
    /**
     * Sent as orderCol; the button labels show 0 as time early to late, 1 as time late to early, 2
     * as price low to high and 3 as price high to low.
     */
    private int sortType = 0;
    private String startCity = "深圳";
    private int titleId;

    private final String tag = "TourLineFrag";
    /**
     * Read from the "lineType" argument; the value 4 switches the city list to CityNames.cities
     * and the city picker to HKandMcActivity.
     */
    private int scheduleType = 0;
    /**
     * The callback ignores the message contents, so any message just ends the list's refreshing
     * state; returning false leaves the message unhandled for further processing.
     */
    private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                pullList.onRefreshComplete();
                return false;
            }
        });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since the bundle is used without a null
        // check; a missing key yields 0.
        Bundle bundle = getArguments();
        scheduleType = bundle.getInt("lineType");
        titleId = bundle.getInt("titleId");
        this.title = tag;
        this.dialogTag = tag;
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws.
        this.activity = (BaseActivity) activity;
        localInfo = new CacheStore<LocalInfo>(activity, "LOCATIONINFO")
                .loadObject(LocalInfo.class);
        // An empty LocalInfo stands in when nothing is cached, so the getCity null checks in
        // initDefaultCity keep the default city.
        if (localInfo == null) {
            localInfo = new LocalInfo();
        }
        loadUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_tour_line, container, false);
        // 初始化加载相关的视图控件

        bindLoadingViews();
        // 初始化显示数据相关的视图控件
        initViews();
        // Runs after initViews because it writes to cityView, and before the first request so that
        // request uses the matched city.
        initDefaultCity();

        requestSchedules(false);
        return rootView;
    }

    private void initViews() {
        FrameLayout backLayout = (FrameLayout) rootView
                .findViewById(R.id.layout_left);
        TextView tvTitle = (TextView)rootView.findViewById(R.id.tvTitle);
        View rightLayout = rootView.findViewById(R.id.layout_right);
        rightLayout.setVisibility(View.INVISIBLE);
        // titleId is used as a string resource id.
        tvTitle.setText(titleId);
        
        contentLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_contain);
        prevDayView = (TextView) rootView.findViewById(R.id.tvPrevDay);
        curDayView = (TextView) rootView.findViewById(R.id.tvCurDay);
        nextDayView = (TextView) rootView.findViewById(R.id.tvNextDay);
        cityView = (TextView) rootView.findViewById(R.id.tvCity);
        pullList = (PullToRefreshListView) rootView
                .findViewById(R.id.pullList);
        bottomLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_bottom);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        priceView = (TextView) rootView.findViewById(R.id.tvPrice);

        date = DateUtils.getToday();
        // The regex drops the four-digit year and its hyphen, so yyyy-MM-dd is shown as MM-dd
        // followed by the weekday.
        curDayView.setText(String.format(
                "%s %s",
                date.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                DateUtils.getWeekDay(date)));

        prevDayView.setOnClickListener(this);
        curDayView.setOnClickListener(this);
        nextDayView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // BOTH enables pull-down to reload and pull-up to load the next page.
        pullList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullList.getRefreshableView();

        if (activity != null) {
            adapter = new SpecialOfferAdapter(activity, schedules,
                    scheduleType, dialogTag);
            listView.setAdapter(adapter);
        }

        // The end loading layout (false, true) serves pull-up and shows how many schedules are
        // loaded out of totalCount; the start layout (true, false) serves pull-down.
        pullList.setOnPullEventListener((refreshView, state, mode) -> {
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                            getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                            getString(R.string.loading));
                    int cur = schedules != null ? schedules.size() : 0;
                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                            String.format(getString(R.string.total_info),
                                    String.valueOf(totalCount),
                                    String.valueOf(cur)));

                    refreshView.getLoadingLayoutProxy(true, false).setPullLabel(
                            getString(R.string.pullDownToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                            getString(R.string.loading));
                }
            }
        );

        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The list is not cleared here; the page-1 result replaces it when it arrives.
                pageNum = 1;
                requestSchedules(false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With totalCount 25 there are ceil(25/10) = 3 pages, so from page 3 the check 4 >
                // 3 stops paging. With totalCount 0 the bound is 0 and every pull-up stops. The
                // handler message is still needed to end the refresh animation.
                if (pageNum + 1 > Math.ceil(totalCount / (double) pageSize)) {
                    ToastUtils.showToast(activity, R.string.finish_all);
                    handler.sendEmptyMessage(1);
                    return;
                }
                pageNum += 1;
                requestSchedules(false);
            }

        });
    }

    // 设置默认城市的方法
    private void initDefaultCity() {
        // The first non-empty city that contains the location city wins; with no match startCity
        // stays "深圳". For type 4 the full name is shown, and for other types "市" is removed from
        // the label.
        if (scheduleType == 4) {
            for (String city : CityNames.cities) {
                if (!StringUtils.isEmpty(city)) {
                    if (localInfo != null && localInfo.getCity() != null) {
                        String cityName = localInfo.getCity();
                        if (city.contains(cityName)) {
                            startCity = city;
                            cityView.setText(city);
                            break;
                        }
                    }
                }
            }
        } else {
            List<String> citys = CitysHelper.getInstance().getCityList(
                    scheduleType);
            // An empty city list leaves the default start city and label unchanged.
            if (citys == null || citys.size() == 0) {
                return;
            }
            for (String city : citys) {
                if (!StringUtils.isEmpty(city)) {
                    if (localInfo != null && localInfo.getCity() != null) {
                        String cityName = localInfo.getCity();
                        if (city.contains(cityName)) {
                            startCity = city;
                            cityView.setText(city.replace("市", ""));
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                activity.finish();
                break;
            case R.id.tvCity:
                if (scheduleType == 4) {
                    Intent intent = new Intent(activity, HKandMcActivity.class);
                    activity.startActivityWithAnim(intent);
                } else {
                    Intent intent = new Intent(activity, SpecialLineCityActivity.class);
                    intent.putExtra("titleId", R.string.open_city);
                    intent.putExtra("schedule_type", scheduleType);
                    activity.startActivityWithAnim(intent);
                }
                break;
            case R.id.tvCurDay:
                Intent dateIntent = new Intent(activity,
                        SelectDateActivity.class);
                // The month goes through parseInt, so "05" is sent as "5", while the day keeps its
                // leading zero; the tag lets the returned SelectDayEvent be matched to this
                // fragment.
                String[] dates = date.split("-");
                dateIntent.putExtra("y", dates[0]);
                dateIntent.putExtra("m", String.valueOf(Integer
                        .parseInt(dates[1])));
                dateIntent.putExtra("d", dates[2]);
                dateIntent.putExtra("Predate", 30);
                dateIntent.putExtra("tag", tag);
                activity.startActivityWithAnim(dateIntent);
                break;
            case R.id.tvPrevDay:
                String prevDay = DateUtils.addDays(date, -1);
                // Dates before today are refused with a toast, and the current date and list stay
                // unchanged.
                if (DateUtils.isBeforeToday(prevDay)) {
                    ToastUtils.showToast(activity, R.string.index_out_date);
                    return;
                }
                date = prevDay;
                curDayView.setText(String.format("%s %s",
                        date.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                        DateUtils.getWeekDay(date)));
                // Reloading with true clears the list, resets to page 1 and shows the progress
                // dialog.
                reloadSchedules(true);
                break;
            case R.id.tvNextDay:
                String nextDay = DateUtils.addDays(date, 1);

                // Dates that DateUtils.isBeyondDays reports as more than 29 days ahead are refused
                // the same way.
                if (DateUtils.isBeyondDays(nextDay, 29)) {
                    ToastUtils.showToast(activity, R.string.index_out_date);
                    return;
                }
                date = nextDay;
                curDayView.setText(String.format("%s %s",
                        date.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                        DateUtils.getWeekDay(date)));
                reloadSchedules(true);
                break;
            case R.id.tvTime:
                // 单击时刻按钮
                priceView.setText(R.string.price);
                // The time button toggles between 0 and 1; from a price sort (2 or 3) it goes to
                // 0. The price label is reset so only one sort shows a direction.
                if (sortType == 0) {
                    sortType = 1;
                    timeView.setText("时间从晚到早");
                } else {
                    sortType = 0;
                    timeView.setText("时间从早到晚");
                }
                reloadSchedules(true);
                break;
            case R.id.tvPrice:
                // 单击价格按钮
                timeView.setText(R.string.time);
                // The price button toggles between 2 and 3; from a time sort it goes to 2.
                if (sortType == 2) {
                    sortType = 3;
                    priceView.setText("价格从高到底");
                } else {
                    sortType = 2;
                    priceView.setText("价格从低到高");
                }
                reloadSchedules(true);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the shared list and restarts at page 1, so a new date or sort order never mixes with
     * the earlier rows.
     */
    private void reloadSchedules(boolean isJustRefresh) {
        if (schedules != null) {
            schedules.clear();
        }
        pageNum = 1;
        requestSchedules(isJustRefresh);
    }

    /**
     * 查询时刻表的方法（包括不进行清空的方法，当下拉刷新的时候进行调用）
     * 
     * @param isDialog
     *            是否显示Dialog进度框
     */
    private void requestSchedules(boolean isDialog) {
        // For pages after the first, the full-screen loading view is hidden so the list stays
        // visible while more rows load.
        if (this.pageNum > 1)
            loadingLayout.setVisibility(View.GONE);

        // 存储查询历史记录
        QueryHistory history = new QueryHistory(startCity, new Date(
                System.currentTimeMillis()), scheduleType);
        QueryHistoryHelper.getInstance().addByBus(history);

        HashMap<String, String> map = new HashMap<String, String>();
        // Only the city name is URL-encoded as UTF-8; if encoding fails, the error is printed and
        // startCityName is left out of the request.
        try {
            if (!StringUtils.isEmpty(startCity)) {
                map.put("startCityName",
                        URLEncoder.encode(startCity, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(date)) {
            map.put("startDate", date);
        }

        map.put("orderCol", String.valueOf(sortType));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("scheduleType", String.valueOf(scheduleType));
        // The request is subscribed on an IO thread and observed on the main thread, and its
        // subscription is kept in subscriptions.
        this.subscriptions.add(this.webApi.getScheduleList(MyRequestBody
                .create(map)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                        // The progress dialog appears only when isDialog is true; the error and
                        // completion callbacks dismiss it, not the result callback.
                        if (isDialog)
                            showDialog(R.string.logining);
                    }
                )
                .subscribe(webResult -> {
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                    loadingLayout.setVisibility(View.GONE);
                    // "0000" is the success code. Page 1 starts a fresh list and later pages
                    // append. An empty list shows the no-result tip, yet the adapter is still
                    // updated so old rows disappear.
                    if ("0000".equals(webResult.getResultCode())) {
                        if (pageNum == 1) {
                            schedules = new ArrayList<>();
                        }
                        if (webResult.getObject() != null) {
                            schedules.addAll(webResult.getObject());
                        }
                        totalCount = webResult.getTotalCount();
                        if (schedules == null || schedules.size() == 0) {
                            showTips(R.string.query_station_fail,
                                    R.string.click_return, R.drawable.tip1);
                        }
                        adapter.updateSchedules(schedules);
                    } else {
                        // Any other result code shows a load-failure tip with a return prompt.
                        showTips(R.string.loaddata_fail, R.string.click_return,
                                R.drawable.tip1);
                    }
                }, throwable -> {
                    dismissDialog();
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                    // On a network or parsing error the tip offers to reload, which calls
                    // reload().
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }, () -> {
                    dismissDialog();

                }));

        // The label changes as soon as the request is sent, with "市" removed, and does not wait
        // for the response.
        cityView.setText(startCity.replaceAll("市", ""));

    }

    @Override
    protected void reload() {
        // Retries with the dialog at the current pageNum and keeps the loaded rows.
        requestSchedules(true);
    }

    /**
     * 处理标志为8的全局通知，重新加载数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        // Flag 8 refreshes user info and requests again at the current page, but only while
        // attached to an activity.
        if (8 == event.getFlag()) {
            loadUserInfo();
            if (activity != null) {
                requestSchedules(false);
            }
        }
    }

    /**
     * 处理页面返回值的方法（假日专线页面）
     * 
     * @param event
     *            从日期选择界面返回回来的时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectDayEvent event) {
        // Only dates picked for this fragment's tag are used. Month and day are padded to two
        // digits, so year, "5" and "3" become year-05-03, matching the format the date buttons and
        // split expect.
        if (tag.equals(event.getTag())) {
            String year = event.getYear();
            String month = event.getMonth();
            String day = event.getDay();
            StringBuffer sf = new StringBuffer();
            sf.append(year + "-");
            if (month.length() == 1) {
                sf.append("0" + month + "-");
            } else {
                sf.append(month + "-");
            }
            if (day.length() == 1) {
                sf.append("0" + day);
            } else {
                sf.append(day);
            }
            date = sf.toString();
            curDayView.setText(String.format(
                "%s %s",
                date.replaceAll("[0-9][0-9][0-9][0-9]-", ""),
                DateUtils.getWeekDay(date)));
            reloadSchedules(true);
        }
    }

    /**
     * 处理页面返回值的方法（假日专线页面）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetCityInfoEvent event) {
        CityInfo cityInfo = event.getCityInfo();
        // Only city picks for this fragment's line type apply. pageNum is reset without clearing
        // the list, because the page-1 result replaces it.
        if (event.getSchedule_type() == this.scheduleType) {
            cityView.setText(cityInfo.getCityName().replaceAll("市", ""));
            this.startCity = cityInfo.getCityName();
            pageNum = 1;
            requestSchedules(true);
        }
    }

    /**
     * 处理页面返回值的方法（假日专线页面）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GangaoCityEvent event) {
        // Applies any non-empty city name without a line-type check, and shows the name unchanged.
        if (!StringUtils.isEmpty(event.getCityName())) {
            cityView.setText(event.getCityName());
            this.startCity = event.getCityName();
            pageNum = 1;
            requestSchedules(true);
        }
    }

}
