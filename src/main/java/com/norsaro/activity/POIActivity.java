/*
 * Lets the user pick a place for the field that opened this screen, identified by the int extra
 * editId. On create it loads the cached location, starts a reverse geocode at those coordinates,
 * and lists the nearby points of interest it returns. Typing a keyword runs a suggestion search
 * limited to the current city instead. Both callbacks refill the shared poiList and hand it to
 * PoiAdapter. Tapping the city label opens MapCityActivity, and the chosen city comes back as a
 * GetMapCityEvent. Tapping a row posts GetPOIEvent with editId and the chosen place, then closes
 * the screen.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.GetMapCityEvent;
import com.norsaro.event.GetPOIEvent;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.POIEntity;
import com.norsaro.util.StringUtils;
import com.norsaro.wedgets.ClearEditText;
import com.lanlelio.ticket.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIActivity extends BaseActivity implements TextWatcher, OnGetGeoCoderResultListener {

    TextView cityView;
    ClearEditText searchEditText;
    ImageButton deleteButton;
    TextView cancelView;
    TextView noKeywordView;
    PoiAdapter poiAdapter;
    /**
     * 最近位置
     */
    private ListView listView;
    /**
     * POI列表
     */
    private ArrayList<POIEntity> poiList = new ArrayList<POIEntity>();
    /**
     * Defaults to 0 when the extra is missing. It picks the search hint and goes back in
     * GetPOIEvent so the receiver knows which field to fill.
     */
    private int editId;
    /**
     * Fallback city, used only when the cached location has no city. It limits the suggestion
     * search and fills in rows that have no city.
     */
    String city = "深圳";

    SuggestionSearch suggestionSearch;
    GeoCoder geoCoder;
    /**
     * Keeps a suggestion only if it has a point and both its latitude and longitude are non-zero.
     * For example, a suggestion whose latitude is 0 is dropped. The suggestion's district goes
     * into the entity's address slot.
     */
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult result) {
            loadingLayout.setVisibility(View.GONE);
            if (result != null) {
                // Clears the same list instance the adapter already holds, so the old rows go away
                // before the new ones are added.
                poiList.clear();
                if (result.getAllSuggestions() != null && result.getAllSuggestions().size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    noKeywordView.setVisibility(View.GONE);
                    for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
                        if (info.pt != null && info.pt.latitude != 0 && info.pt.longitude != 0) {
                            poiList.add(new POIEntity(info.key, info.district, info.city, info.pt));
                        }
                    }
                    poiAdapter.setData(poiList);
                } else {
                    listView.setVisibility(View.GONE);
                    noKeywordView.setVisibility(View.VISIBLE);
                    noKeywordView.setText(String.format("未找到%s,换个关键字试试", searchEditText.getText()));
                }
            } else {
                listView.setVisibility(View.GONE);
                noKeywordView.setVisibility(View.VISIBLE);
                noKeywordView.setText(String.format("未找到%s,换个关键字试试", searchEditText.getText()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);
        editId = getIntent().getIntExtra("editId", 0);
        // Reads the location stored under the "LOCATIONINFO" key. A fresh LocalInfo replaces a
        // missing one, so the later getCity and coordinate calls always have an object to read.
        localInfo = new CacheStore<LocalInfo>(this, "LOCATIONINFO").loadObject(LocalInfo.class);
        if (localInfo == null) {
            localInfo = new LocalInfo();
        }
        // The listener is attached here, before initViews adds the text watcher, so any later
        // keyword request already has a receiver.
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
        if (!StringUtils.isEmpty(localInfo.getCity())) {
            city = localInfo.getCity();
        }
        // Runs after city is settled because initViews writes city into the city label.
        initViews();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // Loads the nearby list for the cached coordinates. The result arrives in
        // onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(localInfo.getLatitude(), localInfo.getLongitude())));
    }

    private void initViews() {
        // Binds loadingLayout first because every result callback and afterTextChanged use it.
        bindLoadingViews();
        cityView = (TextView) findViewById(R.id.tvCity);
        searchEditText = (ClearEditText) findViewById(R.id.etSearch);
        deleteButton = (ImageButton) findViewById(R.id.imgBtnDel);
        cancelView = (TextView) findViewById(R.id.tvCancel);
        noKeywordView = (TextView) findViewById(R.id.tvNokeyword);
        listView = (ListView) findViewById(R.id.pullList);

        cityView.setText(city);
        searchEditText.addTextChangedListener(this);
        cityView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The start-place field gets the departure hint. Any other editId, including the default
        // 0, gets the destination hint.
        if (editId == R.id.start_place) {
            searchEditText.setHint("你要从哪出发");
        } else {
            searchEditText.setHint("你要去哪儿");
        }
        poiAdapter = new PoiAdapter(this);
        listView.setAdapter(poiAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCity://切换城市
                openActivity(MapCityActivity.class);
                break;
            case R.id.tvCancel:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty keyword requests suggestions, but only when city is non-empty. Empty text
        // reloads the nearby list only when the selected city equals the cached city. Otherwise a
        // prompt to type a keyword is shown. For example, after switching to another city and
        // clearing the box, the user sees the prompt instead of nearby places.
        if (s.toString().length() > 0) {
            if (!StringUtils.isEmpty(city)) {
                suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(s.toString()));
            }
            showLoadingView();
        } else if (localInfo != null && city != null && city.equals(localInfo.getCity())) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(localInfo.getLatitude(), localInfo.getLongitude())));
            showLoadingView();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noKeywordView.setText("请在上面搜索框输入关键字");
            noKeywordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Hides the loading view before looking at the result. An empty or missing POI list shows
        // the keyword prompt. Otherwise each PoiInfo's name, address, city and location become one
        // POIEntity.
        loadingLayout.setVisibility(View.GONE);
        if (result.getPoiList() == null || result.getPoiList().size() <= 0) {
            listView.setVisibility(View.GONE);
            noKeywordView.setText("请在上面搜索框输入关键字");
            noKeywordView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            poiList.clear();
            if (result.getPoiList().size() > 0) {
                noKeywordView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (PoiInfo item : result.getPoiList()) {
                    poiList.add(new POIEntity(item.name, item.address, item.city, item.location));
                }
                poiAdapter.setData(poiList);
            } else {
                listView.setVisibility(View.GONE);
                noKeywordView.setText("请在上面搜索框输入关键字");
                noKeywordView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 搜索附近
     */
    private class PoiAdapter extends BaseAdapter {
        private Context context;
        ArrayList<POIEntity> poiList;

        public PoiAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the reference and redraws. The activity always passes its own poiList here.
         */
        public void setData(ArrayList<POIEntity> poiList) {
            this.poiList = poiList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setData call the list is null, so the ListView shows no rows.
            return poiList == null ? 0 : poiList.size();
        }

        @Override
        public Object getItem(int i) {
            return getPoi(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public POIEntity getPoi(int position) {
            return poiList.get(position);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            PoiViewHolder holder;
            if (convertView == null) {
                // Reuses recycled rows through the holder kept in the view's tag, so findViewById
                // runs only when a row is first inflated.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_poi_list, viewGroup, false);
                holder = new PoiViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
            }
            final POIEntity poi = getPoi(i);
            holder.titleView.setText(poi.getKey());
            holder.addressView.setText(poi.getAddress());
            // Writes the current city into an entity that has none. That way the GetPOIEvent sent
            // on tap carries a city.
            if (StringUtils.isEmpty(poi.getCity()) && !StringUtils.isEmpty(city)) {
                poi.setCity(city);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries the editId this screen was opened with, and the screen
                    // closes right after posting it.
                    EventBus.getDefault().post(new GetPOIEvent(editId, poi));
                    finish();
                }
            });
            return convertView;
        }

        public class PoiViewHolder {
            public final TextView titleView;
            public final TextView addressView;
            public final LinearLayout containerLayout;
            public final View rootView;

            public PoiViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tvTitle);
                addressView = (TextView) view.findViewById(R.id.tvAddress);
                containerLayout = (LinearLayout) view.findViewById(R.id.layout_container);
                rootView = view;
            }
        }
    }

    /**
     * Handles the city chosen in MapCityActivity. Empty city names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetMapCityEvent event) {
        if (null != event && !StringUtils.isEmpty(event.getCityName())) {
            cityView.setText(event.getCityName());
            city = event.getCityName();
            // Clears the old keyword so it is not searched against the new city.
            searchEditText.setText("");
            // Nearby places exist only for the cached position. They are reloaded only when the
            // new city equals the cached city. Any other city shows the keyword prompt.
            if (localInfo != null && city.equals(localInfo.getCity())) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(localInfo.getLatitude(), localInfo.getLongitude())));
                showLoadingView();
            } else {
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                noKeywordView.setText("请在上面搜索框输入关键字");
                noKeywordView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both search objects before the base teardown so no callback reaches views that
        // are being destroyed.
        suggestionSearch.destroy();
        geoCoder.destroy();
        super.onDestroy();
    }

}
