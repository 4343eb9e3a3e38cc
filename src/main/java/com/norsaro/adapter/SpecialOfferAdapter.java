/*
 * Lists special-offer bus schedules, keeping its own copy of the list and moving expired schedules
 * to the end of that copy. Each row shows the start, via and end stops, the price, labels and trip
 * type. Expired schedules are drawn in grey, and their button text becomes "已发车". Tapping a live
 * schedule asks the server for its remaining tickets and, if the server returns a schedule with
 * code "0000", opens SpecialOfferActivity with it. updateSchedules swaps in a new list and reruns
 * the expiry sort.
 */
package com.norsaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.SpecialOfferActivity;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.StationEntity;
import com.norsaro.model.WebResult;
import com.norsaro.net.HttpControl;
import com.norsaro.net.MyRequestBody;
import com.norsaro.net.NewWebApi;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 特惠活动适配器
 */
public class SpecialOfferAdapter extends BaseAdapter {

    private ArrayList<BusSchedule> schedules;
    private int orderType;
    private String sourceTag;
    protected NewWebApi webApi;
    private BaseActivity activity;

    /**
     * The context must be a BaseActivity because of the cast. The list is copied, so the caller's
     * list is not reordered or cleared by this adapter, and markExpired runs before the first
     * draw.
     */
    public SpecialOfferAdapter(Context activity,List<BusSchedule> schedules,int orderType,String sourceTag) {
        this.activity = (BaseActivity) activity;
        this.orderType = orderType;
        this.sourceTag = sourceTag;
        if (schedules!=null){
            this.schedules = new ArrayList<>(schedules);
        }
        webApi = HttpControl.getInstance().createService(NewWebApi.class);
        markExpired();
    }


    /**
     * Moves expired schedules to the end of the list, flagged with setExpire(true), keeping their
     * relative order. A schedule counts as expired only when it has a start date and start time
     * and no via station's start time is later than now. An empty or missing via list never
     * expires.
     */
    private void markExpired() {
        if(schedules!=null&&schedules.size()>0){
            // Loops over a shallow clone because the body removes from and appends to schedules.
            // The clone's fixed length also means a re-appended schedule is not checked a second
            // time.
            ArrayList<BusSchedule> expiredSchedules = (ArrayList<BusSchedule>) schedules.clone();
            for (int i=0;i<expiredSchedules.size();i++){
                BusSchedule schedule = expiredSchedules.get(i);
                boolean expired = false;
                if(schedule.getViaStationList()==null){
                    continue;
                }
                for (StationEntity stationEntity:schedule.getViaStationList()){
                    if(StringUtils.isEmpty(schedule.getStartDate()) || StringUtils.isEmpty(schedule.getStartTime())
                            || DateUtils.isLaterThan(schedule.getStartDate() + " " + stationEntity.getStartTime(), DateUtils.getCurrentTime())){
                        expired=false;
                        break;
                    }
                    expired=true;
                }

                if(expired){
                    //已经过期
                    Iterator<BusSchedule> iterator = schedules.iterator();
                    while (iterator.hasNext()){
                        // Matches by schedule code and removes only the first schedule with that
                        // code; getScheduleCode must not return null here.
                        if(iterator.next().getScheduleCode().equals(schedule.getScheduleCode())){
                            iterator.remove();
                            break;
                        }
                    }
                    // Example: [A, B, C] with only B expired becomes [A, C, B], and B is flagged
                    // expired.
                    schedule.setExpire(true);
                    schedules.add(schedule);
                }
            }
        }
    }

    /**
     * The stored list is always a copy owned by the adapter, so clear() never touches the caller's
     * list. A null argument leaves the old list emptied, and the row count drops to zero.
     */
    public void updateSchedules(List<BusSchedule> schedules){
        if (this.schedules!=null){
            this.schedules.clear();
        }
        if (schedules!=null){
            this.schedules = new ArrayList<>(schedules);
        }
        markExpired();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.schedules == null ? 0 : this.schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return getSchedule(position);
    }

