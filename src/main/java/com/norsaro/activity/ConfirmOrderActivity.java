/*
 * Shows a confirmation form for one bus schedule passed in the launching Intent. It lets the user
 * pick 1 to 3 tickets, a coupon and a contact, then submits the order. onCreate reads the Intent
 * and fills the form in bindData. refreshPrice recomputes the payable total whenever the ticket
 * count or the selected coupon changes, and stores it in totalPriceValue. The coupon choice comes
 * back from CouponActivity and the contact choice from PassengersActivity as EventBus events
 * handled on the main thread. Pressing pay validates the form; submitOrder then posts the order
 * and, on result code "0000", opens the payment screen with the returned order number and closes
 * this one.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.CheckPassengerEvent;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.BusOrder;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.Passenger;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	BusSchedule busSchedule;
	String startTime;
	HashMap<String, String> modules;
	private LinearLayout knowsLayout;
	private TextView titleText2;
	private FrameLayout leftLayout2;
	private FrameLayout rightLayout2;
	private TextView fromText;
	private TextView toText;
	private TextView orderDateText;
	private TextView orderWeekText;
	private TextView time1Text;
	private TextView time2Text;
	private TextView time3Text;
	private TextView time4Text;
	private TextView upAddressText;
	private TextView downAddressText;
	private TextView ticketPriceText;
	private TextView ticketLeaveText;
	private TextView ticketCountText;
	private TextView totalPriceText;
	private TextView reduceText;
	private LinearLayout reduceLayout;
	private LinearLayout addLayout;
	private TextView addText;
	private TextView ticketNumText;
	private LinearLayout contactsLayout;
	private EditText contactNameEdit;
	private EditText contactPhoneEdit;
	private Button payButton;
	String startPlace;
	String endPlace;
	/**
	 * Starts at 1. The add and reduce handlers keep it between 1 and 3; it multiplies the unit
	 * price in refreshPrice and is sent as count on submit.
	 */
	int ticketCount = 1;// 默认1张
	private int ticketLimit = 30;
	private LinearLayout couponLayout;
	private TextView couponText;
	/**
	 * Set only by a SelectCouponEvent; null means no coupon. refreshPrice may show "no coupon"
	 * while this stays set, when the total is under the coupon's minimum spend. submitOrder sends
	 * its code whenever it has one.
	 */
	private CouponEntity selectedCoupon;
	/**
	 * Filled by the first successful coupon query. Later taps on the coupon row reuse it while it
	 * is non-empty instead of querying again.
	 */
	ArrayList<CouponEntity> coupons;
	/**
	 * Payable amount last computed by refreshPrice, kept as a string. loadCoupons sends it as
	 * totalPrice when it is not empty.
	 */
	private String totalPriceValue;
	/**
	 * Read from the launching Intent, 0 when absent, and mapped to a coupon type in loadCoupons.
	 */
	private int orderType;
	/**
	 * Certificate number of the passenger last chosen as contact; it is handed back to the
	 * passenger list as PICK_NAME.
	 */
	String certificateNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		pageTag = "netErrorLisenterTag";
		initViews();

		// Loads the cached string map stored under the key MODULES into modules before the Intent
		// is read.
		CacheStore<HashMap<String, String>> caches = new CacheStore<HashMap<String, String>>(this, "MODULES");
		modules = caches.loadGeneric(new TypeReference<HashMap<String, String>>() {
		});

		// All schedule and place data come from the launching Intent. bindData needs busSchedule,
		// and startTime feeds both the time boxes and the order request.
		Intent intent = getIntent();
		busSchedule = intent.getParcelableExtra("BusSchedule");
		orderType = intent.getIntExtra("orderType", 0);
		startPlace = intent.getStringExtra("startPlace");
		endPlace = intent.getStringExtra("endPlace");
		startTime = intent.getStringExtra("startTime");
		// bindData finishes the activity when no schedule was passed, but onCreate still goes on
		// to call loadUserInfo.
		bindData();
		loadUserInfo();
	}

	private void initViews() {
		titleText2 = (TextView) findViewById(R.id.tvTitle);
		titleText2.setText("确定订单");
		leftLayout2 = (FrameLayout) findViewById(R.id.layout_left);
		leftLayout2.setOnClickListener(this);
		rightLayout2 = (FrameLayout) findViewById(R.id.layout_right);
		rightLayout2.setOnClickListener(this);
		// The right header slot gets a click listener but is hidden on this screen.
		rightLayout2.setVisibility(View.GONE);

		fromText = (TextView) findViewById(R.id.from);
		toText = (TextView) findViewById(R.id.to);
		orderDateText = (TextView) findViewById(R.id.order_date);
		orderWeekText = (TextView) findViewById(R.id.order_week);
		time1Text = (TextView) findViewById(R.id.time_1);
		time2Text = (TextView) findViewById(R.id.time_2);
		time3Text = (TextView) findViewById(R.id.time_3);
		time4Text = (TextView) findViewById(R.id.time_4);
		upAddressText = (TextView) findViewById(R.id.up_address);
		downAddressText = (TextView) findViewById(R.id.down_address);
		ticketPriceText = (TextView) findViewById(R.id.ticket_price);
		ticketLeaveText = (TextView) findViewById(R.id.ticket_leave);
		ticketCountText = (TextView) findViewById(R.id.tvTicketCount);
		totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
		couponLayout = (LinearLayout) findViewById(R.id.layoutQuan);
		couponText = (TextView) findViewById(R.id.tvQuan);

		reduceText = (TextView) findViewById(R.id.reduce);
		reduceLayout = (LinearLayout) findViewById(R.id.reduce_layout);
		addLayout = (LinearLayout) findViewById(R.id.add_layout);
		addText = (TextView) findViewById(R.id.add);
		ticketNumText = (TextView) findViewById(R.id.ticket_num);
		contactsLayout = (LinearLayout) findViewById(R.id.contacts);
		knowsLayout = (LinearLayout) findViewById(R.id.knows);
		contactNameEdit = (EditText) findViewById(R.id.contact_name);
		contactPhoneEdit = (EditText) findViewById(R.id.contact_phone);
		payButton = (Button) findViewById(R.id.btnPay);

		// Every clickable area routes to onClick, which dispatches on the view id.
		reduceLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		contactsLayout.setOnClickListener(this);
		knowsLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
	}

	private void bindData() {
		// Without a schedule nothing can be shown or priced, so the screen closes before
		// refreshPrice would read the schedule's price.
		if (null == busSchedule) {
			finish();
			return;
		}
		fromText.setText(busSchedule.getStartCity());
		toText.setText(busSchedule.getEndCity());
		orderDateText.setText(busSchedule.getStartDate());
		orderWeekText.setText(DateUtils.getWeekDay(busSchedule.getStartDate()));
		upAddressText.setText(startPlace);
		downAddressText.setText(endPlace);
		// splitTime is expected to return at least four parts, one per time box. On null the boxes
		// keep their layout text.
		String[] timeArray = DateUtils.splitTime(startTime);
		if (null != timeArray) {
			time1Text.setText(timeArray[0]);
			time2Text.setText(timeArray[1]);
			time3Text.setText(timeArray[2]);
			time4Text.setText(timeArray[3]);
		}

		// The listener is set unconditionally, but the view is disabled below when the first via
		// station has no latitude, so taps do nothing then.
		upAddressText.setOnClickListener(this);
		// 只有首个途经站的坐标不为空时才显示地图图标并可点击
		if (busSchedule.getViaStationList() != null && busSchedule.getViaStationList().size() > 0
				&& !StringUtils.isEmpty(busSchedule.getViaStationList().get(0).getLatitude())) {
			Drawable drawable = getResources().getDrawable(R.drawable.address);
			upAddressText.setCompoundDrawables(null, null, ToastUtils.getBoundedDrawable(drawable), null);
			upAddressText.setEnabled(true);
		} else {
			upAddressText.setCompoundDrawables(null, null, null, null);
			upAddressText.setEnabled(false);
		}

		ticketPriceText.setText(StringUtils.formatMoney(busSchedule.getPrice()));
		ticketLeaveText.setText(String.valueOf(busSchedule.getLeaveSeat()));
		// Computes the first total for the default single ticket with no coupon.
		refreshPrice();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layoutQuan:
			// Queries coupons only when none are cached; otherwise it opens the chooser with the
			// cached list. isUser true makes a tapped coupon come back as a SelectCouponEvent.
			if (null == coupons || coupons.size() == 0) {
				loadCoupons();
			} else {
				Intent couponIntent = new Intent(this, CouponActivity.class);
				Bundle cBundle = new Bundle();
				cBundle.putBoolean("isUser", true);
				cBundle.putParcelableArrayList("Coupons", coupons);
				couponIntent.putExtras(cBundle);
				startActivityWithAnim(couponIntent);
			}

			break;
		case R.id.add_layout:
			// Caps purchases at three tickets. refreshPrice then rechecks the selected coupon's
			// minimum spend against the new total.
			if (ticketCount + 1 > 3) {
				ToastUtils.showToast(this, "亲,一次最多只能购买三张票哦");
			} else {
				ticketCount++;
				ticketNumText.setText("" + ticketCount);
				// 1:选择时，需要判断优惠券额度，是否足够；
				// 2:展示价格；
				// 3:展示优惠券信息
				refreshPrice();
			}
			break;
		case R.id.knows:
			Intent refundIntent = new Intent(this, RefundActivity.class);
			// Opens the refund rules screen for this schedule's code.
			refundIntent.putExtra("scheduleCode", busSchedule.getScheduleCode());
			startActivityWithAnim(refundIntent);
			break;
		case R.id.reduce_layout:
			// Keeps at least one ticket. Going from 2 to 1 can drop the coupon display back to "no
			// coupon" if the total falls under its minimum spend.
			if (ticketCount - 1 < 1) {
				ToastUtils.showToast(this, "亲,至少购买一张票哦");
			} else {
				ticketCount--;
				ticketNumText.setText("" + ticketCount);
				refreshPrice();
			}
			break;
		case R.id.contacts:
			Intent passengersIntent = new Intent(this, PassengersActivity.class);
			Bundle passengersBundle = new Bundle();
			passengersBundle.putString("PICK_NAME", certificateNo);
			// Passes FROM_BOOK 4 and the current certificate number to the passenger list; the
			// chosen passenger returns as a CheckPassengerEvent.
			passengersBundle.putInt("FROM_BOOK", 4);
			passengersIntent.putExtras(passengersBundle);
			startActivityWithAnim(passengersIntent);
			break;
		case R.id.btnPay:
			if (validateForm()) {
				// Disabled before submitting so repeated taps cannot send duplicate orders. It is
				// re-enabled when the server answers with a code other than "0000" or the request fails.
				payButton.setEnabled(false);
				submitOrder();
			}
			break;
		case R.id.up_address:
			// Checks only that the via-station list is non-empty. The latitude test in bindData is
			// what disables this view.
			if (busSchedule.getViaStationList() != null && busSchedule.getViaStationList().size() > 0) {
				Intent intent = new Intent(this, MapLineActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("StationEntityList", busSchedule.getViaStationList());
				intent.putExtras(bundle);
				startActivityWithAnim(intent);
			}
			break;
		}
	}

	/**
	 * Without a coupon price the total is unit price times ticketCount. A coupon applies only when
	 * that product minus its minimum spend is not negative. Example: price 20, 2 tickets, a coupon
	 * worth 5 with minimum 30: 40 - 30 = 10, so the total is 40 - 5 = 35. With a minimum of 50 the
	 * difference is -10, so the coupon line shows "no coupon" and the total stays 40.
	 */
	private void refreshPrice() {
		if (null != selectedCoupon && !StringUtils.isEmpty(selectedCoupon.getPrice())) {
			String totalPrice = StringUtils.multiply(busSchedule.getPrice(), String.valueOf(ticketCount));
			double checkLimitPrice = Double
					.parseDouble(StringUtils.subtract(totalPrice, selectedCoupon.getLimitUsePrice()));
			if (checkLimitPrice >= 0) {
				double otherPrice = Double.parseDouble(busSchedule.getPrice()) * ticketCount
						- Double.parseDouble(selectedCoupon.getPrice());
				totalPriceValue = StringUtils.formatMoney(otherPrice);
				couponText.setText(selectedCoupon.getPrice() + "元");
				// A coupon worth more than the order shows a total of 0, but totalPriceValue keeps
				// the negative amount. For example, 20 - 25 leaves -5 stored.
				if (Double.parseDouble(totalPriceValue) > 0) {
					totalPriceText.setText(totalPriceValue);
				} else {
					totalPriceText.setText("0");
				}
			} else {
				totalPriceValue = StringUtils.multiply(busSchedule.getPrice(), String.valueOf(ticketCount));
				couponText.setText("不使用优惠券");
				totalPriceText.setText(StringUtils.formatMoney(totalPriceValue));
			}
		} else {
			totalPriceValue = StringUtils.multiply(busSchedule.getPrice(), String.valueOf(ticketCount));
			couponText.setText("不使用优惠券");
			totalPriceText.setText(StringUtils.formatMoney(totalPriceValue));
		}
		// Every branch ends by refreshing the passenger count label.
		ticketCountText.setText("(共" + ticketCount + "人)");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SelectCouponEvent event) {
		selectedCoupon = event.getCouponEntity();
		refreshPrice();
	}

	private void loadCoupons() {
		// Order types 1 to 4 map to coupon types 2 to 5; for example, orderType 3 queries
		// couponType 4. Any other order type queries 0.
		int type = 0;
		// 订单类型转换为对应的优惠券类型
		switch (orderType) {
		case 1:
			type = 2;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 4;
			break;
		case 4:
			type = 5;
			break;
		}
		// Sends the user, the current payable total if one was computed, source APP, the coupon
		// type, status 1 and the schedule's customer id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userInfo.getUserId());
		if (!StringUtils.isEmpty(totalPriceValue))
			params.put("totalPrice", totalPriceValue);
		params.put("source", "APP");
		params.put("couponType", String.valueOf(type));
		params.put("status", String.valueOf(1));
		params.put("customerId", String.valueOf(busSchedule.getCustomerId()));
		// The request runs on an IO thread and its result is handled on the main thread. The
		// loading message appears on subscribe and is hidden on completion or error, and the
		// subscription is kept in subscriptions.
		subscriptions.add(webApi.getCoupons(MyRequestBody.create(params)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(() -> {
					showMessage(R.string.loading);
				}).subscribe(wb -> {
					// Only result code "0000" stores the list and then either toasts that none is
					// usable or opens the chooser. Other codes and errors show nothing beyond
					// hiding the loading message.
					if ("0000".equals(wb.getResultCode())) {
						coupons = wb.getObject();
						if (null == coupons || coupons.size() <= 0) {
							ToastUtils.showToast(this, "没有可使用的优惠券");
						} else {
							Intent couponIntent = new Intent(this, CouponActivity.class);
							Bundle cBundle = new Bundle();
							cBundle.putBoolean("isUser", true);
							cBundle.putParcelableArrayList("Coupons", coupons);
							couponIntent.putExtras(cBundle);
							startActivityWithAnim(couponIntent);
						}
					}
				}, e -> {
					hideMessage();
				}, () -> {
					hideMessage();
				}));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CheckPassengerEvent event) {
		// Only a single-passenger selection fills the contact fields. The certificate number is
		// kept for the next visit to the passenger list.
		if (event.isSingle()) {
			Passenger p = event.getmPassenger();
			contactNameEdit.setText(p.getPassengerName());
			contactPhoneEdit.setText(p.getMobilePhone());
			certificateNo = p.getCertificateNo();
		}
	}

	/**
	 * Checks, in order, the ticket count, the contact name, that a phone is present and the phone
	 * format, and toasts the first failure.
	 */
	private boolean validateForm() {
		if (ticketCount == 0) {
			ToastUtils.showToast(this, "请设置要购买票数");
			return false;
		}

		if (StringUtils.isEmpty(contactNameEdit.getText().toString())) {
			ToastUtils.showToast(this, "请输入联系人姓名");
			return false;
		}

		if (StringUtils.isEmpty(contactPhoneEdit.getText().toString())) {
			ToastUtils.showToast(this, "请输入联系人手机");
			return false;
		}

		if (!StringUtils.isPhoneNumber(contactPhoneEdit.getText().toString())) {
			ToastUtils.showToast(this, "请填写正确的手机号码");
			return false;
		}
		return true;
	}

	private void submitOrder() {
		// Places and the contact name are URL-encoded as UTF-8, while the phone is sent as typed.
		// A coupon code is added only when the selected coupon has one. Every Java platform must
		// support UTF-8, so the catch is not expected to run.
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("scheduleCode", busSchedule.getScheduleCode());
			params.put("userId", userInfo.getUserId());
			params.put("startTime", startTime);
			if (null != selectedCoupon && !StringUtils.isEmpty(selectedCoupon.getCouponCode())) {
				params.put("couponCode", selectedCoupon.getCouponCode());
			}
			params.put("startPlace", URLEncoder.encode(startPlace, "UTF-8"));
			params.put("endPlace", URLEncoder.encode(endPlace, "UTF-8"));
			params.put("userName", URLEncoder.encode(contactNameEdit.getText().toString(), "UTF-8"));
			params.put("mobilePhone", contactPhoneEdit.getText().toString());
			params.put("count", String.valueOf(ticketCount));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// On "0000" the returned order number opens the payment screen, BaseEvent(15) is posted
		// and this screen closes. Any other code toasts the server message and re-enables pay. An
		// error hides the progress message, toasts a failure and re-enables pay.
		subscriptions
				.add(webApi.confirmBusOrder(MyRequestBody.create(params)).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(() -> {
							showMessage(R.string.submiting);
						}).subscribe(wb -> {
							if ("0000".equals(wb.getResultCode())) {
								BusOrder busOrder = wb.getObject();
								Intent intent = new Intent(this, BusPayActivity.class);
								intent.putExtra("orderNo", busOrder.getOrderNo());
								startActivityWithAnim(intent);
								EventBus.getDefault().post(new BaseEvent(15));
								finish();
							} else {
								ToastUtils.showToast(this, wb.getResultMsg());
								payButton.setEnabled(true);
							}
						}, e -> {
							hideMessage();
							ToastUtils.showToast(this, R.string.submit_fail);
							payButton.setEnabled(true);
						}, () -> {
							hideMessage();
						}));
	}
}
