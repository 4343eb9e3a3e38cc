/*
 * Shows one ticket order: it fetches the order by the id passed in the Intent, fills the detail
 * screen from it, and changes the bottom buttons, status image and refund progress to match the
 * order status. The response callback in loadOrderDetail calls fillOrderInfo, and status 1 goes on
 * to initPaymentState, which starts a RemainTimer countdown and wires the pay and cancel buttons.
 * A weakly held UiHandler runs delayed reloads (message 0) and scroll-to-top requests (message 1),
 * and onDestroy clears it. Share content is fetched separately by loadShares and is used only by
 * the share button that status 3 shows.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.cache.CacheStore;
import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Passenger;
import com.norsaro.model.Shares;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.ListViewHeightAdjuster;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.barcode.BarcodePopup;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单详情
 * 参数：Pay_Status:0 非支付直接读取订单详情；1 支付成功后读取订单详情。
 */

@SuppressLint("HandlerLeak")
public class OrderDetailsActivity extends BaseActivity {
	
	// 订单ID
	private String orderId;
	
	private OrderInfo order; // 订单数据实体对象
	
	/**
	 * Taken from the Intent; when non-empty, fillOrderInfo shows the barcode entry and a tap opens
	 * it in a BarcodePopup.
	 */
	String barCode;
		
	/**
	 * Taken from the Intent; when non-empty, the QR code entry is shown and a tap opens it in a
	 * BarcodePopup in QR mode.
	 */
	String ticketCode;
	
	// 模块配置（MODULES 缓存）
	HashMap<String, String> moduleMap;
	
	
	/**********************************   订单详情相关属性   **********************************/
	
	private ScrollView scrollView;
	
	// 订单剩余时间布局
	private LinearLayout remainLayout;
	
	/**
	 * These four digit views are filled by showCountdown with minutes (the two "hour" views) and
	 * seconds (the two "minute" views), not with hours and minutes.
	 */
	private TextView hourTens;
	
	private TextView hourOnes;
	
	private TextView minuteTens;
	
	private TextView minuteOnes;
	
	// 车型
	private TextView carType;
	
	// 单张票面价
	private TextView ticketPrice;
	
	// 订单号
	private TextView orderNoText;
	
	// 乘车日期
	private TextView dayText;
	
	// 出发城市
	private TextView startCityText;
	
	// 出发时间
	private TextView startTimeText;
	
	// 到达城市
	private TextView endCityText;
	
	// 出发车站
	private TextView startStationText;
	
	// 到达车站
	private TextView endStationText;
	
	// 票面单价
	private TextView unitPriceText;
	
	// 儿童票面单价
	private TextView halfPriceText;
	
	// 服务费
	private TextView serviceFeeText;
	
	// 保险费
	private TextView insuranceText;
	
	// 成人
	private TextView adultCountText;
	
	// 儿童
	private TextView halfCountText;
	
	// 婴儿
	private TextView childCountText;
	
	// 优惠券
	private TextView couponText;
	
	// 合计
	private TextView totalText;

	// 订单状态
	private ImageView stateImage;
	
	// 乘车信息
	private ListView passengerList;
	
	// 联系人
	private TextView contactText;
	
	// 联系电话
	private TextView mobileText;
	
	// 退票规定
	private TextView refundTipsText;
	
	// 提示语标题
	private TextView tipsTitleText;
	
	// 提示语内容
	private TextView tipsContentText;
		
	// 底部布局
	private LinearLayout bottomLayout;
	
	// 取消按钮
	private Button cancelButton;
	
	// 去支付按钮、分享按钮
	private Button doButton;
	
	// 退票状态布局
	private LinearLayout refundStateLayout;
	
	// 退款进度：第一步
	private TextView refundOnlyText;
	
	// 退款进度：退款中
	private TextView refundPartText;
		
	// 退款进度：退款完成
	private TextView refundDoneText;
	
	// 二维码
	private LinearLayout qrCodeLayout;
	
	// 条形码
	private LinearLayout barCodeLayout;
	
