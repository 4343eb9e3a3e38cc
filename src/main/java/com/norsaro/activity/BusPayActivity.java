/*
 * Runs the payment screen for one bus order, whose number arrives as the "orderNo" intent extra.
 * loadOrderDetail fetches the order, and showOrderInfo then fills the header, starts the pay
 * countdown and, only for a positive amount, loads the payment modes into PaymentAdapter. The
 * modes list and checkedFlags are shared by index with the adapter, and onClick dispatches on the
 * single checked mode to the Alipay, WeChat, UnionPay or QQ flow. Results come back on three
 * routes: PayHandler messages for Alipay and failed WeChat sends, PayResultEvent for WeChat and
 * QQ, and onActivityResult with request code 10. Each success route posts BaseEvent(8), opens
 * BusOrderDetailsActivity with Pay_Status 1 and finishes.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.qqpay.helper.QQPayHelper;
import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.alipay.PayResult;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.PayResultEvent;
import com.norsaro.model.BusOrder;
import com.norsaro.model.Payment;
import com.norsaro.model.WXproductArgs;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.EventTracker;
import com.norsaro.util.ListViewHeightAdjuster;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BusPayActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ScrollView scrollContainer;
    private ListView payListView;
    private TextView remainingTimeText;
    private TextView orderNoText;
    private TextView beginCityText;
    private TextView dayText;
    private TextView endCityText;
    private TextView totalText;
    private Button payButton;
    private TextView totalPriceText;
    private TextView ticketCountText;

    /**
     * Created in initViews before any data arrives, so it draws nothing until loadPaymentModes
     * hands it a list.
     */
    private PaymentAdapter paymentAdapter;
    private PayCountDownTimer countDownTimer;
    /**
     * Null until loadOrderDetail succeeds; onClick checks it before paying, and the later
     * callbacks assume it is set.
     */
    BusOrder busOrder;
    String orderNo;

    /**
     * Replaced by loadPaymentModes and then shared by reference with the adapter, so index i here
     * and adapter position i name the same mode.
     */
    private ArrayList<Payment> payments = new ArrayList<Payment>();
    /**
     * One flag per position in payments, with only the selected mode true; it stays null when the
     * order costs nothing or the modes request fails.
     */
    private Boolean[] checkedFlags;

    IWXAPI wxApi;
    /**
     * The QQ token is kept only after it passes the length check in payByQQ.
     */
    String qqTokenId;
    /**
     * Kept after the UnionPay launch so that onActivityResult can put it into the success
     * analytics.
     */
    String unionPayTn;

    /**
     * Created before any pay flow can start, because the Alipay thread and the WeChat thread post
     * their outcomes to it.
     */
    PayHandler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_pay);
        subTag = "BusPayActivity";
        pageTag = "BusPayActivity";
        payHandler = new PayHandler(this);

        // A missing extra leaves orderNo null, and the detail request is then sent with that
        // value.
        orderNo = getIntent().getStringExtra("orderNo");

        bindTitleViews();
        bindLoadingViews();
        titleText.setText(R.string.modes_of_payment);
        rightText.setVisibility(View.GONE);
        initViews();
        // The views must be bound first, because the detail callback writes straight into them.
        loadOrderDetail();
        loadUserInfo();


        // The API is registered here, and startWxPay registers again on its own thread just before
        // sending the request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void initViews() {
        scrollContainer = (ScrollView) findViewById(R.id.scv_Container);
        remainingTimeText = (TextView) findViewById(R.id.tvTime_remaining);
        orderNoText = (TextView) findViewById(R.id.tvOrderNo);
        beginCityText = (TextView) findViewById(R.id.tvBecity);//bus stations info
        endCityText = (TextView) findViewById(R.id.tvEncity);
        totalText = (TextView) findViewById(R.id.tvTotal);
        dayText = (TextView) findViewById(R.id.tvDay);

        ticketCountText = (TextView) findViewById(R.id.tvTicketCount);
        totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
        payButton = (Button) findViewById(R.id.btnPay);

        payListView = (ListView) findViewById(R.id.lvUp);
        paymentAdapter = new PaymentAdapter(this);
        // The observer is notified each time the adapter calls notifyDataSetChanged, so it sees
        // both the first load and every change of selection.
        paymentAdapter.registerDataSetObserver(new ListViewHeightAdjuster(payListView, scrollContainer));
        payListView.setAdapter(paymentAdapter);

        payListView.setVerticalScrollBarEnabled(false);
        // the list lives inside a ScrollView, so it swallows its own move events
        payListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // The pay button routes to onClick below, the same handler the title bar's back button
        // uses.
        payButton.setOnClickListener(this);
    }

    /**
     * Runs only after the order has loaded; it fills the texts, starts the countdown from
     * getPayLeaveTime, taken in seconds, and decides whether payment modes are needed.
     */
    private void showOrderInfo() {
        orderNoText.setText(String.format(getString(R.string.order_no), busOrder.getOrderNo()));
        beginCityText.setText(busOrder.getStartStationName());
        totalText.setText(StringUtils.formatMoney(busOrder.getShouldPayMoney()));

        endCityText.setText(busOrder.getEndStationName());
        // Removes every four-digit group followed by a dash, i.e. the year, before the weekday is
        // appended.
        String day = busOrder.getStartDate().replaceAll("[0-9]{4}-", "");
        String weekDay = DateUtils.getWeekDay(busOrder.getStartDate());
        day = day + " " + weekDay;
        dayText.setText(day);
        showPriceInfo();
        // Seconds become milliseconds with a one-second tick, so 90 runs the timer for 90000 ms. A
        // value of zero or less hides the countdown and leaves the pay button enabled.
        if (busOrder.getPayLeaveTime() > 0) {
            countDownTimer = new PayCountDownTimer(busOrder.getPayLeaveTime() * 1000, 1000L);
            countDownTimer.start();
        } else {
            remainingTimeText.setVisibility(View.GONE);
        }
        // Payment modes are fetched only for a positive amount. At zero or below, checkedFlags
        // stays null and onClick routes to submitUnpaidOrder instead.
        if (Double.parseDouble(busOrder.getShouldPayMoney()) > 0) {
            loadPaymentModes();
        }
    }

    /**
     * Fetches the order by orderNo on the io scheduler and handles the reply on the main thread;
     * the subscription goes into subscriptions with the activity's others.
     */
    private void loadOrderDetail() {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("orderNo", orderNo);
        subscriptions.add(webApi.busOrderDetail(MyRequestBody.create(ps))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Success needs both result code "0000" and a non-null order; anything else,
                    // including a network error, shows the reload tip that leads to onReloadClick.
                    if ("0000".equals(result.getResultCode()) && result.getObject() != null) {
                        loadingLayout.setVisibility(View.GONE);
                        busOrder = result.getObject();
                        showOrderInfo();
                    } else {
                        showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    }
                }, error -> showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1)));

    }

    @Override
    protected void onReloadClick() {
        // The reload tip shows only while the order has not loaded.
        loadOrderDetail();
    }

    private void showPriceInfo() {
        totalPriceText.setText(StringUtils.formatMoney(busOrder.getShouldPayMoney()));
        // Shows the passenger count in brackets after the total.
        ticketCountText.setText("(共" + busOrder.getCount() + "人)");
    }

    /**
     * Fetches the list of payment modes; a non-"0000" code leaves the current list and flags as
     * they are, and only a network error shows a toast.
     */
    private void loadPaymentModes() {
        subscriptions.add(webApi.getPayment(MyRequestBody.create())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        payments = new ArrayList<>();
                        if (result.getObject() != null) {
                            payments.addAll(result.getObject());
                        }
                        // A null or empty list gives a zero-length array, and onClick then finds
                        // no checked mode and does nothing.
                        checkedFlags = new Boolean[payments.size()];
                        for (int i = 0; i < checkedFlags.length; i++) {
                            if (i == 0) {
                                checkedFlags[i] = true;
                            } else {
                                checkedFlags[i] = false;
                            }
                        }
                        // Sorting comes after the flags are built, but only index 0 is true, so
                        // whichever mode sorts first is the one preselected.
                        Collections.sort(payments);
                        // Hands over the same list object that onClick indexes into, which keeps
                        // positions in step with checkedFlags.
                        paymentAdapter.setPayments(payments);
                    }
                }, error -> ToastUtils.showToast(this, R.string.loaddata_fail)));
    }


    /**
     * Serves both the title bar's back button and the pay button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                showExitDialog();
                break;
            case R.id.btnPay:
                // Nothing is payable before the order has loaded.
                if (busOrder == null) {
                    break;
                }
                // The amount is parsed again here and routes the same way as in showOrderInfo:
                // above zero the checked mode pays, otherwise the order goes through
                // submitUnpaidOrder.
                if (Double.parseDouble(busOrder.getShouldPayMoney()) > 0) {
                    if (checkedFlags == null) {
                        return;
                    }
                    // Only the first true flag is acted on, and the break after it ends the loop.
                    // Alipay starts without the "going to" loading dialog, while the other three
                    // show it first.
                    for (int i = 0; i < checkedFlags.length; i++) {
                        if (checkedFlags[i]) {
                            Payment payment = payments.get(i);
                            // payKey must match one of these four strings exactly; any other key
                            // shows the toast asking for an update.
                            if (payment.getPayKey().equals("AliPay")) {
                                payByAlipay();
                            } else if (payment.getPayKey().equals("WXPay")) {
                                showGoingToPayLoading();
                                payByWechat();
                            } else if (payment.getPayKey().equals("UPPay")) {
                                showGoingToPayLoading();
                                payByUnionPay();
                            } else if (payment.getPayKey().equals("QPay")) {
                                showGoingToPayLoading();
                                payByQQ();
                            } else {
                                ToastUtils.showToast(this, "您的版本太旧了,不支持此种支付方式,请更新到最新版");
                            }
                            break;
                        }
                    }
                } else {
                    submitUnpaidOrder();
                }
                break;
        }
    }

    /**
     * Used for orders with nothing to pay: it tells the server via toNoPay and, on "0000", takes
     * the same route to the order details as a paid order.
     */
    private void submitUnpaidOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", busOrder.getOrderNo());
        // The submitting message is shown when the request is subscribed and hidden on both error
        // and completion, so it does not stay up after a failure.
        subscriptions.add(webApi.toNoPay(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.submiting))
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        EventBus.getDefault().post(new BaseEvent(8));
                        Intent intent = new Intent(this, BusOrderDetailsActivity.class);
                        intent.putExtra("Pay_Status", 1);
                        intent.putExtra("orderNo", busOrder.getOrderNo());
                        startActivityWithAnim(intent);
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                    }
                }, error -> {
                    hideMessage();
                }, () -> {
                    hideMessage();
                }));
    }

    /**
     * Asks the server for the Alipay order string, then hands it to PayTask away from the main
     * thread; the outcome reaches PayHandler as message 1.
     */
    private void payByAlipay() {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("orderNo", busOrder.getOrderNo());
        subscriptions.add(webApi.getAlipay(MyRequestBody.create(ps))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        final String payInfo = result.getObject();
                        // An empty order string returns without any toast.
                        if (StringUtils.isEmpty(payInfo)) {
                            return;
                        }
                        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                        // thread. An exception leaves result as the empty string, which is still
                        // posted.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(BusPayActivity.this);
                                String result = "";
                                if (alipay != null && !StringUtils.isEmpty(payInfo)) {
                                    try {
                                        result = alipay.pay(payInfo);
                                    } catch (Exception e) {
                                    }
                                }
                                // Hands the raw result back to the main thread through payHandler,
                                // where case 1 parses it.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        MobclickAgent.onEvent(this, "callAlixPay");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                    }
                }, error -> ToastUtils.showToast(getApplicationContext(), "获取支付信息失败！")));
    }


    /**
     * Asks the server for a UnionPay transaction number for this order and then launches the
     * UnionPay activity with it.
     */
    private void payByUnionPay() {
        Map<String, Object> ps = new HashMap<String, Object>();
        // Strips dashes, colons and spaces, so a value shaped like yyyy-MM-dd HH:mm:ss becomes
        // yyyyMMddHHmmss.
        String orderTime = busOrder.getMakeDate().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
        ps.put("orderNo", busOrder.getOrderNo());
        ps.put("orderTime", orderTime);
        ps.put("orderDescription", busOrder.getStartStationName() + "到" + busOrder.getEndStationName());
        subscriptions.add(webApi.getUnionMessageNew(MyRequestBody.create(ps))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        // The transaction number comes in the message field, not in the result
                        // object.
                        unionPayTn = result.getResultMsg();
                        if (!StringUtils.isEmpty(unionPayTn)) {
                            try {
                                // A launch failure is only printed, and the analytics event below
                                // is still sent.
                                UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null, null, unionPayTn, "00");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MobclickAgent.onEvent(this, "callUPPay");
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "获取银联信息失败！");
                        }
                    } else {
                        dismissLoading();
                        if (StringUtils.isEmpty(result.getResultMsg())) {
                            ToastUtils.showToast(getApplicationContext(), "获取银联信息失败！");
                        } else {
                            ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                        }
                    }
                }, error -> {
                    dismissLoading();
                    ToastUtils.showToast(getApplicationContext(), "获取银联信息失败！");
                }));


    }

    /**
     * Fetches a QQ wallet token and starts the QQ payment; the outcome comes back as a
     * PayResultEvent with pay type "QPay".
     */
    private void payByQQ() {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("orderNo", busOrder.getOrderNo());
        subscriptions.add(webApi.getMobileQPayTokenId(MyRequestBody.create(ps))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        qqTokenId = result.getObject().get("tokenId");
                        // Tokens shorter than 32 characters are refused before QQ is even checked,
                        // and the loading dialog is dismissed so the user can choose again.
                        if (qqTokenId == null || qqTokenId.length() < 32) {
                            dismissLoading();
                            ToastUtils.showToast(getApplicationContext(), "tokenid不正确");
                            return;
                        }
                        if (!QQPayHelper.isQPaySupported(getApplicationContext())) {
                            dismissLoading();
                            ToastUtils.showToast(getApplicationContext(), "不支持qq财付通支付");
                            return;
                        }
                        String version = QQPayHelper.getQQVersion(getApplicationContext());
                        // A QQ version starting with "4.2" on Android below HONEYCOMB_MR1 is
                        // refused with the same toast as an unsupported device.
                        if (version != null && version.startsWith("4.2") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                            dismissLoading();
                            ToastUtils.showToast(getApplicationContext(), "不支持qq财付通支付");
                            return;
                        }
                        QQPayHelper.startPay(getApplicationContext(), qqTokenId);
                    } else {
                        dismissLoading();
                        ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                    }
                }, error -> {
                    dismissLoading();
                    ToastUtils.showToast(getApplicationContext(), "获取支付信息失败！");
                }));
    }

    /**
     * Fetches the WeChat prepay arguments and hands them to startWxPay; the loading message is
     * shown when the request is subscribed.
     */
    private void payByWechat() {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("orderNo", busOrder.getOrderNo());
        subscriptions.add(webApi.getWxPay(MyRequestBody.create(ps))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.loading))
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        startWxPay(result.getObject());
                        MobclickAgent.onEvent(this, "callWXPay");
                    } else {
                        dismissLoading();
                        if (StringUtils.isEmpty(result.getResultMsg())) {
                            ToastUtils.showToast(getApplicationContext(), "获取支付信息失败！");
                        } else {
                            ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                        }
                    }
                }, error -> {
                    dismissLoading();
                    hideMessage();
                    ToastUtils.showToast(getApplicationContext(), "获取支付信息失败！");
                }));
    }

    /**
     * Copies the server's arguments field by field into a PayReq. If checkArgs rejects them,
     * nothing is sent and no message or toast follows.
     */
    private void startWxPay(WXproductArgs productArgs) {
        final PayReq req = new PayReq();
        req.appId = productArgs.getAppid();
        req.partnerId = productArgs.getPartnerid();
        req.prepayId = productArgs.getPrepayid();
        req.nonceStr = productArgs.getNoncestr();
        req.timeStamp = productArgs.getTimestamp();
        req.packageValue = productArgs.getPackage();
        req.sign = productArgs.getSign();
        EventTracker.trackEventWithValue("PayActivity", productArgs.toString());
        EventTracker.trackEventWithValue("PayActivity", req.toString());
        if (req.checkArgs()) {
            // sendReq runs off the main thread; a false return posts message 4 so that the handler
            // can dismiss the loading dialog and toast on the main thread.
            Thread payThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    wxApi.registerApp("YOUR_WX_APP_ID");
                    boolean sendReq = wxApi.sendReq(req);
                    EventTracker.trackEventWithValue("PayActivity", sendReq + "");
                    if (!sendReq) {
                        payHandler.sendEmptyMessage(4);
                    }
                }

            };
            payThread.start();
        }
    }

    /**
     * Receives the WeChat and QQ outcomes posted on EventBus and handles them on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        // Events for other pay types are ignored here, because Alipay and UnionPay report through
        // PayHandler and onActivityResult.
        if (!event.getPayType().equals("WXPay") && !event.getPayType().equals("QPay")) {
            return;
        }
        dismissLoading();
        // 0 leads to the order details with Pay_Status 1, -1 opens the fail dialog and -2 shows
        // the cancel message; any other code only dismisses the loading dialog.
        switch (event.getErrcode()) {
            case 0:
                Map<String, String> msgValue = new HashMap<String, String>();
                msgValue.put("支付成功信息", event.getPayType().equals("WXPay") ? "微信支付;" : "QQ钱包支付" + ";出发城市:" + busOrder.getStartStationName() + ";到达城市:" + busOrder.getEndStationName() + ";订单号：" + busOrder.getOrderNo());
                MobclickAgent.onEvent(this, "weixpaymsginfo", msgValue);
                EventBus.getDefault().post(new BaseEvent(8));
                Intent intent = new Intent(this, BusOrderDetailsActivity.class);
                intent.putExtra("Pay_Status", 1);
                intent.putExtra("orderNo", busOrder.getOrderNo());
                startActivityWithAnim(intent);
                finish();
                break;
            case -1:
                showPayFailDialog();
                break;
            case -2:
                progressHelper.showMessageRes(R.string.cancle_pay);
                break;
        }
    }

    private void showPayFailDialog() {
        // Confirm only closes the dialog so the user can retry. onCancel leaves for the order
        // details with Pay_Status 2.
        progressHelper.showConfirmDialog(getString(R.string.pay_fail), getString(R.string.pay_fail_desc), R.layout.customdialog_pay_fail, new MessageDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                progressHelper.dismissDialog();
            }

            @Override
            public void onConfirmWithText(String text) {
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new BaseEvent(8));
                Intent intent = new Intent(BusPayActivity.this, BusOrderDetailsActivity.class);
                intent.putExtra("Pay_Status", 2);
                intent.putExtra("orderNo", busOrder.getOrderNo());
                startActivityWithAnim(intent);
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent selectIntent = new Intent(this, EditPassengersActivity.class);
        selectIntent.putExtra("FROM_BOOK", true);
        selectIntent.putExtra("EDITTYPE", 1);
        startActivityWithAnim(selectIntent);
    }

    /**
     * Updates the remaining-time text once a second and disables the pay button when time runs
     * out.
     */
    class PayCountDownTimer extends CountDownTimer {

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the timer ends, the button can no longer start any payment.
            payButton.setEnabled(false);
            remainingTimeText.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into minutes and seconds; for 125000 ms this gives
            // minute 2 and second 5, displayed as "02" and "05".
            int minute = (int) millisUntilFinished / (60 * 1000);
            int second = (int) (millisUntilFinished / 1000) % 60;
            String timeStr = String.format(getString(R.string.pay_title),
                    String.valueOf(minute > 9 ? minute : "0" + minute),
                    String.valueOf(second > 9 ? second : "0" + second));
            remainingTimeText.setText(timeStr);
            // highlight the "mm分ss秒" part of the text
            String careStr = (minute > 9 ? minute : ("0" + minute)) + "分" + (second > 9 ? second : ("0" + second)) + "秒";
            // careStr is padded the same way as the arguments to pay_title, so indexOf finds the
            // "02分05秒" part inside the formatted text.
            int start = timeStr.indexOf(careStr);
            int end = start + careStr.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeStr);

            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The highlighted part is enlarged to 16 dp, converted to pixels.
            AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(ToastUtils.dipToPx(BusPayActivity.this, 16.0F));
            builder.setSpan(fontSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            remainingTimeText.setText(builder);

        }
    }

    /**
     * Draws one row per payment mode and writes every selection change back into the activity's
     * checkedFlags, which it reads by position.
     */
    private class PaymentAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Payment> payments = new ArrayList<Payment>();

        public PaymentAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps a reference to the caller's list rather than a copy, then redraws.
         */
        public void setPayments(ArrayList<Payment> ps) {
            payments = ps;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Starts empty rather than null, so the list shows no rows until setPayments runs.
            return payments == null ? 0 : payments.size();
        }

        @Override
        public Object getItem(int position) {
            return getPayment(position);
        }

        public Payment getPayment(int position) {
            return payments.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PaymentViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_list, parent, false);
                holder = new PaymentViewHolder();
                holder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
                holder.paymentIcon = (ImageView) convertView.findViewById(R.id.imgPayment);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.tvSubtitle);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.rbPayment);
                convertView.setTag(holder);
            } else {
                holder = (PaymentViewHolder) convertView.getTag();
            }
            Payment payment = getPayment(position);
            try {
                // The icon is the drawable named by the lowercased payKey, so "AliPay" looks up
                // "alipay". Any exception from the lookup is ignored and the row still gets its
                // texts.
                holder.paymentIcon.setImageResource(getResources().getIdentifier(payment.getPayKey().toLowerCase(), "drawable", getPackageName()));
            } catch (Exception e) {
            }

            holder.titleView.setText(payment.getPayName());
            holder.subtitleView.setText(payment.getPayDesc());

            // Reads the shared flag array by position, so it relies on checkedFlags having been
            // sized to this same list before setPayments.
            if (checkedFlags[position]) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            // Tapping anywhere on the row makes this position the only checked one and redraws
            // every row.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < checkedFlags.length; i++) {
                        if (position == i) {
                            checkedFlags[i] = true;
                        } else {
                            checkedFlags[i] = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            // Checking the radio button directly gives the same single-selection result as tapping
            // the row; unchecking is ignored.
            holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        for (int i = 0; i < checkedFlags.length; i++) {
                            if (position == i) {
                                checkedFlags[i] = true;
                            } else {
                                checkedFlags[i] = false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        private class PaymentViewHolder {
            private LinearLayout layoutItem;
            private ImageView paymentIcon;
            private TextView titleView;
            private TextView subtitleView;
            private RadioButton radioButton;
        }
    }


    @Override
    protected void onDestroy() {
        // Drops any Alipay or WeChat message still queued, so it is not handled after the screen
        // is gone.
        if (payHandler != null) {
            payHandler.removeCallbacksAndMessages(null);
        }
        // Stops the ticks so they no longer update this screen's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The back key asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Confirm closes the screen, and cancel only closes the dialog.
     */
    private void showExitDialog() {
        progressHelper.showConfirmDialog(getString(R.string.friend_tips),
                getString(R.string.confirm_pay_out), R.layout.customdialog_ok_cancel, new MessageDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onConfirmWithText(String text) {

                    }

                    @Override
                    public void onCancel() {
                        progressHelper.dismissDialog();
                    }
                });
    }


    /**
     * Handles request code 10 only; the loading dialog is dismissed before the result is read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            dismissLoading();
            // With no result data the user stays on this screen, and nothing is shown.
            if (data == null) {
                return;
            }
            String payMsg = data.getExtras().getString("pay_result");
            // "success", "fail" and "cancel" are compared without case; any other value only
            // dismisses the loading dialog.
            if (payMsg.equalsIgnoreCase("success")) {
                Map<String, String> msgValue = new HashMap<String, String>();
                msgValue.put("支付成功信息", "银联;" + "交易流水号tn：" + unionPayTn + ";订单号：" + busOrder.getOrderNo() + ";出发城市：" + busOrder.getStartStationName() + ";到达城市:" + busOrder.getEndStationName() + ";");
                MobclickAgent.onEvent(this, "uppaymsgInfo", msgValue);
                EventBus.getDefault().post(new BaseEvent(8));
                Intent intent = new Intent(this, BusOrderDetailsActivity.class);
                intent.putExtra("Pay_Status", 1);
                intent.putExtra("orderNo", busOrder.getOrderNo());
                startActivityWithAnim(intent);
                finish();
            } else if (payMsg.equalsIgnoreCase("fail")) {
                showPayFailDialog();
            } else if (payMsg.equalsIgnoreCase("cancel")) {
                progressHelper.showMessageRes(R.string.cancle_pay);
            }

        }
    }

    /**
     * Shown before the WeChat, UnionPay and QQ flows. The failure branches, the result handlers
     * and onResume dismiss it.
     */
    private void showGoingToPayLoading() {
        loadingDialog.setMessage(R.string.going_to);
        loadingDialog.show(findViewById(R.id.layout_main));
    }

    /**
     * Dismissing here clears the "going to" dialog whenever the screen returns to the foreground,
     * such as after leaving an external pay app.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissLoading();
    }

    // what == 1: Alipay result string, what == 4: WeChat request could not be sent
    static class PayHandler extends Handler {
        /**
         * The weak reference lets a message arrive after the activity has been collected; such a
         * message is then dropped.
         */
        WeakReference<BusPayActivity> activityRef;
        boolean handled = false;

        public PayHandler(BusPayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BusPayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Parses the raw Alipay string that the pay thread posted.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // "9000" takes the same success route as the other pay types, "6001" shows the
                    // cancel message, and any other status opens the fail dialog.
                    if (payResult.getResultStatus().equals("9000")) {
                        Map<String, String> msgValue = new HashMap<String, String>();
                        msgValue.put("支付成功信息", "支付宝;" + "出发城市:" + activity.busOrder.getStartStationName() + ";到达城市:" + activity.busOrder.getEndStationName() + ";订单号：" + activity.busOrder.getOrderNo());
                        MobclickAgent.onEvent(activity, "alixpaymsginfo", msgValue);
                        EventBus.getDefault().post(new BaseEvent(8));
                        Intent intent = new Intent(activity, BusOrderDetailsActivity.class);
                        intent.putExtra("Pay_Status", 1);
                        intent.putExtra("orderNo", activity.busOrder.getOrderNo());
                        activity.startActivityWithAnim(intent);
                        activity.finish();
                    } else if (payResult.getResultStatus().equals("6001")) {
                        activity.progressHelper.showMessageRes(R.string.cancle_pay);
                    } else {
                        activity.showPayFailDialog();
                    }
                    break;
                // Posted by startWxPay when sendReq returns false.
                case 4:
                    activity.dismissLoading();
                    ToastUtils.showToast(activity, "亲,请检测您的手机是否支持微信支付哦");
                    break;
            }
        }
    }

}
