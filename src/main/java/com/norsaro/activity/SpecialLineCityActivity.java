/*
 * Lets the user pick a city for one schedule type. The choice is reported by posting a
 * GetCityInfoEvent that carries the titleId and schedule type from the launching intent, and then
 * the activity closes. Four sources can feed that event: a province list whose selected row fills
 * a city list, the cached located city, start cities from query history, and a keyword search that
 * SearchTask runs off the main thread. Typing hides the browse layout and shows search results,
 * and emptying the field restores it. selectedProvince is shared between the province adapter and
 * its click handler, and it decides which province's cities are loaded.
 */
package com.norsaro.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.adapter.CityAdapter;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.util.StringUtils;
import com.norsaro.model.CityInfo;
import com.norsaro.model.Citys;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.QueryHistory;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpecialLineCityActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private LinearLayout historyLayout;
    private LinearLayout locationLayout;
    private ListView provinceListView;
    /**
     * Holds the non-null names from provinceList and is the list the province adapter shows, so
     * positions in it are the values stored in selectedProvince.
     */
    private List<String> provinceNames = new ArrayList<String>();
    private List<String> provinceList = new ArrayList<String>();
    private List<CityInfo> cityList = new ArrayList<CityInfo>();
    private ListView cityListView;
    private EditText searchEditText;
    private TextView noKeywordText;
    private ListView searchListView;
    private TextView backButton;
    private LinearLayout mainLayout;
    /**
     * Start cities built from query history in initHistory, in the order the history rows arrive.
     */
    ArrayList<CityInfo> historyCities = new ArrayList<>();
    private ProvinceAdapter provinceAdapter;
    private CityListAdapter cityAdapter;
    private CityAdapter searchAdapter;

    /**
     * Read from the intent extras, echoed back in every GetCityInfoEvent, and passed to each city
     * lookup and the search adapter.
     */
    private int titleId;
    private int scheduleType;
    private ImageButton deleteButton;
    private TextView locationCityText;

    /**
     * Position in provinceNames of the highlighted province; it starts at 0, so the first
     * province's cities show when the list first renders.
     */
    private int selectedProvince = 0;

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys);
        // getExtras is used without a null check, so the launching intent must carry extras.
        extras = getIntent().getExtras();
        titleId = extras.getInt("titleId", 0);
        scheduleType = extras.getInt("schedule_type", 0);
        // initViews reads scheduleType, so the extras are read before it runs.
        initViews();
        initHistory();
    }

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        provinceListView = (ListView) findViewById(R.id.list_province);
        cityListView = (ListView) findViewById(R.id.list_city);
        locationLayout = (LinearLayout) findViewById(R.id.layoutLocation);
        historyLayout = (LinearLayout) findViewById(R.id.layoutHistory);
        locationCityText = (TextView) findViewById(R.id.location_city);

        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        noKeywordText = (TextView) findViewById(R.id.tvNokeyword);

        searchListView = (ListView) findViewById(R.id.listSearch);
        deleteButton = (ImageButton) findViewById(R.id.imgBtnDel);
        // The search adapter gets titleId and scheduleType here; SearchTask later hands it results
        // through setCities.
        searchAdapter = new CityAdapter(this, titleId, scheduleType);
        searchListView.setAdapter(searchAdapter);
        searchEditText.addTextChangedListener(this);

        deleteButton.setOnClickListener(this);

        provinceList = CitysHelper.getInstance().getProvinceList(scheduleType);
        // If getProvinceList returns null, size() throws inside this try and the exception is
        // printed; the null check below then leaves the province list without an adapter. Null
        // entries are skipped, so three names with one null yield two rows.
        try {
            for (int i = 0; i < provinceList.size(); i++) {
                if (provinceList.get(i) != null) {
                    provinceNames.add(provinceList.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is built only when the fetched list has entries; otherwise the province list
        // view stays empty.
        if (provinceList != null && provinceList.size() > 0) {
            provinceAdapter = new ProvinceAdapter(this, provinceNames);
            provinceListView.setAdapter(provinceAdapter);
        }

        // The located city is read from the cache named LOCATIONINFO; a missing entry becomes an
        // empty LocalInfo, so the getCity check below needs no null test.
        localInfo = new CacheStore<>(this, "LOCATIONINFO").loadObject(LocalInfo.class);
        if (localInfo == null) {
            localInfo = new LocalInfo();
        }
        // The located-city row appears only when a city name is cached; tapping it posts a
        // CityInfo that holds only that name.
        if (!StringUtils.isEmpty(localInfo.getCity())) {
            locationCityText.setText(localInfo.getCity());
            locationCityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setCityName(localInfo.getCity());
                    EventBus.getDefault().post(new GetCityInfoEvent(cityInfo, titleId, scheduleType));
                    finish();
                }
            });
        } else {
            locationLayout.setVisibility(View.GONE);
        }
    }

    private void initHistory() {
        LinearLayout history_city = (LinearLayout) findViewById(R.id.history_city);
        // History rows are fetched for the current schedule type; with none, the whole history
        // section is hidden.
        List<QueryHistory> list = QueryHistoryHelper.getInstance().getListByBus(scheduleType);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Each history row gets its own inflated item view, appended to history_city in
                // list order.
                View item = LayoutInflater.from(this).inflate(R.layout.history_item, null);
                TextView cityName = (TextView) item.findViewById(R.id.hot1);

                QueryHistory q = list.get(i);
                final CityInfo city = new CityInfo();
                city.setCityName(q.getStartcity());
                historyCities.add(city);

                // The inner loop visits every city collected so far, but each pass overwrites the
                // label and listener. The item therefore ends up showing and posting the city just
                // added, which is the last one in historyCities. On the third row, for example,
                // three labels are set in turn and the third city stays.
                for (final CityInfo run : historyCities) {
                    cityName.setText(run.getCityName());
                    cityName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new GetCityInfoEvent(run, titleId, scheduleType));
                            finish();
                        }
                    });
                }
                history_city.addView(item);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field (the delete button empties it too) shows the main view again and
        // starts no lookup, whose later result would cover that view.
        if (editable.length() == 0) {
            mainLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            searchListView.setVisibility(View.GONE);
            noKeywordText.setVisibility(View.GONE);
            return;
        }
        // Any other text change switches to the search view and starts a new lookup.
        mainLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.VISIBLE);
        // Each non-empty change starts a separate SearchTask with the whole current text.
        new SearchTask().execute(new String[]{editable.toString()});
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.imgBtnDel:
                // setText("") fires afterTextChanged, which brings the main view back and starts no
                // lookup.
                searchEditText.setText("");
                break;
        }
    }


    /**
     * Looks up cities matching the typed text on a background thread and updates the search views
     * on the main thread. Because AsyncTask is used raw, doInBackground casts its parameters to a
     * String array and onPostExecute casts its result to an ArrayList of CityInfo.
     */
    class SearchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return searchCities((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((ArrayList<CityInfo>) o);
        }

        /**
         * Only the first parameter is used as the search string. Each match becomes a non-group
         * CityInfo named after its start city, with preDate 30. A null result from getListByStr
         * yields an empty list, which showResults treats as no match.
         */
        protected ArrayList<CityInfo> searchCities(String... params) {
            ArrayList<CityInfo> results = new ArrayList<CityInfo>();
            List<Citys> cityLists = CitysHelper.getInstance().getListByStr(params[0], scheduleType);
            if (cityLists != null) {
                for (Citys s : cityLists) {
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setGroup(false);
                    cityInfo.setPreDate(30);
                    cityInfo.setCityName(s.getStartCityName());

                    results.add(cityInfo);
                }
            }

            return results;
        }

        protected void showResults(ArrayList<CityInfo> results) {
            super.onPostExecute(results);

            // Non-empty results replace the adapter's cities. Empty results hide the list and show
            // the not-found text, with the field's current contents put in place of %s.
            if (results != null && results.size() > 0) {
                searchAdapter.setCities(results);
                noKeywordText.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            } else {
                searchListView.setVisibility(View.GONE);
                noKeywordText.setVisibility(View.VISIBLE);
                noKeywordText.setText(String.format("未找到与%s相关的城市", searchEditText.getText()));
            }
        }
    }

    /**
     * Shows the cities of the selected province; tapping a row posts that row's CityInfo in a
     * GetCityInfoEvent and closes the activity.
     */
    private class CityListAdapter extends BaseAdapter {

        List<CityInfo> cities;
        private Context context;

        public CityListAdapter(Context context, List<CityInfo> cities) {
            super();
            this.context = context;
            this.cities = cities;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView draws no rows.
            if (cities == null) {
                return 0;
            } else {
                return cities.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CityInfo item = cities.get(position);
            ViewHolder holder;
            // A row view is inflated only when none is handed in for reuse; otherwise the cached
            // TextView is taken from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.city_item, parent,
                        false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set on every bind, not only on inflation, so a reused view posts the
            // city of the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new GetCityInfoEvent(item, titleId, scheduleType));
                    finish();
                }
            });
            // A null entry leaves the reused view's previous text in place.
            if (item != null) {
                holder.nameText.setText(item.getCityName());
            }
            return convertView;
        }


    }

    /**
     * Shows the province names and marks the row at selectedProvince; binding that row loads its
     * cities into the city list.
     */
    private class ProvinceAdapter extends BaseAdapter {

        List<String> provinces;
        private Context context;

        public ProvinceAdapter(Context context, List<String> provinces) {
            super();
            this.context = context;
            this.provinces = provinces;
        }

        @Override
        public int getCount() {
            if (provinces == null) {
                return 0;
            } else {
                return provinces.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = provinces.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.province_select_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.province);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding the selected row loads its cities: getCityList runs for that province and a
            // new CityListAdapter replaces the city list's adapter, while a null list keeps the
            // previous adapter. The selected row gets blue text (0, 176, 237) and the bj_city
            // background. Other rows get dark grey text (51, 51, 51) and the normal background.
            // Both branches set colour and background because rows are reused.
            if (selectedProvince == position) {
                holder.nameText.setTextColor(Color.rgb(0, 176, 237));
                holder.nameText.setBackgroundResource(R.drawable.bj_city);
                cityList = CitysHelper.getInstance().getCityList(item, scheduleType);
                if (cityList != null) {
                    cityAdapter = new CityListAdapter(SpecialLineCityActivity.this, cityList);
                    cityListView.setAdapter(cityAdapter);
                }
            } else {
                holder.nameText.setTextColor(Color.rgb(51, 51, 51));
                holder.nameText.setBackgroundResource(R.drawable.bj_city_normal);

            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping stores the row position and redraws the rows, so binding the new
                    // selection reloads the city list. Tapping row 2, for example, sets
                    // selectedProvince to 2 and shows the cities of provinceNames.get(2).
                    selectedProvince = position;
                    notifyDataSetChanged();
                }
            });
            if (item != null) {
                holder.nameText.setText(item);
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's TextView in the view tag so rebinding skips findViewById; both adapters use
     * it.
     */
    private class ViewHolder {
        private TextView nameText;
    }
}
