/*
 * Shows the signed-in user's saved passengers in a swipe list, where a swiped row reveals a delete
 * button. The "FROM_BOOK" extra sets the mode. 0 is a plain list opened from the profile. 3 is a
 * multi-select of up to three passengers, confirmed with the title's right button. 4 picks one
 * ticket collector at once. Each choice is returned as a CheckPassengerEvent and the screen
 * closes. The list comes from getMyPassenger. Adding and editing happen in EditPassengersActivity,
 * whose EditPassengerEvent merges the result back into both the list and the selection. A row
 * delete calls delPassenger and then broadcasts a DelPassengerEvent.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.event.CheckPassengerEvent;
import com.norsaro.event.DelPassengerEvent;
import com.norsaro.event.EditPassengerEvent;
import com.norsaro.model.Passenger;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.swipelistview.SimpleSwipeListener;
import com.norsaro.wedgets.swipelistview.SwipeListView;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("HandlerLeak")
public class PassengersActivity extends BaseActivity {
    private LinearLayout addLayout;
    private SwipeListView swipeListView;
    private PassengerAdapter adapter;
    /**
     * Nothing here changes pageNum, so every load asks for page 1. That single request returns up
     * to 500 passengers and replaces the list.
     */
    private final int pageSize = 500;
    private int pageNum = 1;
    private int totalCount = 0;
    /**
     * 0 is the profile list, 3 is multi-select and 4 is the single collector picker. Any other
     * non-zero value gets the picker title but no checkboxes.
     */
    private int fromType;
    private ArrayList<Passenger> passengers = new ArrayList<Passenger>();
    /**
     * Arrives through "SELECTPASSENGER" and can be null when the extra is absent. The checkbox
     * listener creates it on demand.
     */
    private ArrayList<Passenger> selectedPassengers = new ArrayList<Passenger>();//已选乘客
    /**
     * Compared with each passenger's certificate number, not with the name, to decide which radio
     * button starts checked.
     */
    private String pickName;//已选取票人
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passengers);
        pageTag = "PASSENGERSACTIVITY";
        subTag = "PASSENGERSACTIVITY";
        bindTitleViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromType = bundle.getInt("FROM_BOOK", 0);
            pickName = bundle.getString("PICK_NAME");
            selectedPassengers = bundle.getParcelableArrayList("SELECTPASSENGER");
        }
        // Only mode 3 keeps the right title button, labelled OK, for confirming the selection.
        // Every other mode hides it.
        if(fromType != 0){
            if(fromType == 3){//选择乘客
                titleText.setText(R.string.select_passenger);
                rightText.setText(R.string.ok);
            }else {//选取票人
                titleText.setText(R.string.select_picker);
                rightLayout.setVisibility(View.GONE);
            }
        }else {//是从个人中心--》乘客列表进入
            titleText.setText(R.string.passengers);
            rightLayout.setVisibility(View.GONE);
        }
        initViews();
        // loadingLayout must be bound before loadPassengers, because the response callback hides
        // it.
        bindLoadingViews();
        // User info must be loaded before the request, because loadPassengers sends nothing
        // when there is no user id.
        loadUserInfo();
        loadPassengers();
    }

    private void initViews() {
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        addLayout.setOnClickListener(this);
        swipeListView = (SwipeListView) findViewById(R.id.swipelistview);
        adapter = new PassengerAdapter(this, passengers, swipeListView);
        swipeListView.setAdapter(adapter);
        swipeListView.setOffsetLeft(ToastUtils.getScreenWidth(PassengersActivity.this) - ToastUtils.dipToPx(PassengersActivity.this, 80.0F));
        swipeListView.setSwipeListViewListener(new SimpleSwipeListener() {
            @Override
            public void onListChanged() {
                swipeListView.closeOpenItems();
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                swipeListView.closeOpenItems();
            }
        });
    }

    /**
     * Returns without any request when there is no user id. The call runs on the io scheduler and
     * delivers on the main thread. Result code "0000" means success. Other codes and errors both
     * show the reload tip.
     */
    protected void loadPassengers() {
        if(userInfo == null || StringUtils.isEmpty(userInfo.getUserId())){
            return;
        }
        HashMap<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("userId",userInfo.getUserId());
        paramMap.put("pageSize",String.valueOf(pageSize));
        paramMap.put("pageNum",String.valueOf(pageNum));
        subscriptions.add(webApi.getMyPassenger(MyRequestBody.create(paramMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    loadingLayout.setVisibility(View.GONE);
                    if ("0000".equals(response.getResultCode())) {
                        if (pageNum == 1) {
                            // Page 1 builds a new list, which setPassengers then also hands to the
                            // adapter. From then on the activity and adapter share this instance.
                            passengers = new ArrayList<Passenger>();
                        }
                        if (response.getObject() != null) {
                            passengers.addAll(response.getObject());
                        }
                        totalCount = response.getTotalCount();
                        if (passengers == null || passengers.size() == 0) {
                            // Shows a tip offering to add a passenger. onBuyTicketClick handles
                            // that tip's button.
                            showTips(R.string.query_passenger_fail, R.string.click_add_passenger, R.drawable.tip1);
                        }
                        adapter.setPassengers(passengers);
                    } else {
                        showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    }}, throwable -> showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_add: //添加联系人
                Intent intent = new Intent(PassengersActivity.this, EditPassengersActivity.class);
                // EDITTYPE 0 opens the editor in add mode. The new passenger returns through
                // EditPassengerEvent.
                intent.putExtra("EDITTYPE", 0);
                startActivityWithAnim(intent);
                break;
            case R.id.layout_right:
                // Confirms only in mode 3 with at least one passenger chosen. In any other case
                // the user gets a reminder toast and the screen stays open.
                if(3 == fromType && selectedPassengers != null && selectedPassengers.size() > 0){
                    EventBus.getDefault().post(new CheckPassengerEvent(selectedPassengers));
                    finish();
                }else{
                    ToastUtils.showToast(PassengersActivity.this, "亲,您还没有选择乘客哦!");
                }
            default:
                break;
        }
    }

    @Override
    protected void onReloadClick() {
        loadPassengers();
    }

    @Override
    protected void onBuyTicketClick() {
        super.onBuyTicketClick();
        Intent intent = new Intent(this, EditPassengersActivity.class);
        intent.putExtra("EDITTYPE", 0);
        startActivityWithAnim(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditPassengerEvent event) {
        Passenger passenger = event.getPassenger();
        if (passengers != null) {
            boolean hadEdit = false;
            for (Passenger item : passengers) {
                if (!item.getPassengerId().equals(passenger.getPassengerId())) {
                    continue;
                }
                item.setMobilePhone(passenger.getMobilePhone());//乘客手机号
                item.setPassengerName(passenger.getPassengerName());//乘客姓名
                item.setCertificateNo(passenger.getCertificateNo());//乘客证件号
                hadEdit = true;
                break;
            }
            if (!hadEdit) {
                passengers.add(passenger);
            }
        } else {
            passengers = new ArrayList<Passenger>();
            passengers.add(passenger);
        }
        adapter.setPassengers(passengers);

        // Hides the empty-list tip once the first passenger has been added.
        if (passengers != null && passengers.size() > 0) loadingLayout.setVisibility(View.GONE);
        // Copies the same three fields into the matching selected passenger. For example, a
        // renamed passenger who is already selected keeps the new name when the selection is sent
        // back.
        if (null != selectedPassengers) {
            for (Passenger item : selectedPassengers) {
                if (!item.getPassengerId().equals(passenger.getPassengerId())) continue;
                item.setMobilePhone(passenger.getMobilePhone());//乘客手机号
                item.setPassengerName(passenger.getPassengerName());//乘客姓名
                item.setCertificateNo(passenger.getCertificateNo());//乘客证件号
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds passenger rows and their delete, edit and check controls. It closes over the
     * activity's fields for the selection and the mode.
     */
    private class PassengerAdapter extends BaseAdapter {
        private Context context;
        private SwipeListView swipeListView;
        private ArrayList<Passenger> passengers;

        public PassengerAdapter(Context context, ArrayList<Passenger> passengers,
                                SwipeListView swipeListView) {
            this.context = context;
            this.passengers = passengers;
            this.swipeListView = swipeListView;
        }

        public void setPassengers(ArrayList<Passenger> passengers) {
            this.passengers = passengers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return passengers == null ? 0 : passengers.size();
        }

        @Override
        public Object getItem(int position) {
            return getPassenger(position);
        }

        public Passenger getPassenger(int position) {
            return passengers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag. Every listener is rebound for
            // the passenger now at this position.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_passenger_list, parent, false);
                holder = new ViewHolder();
                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.layout_contain);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvFullname);
                holder.idCardView = (TextView) convertView.findViewById(R.id.tvIdentitycard);
                holder.editView = (ImageView) convertView.findViewById(R.id.tvEdit);
                holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Passenger passenger = getPassenger(position);
            holder.nameView.setText(passenger.getPassengerName());//乘客姓名
            holder.idCardView.setText(passenger.getCertificateNo());//乘客证件号
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the user id, and the passenger id only when one is present.
                    HashMap<String,String> paramMap = new HashMap<String,String>();
                    paramMap.put("userId",userInfo.getUserId());
                    if(!StringUtils.isEmpty(passenger.getPassengerId())){
                        paramMap.put("passengerId",passenger.getPassengerId());
                    }
                    subscriptions.add(webApi.delPassenger(MyRequestBody.create(paramMap))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(() ->
                                    showMessage(R.string.submiting))
                            .subscribe(response -> {
                                if ("0000".equals(response.getResultCode())) {
                                    // On success it removes the row at the position bound when
                                    // this listener was set, and drops any selected entry with the
                                    // same id. It then broadcasts DelPassengerEvent and closes the
                                    // swiped-open rows.
                                    passengers.remove(position);
                                    if (selectedPassengers != null && selectedPassengers.size() > 0) {
                                        for (Iterator iterator = selectedPassengers.iterator(); iterator.hasNext(); ) {
                                            Passenger item = (Passenger) iterator.next();
                                            if (item.getPassengerId().equals(passenger.getPassengerId()))
                                                iterator.remove();
                                        }
                                    }
                                    EventBus.getDefault().post(new DelPassengerEvent(passenger));
                                    notifyDataSetChanged();
                                    swipeListView.closeOpenItems();
                                } else {
                                    ToastUtils.showToast(PassengersActivity.this, response.getResultMsg());
                                }
                            },throwable ->  hideMessage()
                                    ,() ->hideMessage()
                            ));
                }
            });

            //复用的视图先去掉旧的监听，避免设置勾选状态时触发
            holder.checkBox.setOnCheckedChangeListener(null);
            // Multi-select mode: a row starts checked when its id appears in selectedPassengers,
            // and the matching selected item is flagged checked too.
            if(fromType == 3){//选择乘客
                holder.checkBox.setButtonDrawable(R.drawable.btn_checkbox);
                holder.checkBox.setVisibility(View.VISIBLE);

                boolean hadChecked = false;
                if (null != selectedPassengers) {
                    for (Passenger item : selectedPassengers) {
                        if (!passenger.getPassengerId().equals(item.getPassengerId())) continue;
                        hadChecked = true;
                        item.setChecked(true);
                        break;
                    }
                }
                if (hadChecked) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }else if(fromType == 4){
                // Collector mode draws a radio button, checked only for the passenger whose
                // certificate number equals pickName.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setButtonDrawable(R.drawable.btn_radio);
                if(!StringUtils.isEmpty(pickName) && passenger.getCertificateNo().equals(pickName)){
                    holder.checkBox.setChecked(true);
                }else {
                    holder.checkBox.setChecked(false);
                }
            }else{
                // Profile mode hides the checkbox and makes the row container unclickable.
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setClickable(false);
                holder.containerLayout.setClickable(false);
            }

            final ViewHolder contentHolder = holder;
            // Tapping anywhere else in the content area flips the checkbox. The tap therefore goes
            // through the same change listener as a direct tap on the box.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击非CheckBox区域
                    contentHolder.checkBox.setChecked(!contentHolder.checkBox.isChecked());
                }
            });

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Skips a position that no longer exists, for example after a delete has
                    // shortened the list.
                    if (position >= passengers.size()) {
                        return;
                    }
                    final Passenger current = passengers.get(position);
                    if (selectedPassengers == null) {
                        selectedPassengers = new ArrayList<Passenger>();
                    }
                    // Collector mode marks only the tapped passenger as checked and sends that
                    // passenger alone. Any change of the box, even unchecking, ends the screen.
                    if(fromType == 4){//选取取票人
                        Passenger item0 = null;
                        for (Passenger item : passengers) {
                            if (item.getPassengerId().equals(current.getPassengerId())) {
                                item.setChecked(true);
                                item0 = item;
                            }else{
                                item.setChecked(false);
                            }
                        }
                        EventBus.getDefault().post(new CheckPassengerEvent(item0));
                        finish();
                        return;
                    }
                    if(3 == fromType){//选择乘客
                        // Unchecking removes the first selected entry with this passenger's id.
                        if (!isChecked) {
                            for (int i = 0; i < selectedPassengers.size(); i++) {
                                if (selectedPassengers.get(i).getPassengerId().equals(passenger.getPassengerId())) {
                                    selectedPassengers.remove(i);
                                    break;
                                }
                            }
                            passengers.get(position).setChecked(false);
                        } else {
                            // Allows at most three selections. Resetting the box re-enters this
                            // listener with isChecked false. That pass finds no matching id, so
                            // the three existing selections stay as they are.
                            if (selectedPassengers != null && selectedPassengers.size() >= 3) {
                                ToastUtils.showToast(PassengersActivity.this, "亲,最多可购买三张票哦!");
                                buttonView.setChecked(false);
                                return;
                            }
                            selectedPassengers.add(passengers.get(position));
                            passengers.get(position).setChecked(true);
                        }
                    }
                }
            });

            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PassengersActivity.this, EditPassengersActivity.class);
                    // EDITTYPE 1 opens the editor on this passenger. The saved changes return as
                    // an EditPassengerEvent.
                    intent.putExtra("EDITTYPE", 1);
                    intent.putExtra("PASSENGER", passenger);
                    startActivityWithAnim(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views so a recycled row skips the lookups.
         */
        private class ViewHolder {
            private LinearLayout containerLayout;
            private LinearLayout contentLayout;
            private CheckBox checkBox;
            private TextView nameView;
            private TextView idCardView;
            private ImageView editView;
            private Button deleteButton;
        }
    }
}
