/*
 * Shows a route's stops with a type icon, time and selection mark. A tap marks as selected every
 * stop that shares the tapped stop's name and clears the rest. For each selected stop it posts a
 * SelectViaEvent on the default EventBus, then redraws the rows. The list is kept by reference, so
 * these selection flags are set on the caller's own StationEntity objects.
 */
package com.norsaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.event.SelectViaEvent;
import com.norsaro.model.StationEntity;
import com.lanlelio.ticket.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 途径站点适配器
 */
public class ViaStationAdapter extends BaseAdapter {

    private Context context;
    private List<StationEntity> stations;

    /**
     * The list is not copied; changing it outside needs notifyDataSetChanged() before rows match
     * again.
     */
    public ViaStationAdapter(Context context,List<StationEntity> stations) {
        this.context = context;
        this.stations = stations;

    }

    @Override
    public int getCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public Object getItem(int position) {
        return getStation(position);
    }

    public StationEntity getStation(int position) {
        return this.stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViaViewHolder     holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.horizontal_list_item,null);
            holder=new ViaViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViaViewHolder)convertView.getTag();
        }

        final StationEntity station=getStation(position);

        // viaType "0" and "2" pick their own icons, and only "2" hides the connecting line. Other
        // stops pick their icon by getType(): "0" gets one image, and any other value gets
        // another.
        if ("0".equals(station.getViaType())) {
            holder.imgType.setImageResource(R.drawable.ic_qs);
            holder.imgLine.setVisibility(View.VISIBLE);
        } else if ("2".equals(station.getViaType())) {
            holder.imgType.setImageResource(R.drawable.ic_stop);
            holder.imgLine.setVisibility(View.INVISIBLE);
        } else {
            if("0".equals(station.getType())){
                holder.imgType.setImageResource(R.drawable.ic_geton);
                holder.imgLine.setVisibility(View.VISIBLE);
            }else {
                holder.imgType.setImageResource(R.drawable.ic_xc);
                holder.imgLine.setVisibility(View.VISIBLE);
            }

        }

        holder.tvPlace.setText(station.getName());
        holder.tvTime.setText(station.getStartTime());
        holder.layoutContent.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the station by position at tap time, so it reflects the list as it is when
                // tapped.
                StationEntity clickStation = stations.get(position);
                for (StationEntity stationEntity : stations) {
                    // Stops are compared by name, so every stop sharing that name is selected and
                    // posts its own event. getName must not be null for any stop in the list.
                    if (stationEntity.getName().equals(clickStation.getName())) {
                        stationEntity.setSelect(true);
                        EventBus.getDefault().post(new SelectViaEvent(stationEntity));
                    } else {
                        stationEntity.setSelect(false);
                    }
                }
                // Redraws so each row's imgSelect picks up the new isSelect flags in getView.
                notifyDataSetChanged();
            }
        });

        if(station.isSelect()){
            holder.imgSelect.setImageResource(R.drawable.select_yes);
        }else{
            holder.imgSelect.setImageResource(R.drawable.select_no);
        }

        return convertView;
    }

    /**
     * Looks up a row's child views once, when the row is inflated; getView then reuses the holder
     * through the view's tag.
     */
    public class ViaViewHolder{
        public final ImageView imgType;
        public final TextView tvTime;
        public final TextView tvPlace;
        public final ImageView imgSelect;
        public final ImageView imgLine;
        public final LinearLayout layoutContent;
        public final View root;

        public ViaViewHolder(View root){
            imgType= (ImageView) root.findViewById(R.id.imgType);
            tvTime= (TextView) root.findViewById(R.id.tvTime);
            tvPlace= (TextView) root.findViewById(R.id.tvPlace);
            imgSelect= (ImageView) root.findViewById(R.id.imgSelect);
            imgLine = (ImageView) root.findViewById(R.id.imgLine);
            layoutContent = (LinearLayout) root.findViewById(R.id.layoutContent);
            this.root=root;
        }

    }

}