    public BusSchedule getSchedule(int position) {
        return this.schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.item_specialoffer_list, viewGroup, false);
            holder = new ViewHolder();
            holder.layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
            holder.upStationLayout = (LinearLayout) view.findViewById(R.id.up_station_layout);
            holder.ticketRemark = (TextView) view.findViewById(R.id.ticket_remark);
            holder.tvStart = (TextView) view.findViewById(R.id.tvStart);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvDepartureTime = (TextView) view.findViewById(R.id.tvDepartureTime);
            holder.tvEnd = (TextView) view.findViewById(R.id.tvEnd);
            holder.btnBuy = (Button) view.findViewById(R.id.btnBuy);
            holder.imgTipType = (TextView) view.findViewById(R.id.imgTipType);
            holder.priceImg = (TextView) view.findViewById(R.id.price_img);
            holder.startImg = (ImageView) view.findViewById(R.id.start_img);
            holder.endImg = (ImageView) view.findViewById(R.id.end_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row still holds the previous schedule's stop rows and end text, so both are
        // reset before binding.
        holder.upStationLayout.removeAllViews();
        holder.tvEnd.setText("");

        final BusSchedule schedule = getSchedule(i);
        if(schedule.getViaStationList()!=null&&schedule.getViaStationList().size()>0){
            List<StationEntity> list = schedule.getViaStationList();
            for (StationEntity stationEntity:list){
                // A via station of type "0" fills the departure time and start name, and type "2"
                // fills the end as the station name followed by the end city in brackets, e.g.
                // "X[Y]".
                if ("0".equals(stationEntity.getViaType())) {
                    holder.tvDepartureTime.setText(stationEntity.getStartTime());
                    holder.tvStart.setText(stationEntity.getName());
                } else if ("2".equals(stationEntity.getViaType())) {
                    holder.tvEnd.setText(stationEntity.getName()+"["+schedule.getEndCity()+"]");
                } else{
                    // Other stops get a row only when they have a name and a getType() other than
                    // "1"; getType must not be null here.
                    if(stationEntity.getName()!=null&&!stationEntity.getType().equals("1")){
                        View stationView = LayoutInflater.from(this.activity).inflate(R.layout.up_station_item, null);
                        ImageView upImg = (ImageView) stationView.findViewById(R.id.up_img);
                        TextView upName = (TextView) stationView.findViewById(R.id.up_name);
                        TextView upTime = (TextView) stationView.findViewById(R.id.up_time);
                        upName.setText(stationEntity.getName());
                        // A stop with no start time keeps the layout's default time view and icon.
                        // Otherwise the icon depends on whether the schedule's start date plus the
                        // stop's time is later than now.
                        if(!StringUtils.isEmpty(stationEntity.getStartTime())){
                            upTime.setVisibility(View.VISIBLE);
                            upTime.setText(stationEntity.getStartTime());
                            if(DateUtils.isLaterThan(schedule.getStartDate() + " " + stationEntity.getStartTime(), DateUtils.getCurrentTime())){
                                upImg.setImageResource(R.drawable.up_station);
                            }else{
                                upImg.setImageResource(R.drawable.up_station_unable);
                            }
                        }
                        holder.upStationLayout.addView(stationView);
                    }

                }
            }
        }else{
            holder.upStationLayout.removeAllViews();
        }

        holder.tvPrice.setText(StringUtils.formatMoney(schedule.getPrice()));

        // Button text: sold out when no seats are left (zero or negative), buy otherwise. The
        // expired text set next overrides both.
        if(schedule.getLeaveSeat()<=0){
            holder.btnBuy.setText(R.string.sell_out);
        }else{
            holder.btnBuy.setText(R.string.buy_ticket);
        }
        if(schedule.isExpire()){
            holder.btnBuy.setText("已发车");
        }

        holder.layoutContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expired schedules only show a toast. Live ones call openOrder, which fetches
                // remaining tickets before any screen opens.
                if(schedule.isExpire()){
                    ToastUtils.showToast(activity,"亲，已经发班了哦");
                }else{
                    openOrder(schedule.getScheduleCode());
                }
            }
        });

        //标签
        if(schedule.getBusLabelList()!=null&&schedule.getBusLabelList().size()>0){
            holder.ticketRemark.setVisibility(View.VISIBLE);
            holder.ticketRemark.setBackgroundResource(R.drawable.tag_bg_end);
            String label="";
            // Labels are joined with a trailing "+", which is then cut off. For example, labels
            // "A" and "B" give "A+B+" and then "A+B".
            for (int j = 0;j<schedule.getBusLabelList().size();j++){
                label+=schedule.getBusLabelList().get(j).getLabel()+"+";
            }
            // A single empty label leaves just "+" (length 1), so the text ends up empty instead
            // of a lone "+".
            if(label.length()-1>0) {
                label = label.substring(0, label.length() - 1);
            }else{
                label="";
            }
            holder.ticketRemark.setText(label);
        }else{
            holder.ticketRemark.setVisibility(View.GONE);
        }
        // getIsBack is trimmed and parsed as an int, so a non-empty value that is not a number
        // throws NumberFormatException. A value of 2 shows "往返"; anything else, including empty,
        // shows "单程".
        if (!StringUtils.isEmpty(schedule.getIsBack()) && Integer.parseInt(schedule.getIsBack().trim()) == 2) {
            holder.imgTipType.setText("往返");
            if(!schedule.isExpire()){
                holder.imgTipType.setBackgroundColor(Color.rgb(255, 103, 72));
            }else{
                holder.imgTipType.setBackgroundColor(Color.rgb(153, 153, 153));
            }

        } else {
            holder.imgTipType.setText("单程");
            if(!schedule.isExpire()) {
                holder.imgTipType.setBackgroundColor(Color.rgb(0, 161, 236));
            }else{
                holder.imgTipType.setBackgroundColor(Color.rgb(153, 153, 153));
            }
        }

        // Both branches set every colour and icon, so a recycled row never keeps the live or
        // expired styling of the schedule it showed before.
        if(!schedule.isExpire()){
            holder.startImg.setBackgroundResource(R.drawable.dest_starts);
            holder.endImg.setBackgroundResource(R.drawable.dest_ends);
            holder.tvPrice.setTextColor(Color.rgb(255, 103, 72));
            holder.priceImg.setTextColor(Color.rgb(255, 103, 72));
        }else{
            holder.startImg.setBackgroundResource(R.drawable.start);
            holder.endImg.setBackgroundResource(R.drawable.end);
            holder.tvPrice.setTextColor(Color.rgb(153, 153, 153));
            holder.priceImg.setTextColor(Color.rgb(153, 153, 153));
        }

        return view;
    }

    /**
     * Runs the remaining-ticket request on the io scheduler and handles the reply on the main
     * thread. A "0000" result with no object does nothing. Other result codes toast the server's
     * message, and a failed request toasts the load-failure string.
     */
    private void openOrder(String scheduleCode){
        Map<String,String> param = new HashMap<>();
        param.put("scheduleCode",scheduleCode);
        webApi.getRemainTicket(MyRequestBody.create(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WebResult<BusSchedule>>() {
                    @Override
                    public void call(WebResult<BusSchedule> result) {
                        if ("0000".equals(result.getResultCode())) {
                            if(result.getObject()!=null){
                                Intent intent = new Intent(activity, SpecialOfferActivity.class);
                                intent.putExtra("BusSchedule", result.getObject());
                                intent.putExtra("orderType",orderType);
                                activity.startActivityWithAnim(intent);
                            }
                        } else {
                            ToastUtils.showToast(activity, result.getResultMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast(activity, R.string.loaddata_fail);
                    }
                });
    }

    private class ViewHolder {
        private LinearLayout layoutContainer;
        private LinearLayout upStationLayout;
        private TextView ticketRemark;
        private TextView tvStart;
        private TextView tvPrice;
        private TextView tvDepartureTime;
        private TextView tvEnd;
        private Button btnBuy;
        private TextView imgTipType;
        private TextView priceImg;
        private ImageView startImg;
        private ImageView endImg;
    }
}
