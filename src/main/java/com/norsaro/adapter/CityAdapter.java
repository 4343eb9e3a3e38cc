/*
 * Fills a list with city names, and a tap on a non-group city sends the choice out over the
 * default EventBus before finishing the hosting activity, which must be a BaseActivity. In map
 * mode the event carries only the city name. Otherwise it carries the whole CityInfo plus the
 * request code and type given to the constructor. Rows appear only after setCities; a null list
 * shows zero rows.
 */
package com.norsaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaro.activity.BaseActivity;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.GetMapCityEvent;
import com.norsaro.model.CityInfo;
import com.lanlelio.ticket.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 城市适配器
 */
public class CityAdapter extends BaseAdapter {

    private Context context;
    private List<CityInfo> cities;
    /**
     * Passed back unchanged inside GetCityInfoEvent; the map-mode constructor leaves this and
     * requestType at 0.
     */
    private int requestCode;
    private int requestType;
    private boolean mapMode=false;

    public CityAdapter(Context activity, int requestCode,int requestType) {
        this.context = activity;
        this.requestCode = requestCode;
        this.requestType = requestType;
    }
    /**
     * With mapMode true, taps post GetMapCityEvent, and requestCode and requestType are never
     * read.
     */
    public CityAdapter(Context activity, boolean mapMode) {
        this.context = activity;
        this.mapMode=mapMode;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    /**
     * Keeps the caller's list reference as is and redraws the rows; getCity indexes straight into
     * it, so it must not be null once rows are shown.
     */
    public void setCities(List<CityInfo> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    public CityInfo getCity(int position) {
        return this.cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CityViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_searchcity_list, viewGroup, false);
            holder = new CityViewHolder();
            holder.cityName = (TextView) view.findViewById(R.id.tvCityName);
            view.setTag(holder);
        } else {
            holder = (CityViewHolder) view.getTag();
        }
        final CityInfo city = getCity(i);
        holder.cityName.setText(city.getCityName());
        // The listener is set again on every bind, so a recycled row fires for the city it shows
        // now, not the one it showed before.
        holder.cityName.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on group entries do nothing: no event is posted and the screen stays open.
                if (!city.isGroup()) {
                    if(mapMode){
                        EventBus.getDefault().post(new GetMapCityEvent(city.getCityName()));
                    }else{
                        EventBus.getDefault().post(new GetCityInfoEvent(city,requestCode,requestType));
                    }
                    ((BaseActivity) context).finish();
                }

            }
        });
        return view;
    }

    private class CityViewHolder {
        private TextView cityName;

    }

}
