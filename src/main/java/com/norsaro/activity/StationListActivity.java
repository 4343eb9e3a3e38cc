/*
 * Searches stations by name and lists them. onCreate reuses a non-empty list handed over under
 * "stationList"; otherwise loadStations queries the server with the "station" keyword, on an IO
 * thread with the result handled on the main thread. Each new list is stored in stations and
 * handed to the adapter as the same object, so a row position indexes stations directly when a row
 * is tapped to open StationDetailsActivity. The right title button switches to
 * StationMapListActivity, passing the keyword and list and finishing this screen. A row's location
 * label opens MapActivity for that row's station.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.util.ToastUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.model.Station;
import com.norsaro.net.MyRequestBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索站点列表
 * <p/>
 */
public class StationListActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    //查询组件
    private EditText keywordEdit;
    private ImageButton clearButton;
    private TextView searchButton;
    //站点列表
    private ListView listView;
    //站点key
    private String stationName;
    //站点适配器
    private StationListAdapter stationAdapter;
    //站点列表
    private ArrayList<Station> stations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stationlist);
        subTag = "StationListActivity";
        bindLoadingViews();
        bindTitleViews();
        titleText.setText(R.string.station_list);
        rightText.setVisibility(View.GONE);

        //显示右侧按钮
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.btn_map);
        // initViews must come first: the adapter and the edit text it creates are used right
        // below.
        initViews();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        stationName = intent.getStringExtra("station");
        stations = intent.getParcelableArrayListExtra("stationList");

        // A null or empty handoff list means a server query; otherwise the loading overlay is
        // hidden and the received list is shown without a request.
        if (stations == null || stations.size() == 0) {
            loadStations();
        } else {
            loadingLayout.setVisibility(View.GONE);
            stationAdapter.setStations(stations);
        }

        // Setting the text fires afterTextChanged, which shows the clear button.
        if (!StringUtils.isEmpty(stationName)) {
            keywordEdit.setText(stationName);
        }

    }

    /**
     * 初始化
     */
    private void initViews() {
        keywordEdit = (EditText) findViewById(R.id.stationName);
        clearButton = (ImageButton) findViewById(R.id.imgBtnDel);

        keywordEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);

        searchButton = (TextView) findViewById(R.id.tvSearch);
        searchButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        stationAdapter = new StationListAdapter(this);
        listView.setAdapter(stationAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // Passing the keyword and list lets the map screen show the same results without a new
            // query; finishing here keeps only one of the two views on the back stack. If no list
            // has loaded yet, stations is null and the map screen runs its own query.
            case R.id.layout_right:
                Intent intent = new Intent(this, StationMapListActivity.class);
                intent.putExtra("station", stationName);
                intent.putParcelableArrayListExtra("stationList", stations);
                startActivityWithAnim(intent);
                finish();
                break;

            case R.id.tvSearch: {
                // An empty box only shows a toast. Otherwise the keyword is stored before the
                // query, so a later switch to the map screen carries it too.
                if (StringUtils.isTextEmpty(keywordEdit)) {
                    ToastUtils.showToast(this, R.string.station_name_required);
                } else {
                    stationName = keywordEdit.getText().toString();
                    loadStations();
                }
            }
            break;
            case R.id.imgBtnDel:
                // Clearing the text also fires afterTextChanged, which hides the button as well;
                // the listed results stay as they are.
                keywordEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public void onReloadClick() {
        // The retry action on the tip view reruns the query with the stored keyword.
        loadStations();
    }

    // 按名称查询站点
    @SuppressLint("HandlerLeak")
    protected void loadStations() {
        // With no keyword no request is sent and a tip asks for one instead.
        if (!StringUtils.isEmpty(stationName)) {
            loadingLayout.setVisibility(View.VISIBLE);

            Map<String, String> param = new HashMap<String, String>();
            param.put("searchName", stationName);
            // The request runs on the IO scheduler and its result is handled on the main thread,
            // so views can be touched in the callback; the subscription is kept in subscriptions.
            subscriptions.add(webApi.getBlurStation(MyRequestBody.create(param)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                loadingLayout.setVisibility(View.GONE);

                // A fresh list replaces the old one on every response, so a result code other than
                // "0000" leaves an empty list under the failure tip.
                stations = new ArrayList<Station>();

                if ("0000".equals(result.getResultCode())) {
                    if (result.getObject() != null) {
                        stations.addAll(result.getObject());
                    }
                } else {
                    showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                }
                // The adapter gets the same object as stations, which keeps row positions and
                // indexes of stations equal.
                stationAdapter.setStations(stations);
            }, throwable -> {
                // On an error neither stations nor the adapter changes, so the previous results
                // stay listed behind the tip.
                showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
            }));
        } else {
            showTips(R.string.query_station_required, R.string.click_return, R.drawable.tip1);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is visible only while the box holds text.
        if (StringUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, StationDetailsActivity.class);
        // Position i indexes stations because the adapter always shows the very list stored in
        // stations.
        intent.putExtra("Station", stations.get(i));
        startActivityWithAnim(intent);
    }


    /**
     * Adapter over the station list, building rows with cached child views and loading each
     * station's first image.
     */
    private class StationListAdapter extends BaseAdapter {
        private Context context;
        private List<Station> stations = new ArrayList<Station>();
        private DisplayImageOptions imageOptions;

        @Override
        public Object getItem(int i) {
            return getStation(i);
        }

        /**
         * Same image options as the details screen: placeholder for loading, empty URL and
         * failure, 1000 ms delay, disk cache only, RGB_565, subsampling and corners rounded by 20.
         */
        public StationListAdapter(Context context) {
            this.context = context;
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.station_default) // resource or drawable
                    .showImageForEmptyUri(R.drawable.station_default) // resource or drawable
                    .showImageOnFail(R.drawable.station_default) // resource or drawable
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(1000)
                    .cacheInMemory(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .cacheOnDisk(true)
                    .build();
        }

        /**
         * The list held so far is cleared before the new one is taken, so that old list object is
         * emptied; the callers here pass a newly fetched or newly received list.
         */
        public void setStations(List<Station> stations) {
            if (this.stations != null) {
                this.stations.clear();
            }
            this.stations = stations;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return stations == null ? 0 : stations.size();
        }

        public Station getStation(int position) {
            return stations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StationItemHolder holder;

            // On the first use of a row view its children are looked up once and kept in a holder
            // in the view's tag; recycled views take the holder from the tag instead.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_station_list, parent, false);

                holder = new StationItemHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.tvStationName);
                holder.stationImageView = (ImageView) convertView.findViewById(R.id.imgStation);
                holder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.busView = (TextView) convertView.findViewById(R.id.tvBus);
                holder.telView = (TextView) convertView.findViewById(R.id.tvTel);
                holder.evaluationCountView = (TextView) convertView.findViewById(R.id.tvEvaluationCount);
                holder.latLngView = (TextView) convertView.findViewById(R.id.tvLatLng);

                convertView.setTag(holder);
            } else {
                holder = (StationItemHolder) convertView.getTag();
            }


            final Station station = getStation(position);

            holder.nameView.setText(station.getName());
            if (station.getStationImageList() != null && station.getStationImageList().size() > 0) {
                ImageLoader.getInstance().displayImage(station.getStationImageList().get(0).getUrl(), holder.stationImageView, imageOptions);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.station_default, holder.stationImageView, imageOptions);
            }
            holder.addressView.setText(station.getAddress());
            // Both texts are format patterns, filled with the bus route and the evaluation count.
            holder.busView.setText(String.format(getString(R.string.station_bus), station.getPublicBusRoute()));
            holder.telView.setText(station.getTel());
            holder.evaluationCountView.setText(String.format(getString(R.string.evaluation_count), station.getTotalEvaluationCount()));

            // A new listener is set on every bind and replaces the one the recycled row had;
            // station is final, so each listener opens the map for its own row's station.
            holder.latLngView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StationListActivity.this, MapActivity.class);
                    intent.putExtra("STATION", station);
                    startActivityWithAnim(intent);
                }
            });
            return convertView;
        }


        /**
         * Holds a row's child views so binding does not look them up again.
         */
        private class StationItemHolder {
            private TextView nameView;
            private ImageView stationImageView;
            private TextView addressView;
            private TextView busView;
            private TextView telView;
            private TextView latLngView;
            private TextView evaluationCountView;

        }


    }


}
