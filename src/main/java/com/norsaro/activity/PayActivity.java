/*
 * Shows a pending ticket order with a payment countdown, lets the user pick one of the payment
 * methods the server supplies, and hands the payment to Alipay, WeChat, UnionPay or QQ Wallet.
 * onCreate requests the order detail; when it arrives, fillOrderInfo fills the views, starts the
 * countdown and, for a positive amount, loads the payment list into PaymentAdapter. The adapter
 * rows and the pay button share selectedFlags and payments by index. The pay button dispatches on
 * the selected payment's key, or submits the order as unpaid when nothing is owed. Results come
 * back through PayHandler messages, PayResultEvent on the EventBus and onActivityResult; on
 * success they post BaseEvent(8), open OrderDetailsActivity with Pay_Status 1 and finish.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norsaro.alipay.PayResult;
import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.PayResultEvent;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Payment;
import com.norsaro.model.WXproductArgs;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.EventTracker;
import com.norsaro.util.ListViewHeightAdjuster;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.qqpay.helper.QQPayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	/**
	 * Used both when wxApi is created in onCreate and when the app is registered again before each
	 * send in sendWeChatPay.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Created in onCreate before any payment can start. It receives the Alipay result string as
	 * message 1 from the pay thread and a failed WeChat send as message 4, and runs both on the
	 * main thread. Its queue is cleared in onDestroy.
	 */
	PayHandler handler;
	/**
	 * Null until loadOrderDetail succeeds; onClick returns early while it is still null.
	 */
	OrderInfo orderInfo;
	IWXAPI wxApi;
	/**
	 * UnionPay trade number taken from resultMsg in payByUnionPay, kept so onActivityResult can
	 * add it to the analytics message.
	 */
	String tradeNo;
	String qqTokenId;
	/**
	 * Read from the launching intent's "orderId" extra and sent with every order-detail request,
	 * including reloads.
	 */
	String orderId;
	private TextView orderNoView;
	private TextView fromCityView;
	private TextView fromStationView;
	private TextView dayView;
	private TextView startTimeView;
	private TextView toCityView;
	private TextView toStationView;
	private TextView amountView;
	private Button payButton;
	private TextView totalPriceView;
	private ScrollView scrollView;
	private TextView ticketCountView;
	private TextView payTitleView;
	private TextView remainingTimeView;
	/**
	 * Created only when the order has time left to pay, and cancelled in onDestroy.
	 */
	private PayCountDownTimer countDownTimer;
	private ListView paymentListView;
	private PaymentAdapter paymentAdapter;
	/**
	 * One flag per entry of payments, matched by index, with exactly one set to true after
	 * loadPayments and after each row tap. It is null until the payment list loads, and onClick
	 * does nothing while it is null.
	 */
	private Boolean[] selectedFlags;
	/**
	 * loadPayments hands this same list instance to the adapter, so a row position and an index
	 * used in onClick point at the same Payment.
	 */
	private ArrayList<Payment> payments = new ArrayList<Payment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		subTag = "PayActivity";
		pageTag = "PayActivity";

		// The handler must exist before a payment can post results to it, so it is built before
		// any request starts.
		handler = new PayHandler(this);
		orderId = getIntent().getStringExtra("orderId");

		// titleText and rightText are used right below, so the title views have to be bound first.
		bindTitleViews();
		bindLoadingViews();

		titleText.setText(R.string.modes_of_payment);
		rightText.setVisibility(View.GONE);

		// The views must be found before loadOrderDetail, because its result callback fills them.
		initViews();
		loadOrderDetail();
		loadUserInfo();

		// wxApi is later used from a worker thread in sendWeChatPay, and it has to be set up here
		// before the pay button can reach that path.
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		wxApi.registerApp(WX_APP_ID);
	}

	private void initViews()
	{
		scrollView = (ScrollView) findViewById(R.id.scv_Container);
		remainingTimeView = (TextView) findViewById(R.id.tvTime_remaining);
		amountView = (TextView) findViewById(R.id.amount_payable);
		payTitleView = (TextView) findViewById(R.id.tvPayTitle);
		orderNoView = (TextView) findViewById(R.id.tvOrderNo);
		fromCityView = (TextView) findViewById(R.id.tvBecity);
		startTimeView = (TextView) findViewById(R.id.tvTime);
		toCityView = (TextView) findViewById(R.id.tvEncity);
		fromStationView = (TextView) findViewById(R.id.tvBeStation);
		dayView = (TextView) findViewById(R.id.tvDay);
		toStationView = (TextView) findViewById(R.id.tvEnStation);
		ticketCountView = (TextView) findViewById(R.id.tvTicketCount);
		totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
		payButton = (Button) findViewById(R.id.btnPay);

		paymentListView = (ListView) findViewById(R.id.lvUp);
		paymentAdapter = new PaymentAdapter(this);
		// The observer is registered before setAdapter, so it is called on every
		// notifyDataSetChanged: from setPayments and from each selection change in a row.
		paymentAdapter.registerDataSetObserver(new ListViewHeightAdjuster(
				paymentListView, scrollView));
		paymentListView.setAdapter(paymentAdapter);
		paymentListView.setVerticalScrollBarEnabled(false);
		paymentListView.setOnTouchListener(new View.OnTouchListener()
		{

			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consume move events so the list itself does not scroll
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				} else
				{
					return false;
				}
			}
		});

		// onClick below handles both this button and the title bar's layout_left view.
		payButton.setOnClickListener(this);
	}

	private void fillOrderInfo()
	{
		orderNoView.setText(String.format(getString(R.string.order_no),
				orderInfo.getOrderNo()));

		fromCityView.setText(orderInfo.getStartCityName());
		fromStationView.setText(orderInfo.getStartStationName());
		startTimeView.setText(orderInfo.getStartTime());
		toCityView.setText(orderInfo.getEndCityName());
		toStationView.setText(orderInfo.getEndStationName());

		amountView.setText(StringUtils.formatMoney(orderInfo.getShouldPayMoney()));
		// Removes each run of four digits followed by a dash, so a yyyy-MM-dd start date becomes
		// MM-dd. A space and the weekday that DateUtils computes from the full date are then
		// appended.
		String startDate = orderInfo.getStartDate().replaceAll("[0-9]{4}-", "")
				+ " " + DateUtils.getWeekDay(orderInfo.getStartDate());
		dayView.setText(startDate);

		showTotalPrice();

		// payLeaveTime is in seconds. For example, 900 becomes a 900000 ms timer that ticks once
		// per second. A value of zero or less hides the remaining-time row, and onFinish never
		// runs to disable the pay button.
		if (orderInfo.getPayLeaveTime() > 0L)
		{
			countDownTimer = new PayCountDownTimer(
					orderInfo.getPayLeaveTime() * 1000L, 1000L);
			countDownTimer.start();
		} else
		{
			remainingTimeView.setVisibility(View.GONE);
		}

		// Only a positive amount loads payment methods and shows their title. With zero,
		// selectedFlags stays null, and onClick submits the order as unpaid instead of paying.
		if (Double.parseDouble(orderInfo.getShouldPayMoney()) > 0)
		{
			loadPayments();
			payTitleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取订单详细信息
	 */
	private void loadOrderDetail()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("queryType", String.valueOf(1));
		map.put("orderId", orderId);
		// The request runs on the io scheduler and its callbacks run on the main thread. The
		// subscription goes into subscriptions so it is tracked with the activity's others.
		subscriptions.add(webApi.myOrderDetail(MyRequestBody.create(map))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// Success needs result code "0000" and a non-null object. Any other reply, or
					// an error, shows the reload tip, and tapping it comes back through
					// onReloadClick.
					if ("0000".equals(result.getResultCode())
							&& result.getObject() != null)
					{
						loadingLayout.setVisibility(View.GONE);
						orderInfo = result.getObject();
						fillOrderInfo();
					} else
					{
						showTips(R.string.loaddata_fail,
								R.string.click_reload, R.drawable.tip1);
					}
				}, e -> showTips(R.string.loaddata_fail, R.string.click_reload,
						R.drawable.tip1)));
	}

	@Override
	protected void onReloadClick()
	{
		// The reload tip shows only while the order has not loaded.
		loadOrderDetail();
	}

	private void showTotalPrice()
	{
		totalPriceView.setText(StringUtils.formatMoney(orderInfo.getShouldPayMoney()));
		// Shows the passenger count in brackets, for example "(共3人)" for a count of 3.
		ticketCountView.setText("(共" + orderInfo.getCount() + "人)");
	}

	/**
	 * 获取支付方式列表
	 */
	private void loadPayments()
	{
		subscriptions.add(webApi.getPayment(MyRequestBody.create())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if ("0000".equals(result.getResultCode()))
					{
						// Each successful load replaces the list with a fresh one, so the activity
						// and the adapter always share the newest list.
						payments = new ArrayList<Payment>();
						if (result.getObject() != null)
							payments.addAll(result.getObject());
						// The flags are sized after the null check. An empty or missing list gives
						// a zero-length array, so onClick finds no selection and does nothing.
						selectedFlags = new Boolean[payments.size()];
						for (int i = 0; i < selectedFlags.length; i++)
						{
							if (i == 0)
								selectedFlags[i] = true;
							else
								selectedFlags[i] = false;
						}
						// Sorting uses Payment's natural order. It runs after the flags are set,
						// but only index 0 is true, so the default choice is whichever payment
						// sorts first.
						Collections.sort(payments);
						// setPayments calls notifyDataSetChanged, which binds the rows and reads
						// selectedFlags. The flags must therefore be filled before this call.
						paymentAdapter.setPayments(payments);
					}
				}, e -> ToastUtils.showToast(this, R.string.loaddata_fail)));
	}

	class PayCountDownTimer extends CountDownTimer
	{

		public PayCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			// Once time runs out, the pay button is disabled, and nothing in this class enables it
			// again.
			payButton.setEnabled(false);
			remainingTimeView.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Trace for 125000 ms: minutes = 125000 / 60000 = 2 and seconds = 125 % 60 = 5, shown
			// as "02" and "05".
			int minutes = (int) millisUntilFinished / (60 * 1000);
			int seconds = (int) (millisUntilFinished / 1000) % 60;

			String payTitle = String.format(getString(R.string.pay_title),
					String.valueOf(minutes > 9 ? minutes : "0" + minutes),
					String.valueOf(seconds > 9 ? seconds : "0" + seconds));
			remainingTimeView.setText(payTitle);

			String text = (minutes > 9 ? minutes : "0" + minutes) + "分"
					+ (seconds > 9 ? seconds : "0" + seconds) + "秒";
			// indexOf finds the countdown text, for example "02分05秒", inside the formatted title.
			// The pay_title string therefore has to place 分 and 秒 right after its two values.
			int start = payTitle.indexOf(text);
			int end = start + text.length();
			SpannableStringBuilder builder = new SpannableStringBuilder(
					payTitle);
			// 设置ForegroundColorSpan
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The single-argument AbsoluteSizeSpan takes pixels, so 16 dp is converted to pixels
			// first.
			int textSize = ToastUtils.dipToPx(PayActivity.this, 16.0F);
			AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(textSize);
			builder.setSpan(textSizeSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			remainingTimeView.setText(builder);

		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnPay)
		{
			// Nothing is payable before the order has loaded.
			if (orderInfo == null)
				return;
			// With a positive amount, the first selected flag picks the payment. With zero or
			// less, no payment is made and the order is submitted as unpaid.
			if (Double.parseDouble(orderInfo.getShouldPayMoney()) > 0)
			{

				if (selectedFlags == null)
					return;
				for (int i = 0; i < selectedFlags.length; i++)
				{
					if (selectedFlags[i])
					{
						Payment payment = payments.get(i);
						// Keys are compared case-sensitively, and a key with no matching branch
						// only shows the update-required toast.
						if (payment.getPayKey().equals("AliPay"))
						{ // 支付宝
							payByAlipay();
						} else if (payment.getPayKey().equals("WXPay"))
						{ // 微信
							// The "going to" tip is shown for WeChat, UnionPay and QQ but not for
							// Alipay. It is cleared by their failure paths, by onEvent or
							// onActivityResult, or by onResume when the user returns from the
							// other app.
							showPayingTip();
							payByWeChat();
						} else if (payment.getPayKey().equals("UPPay"))
						{ // 银联
							showPayingTip();
							payByUnionPay();
						} else if (payment.getPayKey().equals("QPay"))
						{ // qq钱包
							showPayingTip();
							payByQQ();
						} else
						{
							ToastUtils.showToast(
									PayActivity.this,
									"您的版本太旧了,不支持此种支付方式,请更新到最新版");
						}
						break;
					}
				}
			} else
			{
				// 提交未支付订单
				submitUnpaidOrder();
			}
		} else if (id == R.id.layout_left)
		{
			// Leaving through the title bar asks for confirmation, the same as the back key.
			showExitDialog();
		}
	}

	/**
	 * 提交未支付订单
	 */
	private void submitUnpaidOrder()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderInfo.getOrderNo());
		// The "submitting" message shows on subscribe and is hidden on completion or error. An
		// error hides it without any toast.
		subscriptions.add(webApi.toNoPay(MyRequestBody.create(map))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showMessage(R.string.submiting))
				.subscribe(result -> {
					// On success, order lists are told to refresh through BaseEvent(8), the order
					// details open with Pay_Status 1, and this screen finishes. Otherwise the
					// server's message is shown.
					if ("0000".equals(result.getResultCode()))
					{
						EventBus.getDefault().post(new BaseEvent(8));
						Intent intent = new Intent(this,
								OrderDetailsActivity.class);
						intent.putExtra("Pay_Status", 1);
						intent.putExtra("orderId", orderInfo.getOrderId());
						startActivityWithAnim(intent);
						finish();
					} else
					{
						ToastUtils.showToast(getApplicationContext(),
								result.getResultMsg());
					}
				}, e -> {
					hideMessage();
				}, () -> {
					hideMessage();
				}));
	}

	private void payByAlipay()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderInfo.getOrderNo());

		subscriptions.add(webApi.getAlipay(MyRequestBody.create(map))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						result -> {
							if ("0000".equals(result.getResultCode()))
							{

								final String payInfo = result.getObject();
								// An empty pay string ends here silently, and nothing is shown to
								// the user.
								if (StringUtils.isEmpty(payInfo))
								{
									return;
								}
								// PayTask.pay blocks until the Alipay flow ends, so it runs on a
								// new thread. Its result string is posted to handler as message 1
								// and parsed on the main thread. If pay throws, an empty string is
								// posted instead.
								Runnable payRunnable = new Runnable()
								{

									@Override
									public void run()
									{
										// 构造PayTask 对象
										PayTask alipay = new PayTask(
												PayActivity.this);
										// 调用支付接口
										String result = "";
										if (alipay != null
												&& !StringUtils.isEmpty(payInfo))
											try
											{
												result = alipay.pay(payInfo);
											} catch (Exception e)
											{

											}
										Message msg = new Message();
										msg.what = 1;
										msg.obj = result;
										handler.sendMessage(msg);
									}
								};
								// 在子线程中调用支付
								Thread payThread = new Thread(payRunnable);
								payThread.start();
								// This analytics event is recorded as soon as the thread starts,
								// before the payment outcome is known.
								MobclickAgent.onEvent(PayActivity.this,
										"callAlixPay");
							} else
							{
								ToastUtils.showToast(getApplicationContext(),
										result.getResultMsg());
							}
						}, e -> ToastUtils.showToast(getApplicationContext(),
								"获取支付信息失败！")));

	}

	private void payByUnionPay()
	{
		Map<String, String> map = new HashMap<String, String>();
		// Drops '-', ':' and spaces, so a yyyy-MM-dd HH:mm:ss value becomes the 14-digit
		// yyyyMMddHHmmss form.
		String orderTime = orderInfo.getMakeDate().replaceAll("-", "")
				.replaceAll(":", "").replaceAll(" ", "");
		map.put("orderNo", orderInfo.getOrderNo());
		map.put("orderTime", orderTime);
		// The description reads "start station到end station".
		map.put("orderDescription", orderInfo.getStartStationName() + "到"
				+ orderInfo.getEndStationName());
		subscriptions
				.add(webApi.getUnionMessageNew(MyRequestBody.create(map))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								result -> {
									if ("0000".equals(result
											.getResultCode()))
									{

										// The server returns the trade number in resultMsg, not in
										// the result object.
										tradeNo = result.getResultMsg();
										if (!StringUtils.isEmpty(tradeNo))
										{
											try
											{
												// The UnionPay screen is launched with the trade
												// number. Its outcome is read from the pay_result
												// extra in onActivityResult.
												UPPayAssistEx.startPayByJAR(
														PayActivity.this,
														com.unionpay.uppay.PayActivity.class,
														null, null, tradeNo,
														"00");
											} catch (Exception e)
											{
												// A failed launch is only printed. The loading tip
												// stays until onResume runs.
												e.printStackTrace();
											}
											MobclickAgent.onEvent(
													PayActivity.this,
													"callUPPay");
										} else
										{
											ToastUtils
													.showToast(getApplicationContext(),
															"获取银联信息失败！");
										}
									} else
									{
										dismissLoading();
										if (StringUtils.isEmpty(result.getResultMsg()))
											ToastUtils.showToast(getApplicationContext(),
													"获取银联信息失败！");
										else
											ToastUtils.showToast(getApplicationContext(),
													result.getResultMsg());
									}
								}, e -> {
									dismissLoading();
									ToastUtils.showToast(getApplicationContext(),
											"获取银联信息失败！");
								}));

	}

	private void payByQQ()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderInfo.getOrderNo());
		subscriptions
				.add(webApi.getMobileQPayTokenId(MyRequestBody.create(map))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								result -> {
									if ("0000".equals(result
											.getResultCode()))
									{
										// The reply object is a map, and only its "tokenId" entry
										// is used.
										qqTokenId = result.getObject().get(
												"tokenId");
										// A null token or one shorter than 32 characters is
										// rejected before the QQ SDK is touched.
										if (qqTokenId == null
												|| qqTokenId.length() < 32)
										{
											dismissLoading();
											ToastUtils.showToast(getApplicationContext(),
													"tokenid不正确");
											return;
										}

										// The checks run in a fixed order: the token, then QPay
										// support, then QQ 4.2.x on API levels below 12. Each
										// failure dismisses the tip, shows a toast and stops.
										if (!QQPayHelper
												.isQPaySupported(getApplicationContext()))
										{
											dismissLoading();
											ToastUtils.showToast(getApplicationContext(),
													"不支持qq财付通支付");
											return;
										}
										String qqVersion = QQPayHelper
												.getQQVersion(getApplicationContext());
										if (qqVersion != null
												&& qqVersion.startsWith("4.2")
												&& Build.VERSION.SDK_INT < 12)
										{
											dismissLoading();
											ToastUtils.showToast(getApplicationContext(),
													"不支持qq财付通支付");
											return;
										}

										// The outcome is handled in onEvent for pay type "QPay".
										QQPayHelper
												.startPay(getApplicationContext(),
														qqTokenId);
									} else
									{
										dismissLoading();
										ToastUtils.showToast(getApplicationContext(),
												result.getResultMsg());
									}
								}, e -> {
									dismissLoading();
									ToastUtils.showToast(getApplicationContext(),
											"获取支付信息失败！");
								}));

	}

	private void payByWeChat()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderInfo.getOrderNo());
		subscriptions
				.add(webApi.getWxPay(MyRequestBody.create(map))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								result -> {
									if ("0000".equals(result
											.getResultCode()))
									{

										WXproductArgs args = result.getObject();
										// The tip stays up until a result event arrives, until a
										// failed send posts message 4, or until onResume.
										sendWeChatPay(args);
										MobclickAgent.onEvent(PayActivity.this,
												"callWXPay");
									} else
									{
										dismissLoading();
										if (StringUtils.isEmpty(result.getResultMsg()))
											ToastUtils.showToast(getApplicationContext(),
													"获取支付信息失败！");
										else
											ToastUtils.showToast(getApplicationContext(),
													result.getResultMsg());
									}
								}, e -> {
									dismissLoading();
									ToastUtils.showToast(getApplicationContext(),
											"获取支付信息失败！");
								}));
	}

	private void sendWeChatPay(final WXproductArgs args)
	{
		// Copies the server's prepay fields one to one into the WeChat request.
		final PayReq payReq = new PayReq();
		payReq.appId = args.getAppid();
		payReq.partnerId = args.getPartnerid();
		payReq.prepayId = args.getPrepayid();
		payReq.nonceStr = args.getNoncestr();
		payReq.timeStamp = args.getTimestamp();
		payReq.packageValue = args.getPackage();
		payReq.sign = args.getSign();
		// Both the server args and the built request are logged, and the send result is logged
		// later from the worker thread.
		EventTracker.trackEventWithValue("PayActivity", args.toString());
		EventTracker.trackEventWithValue("PayActivity", payReq.toString());
		// Only a request that passes checkArgs is sent.
		if (payReq.checkArgs())
		{

			// sendReq runs on a worker thread. A false result is posted as message 4, so the toast
			// and dismissLoading run on the main thread.
			new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					// 将该app注册到微信
					wxApi.registerApp(WX_APP_ID);
					boolean result = wxApi.sendReq(payReq);
					EventTracker.trackEventWithValue("PayActivity", result + "");
					if (!result)
					{
						handler.sendEmptyMessage(4);
					}
				}
			}.start();

		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PayResultEvent event)
	{
		// Only WeChat and QQ results are handled here. Alipay results come through PayHandler, and
		// UnionPay results come through onActivityResult.
		if (event.getPayType().equals("WXPay")
				|| event.getPayType().equals("QPay"))
		{

			dismissLoading();
			// The loading tip is already dismissed above, so an unknown code leaves the screen as
			// it is.
			switch (event.getErrcode())
			{
			case 0: // 支付成功
				Map<String, String> map = new HashMap<String, String>();

				String payMsg = event.getPayType().equals("WXPay") ? "微信支付;"
						: "QQ钱包支付;";
				payMsg += "出发城市:" + orderInfo.getStartStationName() + ";"
						+ "到达城市:" + orderInfo.getEndStationName() + ";订单号："
						+ orderInfo.getOrderNo();
				map.put("支付成功信息", payMsg);
				// WeChat and QQ successes share this analytics event id and differ only in the
				// message prefix.
				MobclickAgent.onEvent(this, "weixpaymsginfo", map);

				EventBus.getDefault().post(new BaseEvent(8));
				Intent intent = new Intent(this, OrderDetailsActivity.class);
				intent.putExtra("Pay_Status", 1);
				intent.putExtra("orderId", orderInfo.getOrderId());
				startActivityWithAnim(intent);
				finish();
				break;
			case -1: // 支付失败
				showPayFailDialog();
				break;
			case -2: // 用户取消
				progressHelper.showMessageRes(R.string.cancle_pay);
				break;
			default:
				break;
			}
		}
	}

	private void showPayFailDialog()
	{
		// Confirm only closes the dialog, so the user stays and can pay again. Cancel opens the
		// order details with Pay_Status 2 and finishes.
		progressHelper.showConfirmDialog(getString(R.string.pay_fail),
				getString(R.string.pay_fail_desc),
				R.layout.customdialog_pay_fail, new MessageDialogFragment.Callback()
				{

					@Override
					public void onConfirm()
					{
						progressHelper.dismissDialog();
					}

					@Override
					public void onConfirmWithText(String text)
					{
					}

					@Override
					public void onCancel()
					{
						EventBus.getDefault().post(new BaseEvent(8));
						Intent intent = new Intent(PayActivity.this,
								OrderDetailsActivity.class);
						intent.putExtra("Pay_Status", 2);
						intent.putExtra("orderId", orderInfo.getOrderId());
						startActivityWithAnim(intent);
						finish();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intent = new Intent(this, EditPassengersActivity.class);
		intent.putExtra("FROM_BOOK", true);
		intent.putExtra("EDITTYPE", 1);
		startActivityWithAnim(intent);
	}

	@Override
	protected void onDestroy()
	{
		if (handler != null)
		{
			// Drops queued messages so that a late Alipay result or send failure is not handled
			// for a destroyed screen.
			handler.removeCallbacksAndMessages(null);
		}
		// Stops the ticks so onTick and onFinish no longer touch this screen's views.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The back key does not leave directly. The dialog's confirm calls finish.
		showExitDialog();
	}

	private void showExitDialog()
	{
		progressHelper.showConfirmDialog(getString(R.string.friend_tips),
				getString(R.string.confirm_pay_out),
				R.layout.customdialog_ok_cancel, new MessageDialogFragment.Callback()
				{

					@Override
					public void onConfirm()
					{
						finish();
					}

					@Override
					public void onConfirmWithText(String text)
					{
					}

					@Override
					public void onCancel()
					{
						progressHelper.dismissDialog();
					}
				});
	}

	/**
	 * The class is static and holds the activity only weakly, so queued messages do not keep a
	 * destroyed activity alive.
	 */
	static class PayHandler extends Handler
	{

		WeakReference<PayActivity> activityRef;
		boolean pending = false;

		/*
		 * 通过弱引用持有 Activity
		 */
		public PayHandler(PayActivity activity)
		{
			activityRef = new WeakReference<PayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			PayActivity activity = activityRef.get();
			// Once the activity has been collected, messages are dropped.
			if (activity == null)
				return;

			switch (msg.what)
			{
			case 1: // 支付宝支付结果

				// PayResult parses the raw string returned by PayTask.pay, and its status decides
				// between success, cancel and failure below.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (resultStatus.equals("9000"))
				{

					Map<String, String> map = new HashMap<String, String>();
					String payMsg = "支付宝;";
					payMsg += "出发城市:" + activity.orderInfo.getStartStationName()
							+ ";" + "到达城市:"
							+ activity.orderInfo.getEndStationName()
							+ ";订单号："
							+ activity.orderInfo.getOrderNo();
					map.put("支付成功信息", payMsg);
					MobclickAgent.onEvent(activity, "alixpaymsginfo", map);
					EventBus.getDefault().post(new BaseEvent(8));
					Intent intent = new Intent(activity,
							OrderDetailsActivity.class);
					intent.putExtra("Pay_Status", 1);
					intent.putExtra("orderId", activity.orderInfo.getOrderId());
					activity.startActivityWithAnim(intent);
					activity.finish();
				} else
				{
					// "6001"代表用户取消
					if (resultStatus.equals("6001"))
					{
						activity.progressHelper.showMessageRes(R.string.cancle_pay);
					} else
					{
						// 其他值就可以判断为支付失败
						activity.showPayFailDialog();
					}
				}
				break;
			// 微信支付发不了请求
			case 4:
				// A failed WeChat send clears the loading tip and asks the user to check WeChat
				// Pay support.
				activity.dismissLoading();
				ToastUtils.showToast(activity, "亲,请检测您的手机是否支持微信支付哦");
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 10 is handled, and every such return first clears the loading tip.
		if (requestCode == 10)
		{
			dismissLoading();
			// A return without data only clears the tip.
			if (data == null)
				return;
			String result = data.getExtras().getString("pay_result");
			// pay_result is compared ignoring case with success, fail and cancel; any other value
			// is ignored.
			if (result.equalsIgnoreCase("success"))
			{
				// On success the screen always finishes, but the details are opened and the event
				// posted only when the order is loaded.
				if (orderInfo != null)
				{
					Map<String, String> map = new HashMap<String, String>();
					String payMsg = "银联;";
					payMsg += "交易流水号tn：" + tradeNo + ";订单号："
							+ orderInfo.getOrderNo() + ";出发城市："
							+ orderInfo.getStartStationName() + ";到达城市:"
							+ orderInfo.getEndStationName() + ";";
					map.put("支付成功信息", payMsg);
					MobclickAgent.onEvent(this, "uppaymsgInfo", map);

					EventBus.getDefault().post(new BaseEvent(8));
					Intent intent = new Intent(this, OrderDetailsActivity.class);
					intent.putExtra("Pay_Status", 1);
					intent.putExtra("orderId", orderInfo.getOrderId());
					startActivityWithAnim(intent);
				}

				finish();
			} else if (result.equalsIgnoreCase("fail"))
			{
				showPayFailDialog();
			} else if (result.equalsIgnoreCase("cancel"))
			{
				progressHelper.showMessageRes(R.string.cancle_pay);
			}
		}
	}

	/**
	 * Binds one row per payment. The selection state lives in the activity's selectedFlags, which
	 * rows read and rewrite by position.
	 */
	private class PaymentAdapter extends BaseAdapter
	{

		@Override
		public Object getItem(int i)
		{
			return getPayment(i);
		}

		private class ViewHolder
		{
			private LinearLayout layoutItem;
			private ImageView paymentIcon;
			private TextView titleView;
			private TextView subtitleView;
			private RadioButton radioButton;
		}

		private ArrayList<Payment> payments = new ArrayList<Payment>();
		private Context context;

		public PaymentAdapter(Context context)
		{
			this.context = context;
		}

		public void setPayments(ArrayList<Payment> payments)
		{
			this.payments = payments;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty.
			return payments == null ? 0 : payments.size();
		}

		public Payment getPayment(int position)
		{
			return payments.get(position);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			View rowView = convertView;
			// Rows are recycled through a ViewHolder kept in the view tag, so views are looked up
			// only when a row is first inflated.
			if (rowView == null)
			{
				rowView = LayoutInflater.from(context).inflate(
						R.layout.item_payment_list, parent, false);

				holder = new ViewHolder();
				holder.layoutItem = (LinearLayout) rowView
						.findViewById(R.id.layout_item);
				holder.paymentIcon = (ImageView) rowView
						.findViewById(R.id.imgPayment);
				holder.titleView = (TextView) rowView
						.findViewById(R.id.tvTitle);
				holder.subtitleView = (TextView) rowView
						.findViewById(R.id.tvSubtitle);
				holder.radioButton = (RadioButton) rowView
						.findViewById(R.id.rbPayment);
				rowView.setTag(holder);
			} else
			{
				holder = (ViewHolder) rowView.getTag();
			}

			Payment payment = getPayment(position);
			try
			{
				// The icon is the drawable named after the lower-cased key, so "AliPay" looks up
				// "alipay". getIdentifier gives 0 when there is no such drawable, and any
				// exception is swallowed so the row still shows its text.
				int drawableId = getResources().getIdentifier(
						payment.getPayKey().toLowerCase(), "drawable",
						getPackageName());
				holder.paymentIcon.setImageResource(drawableId);
			} catch (Exception e)
			{
			}
			holder.titleView.setText(payment.getPayName());
			holder.subtitleView.setText(payment.getPayDesc());
			// The checked state is set on every bind, because a recycled row keeps the last state
			// it showed.
			if (selectedFlags[position])
			{
				holder.radioButton.setChecked(true);
			} else
			{
				holder.radioButton.setChecked(false);
			}

			// Tapping a row makes its position the only selected one, and redraws all rows so the
			// other radios clear.
			holder.layoutItem.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View clickedView)
				{

					for (int i = 0; i < selectedFlags.length; i++)
					{
						if (position == i)
							selectedFlags[i] = true;
						else
							selectedFlags[i] = false;
					}
					notifyDataSetChanged();
				}
			});

			// Checking the radio directly selects the row the same way. An unchecked event changes
			// nothing.
			holder.radioButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
						{

							if (isChecked)
							{
								for (int i = 0; i < selectedFlags.length; i++)
								{
									if (position == i)
										selectedFlags[i] = true;
									else
										selectedFlags[i] = false;
								}
								notifyDataSetChanged();
							}
						}
					});
			return rowView;
		}

	}

	private void showPayingTip()
	{
		// The tip is anchored to layout_main and stays until dismissLoading runs.
		loadingDialog.setMessage(R.string.going_to);
		loadingDialog.show(findViewById(R.id.layout_main));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to this screen, such as coming back from the WeChat, QQ or UnionPay app,
		// clears the "going to" tip before any result arrives.
		dismissLoading();
	}
}
