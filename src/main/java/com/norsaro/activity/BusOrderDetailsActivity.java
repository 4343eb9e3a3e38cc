/*
 * Shows one bus order, fetched by the order number passed in the launching Intent, and offers the
 * actions its status allows. onCreate reads the extras, binds the views and calls loadOrderDetail;
 * a successful response is stored in order and bindOrder redraws the screen from it. After a
 * payment flow the reply can schedule a reload through ReloadHandler three seconds later, which
 * calls loadOrderDetail again, so the same view-binding path runs repeatedly. Status 1 starts a
 * RemainTimer countdown that ends payment, status 3 may enable the refund entry and ticket-code
 * popup, and onDestroy stops both the pending reloads and the timer.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.cache.CacheStore;
import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.BusOrder;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.barcode.BarcodePopup;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("HandlerLeak")
public class BusOrderDetailsActivity extends BaseActivity {

    private LinearLayout containLayout;
    private ScrollView scrollView;
    private LinearLayout layoutRemain;
    private TextView minuteTensView;
    private TextView minuteOnesView;
    private TextView secondTensView;
    private TextView secondOnesView;
    private TextView orderNoView;
    private TextView ticketPriceView;
    private TextView timeView;
    private TextView dayView;
    private TextView departureCityView;
    private TextView arrivalCityView;
    private TextView totalView;
    private TextView countView;
    private TextView goBackView;
    private TextView instancePriceView;
    private TextView instanceNumView;
    private TextView couponView;
    private TextView createDateView;
    private ImageView stateImageView;
    private TextView contactView;
    private TextView mobileView;
    private TextView driverView;
    private TextView vehicleNoView;
    private TextView phoneView;
    private TextView startTimeView;
    private TextView startPlaceView;
    private TextView refundTipsView;
    private TextView tipsTitleView;
    private TextView tipsContentView;
    private LinearLayout barCodeLayout;
    private Button doButton;
    private Button cancelButton;
    private LinearLayout bottomLayout;
    private TextView progress1View;
    private TextView progress2View;
    private TextView progress3View;

    /**
     * Required key for every request and child screen; an empty value closes the activity in
     * onCreate before any view is bound.
     */
    private String orderNo;
    private int userId;
    private String scheduleCode;
    private BusOrder order;
    private RemainTimer remainTimer;

    /**
     * Taken from the "Pay_Status" extra (default 0); 1 and 2 each turn on a different automatic
     * reload rule after each successful load, and any other value turns reloading off.
     */
    private int payStatus;
    /**
     * Holds only a weak reference to this activity, so queued reload messages do not keep a
     * destroyed screen alive.
     */
    ReloadHandler reloadHandler;
    BarcodePopup barCodeDialog;
    HashMap<String, String> moduleMap;
    /**
     * Counts successful loads; with payStatus 2 it caps the reloads so at most two loads happen in
     * all.
     */
    int refreshCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busorderdetails);
        subTag = "BusOrderDetailsActivity";
        // Module settings are read from the "MODULES" cache entry before anything is drawn.
        CacheStore<HashMap<String, String>> store = new CacheStore<HashMap<String, String>>(this, "MODULES");
        moduleMap = store.loadGeneric(new TypeReference<HashMap<String, String>>() {});
        reloadHandler = new ReloadHandler(this);

        loadUserInfo();

        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        userId = intent.getIntExtra("userId", 0);
        scheduleCode = intent.getStringExtra("scheduleCode");
        payStatus = intent.getIntExtra("Pay_Status", 0);

        // Finishing here skips bindViews, so no later code may touch the view fields after this
        // return.
        if (StringUtils.isEmpty(orderNo)) {
            finish();
            return;
        }

        bindTitleViews();
        bindLoadingViews();
        rightText.setText("申请退票");
        titleText.setText(R.string.order_details);
        bindViews();
        loadOrderDetail();
    }

    /**
     * Posts the order number, runs the call on the IO scheduler and handles the reply on the main
     * thread, because bindOrder and the handler touch views.
     */
    private void loadOrderDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        subscriptions.add(webApi.busOrderDetail(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Success needs both the "0000" result code and a non-null order; any other
                    // reply falls to the reload tips shown by the else branch.
                    if ("0000".equals(result.getResultCode()) && result.getObject() != null) {
                        order = result.getObject();
                        bindOrder();
                        refreshCount++;
                        loadingLayout.setVisibility(View.GONE);

                        // With payStatus 1 the screen keeps polling every 3 seconds while the
                        // order is still status 1; as soon as it is any other status, a BaseEvent
                        // carrying 8 goes out on the default EventBus and polling stops.
                        if (payStatus == 1) {
                            if (order.getStatus() != 1) {
                                EventBus.getDefault().post(new BaseEvent(8));
                                return;
                            }
                            // The delayed message reaches ReloadHandler.handleMessage, which calls
                            // this method again, forming the polling loop.
                            Message message = reloadHandler.obtainMessage();
                            message.what = 0;
                            reloadHandler.sendMessageDelayed(message, 3000);
                        }

                        // With payStatus 2 only one extra load happens: the first success makes
                        // refreshCount 1 (1 < 2, so a reload is queued), the second makes it 2 and
                        // nothing more is queued.
                        if (payStatus == 2 && refreshCount < 2) {
                            Message message = reloadHandler.obtainMessage();
                            message.what = 0;
                            reloadHandler.sendMessageDelayed(message, 3000);
                        }

                    } else {
                        // Reached on a bad result code or an empty object; tapping the tip goes
                        // through onReloadClick back to loadOrderDetail.
                        showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    }
                }, throwable -> {
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }));
    }

    /**
     * Reload taps from the tip view restart the same request with the unchanged orderNo.
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        loadOrderDetail();
    }

    /**
     * Runs on each successful load, so it first resets the shared parts (bottom bar, barcode row,
     * refund entry, timer) and then lets the status switch turn on only what that status needs.
     */
    private void bindOrder() {
        orderNoView.setText(order.getOrderNo());
        departureCityView.setText(order.getStartStationName());
        timeView.setText(order.getStartTime());
        arrivalCityView.setText(order.getEndStationName());
        // The date string is shown with its weekday appended, e.g. a start date followed by a
        // space and the DateUtils weekday name.
        String day = order.getStartDate() + " " + DateUtils.getWeekDay(order.getStartDate());
        dayView.setText(day);
        // Strips a space-prefixed hh:mm:ss part, so "2020-01-02 08:30:00" becomes "2020-01-02"; a
        // value without that pattern is shown unchanged.
        createDateView.setText(order.getMakeDate().replaceAll(" [0-9]{2}:[0-9]{2}:[0-9]{2}", ""));
        countView.setText(order.getCount() + "");
        totalView.setText(order.getAllmoney());
        contactView.setText(order.getUserName());
        mobileView.setText(order.getMobilePhone());
        driverView.setText(order.getDriver());
        vehicleNoView.setText(order.getPlateNumber());
        phoneView.setText(order.getDriverMobilePhone());
        // Uses the full-width ideographic space to separate date and time.
        startTimeView.setText(order.getStartDate()+ "\u3000" + order.getStartTime());
        startPlaceView.setText(order.getStartStationName());

        // Hidden on every bind so that a reload which changes status does not leave the payment
        // bar or ticket code of the old status on screen.
        bottomLayout.setVisibility(View.GONE);
        barCodeLayout.setVisibility(View.GONE);
        // The countdown of the last bind stops; status 1 starts a new one.
        if (remainTimer != null) {
            remainTimer.cancel();
        }

        // The refund entry is hidden by default; only status 3 with the right refund flags shows
        // it again.
        rightLayout.setVisibility(View.INVISIBLE);

        // Each case picks the state icon and marks one of the three progress steps by swapping its
        // top drawable and whitening its text; statuses not listed leave the defaults.
        switch (order.getStatus()) {
            case 1:  // 待支付
            {
                // Status 1 is the only one that shows the bottom bar with the pay and cancel
                // buttons.
                setupActions();

                stateImageView.setImageResource(R.drawable.ic_waitepay);
                progress1View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_xttk_disabled)), null, null);
                progress1View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            case 2:   // 待出票
            case 7:
            {
                stateImageView.setImageResource(R.drawable.ic_waiteticket);
                progress2View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkz_disabled)), null, null);
                progress2View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            case 3:   // 支付成功
            {
                layoutRemain.setVisibility(View.GONE);
                // The refund entry appears only when backStatus is 2 and isChecked is the string
                // "0"; its click is handled by the layout_right case of onClick.
                if (order.getBackStatus() == 2 && "0".equals(order.getIsChecked())) {
                    rightLayout.setVisibility(View.VISIBLE);
                    rightLayout.setOnClickListener(this);
                }

                cancelButton.setVisibility(View.GONE);
                tipsTitleView.setVisibility(View.GONE);
                tipsContentView.setVisibility(View.GONE);

                // The popup is built only when a ticket code exists, and onClick and onBackPressed
                // both check barCodeDialog for null before using it.
                if (!StringUtils.isEmpty(order.getTicketCode())) {
                    barCodeLayout.setVisibility(View.VISIBLE);
                    barCodeDialog = new BarcodePopup(this);
                }

                stateImageView.setImageResource(R.drawable.ic_buy_success);
                progress3View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkwc_disabled)), null, null);
                progress3View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            // Statuses 4 and 5 relabel the last two steps and mark the third as reached.
            case 4:
            case 5:
            {
                stateImageView.setImageResource(R.drawable.ic_order_close);
                progress2View.setText("支付超时");
                progress3View.setText("订单关闭");
                progress3View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkwc_disabled)), null, null);
                progress3View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            case 8:  // 等待退票
            {
                stateImageView.setImageResource(R.drawable.ic_tping);
                progress1View.setText("申请退票");
                progress2View.setText("退票处理中");
                progress3View.setText("退票成功");
                progress2View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkwc_disabled)), null, null);
                progress2View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            case 9:
            {
                stateImageView.setImageResource(R.drawable.ic_refounding);
                progress1View.setText("系统退款");
                progress2View.setText("退款处理中");
                progress3View.setText("退款成功");
                progress2View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkwc_disabled)), null, null);
                progress2View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            case 10:
            {
                stateImageView.setImageResource(R.drawable.ic_tp_success);
                progress1View.setText("申请退票");
                progress2View.setText("退票处理中");
                progress3View.setText("退票成功");
                progress3View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkwc_disabled)), null, null);
                progress3View.setTextColor(getResources().getColor(R.color.white));
            }
            break;

            case 11:
            {
                stateImageView.setImageResource(R.drawable.ic_refound_success);
                progress1View.setText("系统退款");
                progress2View.setText("退款处理中");
                progress3View.setText("退款成功");
                progress3View.setCompoundDrawables(null, ToastUtils.getBoundedDrawable(getResources().getDrawable(R.drawable.ic_tkwc_disabled)), null, null);
                progress3View.setTextColor(getResources().getColor(R.color.white));
            }
            break;
        }
    }

    /**
     * Sets up payment for a status-1 order: starts or skips the countdown, shows the bottom bar
     * and wires the pay and cancel buttons.
     */
    private void setupActions() {
        long payLeaveSeconds = order.getPayLeaveTime();
        // payLeaveTime is treated as seconds: 125 becomes a 125000 ms timer ticking every 1000 ms.
        if (payLeaveSeconds > 0) {
            remainTimer = new RemainTimer(payLeaveSeconds * 1000L, 1000L);
            remainTimer.start();
            layoutRemain.setVisibility(View.VISIBLE);
        } else {
            // With no time left, payment is disabled at once and the digits read 00:00 instead of
            // starting a timer.
            doButton.setEnabled(false);
            layoutRemain.setVisibility(View.GONE);
            showCountdown(0,0);
        }

        bottomLayout.setVisibility(View.VISIBLE);
        doButton.setVisibility(View.VISIBLE);
        // Replaces the listener set in bindViews, so a tap here opens the payment screen rather
        // than reaching this activity's onClick.
        doButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BusOrderDetailsActivity.this, BusPayActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivityWithAnim(intent);
                // Finishing keeps this details screen from staying under the payment screen.
                finish();
            }
        });

        // Cancelling needs a confirm dialog; only onConfirm does work, the other two callbacks are
        // empty.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                progressHelper.showConfirmDialog("提示", "亲,您确定要取消订单吗？", R.layout.customdialog_ok_cancel,
                        new MessageDialogFragment.Callback() {

                            @Override
                            public void onConfirmWithText(String text) {

                            }

                            @Override
                            public void onCancel() {

                            }

                            // Sends the cancel request with the same orderNo, again on the IO
                            // scheduler with the reply handled on the main thread.
                            @Override
                            public void onConfirm() {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("orderNo", orderNo);
                                subscriptions.add(webApi.cancelBusOrder(MyRequestBody.create(params))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(result -> {
                                            // On "0000" a BaseEvent carrying 8 is posted and the
                                            // screen closes; any other code shows the server's
                                            // message and stays open.
                                            if ("0000".equals(result.getResultCode())) {
                                                EventBus.getDefault().post(new BaseEvent(8));
                                                finish();
                                            } else {
                                                ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                                            }

                                        }, throwable -> {

                                        }));

                            }
                        });

            }
        });
    }

    /**
     * Must run before bindOrder or setupActions, since those read every view field set here.
     */
    private void bindViews() {

        containLayout = (LinearLayout) findViewById(R.id.layout_contain);
        scrollView = (ScrollView) findViewById(R.id.scv_Container);
        layoutRemain = (LinearLayout) findViewById(R.id.layout_remain);
        // The countdown uses four single-digit views: minute tens and ones, then second tens and
        // ones.
        minuteTensView = (TextView) findViewById(R.id.tvH1);
        minuteOnesView = (TextView) findViewById(R.id.tvH2);
        secondTensView = (TextView) findViewById(R.id.tvM1);
        secondOnesView = (TextView) findViewById(R.id.tvM2);
        orderNoView = (TextView) findViewById(R.id.tvOrderNo);
        ticketPriceView = (TextView) findViewById(R.id.tvTicketPrice);
        timeView = (TextView) findViewById(R.id.tvTime);
        dayView = (TextView) findViewById(R.id.tvDay);
        departureCityView = (TextView) findViewById(R.id.tvBecity);
        arrivalCityView = (TextView) findViewById(R.id.tvEncity);
        totalView = (TextView) findViewById(R.id.tvTotal);
        countView = (TextView) findViewById(R.id.tvCount);
        goBackView = (TextView) findViewById(R.id.tvGoBack);
        instancePriceView = (TextView) findViewById(R.id.tvInstancePrice);
        instanceNumView = (TextView) findViewById(R.id.tvInstanceNum);
        couponView = (TextView) findViewById(R.id.tvCoupon);
        createDateView = (TextView) findViewById(R.id.tvCreateDate);
        stateImageView = (ImageView) findViewById(R.id.imgOrderState);
        contactView = (TextView) findViewById(R.id.tvContact);
        mobileView = (TextView) findViewById(R.id.tvMobileno);
        driverView = (TextView) findViewById(R.id.tvDrvier);
        vehicleNoView = (TextView) findViewById(R.id.tvVehicleNo);
        phoneView = (TextView) findViewById(R.id.tvPhone);
        startTimeView = (TextView) findViewById(R.id.tvStart_time);
        startPlaceView = (TextView) findViewById(R.id.tvStart_place);
        refundTipsView = (TextView) findViewById(R.id.tvRefund_tips);
        tipsTitleView = (TextView) findViewById(R.id.tvTipsTitle);
        tipsContentView = (TextView) findViewById(R.id.tvTipsContent);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        doButton = (Button) findViewById(R.id.btnDo);
        barCodeLayout = (LinearLayout) findViewById(R.id.layoutBarCode);

        progress1View = (TextView) findViewById(R.id.tvProgrss1);
        progress2View = (TextView) findViewById(R.id.tvProgrss2);
        progress3View = (TextView) findViewById(R.id.tvProgrss3);

        // These views route taps to onClick below; doButton's routing is later replaced when
        // setupActions runs.
        doButton.setOnClickListener(this);
        barCodeLayout.setOnClickListener(this);
        refundTipsView.setOnClickListener(this);
    }

    /**
     * The base class handles its own views first, then the ids below are matched.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            // Passes the schedule, order, user, total money and ticket count to the refund screen;
            // the order check guards the last two values.
            case R.id.layout_right: //申请退票
            {
                if (order != null) {
                    Intent intent = new Intent(this, RefundActivity.class);
                    intent.putExtra("scheduleCode", scheduleCode);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("userId", userId);
                    intent.putExtra("allMoney", order.getAllmoney());
                    intent.putExtra("ticketAcount", order.getCount());
                    startActivityWithAnim(intent);
                }
                // Runs whether or not the refund screen was opened.
                finish();
            }
            break;

            case R.id.layoutBarCode: // 显示票码
            {
                // The popup shows the current order's ticket code over containLayout.
                if (barCodeDialog != null)
                    barCodeDialog.show(containLayout, order.getTicketCode(), true);
            }
            break;

            // Unlike the refund entry, this opens the refund screen with the schedule code only
            // and keeps this screen open.
            case R.id.tvRefund_tips: //退票提示
            {
                Intent intent = new Intent(this, RefundActivity.class);
                intent.putExtra("scheduleCode", scheduleCode);
                startActivityWithAnim(intent);
            }
            break;
        }
    }

    /**
     * Splits each value into a tens and a ones digit: 42 minutes gives "4" and "2", 7 seconds
     * gives "0" and "7"; values under 10 get a leading zero.
     */
    private void showCountdown(int minutes, int seconds) {
        if (minutes >= 10) {
            minuteTensView.setText(String.valueOf(minutes).substring(0, 1));
            minuteOnesView.setText(String.valueOf(minutes).substring(1, 2));
        } else {
            minuteTensView.setText(String.valueOf(0));
            minuteOnesView.setText(String.valueOf(minutes));
        }

        if (seconds >= 10) {
            secondTensView.setText(String.valueOf(seconds).substring(0, 1));
            secondOnesView.setText(String.valueOf(seconds).substring(1, 2));
        } else {
            secondTensView.setText(String.valueOf(0));
            secondOnesView.setText(String.valueOf(seconds));
        }
    }


    /**
     * Clearing all queued messages stops a pending 3-second reload from calling loadOrderDetail
     * after the screen is gone, and cancelling the timer stops ticks that would update dead views.
     */
    @Override
    protected void onDestroy() {
        if (reloadHandler != null) {
            reloadHandler.removeCallbacksAndMessages(null);
        }
        if (remainTimer != null) {
            remainTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Back first closes an open ticket-code popup; only when none is showing does the screen
     * itself close.
     */
    @Override
    public void onBackPressed() {
        if (barCodeDialog != null && barCodeDialog.isShowing()) {
            barCodeDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inner class, so its callbacks reach this activity's views directly; onDestroy cancels it.
     */
    class RemainTimer extends CountDownTimer {

        public RemainTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When time runs out payment is disabled and the countdown row hidden, the same state
         * setupActions sets when no time remains.
         */
        @Override
        public void onFinish() {
            doButton.setEnabled(false);
            layoutRemain.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 125000 ms left gives 125000 / 60000 = 2 minutes and 125 % 60 = 5 seconds,
            // shown as 02:05.
            int minutes = (int)millisUntilFinished / 60000;
            int seconds = (int)(millisUntilFinished / 1000) % 60;
            showCountdown(minutes, seconds);
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; the activity is reached only
     * through the weak reference.
     */
    static class ReloadHandler extends Handler {
        WeakReference<BusOrderDetailsActivity> activityRef;

        public ReloadHandler(BusOrderDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BusOrderDetailsActivity activity = activityRef.get();
            // A collected activity means the screen is gone, so the message is dropped instead of
            // starting a request.
            if (activity == null) return;
            activity.loadOrderDetail();
        }
    }
}