	// 容器
	private LinearLayout containLayout;
	
	// 乘车信息适配器
	private PassengerAdapter passengerAdapter;
	
	/** 剩余支付时间倒计时 */
	private RemainTimer remainTimer;
	
	/**
	 * Stays null until loadShares succeeds; until then the share button does nothing.
	 */
	private Shares shares;
	
	/** 支付状态 判断是否从支付完成的界面进入来的 */
	private int payStatus;
	
	// 订单详情加载次数
	int loadCount=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		subTag = "OrderDetailsActivity";
		// Read once here; onClick uses the entry under key "5" as the refund-rules page address
		// and skips the tap if the map is null.
		moduleMap= new CacheStore<HashMap<String,String>>(this, "MODULES").loadGeneric(new TypeReference<HashMap<String,String>>() {});
		// Created before loadOrderDetail runs, because its success callback may queue delayed
		// reload messages on this handler.
		uiHandler = new UiHandler(this);
		loadUserInfo();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		barCode = intent.getStringExtra("barCode");
		ticketCode = intent.getStringExtra("ticketCode");
		// Defaults to 0 when the extra is missing; loadOrderDetail polls for 1 and reloads once
		// more for 2.
		payStatus = intent.getIntExtra("Pay_Status", 0);
		
		// 判断有无获取传值过来的OrderId
		if(StringUtils.isEmpty(orderId)){
			// Nothing else is set up, so no view is bound and no request is made for an order with
			// no id.
			this.finish();
			return;
		}
		bindTitleViews();
		bindLoadingViews();
		rightText.setVisibility(View.GONE);
        titleText.setText(R.string.order_details);
		// Views must be bound before loadOrderDetail, because its callback writes straight into
		// them.
		bindViews();
		
		
		loadOrderDetail();
		// Runs at the same time as the detail request; the two results don't depend on each other.
		loadShares();
	}

	
	 /**
	  * Requests the order with queryType "1" and, on result code "0000" with a non-null object,
	  * stores it, fills the screen and hides the loading layout. Any other code, a null object or
	  * an error shows the reload tip, and onReloadClick calls this method again. With payStatus 1
	  * it polls every 3 seconds while the order status stays 1. Once the status changes, it shows
	  * the ticket-password toast and posts BaseEvent(8), and no further reload is queued. With
	  * payStatus 2 it reloads only while loadCount is below 2: the first load makes it 1 and
	  * queues one reload, and the second makes it 2 and stops.
	  */
	 private void loadOrderDetail(){
		HashMap<String, String> params = new HashMap<>();
		params.put("queryType","1");
		params.put("orderId",orderId);
		subscriptions.add(
				webApi.myOrderDetail(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                        if("0000".equals(result.getResultCode()) && result.getObject()!=null){
	                        	order = result.getObject();
	                        	fillOrderInfo();
	                        	
	                        	// Counted only for successful loads, so failed attempts don't use
	                        	// up the payStatus 2 reload.
	                        	loadCount++;
	    						loadingLayout.setVisibility(View.GONE);
	                        	if(payStatus==1){//支付完成
	            					
	                        		if(order.getStatus()!=1){ // 非待支付状态
	                        			ToastUtils.showToast(this, "亲,取票密码已发送至您的手机,请妥善保管,如未收到短信,请到订单详情中查看",1);
	                        			EventBus.getDefault().post(new BaseEvent(8));
	                        		}
	                        		else{
	                        			// Message 0 sent to UiHandler calls this method again
	                        			// after 3000 ms.
	                        			Message message=uiHandler.obtainMessage();
	            			 			message.what = 0;
	            			 			uiHandler.sendMessageDelayed(message, 3*1000);
	                        		}
	                        	}
	            				if(payStatus==2){
	            					
	            						if(loadCount<2){
		            						Message message=uiHandler.obtainMessage();
			            			 		message.what = 0;
			            			 		uiHandler.sendMessageDelayed(message, 3*1000);
	            						}
                        		}
                        }else{
                        	showTips(R.string.loaddata_fail,R.string.click_reload, R.drawable.tip1);
                        }
                },throwable -> {
                	showTips(R.string.loaddata_fail,R.string.click_reload, R.drawable.tip1);
                }));

	 }
	 
	@Override
	protected void onReloadClick() {
		super.onReloadClick();
		loadOrderDetail();
	}



	/**
	 * Writes every order field into its view, then sets the controls for the current status and
	 * rebuilds the passenger list. It can run several times because of polling and reloads, so it
	 * hides the bottom layout and cancels any running countdown first. The status branches then
	 * show again only what applies.
	 */
	private void fillOrderInfo(){
		
		// 订单号
		orderNoText.setText(String.format(getString(R.string.order_no), order.getOrderNo()));
		
		// 出发城市
		startCityText.setText(order.getStartCityName());
		
		// 出发车站
		startStationText.setText(order.getStartStationName());
		
		// 出发时间
		startTimeText.setText(order.getStartTime());
		
		// 到达城市
		endCityText.setText(order.getEndCityName());
		
		// 到达车站
		endStationText.setText(order.getEndStationName());
		
		// 乘车日期（去掉年份）及星期
		String day = order.getStartDate().replaceAll("[0-9]{4}-", "") + " " + DateUtils.getWeekDay(order.getStartDate());
		// The regex removes every run of four digits followed by a hyphen, so a year-month-day
		// start date keeps only its month and day. The weekday from DateUtils is added after a
		// space.
		dayText.setText(day);
		
		// 车型
		carType.setText(order.getVehicleTypeName());
		
		// 合计
		totalText.setText("¥" + order.getShouldPayMoney());
		
		// 票面单价
		unitPriceText.setText("¥" + order.getPrice() + "/张");
		
		// An exact 0.0 half price is shown as "无" instead of a zero amount.
		if (order.getHalfPrice() == 0.0) {
			halfPriceText.setText("无");
		} else {
			halfPriceText.setText("¥" + order.getHalfPrice() + "/张");
		}
		
		// 保险费
		if (order.getContractCount() > 0L) {
			// Shown with the total insurance amount and the insured count only when that count is
			// positive; otherwise the plain text "0" is shown.
			String insurance = String.format(getString(R.string.insurance_fee),
					String.valueOf(order.getTotalContract()), order.getContractCount());
			insuranceText.setText(insurance);
		} else {
			insuranceText.setText("0");
		}
		
		adultCountText.setText(order.getCount() + "张");//成人
		halfCountText.setText(order.getHalfCount() + "张");//儿童
		childCountText.setText(order.getChildCount() + "张");//婴儿
		
		couponText.setText("¥" + String.valueOf(order.getUserCouponMoney()));
		serviceFeeText.setText("¥" + order.getTotalFee());
		
		// Visibility depends on the Intent extras, not on the loaded order. These lines only set
		// VISIBLE and never hide a layout again.
		if(!StringUtils.isEmpty(ticketCode)){ // 表示已出票
			qrCodeLayout.setVisibility(View.VISIBLE);
		}
		if(!StringUtils.isEmpty(barCode)){
			barCodeLayout.setVisibility(View.VISIBLE);
		}
		
		// 联系人
		contactText.setText(order.getUserName());
		
		// 联系人电话
		mobileText.setText(order.getMobilePhone());
		
		// Hidden on every fill so that only statuses 1 and 3 show the bottom buttons, even after a
		// reload changes the status.
		bottomLayout.setVisibility(View.GONE);
		// The countdown of the last load stops; status 1 starts a new one.
		if (remainTimer != null) {
			remainTimer.cancel();
		}
		
		// 订单状态
		int status = order.getStatus();
		// Status 7 gets the same image as status 2. Statuses 9 and 11 enable a single step of the
		// refund progress row: the middle step for 9 and the last step for 11. Other values go
		// through the switch.
		if (status != 7) {
			if (status == 9) {
				stateImage.setImageResource(R.drawable.ic_refounding);
				refundStateLayout.setVisibility(View.VISIBLE);
				refundOnlyText.setEnabled(false);
				refundPartText.setEnabled(true);
				refundDoneText.setEnabled(false);
			} else if (status == 11) {
				stateImage.setImageResource(R.drawable.ic_refound_success);
				refundStateLayout.setVisibility(View.VISIBLE);
				refundOnlyText.setEnabled(false);
				refundPartText.setEnabled(false);
				refundDoneText.setEnabled(true);
			} else {
				switch (status) {
					case 1://等待支付
						// Also makes the bottom layout, pay button and cancel button visible and
						// replaces their click listeners.
						initPaymentState();
						stateImage.setImageResource(R.drawable.ic_waitepay);
						break;
					case 2:
						stateImage.setImageResource(R.drawable.ic_waiteticket);
						break;
					case 3:
						// Status 3 hides the countdown and the cancel button and turns the action
						// button into a share button with the order's text shown as tips. The new
						// listener replaces the activity-wide one set in bindViews.
						remainLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						tipsTitleText.setVisibility(View.VISIBLE);
						tipsContentText.setVisibility(View.VISIBLE);
						tipsContentText.setText(order.getText());
						stateImage.setImageResource(R.drawable.ic_buy_success);
						doButton.setText(R.string.sharetofriend);
						doButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (shares != null) {
									shareOrder(shares);
								}
							}
						});
						break;
					case 4:
					case 5:
						stateImage.setImageResource(R.drawable.ic_order_close);
						break;
					default:
						break;
				}
			}
		} else {
			stateImage.setImageResource(R.drawable.ic_waiteticket);
		}
		
		// 乘车信息(乘客)，以 ";" 分隔乘客，以 "," 分隔字段
		if (!StringUtils.isEmpty(order.getPassengerInfo())) {
			// Empty items, such as one after a trailing ";", are skipped. In each item, field 0 is
			// URL-decoded as UTF-8, fields 1 and 2 are stored as they are, field 3 is not read,
			// and field 4 is parsed as an int count. For "a%20b,p,c,x,2" the name becomes "a b"
			// and the count becomes 2.
			String[] passengerItems = order.getPassengerInfo().split(";");
			ArrayList<Passenger> passengers = new ArrayList<>();
			for (String passengerItem : passengerItems) {
				if (!StringUtils.isEmpty(passengerItem)) {
					Passenger passenger = new Passenger();
					String[] fields = passengerItem.split(",");
					try {
						passenger.setPassengerName(URLDecoder.decode(fields[0], "utf-8"));
						passenger.setMobilePhone(fields[1]);
						passenger.setCertificateNo(fields[2]);
						passenger.setInstancenum(Integer.parseInt(fields[4]));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					passengers.add(passenger);
				}
			}
			// Replaces the whole list, so a reload shows only the passengers from the latest
			// response.
			passengerAdapter.setPassengers(passengers);
		}

	}
	
	
	/**
	 * Binds the parsed passengers to the list, showing each one's name and certificate number and
	 * reusing row views through a tag holder.
	 */
	private  class PassengerAdapter extends BaseAdapter{
		
		private Context context;
		
		private ArrayList<Passenger> passengers = new ArrayList<Passenger>();
		
		
		public PassengerAdapter(Context context) {
			this.context=context;
		}
		
		public void setPassengers(ArrayList<Passenger> passengers) {
			// Keeps the caller's list, not a copy, and notifies observers, including the height
			// observer registered in bindViews.
			this.passengers = passengers;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return passengers == null ? 0 : passengers.size();
		}

		public Passenger getPassenger(int position) {
			return passengers.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getPassenger(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PassengerViewHolder holder;
			// A new row is inflated only when no recycled view is passed in; otherwise the holder
			// stored in the tag is reused, which avoids repeated findViewById calls.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_buyer_list,parent, false);
				holder = new PassengerViewHolder();
				
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.idCardView = (TextView) convertView.findViewById(R.id.tvIdCard);
				convertView.setTag(holder);
			}else{
				holder = (PassengerViewHolder) convertView.getTag();
			}
			
			Passenger passenger = getPassenger(position);
			
			// 乘客姓名
			holder.nameView.setText(passenger.getPassengerName());
			
			// 证件号
			holder.idCardView.setText(passenger.getCertificateNo());
			
			return convertView;
		}
		
		
		private class PassengerViewHolder{
			
			private TextView nameView;
			
			private TextView idCardView;
			
		}
		
		
	}
	
	
	// 支付状态时钟
	private void initPaymentState() {
		// The remaining pay time is in seconds.
		long payLeaveTime = order.getPayLeaveTime();
		// Zero or negative remaining time disables payment, hides the countdown and writes 00:00
		// to the digits. A positive value starts a timer with one-second ticks. For example, 754
		// seconds becomes 754000 ms.
		if (payLeaveTime <= 0) {
			doButton.setEnabled(false);
			remainLayout.setVisibility(View.GONE);

			showCountdown(0,0);
			
		} else {
			remainTimer = new RemainTimer(payLeaveTime*1000, 1000);
			remainTimer.start();
			remainLayout.setVisibility(View.VISIBLE);
		}

		bottomLayout.setVisibility(View.VISIBLE);
		doButton.setVisibility(View.VISIBLE);
		doButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going to payment passes the id from the Intent and closes this screen, so coming
				// back does not show a stale status.
				Intent intent= new Intent(OrderDetailsActivity.this,PayActivity.class);
				intent.putExtra("orderId", orderId);
				startActivityWithAnim(intent);
				OrderDetailsActivity.this.finish();
			}
		});
		
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the plain confirm callback does any work; the text and cancel callbacks are
				// empty.
				progressHelper.showConfirmDialog("提示",
						"亲,您确定要取消订单吗？", R.layout.customdialog_ok_cancel, new MessageDialogFragment.Callback() {

							@Override
							public void onConfirmWithText(String text) {

							}

							@Override
							public void onConfirm() {
								// The request carries the loaded order's id and number. Result
								// code "0000" posts BaseEvent(8) and closes the screen; any other
								// code shows the server message. Errors are dropped without
								// feedback.
								HashMap params = new HashMap<>();
								params.put("orderId", order.getOrderId());
								params.put("orderNo", order.getOrderNo());

								subscriptions.add(webApi.cancelOrder(MyRequestBody.create(params))
		                                .subscribeOn(Schedulers.io())
		                                .observeOn(AndroidSchedulers.mainThread())
		                                .subscribe(result -> {
		                                    if ("0000".equals(result.getResultCode())) {
		                                    	EventBus.getDefault().post(new BaseEvent(8));
		                                        finish();
		                                    } else {
		                                		ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
		                                    }
		                                }, throwable -> {}));
							}

							@Override
							public void onCancel() {
								
							}

						});
				
			}
		});
	}
	
	
	/**
	 * Looks up every view by id and connects the passenger adapter, whose data changes are
	 * reported to a ListViewHeightAdjuster for the list and its scroll view. The click listeners
	 * set here for doButton and cancelButton stay in place only until fillOrderInfo replaces them
	 * for statuses 1 and 3.
	 */
	private void bindViews(){
        scrollView = (ScrollView) findViewById(R.id.scv_Container);
		remainLayout = (LinearLayout) findViewById(R.id.layout_remain);
		hourTens = (TextView) findViewById(R.id.tvH1);
		hourOnes = (TextView) findViewById(R.id.tvH2);
		minuteTens = (TextView) findViewById(R.id.tvM1);
		minuteOnes = (TextView) findViewById(R.id.tvM2);
		
		carType = (TextView) findViewById(R.id.tvCarType);
		ticketPrice = (TextView) findViewById(R.id.tvTicketPrice);
		orderNoText = (TextView) findViewById(R.id.tvOrderNo);
		dayText = (TextView) findViewById(R.id.tvDay);
		startCityText = (TextView) findViewById(R.id.tvBecity);
		startTimeText = (TextView) findViewById(R.id.tvTime);
		endCityText = (TextView) findViewById(R.id.tvEncity);
		startStationText = (TextView) findViewById(R.id.tvBeStation);
		endStationText = (TextView) findViewById(R.id.tvEnStation);
		unitPriceText = (TextView) findViewById(R.id.tvUnitprice);
		halfPriceText = (TextView) findViewById(R.id.tvhalfprice);
		serviceFeeText= (TextView) findViewById(R.id.tvServiceFee);
		insuranceText = (TextView) findViewById(R.id.tvInstance);
		adultCountText = (TextView) findViewById(R.id.tvadultCount);
		halfCountText = (TextView) findViewById(R.id.tvhalfCount);
		childCountText = (TextView) findViewById(R.id.tvchildCount);
		couponText = (TextView) findViewById(R.id.tvCoupon);
		totalText = (TextView) findViewById(R.id.tvTotal);
		stateImage = (ImageView) findViewById(R.id.imgOrderState);
		passengerList = (ListView) findViewById(R.id.lvUp);
		contactText = (TextView) findViewById(R.id.tvContact);
		mobileText = (TextView) findViewById(R.id.tvMobileno);
		refundTipsText = (TextView) findViewById(R.id.tvRefund_tips);
		tipsTitleText = (TextView) findViewById(R.id.tvTipsTitle);
		tipsContentText = (TextView) findViewById(R.id.tvTipsContent);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		doButton = (Button) findViewById(R.id.btnDo);
		refundStateLayout = (LinearLayout) findViewById(R.id.layout_tkstate);
		refundOnlyText = (TextView) findViewById(R.id.tvXttk);
		refundPartText = (TextView) findViewById(R.id.tvTkz);
		refundDoneText = (TextView) findViewById(R.id.tvTkwc);
		qrCodeLayout = (LinearLayout) findViewById(R.id.layoutQrCode);
		barCodeLayout = (LinearLayout) findViewById(R.id.layoutBarCode);
		containLayout = (LinearLayout) findViewById(R.id.layout_contain);
		 
		passengerAdapter = new PassengerAdapter(this);
		passengerAdapter.registerDataSetObserver(new ListViewHeightAdjuster(passengerList, scrollView));
		passengerList.setAdapter(passengerAdapter);
		
		doButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		refundTipsText.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		barCodeLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnDo:
			
			Intent intent= new Intent(OrderDetailsActivity.this,PayActivity.class);
			intent.putExtra("orderId", String.valueOf(order.getOrderId()));
			
			startActivityWithAnim(intent);
			this.finish();
			break;
		case R.id.tvRefund_tips:
			if (moduleMap != null) {
				intent = new Intent(this, Html5Activity.class);
				intent.putExtra("URL", moduleMap.get("5"));
				startActivityWithAnim(intent);
			}
			break;
		case R.id.layoutQrCode:
			if(!StringUtils.isEmpty(ticketCode)){
				// 展示二维码
				new BarcodePopup(this).show(containLayout, ticketCode, true);
			}
			break;
		case R.id.layoutBarCode:
			if(!StringUtils.isEmpty(barCode)){
				// 展示条形码
				new BarcodePopup(this).show(containLayout, barCode, false);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Splits each value into a tens digit and a ones digit, padding values under 10 with a leading
	 * 0. For 12 minutes 34 seconds the four views show 1, 2, 3, 4; for 5 minutes 7 seconds they
	 * show 0, 5, 0, 7.
	 */
	private void showCountdown(int minuteNow, int secondNow) {
		
		if(minuteNow>=10){
			hourTens.setText(String.valueOf(minuteNow).substring(0,1));
			hourOnes.setText(String.valueOf(minuteNow).substring(1,2));
		}else {
			hourTens.setText(String.valueOf(0));
			hourOnes.setText(String.valueOf(minuteNow));
		}

		if(secondNow>=10){
			minuteTens.setText(String.valueOf(secondNow).substring(0,1));
			minuteOnes.setText(String.valueOf(secondNow).substring(1,2));
		}else{
			minuteTens.setText(String.valueOf(0));
			minuteOnes.setText(String.valueOf(secondNow));
		}
		
	}

	/**
	 * A countdown started by initPaymentState and cancelled on each refill and in onDestroy. When
	 * it ends, payment is blocked the same way as an order with no time left.
	 */
	class RemainTimer extends CountDownTimer {

		public RemainTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			doButton.setEnabled(false);
			remainLayout.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole minutes come from the milliseconds, seconds from the remainder: for 754000 ms
			// the minutes are 12 and the seconds are 754 % 60 = 34.
			int minuteNow = (int) millisUntilFinished / 60000;
			int secondNow = (int) (millisUntilFinished / 1000) % 60;
			showCountdown(minuteNow, secondNow);
		}

	}
	
	/**
	 * Requests share content of type "1" and keeps it only on result code "0000". Failures are
	 * ignored and leave shares unchanged.
	 */
	private void loadShares() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(1));
		subscriptions.add(
				webApi.getShares(MyRequestBody.create(params))
		                .subscribeOn(Schedulers.io())
		                .observeOn(AndroidSchedulers.mainThread())
		                .subscribe(result -> {
		                        if ("0000".equals(result.getResultCode())) {
		                                shares = result.getObject();
		                        }
		                }, throwable -> {}));
	}
	
	/**
	 * Builds a one-key share from the fetched title, URL and content. The image is set only when a
	 * photo address is present, and sharing runs in silent mode with SSO disabled during
	 * authorisation. For the SinaWeibo platform the text is replaced by the content followed by a
	 * space and the URL.
	 */
	private void shareOrder(final Shares shares) {
		
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		// title标题
		oks.setTitle(shares.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shares.getUrl());
		// text是分享文本
		oks.setText(shares.getContent());
		if (!StringUtils.isEmpty(shares.getPhoto())) {
			oks.setImageUrl(shares.getPhoto());
		}
		oks.setUrl(shares.getUrl());
		oks.setSite("ExampleTicket");
		oks.setSiteUrl("http://www.ticket-site.example");
		// 新浪微博分享时把链接拼在文本后
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText(shares.getContent() + " " + shares.getUrl());
				}

			}
		});
		// 启动分享GUI
		oks.show(this);
		
	}
	
	
	/** 通信Handler */
	static class UiHandler extends Handler {

		/**
		 * A weak reference, so messages still in the queue don't keep a finished activity alive.
		 * handleMessage stops if it has been collected.
		 */
		WeakReference<OrderDetailsActivity> activityRef;
		
		boolean pending=false;
		
		public UiHandler(OrderDetailsActivity activity) {
			activityRef = new WeakReference<OrderDetailsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			OrderDetailsActivity activity = activityRef.get();
			if(activity==null){
				return;
			}
			switch (msg.what) {
			case 0://定时刷新
				// Message 0 re-runs the detail query. It is sent by the delayed reloads in
				// loadOrderDetail.
				activity.loadOrderDetail();
				break;
			case 1:
				// Message 1 scrolls the detail page back to the top; onEvent sends it.
				activity.scrollView.scrollTo(0, 0);
				break;
				
			default:
				break;
			}
		}
	};
	
	UiHandler uiHandler;
	
	
	@Override
	protected void onDestroy() {
		// 关闭强制刷新
		if (uiHandler != null) {
			// Removing every queued message stops the 3-second reloads and pending scrolls from
			// reaching a destroyed activity.
			uiHandler.removeCallbacksAndMessages(null);
		}
		if (remainTimer != null) {
			remainTimer.cancel();
		}
		super.onDestroy();
	}

	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BaseEvent event) {
		// Only flag 13 is handled: it queues a scroll to the top after 500 ms on the main thread.
		if(event.getFlag()==13){
			uiHandler.sendEmptyMessageDelayed(1, 500L);
		}
	}
	
}
