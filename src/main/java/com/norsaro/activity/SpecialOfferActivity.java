/*
 * Shows one special-offer bus schedule passed in the intent and lets the user book it.
 * bindSchedule splits the schedule's via stations into boarding and alighting lists, fills the
 * header from the stations marked as start and end, and enables the map links only where
 * coordinates exist. The order button checks remaining seats with the server again, then opens
 * ConfirmOrderActivity, or the login screen when no user is loaded. A BaseEvent with flag 10 also
 * opens the confirm screen. SelectViaEvent changes the chosen boarding or alighting station, and
 * destLatitude and destLongitude hold the coordinates the start label's map link uses.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsaro.adapter.ViaStationAdapter;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectViaEvent;
import com.norsaro.util.ToastUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.StationEntity;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.NonScrollableListView;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 特价班次详情页面
 */
public class SpecialOfferActivity extends BaseActivity {

    private ScrollView scrollView;
    private LinearLayout indexLayout;
    private TextView homeText;//返回首页

    private TextView dayText;//日期
    private TextView timeText;//上车时间
    private TextView startText; //上车地
    private TextView priceText;//票价
    private TextView endText;//下车地
    private TextView remainText;//剩余票数
    private NonScrollableListView upList;//上车站点
    private NonScrollableListView downList;//下车站点

    private TextView driverText;//司机姓名
    private TextView phoneText;//司机电话
    private TextView vehicleNoText;//车辆信息

    private TextView descriptionText;
    private TextView remarkText;//备注

    private LinearLayout knowsLayout;//需要知道
    private LinearLayout bottomLayout;
    private LinearLayout stationLayout;

    private Button orderButton;//下订单

    /**
     * Read from the BusSchedule extra; bindSchedule finishes the activity when it is null, and the
     * click handlers dereference it.
     */
    BusSchedule schedule;
    ViaStationAdapter upAdapter;
    ViaStationAdapter downAdapter;

