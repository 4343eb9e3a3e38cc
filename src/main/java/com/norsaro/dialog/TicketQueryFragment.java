/*
 * Runs a ticket search form that collects a start city, a destination and a departure date, then
 * opens TicketListActivity with them and records the search in query history. Start cities come
 * from StartCityHelper, or from webApi when that list is empty, and the default is picked from the
 * latest query history or else from the cached location. The city and date pickers are separate
 * activities that report back through EventBus events handled by the onEvent methods. The form
 * state is written to a CacheStore in onDestroyView and read back in initQueryCondition, and
 * onAttach must run first so localInfo is loaded.
 */
package com.norsaro.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.activity.CityActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.StationListActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.MsgHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.CityInfo;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.QueryCondition;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.StartCity;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.SlideShowView;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TicketQueryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    //始发站
    private LinearLayout startCityLayout;
    private TextView startCityText;
    /**
     * Stays null until a start city is resolved; submitQuery, openEndCityPage and openDatePicker
     * all check it before using it.
     */
    private StartCity startCity;

    //到达站
    private LinearLayout endCityLayout;
    private TextView endCityText;
    private String endCity;
    /**
     * Zero means no destination is chosen; the start-city event handler resets it to zero.
     */
    private long endCityId;

    //出发时间
    private LinearLayout departureLayout;
    private TextView departureTimeText;
    private TextView departureDayText;

    /**
     * Date parts are kept as unpadded strings with a 1-based month, as passed to
     * SelectDateActivity; bindViews and the SelectDayEvent handler zero-pad them only for display.
     */
    private String year;
    private String month;
    private String day;

    //查询按钮
    private Button queryButton;
    private ImageButton changeButton;
    // 广告栏
    private SlideShowView slideShow;
    private FrameLayout tourFrame;
    private FrameLayout cityFrame;
    private FrameLayout airportFrame;
    private FrameLayout wybcFrame;
    private FrameLayout gangAoFrame;

    private QueryHistory queryHistory;

    /**
     * Static, so it is shared by every instance; onAttach reloads it and replaces null with an
     * empty LocalInfo, which lets onClick call getCity on it without a null check.
     */
    static LocalInfo localInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "TICKETFRAG";
        loadUserInfo();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so this null is written under "QueryCondition" before
        // initQueryCondition reads that key; only a condition saved later by onDestroyView is read
        // back in its place.
        CacheStore<QueryCondition> mCacheStore = new CacheStore<QueryCondition>(activity, "QueryCondition");
        mCacheStore.save(null);
        CacheStore<LocalInfo> cacheStore = new CacheStore<LocalInfo>(activity, "LOCATIONINFO");
        localInfo = cacheStore.loadObject(LocalInfo.class);
        if (localInfo == null) {
            localInfo = new LocalInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews inside initViews must finish before initQueryCondition, because
        // initQueryCondition writes straight into the bound text views.
        rootView = inflater.inflate(R.layout.frag_ticket_new, null);
        initViews();
        initQueryCondition();
        return rootView;
    }

    private void initViews() {
        bindLoadingViews();
        bindViews();
        slideShow = (SlideShowView) rootView.findViewById(R.id.layout_banner);
    }

    private void initQueryCondition() {
        CacheStore<QueryCondition> mCacheStore = new CacheStore<QueryCondition>(activity, "QueryCondition");
        QueryCondition condition = mCacheStore.loadObject(QueryCondition.class);
        // No cached condition: fill defaults from the local start-city list, or fetch the list
        // from the server when it is empty or null.
        if (null == condition) {
            try {
                List<StartCity> list = StartCityHelper.getInstance().getList();
                if (null != list && list.size() > 0) {
                    applyDefaultStartCity(list);
                } else {
                    fetchStartCities();
                }
                // A missing userInfo is passed as an empty user id instead of skipping the call.
                MsgHelper.getInstance().getUnRead(userInfo == null ? "" : userInfo.getUserId());

            } catch (Exception e) {

            }
        } else {
            // A cached condition restores every field, including the display strings for the date
            // and weekday, so no loading is needed.
            loadingLayout.setVisibility(View.GONE);
            startCity = condition.getmStartCity();
            startCityText.setText(condition.getStartcity());
            endCityText.setText(condition.getEndcity());
            endCity = condition.getEndcity();
            endCityId = condition.getEndcityid();
            departureTimeText.setText(condition.getStartData());
            departureDayText.setText(condition.getWeekStr());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        slideShow.stopAutoSlide();
        // The snapshot takes the current text of the view fields, so whatever the user last saw is
        // what initQueryCondition restores.
        QueryCondition condition = new QueryCondition(startCity, startCityText.getText().toString(), endCity, endCityId,
                departureTimeText.getText().toString(), departureDayText.getText().toString());
        CacheStore<QueryCondition> mCacheStore = new CacheStore<QueryCondition>(activity, "QueryCondition");
        mCacheStore.save(condition);

    }

    /**
     * 设置默认始发站
     */
    private void applyDefaultStartCity(List<StartCity> cities) {
        // With query history present, the start and end cities come from the latest entry, but
        // only if its start city id still resolves to a known StartCity. Otherwise the first city
        // whose name contains the located city name is chosen. For example "Guangzhou Station"
        // matches a located city "Guangzhou". If nothing matches, the start city stays unset.
        loadingLayout.setVisibility(View.GONE);
        queryHistory = QueryHistoryHelper.getInstance().getModelByLatest();
        if (queryHistory != null) {
            startCity = StartCityHelper.getInstance().getModelByCityId(queryHistory.getStartcityid());
            if ((null != startCity)) {
                startCityText.setText(startCity.getName());
                endCityText.setText(queryHistory.getEndcity());
                endCity = queryHistory.getEndcity();
                endCityId = queryHistory.getEndcityid();
                return;
            }
        }
        // The history path above does not need the list, so this check comes after it.
        if ((null == cities) || (cities.size() == 0)) {
            return;
        }
        for (StartCity city : cities) {
            if ((null != city) && (null != city.getName())
                    && (null != localInfo) && (null != localInfo.getCity())
                    && (city.getName().contains(localInfo.getCity()))) {
                startCity = city;
                startCityText.setText(city.getName());
                break;
            }
        }

    }

    private void fetchStartCities() {
        subscriptions.add(webApi.getStartCity(MyRequestBody.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only result code "0000" counts as success; any other code, like a request
                    // error, shows the reload tip.
                    if ("0000".equals(result.getResultCode())) {
                        List<StartCity> cities = new ArrayList<StartCity>();
                        List<String> city_l = new ArrayList<String>();  // 省市列表
                        if (result.getObject() != null) {
                            cities.addAll(result.getObject());
                            // Keying the map by province name removes duplicates, so each
                            // non-empty province name appears once in city_l, in HashMap iteration
                            // order.
                            HashMap<String, String> province = new HashMap<>();
                            for (int i = 0; i < cities.size(); i++) {
                                if (!cities.get(i).getProvinceName().equals("")) {
                                    province.put(cities.get(i).getProvinceName(), cities.get(i).getProvinceName());
                                }
                            }
                            for (Map.Entry<String, String> entry : province.entrySet()) {
                                city_l.add(entry.getValue());
                            }
                        }
                        int size = cities.size();
                        for (int i = 0; i < size; i++) {
                            // The index letter is the first character of simplepy with brackets
                            // and digits removed, then uppercased. For example "bj" gives "B",
                            // while "3x" gives an empty string because its first character is a
                            // digit.
                            if (!StringUtils.isEmpty(cities.get(i).getSimplepy())) {
                                cities.get(i)
                                      .setShoupin(
                                              cities.get(i).getSimplepy()
                                                    .substring(0, 1)
                                                    .replaceAll("\\(|）|（|\\)|[0-9]",
                                                            "").toUpperCase());
                            }
                        }
                        // Applying the default runs on the main thread first. Storing the list
                        // then happens on a plain background thread, so the UI does not wait for
                        // the local write.
                        applyDefaultStartCity(cities);

                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                StartCityHelper.getInstance().addAll(cities);
                            }
                        }.start();

                    } else {
                        showTips(R.string.loaddata_fail,R.string.click_reload, R.drawable.tip1);
                    }
                },e-> {
                    showTips(R.string.loaddata_fail,R.string.click_reload, R.drawable.tip1);
                }));
    }


    private void openArriveCityPage() {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("titleId", R.string.arrive_city);
        // The chosen start city is passed along, which is why openEndCityPage refuses to open this
        // page without one.
        intent.putExtra("StartCity", startCity);
        activity.startActivityWithAnim(intent);
    }

    private void bindViews() {
        startCityLayout = (LinearLayout) rootView.findViewById(R.id.layout_becity);
        startCityText = (TextView) rootView.findViewById(R.id.etBecity);

        endCityLayout = (LinearLayout) rootView.findViewById(R.id.layout_encity);
        endCityText = (TextView) rootView.findViewById(R.id.etEncity);

        departureLayout = (LinearLayout) rootView.findViewById(R.id.layout_departure_time);
        departureTimeText = (TextView) rootView.findViewById(R.id.etDeparturetime);
        departureDayText = (TextView) rootView.findViewById(R.id.tvDeparturetime);

        queryButton = (Button) rootView.findViewById(R.id.btnQuery);
        changeButton = (ImageButton) rootView.findViewById(R.id.btnChange);

        tourFrame = (FrameLayout) rootView.findViewById(R.id.frameTour);//旅游专线
        cityFrame = (FrameLayout) rootView.findViewById(R.id.frameCity);//同城专线
        airportFrame = (FrameLayout) rootView.findViewById(R.id.frameAirport);//机场专线
        wybcFrame = (FrameLayout) rootView.findViewById(R.id.frameWybc);//微约包车
        gangAoFrame = (FrameLayout) rootView.findViewById(R.id.frameGangAo);

        changeButton.setOnClickListener(this);
        startCityLayout.setOnClickListener(this);
        startCityText.setOnTouchListener(this);
        endCityLayout.setOnClickListener(this);
        endCityText.setOnTouchListener(this);
        queryButton.setOnClickListener(this);
        departureLayout.setOnClickListener(this);
        departureTimeText.setOnTouchListener(this);
        tourFrame.setOnClickListener(this);
        cityFrame.setOnClickListener(this);
        airportFrame.setOnClickListener(this);
        wybcFrame.setOnClickListener(this);
        gangAoFrame.setOnClickListener(this);
        rootView.findViewById(R.id.layout_right).setOnClickListener(this);

        // The default departure day is today, or tomorrow from 16:00 on. Time.month is 0-based,
        // hence the +1. For example, month index 2 and day 7 give month "3" and day "7", displayed
        // as "-03-07" after the year.
        Time time = new Time();
        time.setToNow();
        departureDayText.setText("今天");
        boolean flag = false;
        if (time.hour >= 16) {
            flag = true;
        }

        long nowLong = time.toMillis(false);
        if (flag) {
            departureDayText.setText("明天");
            // This adds exactly 24 hours of milliseconds to the current time and then refreshes
            // the year, month and day fields from the result.
            long dayAfterlong = nowLong + 24 * 60 * 60 * 1000;
            time.set(dayAfterlong);
        }
        year = time.year + "";
        month = (time.month + 1) + "";
        day = time.monthDay + "";
        StringBuffer mDate = new StringBuffer();
        mDate.append(year + "-");
        if (month.length() == 1) {
            mDate.append("0" + month + "-");
        } else {
            mDate.append(month + "-");
        }
        if (day.length() == 1) {
            mDate.append("0" + day);
        } else {
            mDate.append(day);
        }
        departureTimeText.setText(mDate.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_right:
                Intent stationListIntent = new Intent(activity, StationListActivity.class);
                stationListIntent.putExtra("station", localInfo.getCity());
                activity.startActivityWithAnim(stationListIntent);
                break;
            case R.id.layout_becity:
                openStartCityPage();
                break;
            case R.id.layout_encity:
                openEndCityPage();
                break;
            case R.id.layout_departure_time:
                openDatePicker();
                break;
            case R.id.btnQuery:
                submitQuery();
                break;

            case R.id.frameTour:
                Intent intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.tour_line);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.frameCity:
                intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.city_line);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.frameAirport:
                intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.airport_line);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.frameWybc:
                intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.title_baoche);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.frameGangAo:
                intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.gangao_line);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.btnChange:
                // Swapping needs a destination. The old start city name and id become the
                // destination, although the id is kept unchanged when startCity is null. The new
                // start city is looked up by the old destination name and may be null, which
                // submitQuery then reports.
                if (!StringUtils.isEmpty(endCity)) {
                    String str = endCity;
                    endCityText.setText(startCityText.getText().toString());
                    endCity = startCityText.getText().toString();
                    if (startCity != null) {
                        endCityId = startCity.getStartCityId();
                    }
                    startCity = StartCityHelper.getInstance().getModelByCityName(str);
                    startCityText.setText(str);
                }
                break;
        }
    }


    /**
     * 提交查询
     */
    private void submitQuery() {
        // 查询城市及时间
        String startDate = departureTimeText.getText().toString();
        // Checks run in order: start text, end text, date, then a resolved StartCity, so text left
        // over from a swap with no matching StartCity is caught last.
        if (StringUtils.isEmpty(startCityText.getText().toString())) {
            ToastUtils.showToast(activity, R.string.startcity_required);
        } else if (StringUtils.isEmpty(endCityText.getText().toString())) {
            ToastUtils.showToast(activity, R.string.entcity_required);
        } else if (StringUtils.isEmpty(startDate)) {
            ToastUtils.showToast(activity, R.string.startdate_required);
        } else if (null == startCity) {
            ToastUtils.showToast(activity,String.format(getString(R.string.startcity_null), startCityText.getText().toString()));
        } else {
            Intent intent = new Intent(activity, TicketListActivity.class);
            intent.putExtra("endcityid", endCityId);
            intent.putExtra("endcity", endCity);
            intent.putExtra("StartCity", startCity);
            intent.putExtra("startdate", startDate);
            activity.startActivityWithAnim(intent);
            // The history entry is stamped with the current time and the start city's preDate;
            // getModelByLatest later reads these entries to prefill the form.
            QueryHistory model = new QueryHistory(startCity.getStartCityId(), startCity.getName(), endCityId,
                    endCity, new Date(System.currentTimeMillis()), startCity.getPreDate(), 0);
            QueryHistoryHelper.getInstance().add(model);
        }
    }

    private void openStartCityPage() {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("titleId", R.string.start_city);
        activity.startActivityWithAnim(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a page. Returning false leaves the event unconsumed, so the
        // view's own touch handling still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.etBecity:
                    openStartCityPage();
                    break;
                case R.id.etEncity:
                    openEndCityPage();
                    break;
                case R.id.etDeparturetime:
                    openDatePicker();
                    break;
            }
        }
        return false;
    }

    private void openEndCityPage() {
        if (startCity != null) {
            openArriveCityPage();
        } else {
            ToastUtils.showToast(activity, R.string.startcity_required);
        }
    }

    private void openDatePicker() {
        Intent intent = new Intent(activity, SelectDateActivity.class);
        intent.putExtra("y", year);
        intent.putExtra("m", month);
        intent.putExtra("d", day);
        if (startCity != null) {
            // Predate is only sent when a start city is known; the other extras are the unpadded
            // date strings.
            intent.putExtra("Predate", startCity.getPreDate());
        }
        activity.startActivityWithAnim(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectDayEvent event) {
        // The event's month is 1-based, matching the subtraction of one before calling
        // daysFromToday, which takes a 0-based month like Time.month.
        this.year = event.getYear();
        this.month = event.getMonth();
        this.day = event.getDay();
        StringBuffer mDate = new StringBuffer();
        mDate.append(this.year + "-");
        if (this.month.length() == 1) {
            mDate.append("0" + this.month + "-");
        } else {
            mDate.append(this.month + "-");
        }
        if (this.day.length() == 1) {
            mDate.append("0" + this.day);
        } else {
            mDate.append(this.day);
        }
        departureTimeText.setText(mDate.toString());
        Time time = new Time();
        time.setToNow();

        long intervalDay = DateUtils.daysFromToday(new int[]{Integer.parseInt(this.year), Integer.parseInt(this.month) - 1, Integer.parseInt(this.day)});
        // The count from daysFromToday is shifted up by one before a label is chosen. For example,
        // a raw count of 1 becomes 2 and shows the tomorrow string, while results above 3 show the
        // weekday from DateUtils.getWeekDay.
        intervalDay++;
        String today = activity.getResources().getString(R.string.today);
        String tomorrow = activity.getResources().getString(R.string.tomorrow);
        String dayAfter = activity.getResources().getString(R.string.aftertomorrow);
        if (intervalDay == 0) {
            departureDayText.setText(today);
        } else if (intervalDay == 1) {
            departureDayText.setText(today);
        } else if (intervalDay == 2) {
            departureDayText.setText(tomorrow);
        } else if (intervalDay == 3) {
            departureDayText.setText(dayAfter);
        } else {
            departureDayText.setText(DateUtils.getWeekDay(mDate.toString()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetCityInfoEvent event) {
        CityInfo city = event.getCityInfo();
        // The titleId sent by the picker tells the two pickers apart. A new start city clears the
        // destination so an old end city is not paired with a different start. The city code is
        // used as the id in both branches.
        if (event.getTitleId() == R.string.start_city) {
            startCityText.setText(city.getCityName());
            startCity = StartCityHelper.getInstance().getModelByCityId(city.getCityCode());
            endCityText.setText("");
            endCity = null;
            endCityId = 0;

        } else if (event.getTitleId() == R.string.arrive_city) {//到达城市
            changeButton.setEnabled(true);
            endCityText.setText(city.getCityName());
            endCity = city.getCityName();
            endCityId = city.getCityCode();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent baseEvent) {
        // A flag of 3 triggers a fresh start-city fetch, the same as reload.
        if (baseEvent.getFlag() == 3) {
            fetchStartCities();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void reload() {
        // Called from the loading tip's reload action after showTips; it repeats the network fetch
        // of start cities.
        fetchStartCities();
    }
}
