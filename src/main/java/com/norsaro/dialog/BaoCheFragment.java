/*
 * Charter-bus booking form. Places come back from POIActivity as a GetPOIEvent, tagged with the id
 * of the view that opened it. The time picker rejects times earlier than now plus aheadHour, and
 * bus types and aheadHour are fetched from the server when the view is created. next checks the
 * inputs in a fixed order and hands them, with the straight-line distance and coordinates, to
 * RentSelectCarActivity.
 */
package com.norsaro.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.baidu.mapapi.model.LatLng;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.POIActivity;
import com.norsaro.activity.RentProtocolActivity;
import com.norsaro.activity.RentSelectCarActivity;
import com.norsaro.event.GetPOIEvent;
import com.norsaro.model.BusType;
import com.norsaro.model.POIEntity;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 包车：选择出发地、目的地、出发时间、人数和联系人，下一步进入选车
 */
public class BaoCheFragment extends BaseFragment implements View.OnClickListener {

	private TextView startPlaceText, endPlaceText, startTimeText;
	private EditText personCountEdit, contactNameEdit, contactPhoneEdit;
	private POIEntity startPoi, endPoi;
	/**
	 * Null until the picker returns a time that passes the advance-booking check; it is also
	 * reused as the picker's starting value.
	 */
	private Date startTime;
	/** 包车需提前预约的小时数，由服务器给出 */
	private int aheadHour;
	/**
	 * Null until getBusType succeeds; next refuses to continue while it is null or empty.
	 */
	private ArrayList<BusType> busTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_baoche, null);
		bindTitleBar();
		titleText.setText(R.string.title_baoche);
		rightLayout.setVisibility(View.GONE);
		startPlaceText = (TextView) rootView.findViewById(R.id.start_place);
		endPlaceText = (TextView) rootView.findViewById(R.id.end_place);
		startTimeText = (TextView) rootView.findViewById(R.id.tvStartTime);
		personCountEdit = (EditText) rootView.findViewById(R.id.etPersonCount);
		contactNameEdit = (EditText) rootView.findViewById(R.id.etContactName);
		contactPhoneEdit = (EditText) rootView.findViewById(R.id.etContactPhone);
		startPlaceText.setOnClickListener(this);
		endPlaceText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		rootView.findViewById(R.id.tvProtocol).setOnClickListener(this);
		rootView.findViewById(R.id.btnNext).setOnClickListener(this);
		// Prefills the contact fields when a logged-in user's info is available.
		loadUserInfo();
		if (userInfo != null) {
			contactNameEdit.setText(userInfo.getRealName());
			contactPhoneEdit.setText(userInfo.getMobilePhone());
		}
		loadRentInfo();
		return rootView;
	}

	/**
	 * 车型列表和提前预约小时数
	 */
	private void loadRentInfo() {
		// Both requests run on the io scheduler and deliver on the main thread; they are kept in
		// subscriptions.
		subscriptions.add(webApi.getBusType(MyRequestBody.create())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// "0000" is treated as success. On any other code, busTypes keeps its previous
					// value.
					if ("0000".equals(result.getResultCode()) && result.getObject() != null) {
						busTypes = result.getObject().getBusTypeList();
					}
				}, throwable -> ToastUtils.showToast(activity, R.string.loaddata_fail)));
		subscriptions.add(webApi.getAheadHour(MyRequestBody.create())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if ("0000".equals(result.getResultCode()) && result.getObject() != null) {
						// If this call fails or returns another code, aheadHour stays 0 and the
						// picker only requires a time not before now.
						aheadHour = result.getObject();
					}
				}, throwable -> {
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_place:
			case R.id.end_place:
				Intent intent = new Intent(activity, POIActivity.class);
				// The clicked view's id goes with the intent, so the GetPOIEvent that comes back
				// says which field to fill.
				intent.putExtra("editId", v.getId());
				activity.startActivityWithAnim(intent);
				break;
			case R.id.tvStartTime:
				TimePickerView timePicker = new TimePickerView(activity, TimePickerView.Type.ALL);
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// Years from this year to next year are selectable.
				timePicker.setRange(year, year + 1);
				timePicker.setTime(startTime == null ? new Date() : startTime);
				// E.g. with aheadHour 4, 4 * 3600000L = 14,400,000 ms, so a time under four hours
				// from now shows the toast and startTime is left unchanged. The L suffix keeps the
				// product in long arithmetic.
				timePicker.setOnTimeSelectListener(date -> {
					// 出发时间须晚于当前时间加上提前预约的小时数
					if (date.getTime() < System.currentTimeMillis() + aheadHour * 3600000L) {
						ToastUtils.showToast(activity, "包车需提前" + aheadHour + "小时预约");
						return;
					}
					startTime = date;
					startTimeText.setText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"));
				});
				timePicker.show();
				break;
			case R.id.tvProtocol:
				activity.openActivity(RentProtocolActivity.class);
				break;
			case R.id.btnNext:
				next();
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GetPOIEvent event) {
		// Events with any other edit id are ignored.
		if (event.getEditId() == R.id.start_place) {
			startPoi = event.getPoi();
			startPlaceText.setText(startPoi.getKey());
		} else if (event.getEditId() == R.id.end_place) {
			endPoi = event.getPoi();
			endPlaceText.setText(endPoi.getKey());
		}
	}

	private void next() {
		String count = personCountEdit.getText().toString().trim();
		String name = contactNameEdit.getText().toString().trim();
		String phone = contactPhoneEdit.getText().toString().trim();
		// Checks stop at the first failure, whose toast is shown. Login is checked first and the
		// loaded bus types last.
		if (!isLoggedIn()) {
			// 选车和下单都需要登录用户
			activity.openActivity(LoginActivity.class);
		} else if (startPoi == null || endPoi == null) {
			ToastUtils.showToast(activity, "请选择出发地和目的地");
		} else if (startTime == null) {
			ToastUtils.showToast(activity, "请选择出发时间");
		} else if (StringUtils.isEmpty(count) || Integer.parseInt(count) <= 0) {
			ToastUtils.showToast(activity, "请输入乘车人数");
		} else if (StringUtils.isEmpty(name)) {
			ToastUtils.showToast(activity, "请输入联系人姓名");
		} else if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtils.showToast(activity, "请输入正确的手机号");
		} else if (busTypes == null || busTypes.isEmpty()) {
			ToastUtils.showToast(activity, R.string.loaddata_fail);
		} else {
			Intent intent = new Intent(activity, RentSelectCarActivity.class);
			intent.putExtra("userName", name);
			intent.putExtra("userPhone", phone);
			intent.putExtra("startTime", DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
			intent.putExtra("startPlace", startPoi.getKey());
			intent.putExtra("endPlace", endPoi.getKey());
			intent.putExtra("startCity", startPoi.getCity());
			intent.putExtra("endCity", endPoi.getCity());
			// Rounded great-circle kilometres between the two places, or 0 if either has no
			// location.
			intent.putExtra("kilometre", String.valueOf(distanceKm(startPoi.getLocation(), endPoi.getLocation())));
			// Coordinates are passed as "longitude,latitude", or null when the location is
			// missing.
			intent.putExtra("startLongLat", longLat(startPoi.getLocation()));
			intent.putExtra("endLongLat", longLat(endPoi.getLocation()));
			intent.putExtra("rentBusInfo", "");
			intent.putExtra("userAcount", Integer.parseInt(count));
			intent.putExtra("busTypeList", busTypes);
			activity.startActivityWithAnim(intent);
		}
	}

	private static String longLat(LatLng location) {
		return location == null ? null : location.longitude + "," + location.latitude;
	}

	/**
	 * 两点间的球面距离，公里，取整
	 */
	private static long distanceKm(LatLng a, LatLng b) {
		if (a == null || b == null) {
			return 0;
		}
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		// Haversine term: h = sin²(dLat/2) + cos(latA)·cos(latB)·sin²(dLng/2).
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		// The central angle 2·asin(√h) is multiplied by 6371 km. E.g. for two points 1° apart in
		// latitude on one meridian: h ≈ 7.615e-5, √h ≈ 0.0087265, angle ≈ 0.0174533, giving 111.19
		// → 111.
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(h)));
	}
}