    /**
     * Coordinates of the current boarding point, first taken from the viaType "0" station and then
     * replaced by each SelectViaEvent; tapping tvStart opens MapRouteActivity with them.
     */
    String destLatitude;
    String destLongitude;
    /**
     * Passed unchanged to ConfirmOrderActivity; it is 0 when the extra is missing.
     */
    int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offer);
        pageTag = "SPECIALOFFERACTIVITY";
        subTag = "SPECIALOFFERACTIVITY";
        loadUserInfo();
        // bindTitleViews runs before titleText and rightLayout are used on the next lines.
        bindTitleViews();
        titleText.setText(R.string.title_activity_special_offer);
        rightLayout.setVisibility(View.GONE);
        initViews();
        // The schedule is bound after initViews because bindSchedule writes into the views found
        // there.
        Intent i = getIntent();
        schedule = i.getParcelableExtra("BusSchedule");
        orderType = i.getIntExtra("orderType", 0);
        bindSchedule();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview_top);
        indexLayout = (LinearLayout) findViewById(R.id.layout_index_page);
        dayText = (TextView) findViewById(R.id.tvDay);
        timeText = (TextView) findViewById(R.id.tvTime);
        startText = (TextView) findViewById(R.id.tvStart);
        priceText = (TextView) findViewById(R.id.tvPrice);
        endText = (TextView) findViewById(R.id.tvEnd);
        remainText = (TextView) findViewById(R.id.tvRemain);
        upList = (NonScrollableListView) findViewById(R.id.lvUp);
        downList = (NonScrollableListView) findViewById(R.id.lvDown);
        driverText = (TextView) findViewById(R.id.tvDrvier);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        vehicleNoText = (TextView) findViewById(R.id.tvVehicleNo);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        remarkText = (TextView) findViewById(R.id.tvRemark);
        knowsLayout = (LinearLayout) findViewById(R.id.knows);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        homeText = (TextView) findViewById(R.id.tvHome);
        orderButton = (Button) findViewById(R.id.btnOrder);
        stationLayout = (LinearLayout) findViewById(R.id.layoutStation);
        // stationLayout and knowsLayout use the activity's onClick, whose switch on view id routes
        // each tap.
        stationLayout.setOnClickListener(this);

        knowsLayout.setOnClickListener(this);
    }

    private void bindSchedule() {
        // Without a schedule the activity closes at once, and the return keeps the rest of the
        // method from dereferencing null.
        if (schedule == null) {
            finish();
            return;
        }
        dayText.setText(schedule.getStartDate());
        priceText.setText(StringUtils.formatMoney(schedule.getPrice()));
        List<StationEntity> stationUpList = new ArrayList<StationEntity>();
        List<StationEntity> stationDownList = new ArrayList<StationEntity>();
        // A station with viaType "0" sets the boarding time, name and coordinates and is marked
        // selected. A station with viaType "2" sets the end name and is also selected, and all
        // others start unselected. If several stations have viaType "0", the last one sets the
        // header.
        if (schedule.getViaStationList() != null && schedule.getViaStationList().size() > 0) {
            for (StationEntity s : schedule.getViaStationList()) {
                if ("0".equals(s.getViaType())) {
                    timeText.setText(s.getStartTime());
                    startText.setText(s.getName());
                    s.setSelect(true);
                    destLatitude = s.getLatitude();
                    destLongitude = s.getLongitude();
                } else if ("2".equals(s.getViaType())) {
                    endText.setText(s.getName());
                    s.setSelect(true);
                } else {
                    s.setSelect(false);
                }
                // A station goes to the boarding list when its type is "0" and its viaType is not
                // "2"; everything else, including the end station, goes to the alighting list. For
                // example, type "0" with viaType "1" goes up, and type "1" with viaType "0" goes
                // down.
                if ("0".equals(s.getType()) && !s.getViaType().equals("2")) {
                    stationUpList.add(s);
                } else {
                    stationDownList.add(s);
                }
            }
        }

        // The locate icon is drawn and the start label enabled only when the first boarding
        // station has a non-empty, non-zero latitude; otherwise only the start icon shows and the
        // label is disabled.
        if (stationUpList == null || stationUpList.size() <= 0 || StringUtils.isEmpty(stationUpList.get(0).getLatitude()) || Double.parseDouble(stationUpList.get(0).getLatitude())== 0) {
            startText.setCompoundDrawables(ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.dest_start)), null, null, null);
            startText.setEnabled(false);
        }else {
            startText.setCompoundDrawables(ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.dest_start)), null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_locate_pressed)), null);
            startText.setEnabled(true);
        }
        // The route map row shows only when the last alighting station, taken before sorting,
        // passes the same empty-or-zero latitude test.
        if (stationDownList == null || stationDownList.size() <= 0 || StringUtils.isEmpty(stationDownList.get(stationDownList.size() - 1).getLatitude()) || Double.parseDouble(stationDownList.get(stationDownList.size() - 1).getLatitude()) == 0) {
            stationLayout.setVisibility(View.GONE);
        }else {
            stationLayout.setVisibility(View.VISIBLE);
        }
        // The remaining-seat count is formatted into the remain_ticket string resource.
        remainText.setText(String.format(getString(R.string.remain_ticket), schedule.getLeaveSeat()));

        driverText.setText(schedule.getDriver());
        phoneText.setText(schedule.getMobilePhone());
        vehicleNoText.setText(schedule.getPlateNumber());
        // The remark text and its heading are made visible only when the schedule has a remark.
        if (!StringUtils.isEmpty(schedule.getRemark())) {
            remarkText.setText(schedule.getRemark());

            descriptionText.setVisibility(View.VISIBLE);
            remarkText.setVisibility(View.VISIBLE);
        }

        startText.setOnClickListener(this);

        upAdapter = new ViaStationAdapter(this, stationUpList);
        upList.setAdapter(upAdapter);

        // Sorting by viaType puts stations with viaType "1" before the end station with "2".
        // ViaTypeComparator parses the values as integers, so a value that is not a number throws
        // here.
        Collections.sort(stationDownList, new ViaTypeComparator());//按途经类型升序
        downAdapter = new ViaStationAdapter(this, stationDownList);
        downList.setAdapter(downAdapter);

        // With no seats left, the button is disabled instead of getting a listener.
        if (schedule.getLeaveSeat() > 0) {
            orderButton.setOnClickListener(this);
        } else {
            orderButton.setEnabled(false);
        }
        homeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.knows:
                Intent intent = new Intent(this, RefundActivity.class);
                intent.putExtra("scheduleCode",schedule.getScheduleCode());
                startActivityWithAnim(intent);
                break;
            case R.id.btnOrder:
                // The cached seat count is checked first, so no request is sent when the schedule
                // already shows zero seats.
                if (schedule.getLeaveSeat() <= 0) {
                    ToastUtils.showToast(this, "亲,已经没有多余的票了哦");
                    return;
                }
                HashMap map1 = new HashMap<>();
                map1.put("scheduleCode", schedule.getScheduleCode());
                // The seat check runs on the io scheduler and is observed on the main thread, with
                // a loading message shown on subscribe. The subscription is kept in subscriptions,
                // and the loading message is hidden on error or on completion.
                subscriptions.add(webApi.getRemainTicket(MyRequestBody.create(map1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> showMessage(R.string.loading))

                        .subscribe(result -> {
                            // Only result code "0000" with a returned object that has more than 0
                            // seats moves on. That code without seats shows a no-tickets toast,
                            // and any other code shows the server's message.
                            if ("0000".equals(result.getResultCode())) {
                                if (result.getObject() != null && result.getObject().getLeaveSeat() > 0) {
                                    // With no user loaded, the login screen opens instead; the
                                    // BaseEvent handler with flag 10 opens the confirm screen with
                                    // the same extras.
                                    if(userInfo==null){
                                        startActivityWithAnim(new Intent(SpecialOfferActivity.this, LoginActivity.class));
                                    }else {
                                        Intent i = new Intent(SpecialOfferActivity.this, ConfirmOrderActivity.class);
                                        i.putExtra("BusSchedule", schedule);
                                        // Places and time are read from the labels, so they
                                        // reflect any station chosen through SelectViaEvent.
                                        i.putExtra("startPlace", startText.getText().toString());
                                        i.putExtra("endPlace", endText.getText().toString());
                                        i.putExtra("startTime", timeText.getText().toString());
                                        i.putExtra("orderType", orderType);
                                        startActivityWithAnim(i);
                                    }
                                } else {
                                    ToastUtils.showToast(this, "亲,没有票了哦");
                                }

                            } else {
                                ToastUtils.showToast(SpecialOfferActivity.this, result.getResultMsg());
                            }
                        }, exception -> {
                            hideMessage();
                            ToastUtils.showToast(this, R.string.loaddata_fail);
                        }, () -> {
                            hideMessage();
                        })

                );
                break;
            case R.id.tvHome:
                // Posts a BaseEvent with flag 28 to its subscribers and then closes this screen.
                EventBus.getDefault().post(new BaseEvent(28));
                finish();
                break;
            case R.id.layoutStation:
                // The whole via station list, neither split nor sorted, is handed to
                // MapLineActivity; a null or empty list opens nothing.
                if(schedule.getViaStationList()!=null && schedule.getViaStationList().size()>0){
                    Intent mapLineIntent = new Intent(this, MapLineActivity.class);
                    Bundle mapLineBundle = new Bundle();
                    mapLineBundle.putParcelableArrayList("StationEntityList", schedule.getViaStationList());
                    mapLineIntent.putExtras(mapLineBundle);
                    startActivityWithAnim(mapLineIntent);
                }
                break;
            case R.id.tvStart:
                // Empty coordinates make the tap do nothing; parseDouble throws on text that is
                // not a number.
                if (!StringUtils.isEmpty(destLatitude) && !StringUtils.isEmpty(destLongitude)) {
                    Intent intentStartMap = new Intent(this, MapRouteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", Double.parseDouble(destLatitude));
                    bundle.putDouble("longitude", Double.parseDouble(destLongitude));
                    bundle.putString("posEnd", startText.getText().toString());
                    bundle.putString("stCity", schedule.getStartCity());
                    intentStartMap.putExtras(bundle);
                    startActivityWithAnim(intentStartMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flag 10 reloads the user and opens ConfirmOrderActivity with the same extras the order
     * button sends, without checking seats again. Flag 15 closes this screen, and other flags are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        if (event.getFlag() == 10) {
            loadUserInfo();
            Intent i = new Intent(this, ConfirmOrderActivity.class);
            i.putExtra("BusSchedule", schedule);
            i.putExtra("startPlace", startText.getText().toString());
            i.putExtra("endPlace", endText.getText().toString());
            i.putExtra("startTime", timeText.getText().toString());
            i.putExtra("orderType", orderType);
            startActivityWithAnim(i);
        } else if (event.getFlag() == 15) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectViaEvent event) {
        // A null station leaves every field and label unchanged.
        StationEntity stationEntity = event.getStationEntity();
        if (stationEntity != null) {
            // The coordinates are replaced whatever the station's type; only type "0" also updates
            // the start label, the time and the locate icon.
            destLatitude = stationEntity.getLatitude();
            destLongitude = stationEntity.getLongitude();
            if ("0".equals(stationEntity.getType())){
                startText.setText(stationEntity.getName());
                timeText.setText(stationEntity.getStartTime());
                // This applies the same icon rule as bindSchedule, but tests the latitude for null
                // rather than empty before checking for zero.
                if (destLatitude == null || Double.parseDouble(destLatitude)== 0) {
                    startText.setCompoundDrawables(ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.dest_start)), null, null, null);
                    startText.setEnabled(false);
                }else {
                    startText.setCompoundDrawables(ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.dest_start)), null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_locate_pressed)), null);
                    startText.setEnabled(true);
                }
            }else {
                endText.setText(stationEntity.getName());
            }
        }
    }

    /**
     * 比较器
     */
    class ViaTypeComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            // The raw Comparator receives Objects, so both are cast to StationEntity before
            // comparing.
            return compareViaType((StationEntity) object1, (StationEntity) object2);
        }

        /**
         * Orders stations by viaType parsed as an int, ascending. Comparing viaTypes "2" and "1"
         * returns 1, so the station with "1" sorts first. Equal values return 0, and
         * Collections.sort keeps such stations in their earlier order.
         */
        public int compareViaType(StationEntity p1, StationEntity p2) {
            if (Integer.parseInt(p1.getViaType()) > Integer.parseInt(p2.getViaType())) {
                return 1;
            }
            if (Integer.parseInt(p1.getViaType()) < Integer.parseInt(p2.getViaType())) {
                return -1;
            }
            return 0;
        }
    }
}
