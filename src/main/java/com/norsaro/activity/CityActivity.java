/*
 * Lets the user pick a start city, an arrive city for a chosen start city, or a line arrive city,
 * then reports the pick through EventBus and closes. The title resource id from the intent selects
 * the mode. Each mode builds a flat list of letter group titles and city rows from local helpers,
 * headed by a 常用 group taken from query history. The two arrive modes fall back to a server
 * request when nothing is stored locally; that request's result is grouped on a worker thread.
 * Every load hands its outcome to the main thread through CityHandler codes 1, 2 and 3, and typing
 * in the search box swaps the list for SearchTask results.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.adapter.CityAdapter;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.LineEndCityHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.util.StringUtils;
import com.norsaro.model.CityInfo;
import com.norsaro.model.Citys;
import com.norsaro.model.EndCity;
import com.norsaro.model.LineEndCity;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.SortByGroupName;
import com.norsaro.model.StartCity;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.MyLetterView;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择城市
 */
public class CityActivity extends BaseActivity implements TextWatcher,
        MyLetterView.OnTouchingLetterChangedListener {

    /**
     * Container shown while the search box is empty; afterTextChanged hides it while there is
     * text, when searchListView or noKeywordView takes its place.
     */
    private FrameLayout mainLayout;
    private EditText searchInput;
    private ListView cityListView;
    private MyLetterView letterView;
    private TextView letterTip;
    private TextView noKeywordView;
    /**
     * Adapter of the grouped main list; it is given cityItems itself by CityHandler messages 1 and
     * 2.
     */
    private CityListAdapter cityAdapter;
    private ListView searchListView;
    private CityAdapter searchAdapter;
    private ImageButton deleteButton;

    /**
     * One shared instance, so onTouchingLetterChanged can cancel the pending hide before it posts
     * a new one.
     */
    private HideTipTask hideTipTask = new HideTipTask();// 字母提示显示后，经过一段时间隐藏
    /**
     * Start city passed by the caller; the arrive city mode uses its id for local lookups and
     * search, and its name for the server request.
     */
    private StartCity startCity;
    /**
     * Passed by the caller for the line arrive city mode; only its start city name is read, for
     * lookups, search and the server request.
     */
    private Citys cities;
    private String logTag = "CityActivity";
    /**
     * Rows of the main list: each group title row (isGroup true) is followed by its city rows. A
     * server load replaces this field with a new list built on its worker thread.
     */
    ArrayList<CityInfo> cityItems = new ArrayList<>();
    Bundle intentExtras;
    CityHandler handler;
    /**
     * Sorted group letters from a server load, which message 1 turns into the letter bar; the
     * local loads leave it unset.
     */
    ArrayList<String> groupLetters;
    /**
     * Title string resource id from the intent; it picks the load, picks the search source and is
     * sent in every GetCityInfoEvent.
     */
    private int titleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        subTag = "CITYACTIVITY";
        // Created on the main thread, so messages sent from the worker threads below are handled
        // on the main thread, where views may be touched.
        handler = new CityHandler(this);
        bindTitleViews();
        bindLoadingViews();
        intentExtras = getIntent().getExtras();

        // Defaults to 0 when absent; 0 keeps the layout's own title and matches no case of the
        // switch below, so nothing is loaded.
        titleId = intentExtras.getInt("titleId", 0);
        if (titleId > 0) {
            titleText.setText(titleId);
        }
        startCity = intentExtras.getParcelable("StartCity");
        cities = intentExtras.getParcelable("Citys");
        rightText.setVisibility(View.GONE);
        // Must come after titleId is read, because the search adapter is built with it.
        initViews();

        // The cases are string resource ids, so the screen title also serves as the mode.
        switch (titleId) {
            case R.string.arrive_city:
                loadEndCities();
                break;

            case R.string.start_city:
                loadStartCities();
                break;
            case R.string.line_arrive_city:
                loadLineEndCities();
                break;
        }
    }

    /**
     * Builds the start city list synchronously on the calling thread from local helpers; unlike
     * the arrive modes it has no server fallback, and it ends with message 2.
     */
    private void loadStartCities() {
        // These letters become the letter bar, so the 常用 entry inserted below appears in the bar
        // as well.
        ArrayList<String> letters = StartCityHelper.getInstance().getShouPinList();
        List<QueryHistory> historyList = null;
        // A failing history query is swallowed and only leaves out the 常用 group.
        try {
            historyList = QueryHistoryHelper.getInstance().getListByStartCity();
        } catch (Exception e) {
        }

        // Recent queries come first as a 常用 group; the label is inserted at index 0 of letters so
        // both the bar and the list start with it.
        if (historyList != null && historyList.size() > 0) {
            CityInfo groupTitle = new CityInfo();
            groupTitle.setGroup(true);
            groupTitle.setGroupName("常用");
            cityItems.add(groupTitle);
            letters.add(0, "常用");
            for (QueryHistory queryHistory : historyList) {
                CityInfo info = new CityInfo();
                info.setCityCode(queryHistory.getStartcityid());
                info.setGroup(false);
                info.setPreDate(queryHistory.getPredate());
                info.setCityName(queryHistory.getStartcity());
                cityItems.add(info);
            }
        }

        List<StartCity> list = StartCityHelper.getInstance().getList();
        // The bar is set before the loop, so it also shows entries the loop skips; touching a bar
        // entry that has no group title shows the tip but does not scroll.
        String letterArray[] = new String[letters.size()];
        letters.toArray(letterArray);
        MyLetterView.letters = letterArray;
        for (int i = 0; i < letters.size(); i++) {
            if(StringUtils.isEmpty(letters.get(i))) {
                continue;
            }
            // 常用 is already filled from history and 热门 gets no rows here, so neither gets a title
            // in this loop.
            if ("常用".equals(letters.get(i)) || "热门".equals(letters.get(i))) {
                continue;
            }

            CityInfo groupTitle = new CityInfo();
            groupTitle.setGroup(true);
            groupTitle.setGroupName(letters.get(i));
            cityItems.add(groupTitle);
            // The title is added before this check, so each letter keeps its heading even when
            // there are no cities to place under it.
            if (list == null || list.size() <= 0) {
                continue;
            }
            // Each matched city is removed from list, so later letters scan fewer entries: with
            // 100 cities and 8 under A, the scan for B sees 92.
            Iterator<StartCity> iterator = list.iterator();
            while (iterator.hasNext()) {
                StartCity startCity = iterator.next();
                if(StringUtils.isEmpty(startCity.getShoupin())) {
                    continue;
                }
                if (letters.get(i).equals(startCity.getShoupin())) {
                    CityInfo info = new CityInfo();
                    info.setCityCode(startCity.getStartCityId());
                    info.setGroup(false);
                    info.setCityName(startCity.getName());
                    info.setPreDate(startCity.getPreDate());
                    cityItems.add(info);

                    iterator.remove();
                }
            }
        }

        // Code 2 makes CityHandler show cityItems while keeping the letter bar set above.
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.imgBtnDel:
                // Setting the text to empty fires afterTextChanged, which shows the main list again
                // and starts no search.
                searchInput.setText("");
                break;
        }
    }

    /**
     * Fetches the end cities of startCity; without a start city or its name nothing is requested.
     */
    private void loadEndCitiesFromServer() {
        if (startCity == null || StringUtils.isEmpty(startCity.getName())) {
            return;
        }

        Map<String, String> dataParams = new HashMap();
        try {
            // The name is URL-encoded as UTF-8 before it goes into the request body.
            dataParams.put("startCityName", URLEncoder.encode(startCity.getName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and its outcome is delivered on the main thread;
        // the subscription is added to subscriptions.
        subscriptions.add(webApi.getEndCity(MyRequestBody.create(dataParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only result code 0000 counts as success; any other code shows a failure tip
                    // offering to return, while a request error shows one offering to reload.
                    if ("0000".equals(response.getResultCode())) {
                        // Grouping and sorting run on a plain worker thread, and the results reach
                        // the views only through handler messages.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                List<EndCity> endCities = new ArrayList<EndCity>();
                                if (response.getObject() != null && response.getObject().size() > 0) {
                                    endCities.addAll(response.getObject());
                                    int resultNum = endCities.size();
                                    groupLetters = new ArrayList<String>();
                                    cityItems = new ArrayList<CityInfo>();
                                    for (int i = 0; i < resultNum; i++) {
                                        // Each end city is tagged with the start city id before
                                        // caching, so the stored rows carry the start city they
                                        // belong to.
                                        endCities.get(i).setStartCityId(startCity.getStartCityId());
                                        if (StringUtils.isEmpty(endCities.get(i).getSimplepy()) || endCities.get(i).getSimplepy().length() <= 0) {
                                            continue;
                                        }
                                        // Strips ASCII and full-width parentheses and digits:
                                        // "xa(2)" becomes "xa", giving shoupin "X". An entry made
                                        // only of such characters becomes empty and is skipped by
                                        // the next check.
                                        endCities.get(i).setSimplepy(endCities.get(i).getSimplepy().replaceAll("\\(|）|（|\\)|[0-9]", ""));
                                        if (endCities.get(i).getSimplepy().length() <= 0) {
                                            continue;
                                        }
                                        String shouPin = endCities.get(i).getSimplepy().substring(0, 1).toUpperCase();
                                        endCities.get(i).setShoupin(shouPin);
                                        // The first city with a new letter also records the letter
                                        // and adds its group title. Every city row carries its
                                        // letter as group name, so the SortByGroupName comparator
                                        // has a letter to order every row by.
                                        if (!groupLetters.contains(shouPin)) {
                                            groupLetters.add(shouPin);
                                            CityInfo groupTitle = new CityInfo();
                                            groupTitle.setGroup(true);
                                            groupTitle.setGroupName(shouPin);
                                            cityItems.add(groupTitle);
                                        }
                                        CityInfo info = new CityInfo();
                                        info.setGroup(false);
                                        info.setGroupName(shouPin);
                                        info.setCityCode(endCities.get(i).getEndCityId());
                                        info.setCityName(endCities.get(i).getName());
                                        cityItems.add(info);
                                    }
                                    if (groupLetters != null) {
                                        Collections.sort(groupLetters);
                                    }
                                    if (cityItems != null) {
                                        Collections.sort(cityItems, new SortByGroupName());
                                    }
                                    // Success needs at least one letter; then message 1 shows the
                                    // list and the end cities are cached. An empty response, or
                                    // one where no city has usable pinyin, gives code 3 and the
                                    // station failure tip.
                                    if (groupLetters != null && groupLetters.size() > 0
                                            && cityItems != null && cityItems.size() > 0) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                        // Caching runs on this worker thread after the message is
                                        // queued.
                                        EndCityHelper.getInstance().addAll(endCities);
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                }
                            }
                        }.start();
                    } else {
                        showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
                    }
                }, error -> {
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }));
    }

    /**
     * Same flow as loadEndCitiesFromServer, for line end cities keyed by the start city name in
     * cities; here the name is sent as is and scheduleType is fixed at 2.
     */
    private void loadLineEndCitiesFromServer() {
        if (cities == null || StringUtils.isEmpty(cities.getStartCityName())) {
            return;
        }

        Map<String, String> dataParams = new HashMap();
        dataParams.put("startCityName", cities.getStartCityName());
        dataParams.put("scheduleType", String.valueOf(2));
        subscriptions.add(webApi.getLineEndCity(MyRequestBody.create(dataParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if ("0000".equals(response.getResultCode())) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                List<LineEndCity> endCities = new ArrayList<LineEndCity>();
                                if (response.getObject() != null && response.getObject().size() > 0) {
                                    endCities.addAll(response.getObject());
                                    int resultNum = endCities.size();
                                    groupLetters = new ArrayList<String>();
                                    cityItems = new ArrayList<CityInfo>();
                                    for (int i = 0; i < resultNum; i++) {
                                        // Each line end city is tagged with the start city name,
                                        // so the cached rows carry the start city they belong to.
                                        endCities.get(i).setStartCityName(cities.getStartCityName());
                                        if (StringUtils.isEmpty(endCities.get(i).getEndCitySimplePinYin()) || endCities.get(i).getEndCitySimplePinYin().length() <= 0) {
                                            continue;
                                        }
                                        endCities.get(i).setEndCitySimplePinYin(endCities.get(i).getEndCitySimplePinYin().replaceAll("\\(|）|（|\\)|[0-9]", ""));
                                        if (endCities.get(i).getEndCitySimplePinYin().length() <= 0) {
                                            continue;
                                        }
                                        String shouPin = endCities.get(i).getEndCitySimplePinYin().substring(0, 1).toUpperCase();
                                        endCities.get(i).setShoupin(shouPin);
                                        if (!groupLetters.contains(shouPin)) {
                                            groupLetters.add(shouPin);
                                            CityInfo groupTitle = new CityInfo();
                                            groupTitle.setGroup(true);
                                            groupTitle.setGroupName(shouPin);
                                            cityItems.add(groupTitle);
                                        }
                                        CityInfo info = new CityInfo();
                                        info.setGroup(false);
                                        info.setGroupName(shouPin);
                                        info.setCityName(endCities.get(i).getEndCityName());
                                        cityItems.add(info);
                                    }
                                    if (groupLetters != null) {
                                        Collections.sort(groupLetters);
                                    }
                                    if (cityItems != null) {
                                        Collections.sort(cityItems, new SortByGroupName());
                                    }
                                    // Same outcome rule as the end city load: message 1 plus
                                    // caching when at least one letter was found, code 3
                                    // otherwise.
                                    if (groupLetters != null && groupLetters.size() > 0
                                            && cityItems != null && cityItems.size() > 0) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                        LineEndCityHelper.getInstance().addAll(endCities);
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                }
                            }
                        }.start();
                    } else {
                        showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
                    }
                }, error -> {
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }));
    }

    /**
     * 获取终点站信息
     */
    private void loadEndCities() {
        // A failing cached lookup is swallowed and leaves list null, which sends the load to the
        // server below.
        List<EndCity> list = null;
        try {
            list = EndCityHelper.getInstance().getListByStartCityId(startCity.getStartCityId());
        } catch (Exception e) {
        }

        ArrayList<String> letters = EndCityHelper.getInstance().getShouPinListByStartCity(startCity.getStartCityId());
        // Only a non-empty cache is shown; otherwise loadEndCitiesFromServer builds cityItems and
        // groupLetters itself and reports with message 1 or 3.
        if (list != null && list.size() != 0) {

            // History rows in this group carry an end city id and name but no pre date, unlike the
            // start city list.
            List<QueryHistory> historyList = QueryHistoryHelper.getInstance().getListByEndCity(startCity.getStartCityId());
            if (historyList != null && historyList.size() > 0) {
                CityInfo groupTitle = new CityInfo();
                groupTitle.setGroup(true);
                groupTitle.setGroupName("常用");
                cityItems.add(groupTitle);
                letters.add(0, "常用");
                for (QueryHistory queryHistory : historyList) {
                    CityInfo info = new CityInfo();
                    info.setCityCode(queryHistory.getEndcityid());
                    info.setGroup(false);
                    info.setCityName(queryHistory.getEndcity());
                    cityItems.add(info);
                }
            }

            String[] letterArray = new String[letters.size()];
            letters.toArray(letterArray);
            // Local loads set the bar from the helper letters plus 常用; message 2 below leaves it
            // as set here.
            MyLetterView.letters = letterArray;
            for (int i = 0; i < letters.size(); i++) {
                if ("常用".equals(letters.get(i))
                        || "热门".equals(letters.get(i))
                        || StringUtils.isEmpty(letters.get(i))) {
                    continue;
                }

                CityInfo groupTitle = new CityInfo();
                groupTitle.setGroup(true);
                groupTitle.setGroupName(letters.get(i));
                cityItems.add(groupTitle);
                if (list == null || list.size() <= 0) {
                    continue;
                }
                // As in loadStartCities, matched cities are removed, so each city is placed under
                // its first matching letter only.
                Iterator<EndCity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    EndCity endCity = iterator.next();
                    if(StringUtils.isEmpty(endCity.getShoupin())) {
                        continue;
                    }
                    if (letters.get(i).equals(endCity.getShoupin())) {
                        CityInfo info = new CityInfo();
                        info.setCityCode(endCity.getEndCityId());
                        info.setGroup(false);
                        info.setCityName(endCity.getName());
                        cityItems.add(info);

                        iterator.remove();
                    }
                }
            }

            // Code 2 shows cityItems and hides the loading layout.
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            loadEndCitiesFromServer();
        }
    }

    /**
     * Line arrive counterpart of loadEndCities, keyed by the start city name in cities; when
     * nothing is cached it falls back to loadLineEndCitiesFromServer.
     */
    private void loadLineEndCities() {
        final List<LineEndCity> list = LineEndCityHelper.getInstance().getListByStartCity(cities.getStartCityName());

        ArrayList<String> letters = LineEndCityHelper.getInstance().getShouPinListByStartCity(cities.getStartCityName());
        if (list != null && list.size() != 0) {

            // History rows in this group get only a city name, no code.
            List<QueryHistory> historyList = QueryHistoryHelper.getInstance().getListByLineEndCity(cities.getStartCityName());
            if (historyList != null && historyList.size() > 0) {
                CityInfo groupTitle = new CityInfo();
                groupTitle.setGroup(true);
                groupTitle.setGroupName("常用");
                cityItems.add(groupTitle);
                letters.add(0, "常用");
                for (QueryHistory queryHistory : historyList) {
                    CityInfo info = new CityInfo();
                    info.setGroup(false);
                    info.setCityName(queryHistory.getEndcity());
                    cityItems.add(info);
                }
            }

            String[] letterArray = new String[letters.size()];
            letters.toArray(letterArray);
            MyLetterView.letters = letterArray;
            for (int i = 0; i < letters.size(); i++) {
                if ("常用".equals(letters.get(i))
                        || "热门".equals(letters.get(i))
                        || StringUtils.isEmpty(letters.get(i))) {
                    continue;
                }

                CityInfo groupTitle = new CityInfo();
                groupTitle.setGroup(true);
                groupTitle.setGroupName(letters.get(i));
                cityItems.add(groupTitle);
                if (list == null || list.size() <= 0) {
                    continue;
                }
                Iterator<LineEndCity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    LineEndCity lineEndCity = iterator.next();
                    if(StringUtils.isEmpty(lineEndCity.getShoupin())) {
                        continue;
                    }
                    if (letters.get(i).equals(lineEndCity.getShoupin())) {
                        CityInfo info = new CityInfo();
                        info.setGroup(false);
                        info.setCityName(lineEndCity.getEndCityName());
                        cityItems.add(info);

                        iterator.remove();
                    }
                }
            }

            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            loadLineEndCitiesFromServer();
        }
    }

    /**
     * Binds views and listeners; both list adapters start empty, to be filled by CityHandler
     * messages and SearchTask.
     */
    private void initViews() {
        mainLayout = (FrameLayout) findViewById(R.id.layout_main);
        searchInput = (EditText) findViewById(R.id.etSearch);
        cityListView = (ListView) findViewById(R.id.list);
        letterView = (MyLetterView) findViewById(R.id.letterview);
        letterTip = (TextView) findViewById(R.id.tvLetter);
        noKeywordView = (TextView) findViewById(R.id.tvNokeyword);
        searchListView = (ListView) findViewById(R.id.listSearch);
        deleteButton = (ImageButton) findViewById(R.id.imgBtnDel);

        letterView.setOnTouchingLetterChangedListener(this);
        cityAdapter = new CityListAdapter(this);
        cityListView.setAdapter(cityAdapter);
        // The search adapter receives titleId and 0, the same pair the main list sends in
        // GetCityInfoEvent.
        searchAdapter = new CityAdapter(this, titleId, 0);
        searchListView.setAdapter(searchAdapter);

        searchInput.addTextChangedListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Shows the touched letter in the tip, jumps the list to that letter's group title, and hides
     * the tip one second after the last touch.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        letterTip.setText(s);
        letterTip.setVisibility(View.VISIBLE);
        int position = getPositionForLetter(s);
        // A letter with no group title yields cityItems.size(): for 40 rows the result 40 fails
        // this check, so nothing scrolls.
        if (position >= 0 && position < cityListView.getCount()) {
            cityListView.setSelection(position);
        }

        // Removing the pending hide first keeps the tip visible during rapid touches until 1000 ms
        // after the last one.
        handler.removeCallbacks(hideTipTask);
        handler.postDelayed(hideTipTask, 1000);
    }

    /**
     * Linear scan for the first group title named s, falling back to cityItems.size(); with rows
     * [常用, city, city, A, city], s "A" gives 3.
     */
    public int getPositionForLetter(String s) {
        int index = cityItems.size();
        for (int i = 0; i < cityItems.size(); i++) {
            if (cityItems.get(i).isGroup()
                    && cityItems.get(i).getGroupName().equals(s)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only logs; the search handling is in afterTextChanged.
        Log.d(logTag, "beforeTextChanged:" + s.toString() + ",start=" + start + ",after=" + after + ",count=" + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(logTag, "onTextChanged:" + s.toString() + ",start=" + start + ",before=" + before + ",count=" + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(logTag, "afterTextChanged:" + s.toString());
        // An emptied field (the delete button empties it too) shows the main list again and
        // starts no search, whose later result would cover that list.
        if (s.length() == 0) {
            mainLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            searchListView.setVisibility(View.GONE);
            noKeywordView.setVisibility(View.GONE);
            return;
        }
        mainLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.VISIBLE);
        // Every other edit hides the main list and starts a new search with the full current text.
        new SearchTask().execute(new String[]{s.toString()});
    }

    @Override
    protected void onDestroy() {
        // Drops queued load messages and a pending tip hide, so none of them reaches the views
        // after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onReloadClick() {
        // Reload refetches the list that failed: line end cities for the line arrive city, end
        // cities for startCity otherwise.
        if (titleId == R.string.line_arrive_city)
            loadLineEndCitiesFromServer();
        else
            loadEndCitiesFromServer();
    }

    /**
     * Applies load results on the main thread by code: 1 replaces the letter bar with the server
     * letters and shows cityItems, 2 shows cityItems as built locally, 3 shows the station failure
     * tip. Codes 1 and 2 also hide the loading layout.
     */
    static class CityHandler extends Handler {

        boolean initialized = false;
        /**
         * Weak, so queued messages do not keep a finished activity alive; handleMessage drops a
         * message once the activity is gone.
         */
        WeakReference<CityActivity> activityRef;

        public CityHandler(CityActivity activity) {
            activityRef = new WeakReference<CityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CityActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case 1:
                    MyLetterView.letters = activity.groupLetters.toArray(new String[activity.groupLetters.size()]);
                    activity.cityAdapter.setItems(activity.cityItems);
                    activity.loadingLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.cityAdapter.setItems(activity.cityItems);
                    activity.loadingLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    activity.showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                    break;
            }
        }
    }

    /**
     * Posted on handler with a delay, so it runs on the main thread and only hides the letter tip.
     */
    private class HideTipTask implements Runnable {

        @Override
        public void run() {
            letterTip.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up cities matching the typed text on a background thread and shows them on the main
     * thread; each edit of the box starts its own task.
     */
    class SearchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return searchCities((String[])params);
        }

        protected ArrayList<CityInfo> searchCities(String... params) {
            ArrayList<CityInfo> searchCities = new ArrayList<CityInfo>();
            // titleId picks the source: start cities by text, line end cities for the start name
            // in cities, or end cities for startCity. Any other title leaves the list empty, which
            // is shown as not found.
            switch (titleId) {
                case R.string.start_city:
                    List<StartCity> startCities = StartCityHelper.getInstance().getListByStr(params[0]);
                    if (startCities != null) {
                        for (StartCity startCity : startCities) {
                            CityInfo info = new CityInfo();
                            info.setCityCode(startCity.getStartCityId());
                            info.setGroup(false);
                            info.setPreDate(startCity.getPreDate());
                            info.setCityName(startCity.getName());
                            searchCities.add(info);
                        }
                    }
                    break;

                case R.string.line_arrive_city:
                    List<LineEndCity> lineEndCities = LineEndCityHelper.getInstance().getListByStr(params[0], cities.getStartCityName());
                    if (lineEndCities != null) {
                        for (LineEndCity lineEndCity : lineEndCities) {
                            CityInfo info = new CityInfo();
                            // Line end search rows use the entity id as their city code.
                            info.setCityCode(lineEndCity.getId());
                            info.setGroup(false);
                            info.setCityName(lineEndCity.getEndCityName());
                            searchCities.add(info);
                        }
                    }
                    break;

                case R.string.arrive_city:
                    List<EndCity> endCities = EndCityHelper.getInstance().getListByStr(params[0], startCity.getStartCityId());
                    if (endCities != null) {
                        for (EndCity endCity : endCities) {
                            CityInfo info = new CityInfo();
                            info.setCityCode(endCity.getEndCityId());
                            info.setGroup(false);
                            info.setCityName(endCity.getName());
                            searchCities.add(info);
                        }
                    }
                    break;
            }
            return searchCities;
        }

        @Override
        protected void onPostExecute(Object rv) {
            // doInBackground returns the list from searchCities, so this cast matches.
            ArrayList<CityInfo> searchCities= (ArrayList<CityInfo>)rv;
            showSearchResults(searchCities);
        }

        protected void showSearchResults(ArrayList<CityInfo> searchCities) {
            super.onPostExecute(searchCities);
            // A null or empty result hides the search list and shows a not-found message built
            // from the box's current text, which may differ from the query if typing continued.
            if (searchCities != null && searchCities.size() > 0) {
                searchAdapter.setCities(searchCities);
                noKeywordView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            } else {
                searchListView.setVisibility(View.GONE);
                noKeywordView.setVisibility(View.VISIBLE);
                noKeywordView.setText(String.format("未找到与%s相关的城市", searchInput.getText()));
            }
        }
    }



    /**
     * Shows cityItems as one list with two row kinds, group title or city name, and turns a tap on
     * a city into a GetCityInfoEvent.
     */
    private class CityListAdapter extends BaseAdapter {

        ArrayList<CityInfo> items;
        private Context context;

        public CityListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Empties the list it held before, then keeps the given list itself rather than a copy, so
         * the adapter and cityItems share one list; notifyDataSetChanged redraws it.
         */
        public void setItems(ArrayList<CityInfo> items) {
            if (this.items != null) {
                this.items.clear();
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Items are null until the first setItems, which reads as an empty list.
            return items == null ? 0 : items.size();
        }

        @Override
        public CityInfo getItem(int position) {
            return getCityInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CityInfo getCityInfo(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only for new rows; recycled rows get theirs back
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, parent, false);
                holder = new ViewHolder();
                holder.groupTitle = (TextView) convertView.findViewById(R.id.tvGroupTitle);
                holder.cityNameView = (TextView) convertView.findViewById(R.id.tvCityName);
                holder.container = (LinearLayout) convertView.findViewById(R.id.layout_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CityInfo info = getItem(position);
            // Both views get their visibility set on every bind, because a recycled row may have
            // shown the other kind.
            if (info.isGroup()) {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.cityNameView.setVisibility(View.GONE);
                holder.groupTitle.setText(info.getGroupName());
            } else {
                holder.cityNameView.setVisibility(View.VISIBLE);
                holder.groupTitle.setVisibility(View.GONE);
                holder.cityNameView.setText(info.getCityName());
            }
            // A new listener on each bind captures this row's item, so a recycled row never
            // reports the city it showed before.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps on group titles do nothing; a city tap posts the item with titleId and
                    // 0 on the default EventBus and finishes the activity, which is how the choice
                    // leaves this screen.
                    if (!info.isGroup()) {
                        EventBus.getDefault().post(new GetCityInfoEvent(info, titleId, 0));
                        finish();
                    }
                }
            });
            return convertView;
        }

        /**
         * Child views of one row, kept through setTag so getView looks them up only once per row.
         */
        private class ViewHolder {
            private TextView groupTitle;
            private TextView cityNameView;
            private LinearLayout container;
        }
    }
}
