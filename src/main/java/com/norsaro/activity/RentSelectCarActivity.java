/*
 * Shows a charter-bus order built from Intent extras and lets the user change car counts per bus
 * type, pick single or round trip, return time, invoice details and a coupon, then submits it.
 * onCreate reads the extras and sorts the bus types by seat count. It then compares total seats
 * with passengers and requests a price. Every later change to car counts, trip type or return time
 * rebuilds the shared request fields (rentBusInfo, isBack, arrivalTime) and calls requestRentPrice
 * again, whose result goes to totalPrice and then through updatePriceWithCoupon when a coupon is
 * chosen. The pay button checks seats, invoice fields and return time, then shows a terms dialog
 * whose confirm button calls submitOrder, which opens the payment screen and finishes this one.
 */
package com.norsaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.BusType;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.RentBusOrder;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.ClickUtils;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.NonScrollableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own click events for the pay button, coupon row and the no-invoice and single-trip
 * radios through onClick below. The other widgets get anonymous listeners.
 */
public class RentSelectCarActivity extends BaseActivity implements View.OnClickListener {
    private final String logTag = "RentCarFrag";

    private NonScrollableListView busListView;//车辆列表

    /**
     * Replaced in bindViews by the list from the Intent. The same list object goes to
     * RentBusAdapter, so the adapter's plus and minus buttons change these BusType objects in
     * place.
     */
    private List<BusType> busTypes = new ArrayList<>();//车辆类型
    private RentBusAdapter busAdapter;
    private LinearLayout couponLayout;//优惠券

    private TextView payButton;//支付
    private TextView couponText;
    private AlertDialog rentDialog;

    private TextView userTimeView;
    private RadioButton roundRadio, singleRadio;
    private LinearLayout invoiceLayout;

    private RadioButton invoiceYesRadio, invoiceNoRadio;
    private EditText invoiceHeadEdit, invoiceConsigneeEdit, invoiceAddressEdit;
    private TextView rentInfoView;
    private TextView rentAmountView;

    /**
     * Last price returned by a successful calculation, before any coupon; updatePriceWithCoupon
     * subtracts the coupon from this value.
     */
    double totalPrice;
    /**
     * userCount comes from the Intent with a default of 0; personCount is a copy that the
     * adapter's seat checks and submitOrder use.
     */
    private int userCount, personCount;
    private String userName, userPhone, kilometre;
    private String startTime, arrivalTime;
    private String startCity, startPlace, endCity, endPlace;
    private String startLongLat, endLongLat;
    /**
     * rentBusInfo holds "id-count" pairs joined by commas, such as "3-2,8-1", and is sent with
     * both the price and the order request. formattedPrice is the formatted amount after any
     * coupon.
     */
    private String rentBusInfo, formattedPrice;
    private String couponCode;
    /**
     * isBack is 1 for a single trip and 2 for a round trip, and arrivalTime is sent only when it
     * is 2. invoiceFlag is 0 or 1. seatSurplus is seats minus passengers, and the pay button
     * refuses to go on while it is negative.
     */
    private int isBack = 1, invoiceFlag = 0, seatTotal, seatSurplus;
    /**
     * Filled by loadNoticeInfo; until that reply arrives the terms dialog shows 0 and null for
     * these values.
     */
    int orderMinutes, beforeHour;
    String servicePhone;
    private CouponEntity selectedCoupon;
    /**
     * Coupons from the last successful loadCoupons call, reused on later taps of the coupon row
     * instead of asking the server again.
     */
    ArrayList<CouponEntity> coupons;

    TimePickerView timePicker;
    OptionsPickerView pickerHelper;
    /**
     * Set by checkInvoiceInfo from the three edit fields and sent by submitOrder only when
     * invoiceFlag is 1.
     */
    private String invoiceTitle = null, recipients = null, invoiceAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = "RentSelectCarActivity";
        setContentView(R.layout.activity_select_rent_car);
        // The order matters: userInfo, the title views and the loading layout must exist before
        // bindViews uses them. initTimePicker comes last because it reads startTime and
        // userTimeView, which bindViews sets.
        loadUserInfo();
        bindTitleViews();
        bindLoadingViews();
        bindViews();
        loadNoticeInfo();
        initTimePicker();
    }

    private void bindViews() {
        // Reads every order field from the Intent extras. The text fields stay null when an extra
        // is absent.
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("userName");
            userPhone = getIntent().getStringExtra("userPhone");
            startTime = getIntent().getStringExtra("startTime");

            startPlace = getIntent().getStringExtra("startPlace");
            endPlace = getIntent().getStringExtra("endPlace");
            startCity = getIntent().getStringExtra("startCity");
            endCity = getIntent().getStringExtra("endCity");
            kilometre = getIntent().getStringExtra("kilometre");
            startLongLat = getIntent().getStringExtra("startLongLat");
            endLongLat = getIntent().getStringExtra("endLongLat");
            rentBusInfo = getIntent().getStringExtra("rentBusInfo");
            userCount = getIntent().getIntExtra("userAcount", 0);
            busTypes = (List<BusType>) getIntent().getSerializableExtra("busTypeList");

        }
        // personCount starts equal to the passenger count and is the figure compared with seats
        // from here on.
        personCount = userCount;

        titleText.setText("包车详情");
        rightText.setVisibility(View.GONE);
        busListView = (NonScrollableListView) findViewById(R.id.list_income);
        invoiceLayout = (LinearLayout) findViewById(R.id.invoice_layout);

        couponLayout = (LinearLayout) findViewById(R.id.layoutQuan);
        couponText = (TextView) findViewById(R.id.tvQuan);

        invoiceHeadEdit = (EditText) findViewById(R.id.invoice_head);
        invoiceConsigneeEdit = (EditText) findViewById(R.id.invoice_consignee);
        invoiceAddressEdit = (EditText) findViewById(R.id.invoice_address);

        invoiceYesRadio = (RadioButton) findViewById(R.id.radio_yes);
        invoiceNoRadio = (RadioButton) findViewById(R.id.radio_no);

        roundRadio = (RadioButton) findViewById(R.id.radio_round);
        singleRadio = (RadioButton) findViewById(R.id.radio_single);

        rentInfoView = (TextView) findViewById(R.id.rent_info);
        rentAmountView = (TextView) findViewById(R.id.rent_amount);
        payButton = (TextView) findViewById(R.id.pay_btn);
        userTimeView = (TextView) findViewById(R.id.user_time);


        // The default return time is startTime passed through DateUtils.offsetDate with 1 and
        // formatted in the same "yyyy-MM-dd HH:mm" pattern. The round-trip listener reads this
        // text as arrivalTime.
        userTimeView.setText(DateUtils.formatDate(DateUtils.offsetDate(DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm"), 1), "yyyy-MM-dd HH:mm"));

        payButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        // Both defaults are set before the round-trip and invoice listeners are attached below, so
        // they trigger no extra price request. They match the initial values invoiceFlag 0 and
        // isBack 1.
        invoiceNoRadio.setChecked(true);
        invoiceNoRadio.setOnClickListener(this);
        singleRadio.setChecked(true);
        singleRadio.setOnClickListener(this);

        SeatComparator seatComparator = new SeatComparator();
        // Sorts in place by ascending seat count, so the list shows the smallest buses first.
        // Because the adapter shares this list, it sees the same order.
        Collections.sort(busTypes, seatComparator);

        if (busTypes != null && busTypes.size() > 0) {
            // Adds seat times car count for each type. For example, 7 seats x 2 cars plus 45 seats
            // x 1 car gives 59. The reverse loop order does not change the sum.
            for (int i = busTypes.size() - 1; i >= 0; i--) {
                BusType busType = busTypes.get(i);
                seatTotal += busType.getSeat() * busType.getCarCount();
            }

            // With 59 seats and 50 passengers, seatSurplus is 9 and the text reports 50 assigned
            // and 9 spare seats. With 60 passengers it is -1, the text reports 59 assigned and 1
            // waiting, and the pay button is blocked.
            seatSurplus = seatTotal - userCount;
            if (seatTotal >= userCount) {
                rentInfoView.setText("已分配" + userCount + "人,多余" + (seatTotal - userCount) + "个座位");
            } else {
                rentInfoView.setText("已分配" + seatTotal + "人,待分配" + (userCount - seatTotal) + "人");

            }
            busAdapter = new RentBusAdapter(this, busTypes);
            busListView.setAdapter(busAdapter);
        } else {
            // With no bus types, no adapter is set and the allocation text is hidden.
            rentInfoView.setVisibility(View.GONE);
        }

        // Also fires when this radio is unchecked, which hides the invoice fields and resets
        // invoiceFlag to 0.
        invoiceYesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    invoiceLayout.setVisibility(View.VISIBLE);
                    invoiceFlag = 1;
                } else {
                    invoiceLayout.setVisibility(View.GONE);
                    invoiceFlag = 0;
                }
            }
        });

        // Both branches request a new price because isBack and, for a round trip, arrivalTime
        // change. Adding ":00" turns the shown "yyyy-MM-dd HH:mm" into the same seconds form that
        // startTime is sent in.
        roundRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    userTimeView.setVisibility(View.VISIBLE);
                    isBack = 2;

                    arrivalTime = userTimeView.getText().toString() + ":00";
                    requestRentPrice();
                } else {
                    userTimeView.setVisibility(View.GONE);
                    isBack = 1;
                    arrivalTime = null;
                    requestRentPrice();
                }
            }
        });
        // The first price request uses the rentBusInfo from the Intent and isBack 1.
        requestRentPrice();
    }

    // 计算包车金额
    private void requestRentPrice() {
        // Builds the price request. Cities and places are URL-encoded as UTF-8 and trimmed, and
        // startTime gets ":00" added. Coordinates are added only when both ends are present, and
        // arrivalTime only for a round trip.
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("rentBusInfo", rentBusInfo);
            map.put("startTime", startTime + ":00");
            map.put("isBack", isBack + "");

            map.put("startCity", URLEncoder.encode(startCity, "utf-8").trim());
            map.put("startPlace", URLEncoder.encode(startPlace, "utf-8").trim());

            map.put("endCity", URLEncoder.encode(endCity, "utf-8").trim());
            map.put("arrivalPlace", URLEncoder.encode(endPlace, "utf-8").trim());

            if (startLongLat != null && endLongLat != null) {
                map.put("startLongLat", URLEncoder.encode(startLongLat, "utf-8").trim());
                map.put("endLongLat", URLEncoder.encode(endLongLat, "utf-8").trim());
            }

            if (String.valueOf(isBack).equals("2")) {
                map.put("arrivalTime", arrivalTime);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and its result is handled on the main thread.
        // Errors are ignored, so the loading layout is hidden only on result code "0000".
        subscriptions.add(webApi.calculateBusRentPrice(MyRequestBody.create(map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if ("0000".equals(result.getResultCode())) {
                                loadingLayout.setVisibility(View.GONE);
                                totalPrice = result.getObject();
                                formattedPrice = StringUtils.formatMoney(totalPrice);
                                // Re-applies an already chosen coupon to the fresh price, with the
                                // limit and floor of updatePriceWithCoupon. For example, 1200 with
                                // a 100 coupon shows 1100.
                                if (selectedCoupon != null) {
                                    updatePriceWithCoupon();
                                } else {
                                    rentAmountView.setText(StringUtils.formatMoney(formattedPrice));
                                }
                            } else {
                                // Any other result code shows "0". totalPrice keeps its earlier
                                // value, which a later coupon selection would still use.
                                rentAmountView.setText("0");
                            }
                        },
                        throwable -> {
                        }

                )
        );
    }

    /**
     * Builds a new dialog on every call and keeps it in rentDialog.
     */
    private void showRentInfoDialog() {
        rentDialog = new AlertDialog.Builder(this).create();
        rentDialog.show();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // it is first shown, which would replace a layout set earlier.
        rentDialog.getWindow().setContentView(R.layout.dialog_rent_info);
        TextView tip_1 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_1);
        TextView tip_2 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_2);
        TextView tip_3 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_3);
        TextView tip_4 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_4);
        TextView tip_5 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_5);
        TextView tip_6 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_6);
        TextView tip_7 = (TextView) rentDialog.getWindow().findViewById(R.id.tip_7);
        // Tips 1, 3 and 7 take beforeHour, orderMinutes and servicePhone from loadNoticeInfo. The
        // other tips are fixed text.
        tip_1.setText("包车需求需要距发车时间提前至少" + beforeHour + "小时完成支付，节假日顺延；");
        tip_3.setText("订单支付时间为" + orderMinutes + "分钟, " + orderMinutes + "分钟未支付即自动取消；");
        tip_7.setText("客服电话：" + servicePhone);

        tip_2.setText("包车订单一旦支付完成，原则上将不接受退款，具体请咨询客服；");
        tip_4.setText("包车协议由用户与巴士服务商自行签署；");
        tip_5.setText("支付价格包含全部用车费用（车辆使用费、油费、路桥费、司机工酬等）；");
        tip_6.setText("开具发票事宜请咨询客服；");

        // Clearing FLAG_ALT_FOCUSABLE_IM lets this window use the input method normally, as
        // AlertDialog can set that flag on its own window.
        rentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        rentDialog.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast second tap skips submitOrder, yet the dialog is still dismissed, so only
                // the first confirm sends an order.
                if (!ClickUtils.isFastDoubleClick())
                    submitOrder();
                rentDialog.dismiss();
            }
        });
        rentDialog.getWindow().findViewById(R.id.rent_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rentDialog.dismiss();
            }
        });
        rentDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rentDialog.dismiss();
            }
        });
    }

    /**
     * Copies the three invoice fields into the fields that submitOrder sends, then checks them in
     * order and shows a toast for the first empty one. Text made only of spaces passes, because it
     * is compared with "" without trimming.
     */
    private boolean checkInvoiceInfo() {

        invoiceTitle = invoiceHeadEdit.getText().toString();
        recipients = invoiceConsigneeEdit.getText().toString();
        invoiceAddress = invoiceAddressEdit.getText().toString();

        if (invoiceTitle.equals("")) {
            ToastUtils.showToast(this, "发票抬头不能为空!");
            return false;
        }
        if (recipients.equals("")) {
            ToastUtils.showToast(this, "收件人不能为空!");
            return false;
        }
        if (invoiceAddress.equals("")) {
            ToastUtils.showToast(this, "收件地址不能为空!");
            return false;
        }
        return true;
    }

    /**
     * Only rejects empty text; the time picker's listener already requires the return time to be
     * later than startTime.
     */
    private boolean checkArrivalTime() {
        if (userTimeView.getText().toString().equals("")) {
            ToastUtils.showToast(this, "往返时间不能为空!");
            return false;
        }
        return true;
    }

    /**
     * Fetches the notice settings as a JSON string in the result object; an empty string is
     * skipped. If a key is missing, getInt or getString throws, and the fields already read stay
     * set. For example, beforeHour stays set when orderMinutes is missing. Network errors are
     * ignored.
     */
    private void loadNoticeInfo() {
        subscriptions.add(webApi.getNoticeInfo(MyRequestBody.create())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if ("0000".equals(result.getResultCode())) {
                                if (!result.getObject().equals("")) {
                                    JSONObject object;
                                    try {
                                        object = new JSONObject(result.getObject());
                                        beforeHour = object.getInt("beforeHour");
                                        orderMinutes = object.getInt("orderMinutes");

                                        servicePhone = object.getString("phone");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        throwable -> {
                        }
                )

        );
    }

    /**
     * The picker opens on the default return time and offers years 2016 to next year.
     */
    private void initTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setRange(2016, Calendar.getInstance().get(Calendar.YEAR) + 1);
        timePicker.setCancelable(true);
        timePicker.setTime(DateUtils.offsetDate(DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm"), 1));
        // Cyclic wheels wrap from the last value back to the first.
        timePicker.setCyclic(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Compares formatted strings through DateUtils.isLaterThan. A time that is not
                // later than startTime is rejected with a toast, and the shown time and
                // arrivalTime stay unchanged.
                if (DateUtils.isLaterThan(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"), startTime)) {
                    userTimeView.setText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"));
                    // Stored with ":00" added, then the price is requested again with the new
                    // return time.
                    arrivalTime = userTimeView.getText().toString() + ":00";
                    requestRentPrice();
                } else {
                    ToastUtils.showToast(RentSelectCarActivity.this, "往返时间需大于用车时间");
                }

            }
        });

        userTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.show();
                // Hides any keyboard left open from the invoice fields so it does not cover the
                // picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userTimeView.getWindowToken(), 0);
            }
        });

        pickerHelper = new OptionsPickerView(this);
    }

    private void submitOrder() {
        // Reads the coupon code at submit time from selectedCoupon. It is null when no coupon was
        // chosen, and the key is then left out of the request.
        couponCode = selectedCoupon != null ? selectedCoupon.getCouponCode() : null;
        HashMap<String, String> map = new HashMap<>();
        try {
            // Uses the same field encoding as requestRentPrice, plus the user id from userInfo
            // loaded in onCreate, personCount and the invoice flag.
            map.put("userId", userInfo.getUserId());
            map.put("userName", URLEncoder.encode(userName, "utf-8").trim());
            map.put("mobilePhone", userPhone);
            map.put("source", "app");

            map.put("startTime", startTime + ":00");
            map.put("startCity", URLEncoder.encode(startCity, "utf-8").trim());
            map.put("startPlace", URLEncoder.encode(startPlace, "utf-8").trim());

            map.put("endCity", URLEncoder.encode(endCity, "utf-8").trim());
            map.put("arrivalPlace", URLEncoder.encode(endPlace, "utf-8").trim());

            map.put("personCount", String.valueOf(personCount));
            map.put("isBack", String.valueOf(isBack));

            map.put("invoice", String.valueOf(invoiceFlag));
            // Invoice details are sent only when invoiceFlag is 1. checkInvoiceInfo has filled
            // them before the dialog that leads here.
            if (String.valueOf(invoiceFlag).equals("1")) {
                map.put("invoiceTitle", invoiceTitle);
                map.put("recipients", recipients);
                map.put("address", invoiceAddress);
            }
            map.put("rentBusInfo", rentBusInfo);

            if (startLongLat != null && endLongLat != null) {
                map.put("startLongLat", URLEncoder.encode(startLongLat, "utf-8").trim());
                map.put("endLongLat", URLEncoder.encode(endLongLat, "utf-8").trim());
            }

            if (String.valueOf(isBack).equals("2")) {
                map.put("arrivalTime", arrivalTime);
            }

            if (couponCode != null) {
                map.put("couponCode", couponCode);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        subscriptions.add(webApi.confirmRentBusOrder(MyRequestBody.create(map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.submiting))
                .subscribe(
                        result -> {
                            if ("0000".equals(result.getResultCode())) {
                                // On success with an order, this posts BaseEvent(27) on the
                                // default EventBus and marks the cached user as having a rental.
                                // It saves userInfo under "USERINFO" so later screens read the
                                // flag, then opens BusPayActivity with the order number. finish()
                                // removes this screen, so going back does not return to a
                                // submitted order.
                                if (result.getObject() != null) {
                                    RentBusOrder rentBusOrder = result.getObject();
                                    Intent intent = new Intent(RentSelectCarActivity.this, BusPayActivity.class);
                                    intent.putExtra("orderNo", rentBusOrder.getOrderNo());
                                    EventBus.getDefault().post(new BaseEvent(27));
                                    userInfo.setRentState(true);
                                    new CacheStore<>(RentSelectCarActivity.this, "USERINFO").save(userInfo);
                                    startActivityWithAnim(intent);
                                    finish();
                                }
                            } else {
                                // A failed submit leaves the screen open and shows the server's
                                // message.
                                ToastUtils.showToast(this, result.getResultMsg());
                            }
                        },
                        throwable -> {
                            hideMessage();
                        },
                        () -> {
                            hideMessage();
                        }
                )
        );
    }

    /**
     * Asks for the user's coupons. The amount sent as totalPrice is the text now shown in
     * rentAmountView, so it already includes any chosen coupon, and it is skipped when that text
     * is empty. couponType, status and customerId are fixed values.
     */
    private void loadCoupons() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("userId", userInfo.getUserId());
        if (!StringUtils.isEmpty(rentAmountView.getText().toString()))
            map.put("totalPrice", rentAmountView.getText().toString());
        map.put("source", "APP");
        map.put("couponType", String.valueOf(6));
        map.put("status", String.valueOf(1));
        map.put("customerId", String.valueOf(0));
        subscriptions.add(webApi.getCoupons(MyRequestBody.create(map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.loading))
                .subscribe(
                        result -> {
                            if ("0000".equals(result.getResultCode())) {
                                // The list is cached in coupons only on result code "0000". A
                                // non-empty list opens CouponActivity with "isUser" true, and an
                                // empty or null list shows a toast.
                                coupons = result.getObject();
                                if (coupons != null && coupons.size() > 0) {
                                    Intent intent = new Intent(this, CouponActivity.class);
                                    Bundle b = new Bundle();
                                    b.putBoolean("isUser", true);
                                    b.putParcelableArrayList("Coupons", coupons);
                                    intent.putExtras(b);
                                    startActivityWithAnim(intent);
                                } else {
                                    ToastUtils.showToast(this, "没有可使用的优惠券");
                                }
                            }
                        },
                        throwable -> {
                            hideMessage();
                        },
                        () -> {
                            hideMessage();
                        }
                )
        );
    }

    /**
     * Runs on the main thread when EventBus delivers a coupon choice. It replaces the current
     * selection, which may be null, and recalculates the shown price.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectCouponEvent event) {
        selectedCoupon = event.getCouponEntity();
        updatePriceWithCoupon();
    }

    private void updatePriceWithCoupon() {
        // Falls back to no coupon when none is chosen, when its price is empty, or when totalPrice
        // is below its minimum-use amount. Short-circuit evaluation parses the limit only after
        // the first two checks pass. For example, a price of 800 with a limit of 1000 shows 800
        // and "no coupon".
        if (selectedCoupon == null || StringUtils.isEmpty(selectedCoupon.getPrice()) || totalPrice - Double.parseDouble(selectedCoupon.getLimitUsePrice()) < 0) {
            formattedPrice = StringUtils.formatMoney(totalPrice);
            rentAmountView.setText(StringUtils.formatMoney(formattedPrice));
            couponText.setText("不使用优惠券");
        } else {
            // With a price of 1200, a limit of 1000 and a coupon of 100, formattedPrice is 1100
            // and the coupon text reads "100元". With a price of 300 and a coupon of 500,
            // formattedPrice holds the formatted -200 but the view shows "0".
            formattedPrice = StringUtils.formatMoney(totalPrice - Double.parseDouble(selectedCoupon.getPrice()));
            couponText.setText(selectedCoupon.getPrice() + "元");
            if ((totalPrice - Double.parseDouble(selectedCoupon.getPrice())) > 0) {
                rentAmountView.setText(StringUtils.formatMoney(formattedPrice));
            } else {
                rentAmountView.setText("0");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_btn:
                // A negative seatSurplus means some passengers have no seat, so the order is
                // refused with a toast.
                if (seatSurplus >= 0) {
                    // When an invoice is chosen, only the invoice fields are checked before the
                    // dialog opens. The round-trip time check runs only without an invoice.
                    if (invoiceYesRadio.isChecked()) {
                        if (checkInvoiceInfo()) {
                            showRentInfoDialog();
                        }
                    } else if (roundRadio.isChecked()) {
                        if (checkArrivalTime()) {
                            showRentInfoDialog();
                        }
                    } else if (roundRadio.isChecked() || invoiceYesRadio.isChecked()) {
                        rentDialog.dismiss();
                    } else {
                        showRentInfoDialog();
                    }
                } else {
                    ToastUtils.showToast(this, "您还有人数未分配完");
                }
                break;
            case R.id.layoutQuan:
                // Loads coupons only while none are cached. Otherwise the cached list opens in
                // CouponActivity directly.
                if (coupons == null || coupons.size() == 0) {
                    loadCoupons();
                } else {
                    Intent intent = new Intent(this, CouponActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean("isUser", true);
                    b.putParcelableArrayList("Coupons", coupons);
                    intent.putExtras(b);
                    startActivityWithAnim(intent);
                }
                break;
            case R.id.radio_no:
                // Mirrors the invoice radio's checked listener, which also sets the flag to 0 when
                // it is unchecked.
                invoiceFlag = 0;
                break;
            case R.id.radio_yes:
                if (invoiceYesRadio.isChecked()) {
                    invoiceLayout.setVisibility(View.VISIBLE);
                    invoiceFlag = 1;
                } else {
                    invoiceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.radio_single:
                // Only sets the flag. The round-trip radio's checked listener is what requests a
                // new price when the trip type changes.
                isBack = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Shows one row per bus type with plus and minus buttons. Each button changes its BusType's
     * car count in place on the shared list, rebuilds rentBusInfo and seatSurplus, and requests a
     * new price.
     */
    class RentBusAdapter extends BaseAdapter {
        private Context context;
        private List<BusType> busTypes;
        private DisplayImageOptions displayOptions;

        public RentBusAdapter(Context context, List<BusType> busTypes) {
            this.context = context;
            this.busTypes = busTypes;
            // Uses the default car image while loading, for an empty URI and on failure. Images
            // are cached on disk but not in memory, decoded as RGB_565 and subsampled by
            // whole-number steps. Loading starts after a 1000 ms delay.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.rent_car_default)
                    .showImageForEmptyUri(R.drawable.rent_car_default)
                    .showImageOnFail(R.drawable.rent_car_default)
                    .resetViewBeforeLoading(false).delayBeforeLoading(1000).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true).build();
        }

        @Override
        public int getCount() {
            return busTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return busTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids, so the position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final BusType item = busTypes.get(i);
            final ViewHolder holder;
            // Inflates a row only when no recycled view is given, and keeps its child views in a
            // ViewHolder stored as the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.select_rent_car_item, null);
                holder.contentView = (TextView) view.findViewById(R.id.car_content);
                holder.typeView = (TextView) view.findViewById(R.id.car_type);
                holder.priceView = (TextView) view.findViewById(R.id.rent_price);
                holder.reduceView = (TextView) view.findViewById(R.id.rent_reduce);
                holder.countView = (TextView) view.findViewById(R.id.rent_acount);
                holder.addView = (TextView) view.findViewById(R.id.rent_add);
                holder.imageView = (ImageView) view.findViewById(R.id.car_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (!StringUtils.isEmpty(item.getImage())) {
                ImageLoader.getInstance().displayImage(item.getImage(), holder.imageView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.rent_car_default, holder.imageView, displayOptions);
            }

            holder.priceView.setText(item.getPrice() + "");
            holder.countView.setText(item.getCarCount() + "");

            if (!StringUtils.isEmpty(item.getRemark()))
                holder.contentView.setText(item.getRemark());
            if (!StringUtils.isEmpty(item.getName()))
                holder.typeView.setText(item.getName());

            // Both listeners are set again on every getView call, so a recycled row always acts on
            // the item and holder of its current position.
            holder.reduceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the count from the shown text and does nothing at 0, so car counts
                    // never go below zero.
                    int count = Integer.parseInt(holder.countView.getText().toString());
                    if (count > 0) {
                        count--;
                        holder.countView.setText(count + "");
                        item.setCarCount(count);
                        int seat = 0;
                        // Starts from a single space and adds "id-count," for each type with cars.
                        // For example, types 3 (2 cars), 5 (0 cars) and 8 (1 car) give "
                        // 3-2,8-1,", which the substring below cuts to "3-2,8-1".
                        rentBusInfo = " ";
                        for (BusType busType : busTypes) {
                            if (busType.getCarCount() != 0) {
                                String string = busType.getId() + "-" + busType.getCarCount() + ",";
                                rentBusInfo = rentBusInfo + string;
                            }
                            // Seats are summed over every type, and types with zero cars add
                            // nothing.
                            seat = seat + busType.getCarCount() * busType.getSeat();
                        }
                        // Same allocation rule and text as bindViews, measured against
                        // personCount.
                        seatSurplus = seat - personCount;
                        if (seat < personCount) {
                            rentInfoView.setText("已分配" + seat + "人,待分配" + (personCount - seat) + "人");
                        } else {
                            rentInfoView.setText("已分配" + personCount + "人,多余" + (seat - personCount) + "个座位");
                        }

                        // 去掉开头的空格和末尾的逗号
                        if (!rentBusInfo.equals(" ")) {
                            rentBusInfo = rentBusInfo.substring(1, rentBusInfo.length() - 1);
                        }
                        // When every count is zero, the string stays " " and trims to empty, so a
                        // toast is shown and no price request is sent.
                        if (rentBusInfo.trim().equals("")) {
                            ToastUtils.showToast(RentSelectCarActivity.this, "车辆信息不能为空");
                        } else {
                            requestRentPrice();
                        }
                    }
                }
            });

            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No upper bound is checked. Each tap adds one car of this type.
                    int count = Integer.parseInt(holder.countView.getText().toString());
                    count++;
                    holder.countView.setText(count + "");
                    item.setCarCount(count);

                    int seat = 0;
                    rentBusInfo = " ";
                    for (BusType busType : busTypes) {
                        if (busType.getCarCount() != 0) {
                            String string = busType.getId() + "-" + busType.getCarCount() + ",";
                            rentBusInfo = rentBusInfo + string;
                        }
                        seat = seat + busType.getCarCount() * busType.getSeat();
                    }

                    seatSurplus = seat - personCount;
                    if (seat < personCount) {
                        rentInfoView.setText("已分配" + seat + "人,待分配" + (personCount - seat) + "人");
                    } else {
                        rentInfoView.setText("已分配" + personCount + "人,多余" + (seat - personCount) + "个座位");
                    }

                    // 去掉开头的空格和末尾的逗号
                    if (!rentBusInfo.equals(" ")) {
                        rentBusInfo = rentBusInfo.substring(1, rentBusInfo.length() - 1);
                    }
                    // After an increment this type has at least one car, so the string is never
                    // empty here and the price is always requested again.
                    if (rentBusInfo.equals("")) {
                        ToastUtils.showToast(RentSelectCarActivity.this, "车辆信息不能为空");
                    } else {
                        requestRentPrice();
                    }
                }
            });

            // The row gets a click listener that does nothing, so a tap on the row itself takes no
            // action.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return view;
        }

        class ViewHolder {
            TextView contentView;
            TextView typeView;
            TextView priceView;
            TextView reduceView;
            TextView countView;
            TextView addView;
            ImageView imageView;
        }
    }

    /**
     * Orders bus types by ascending seat count. Equal counts return 0, and since Collections.sort
     * is stable those types keep their Intent order.
     */
    class SeatComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            BusType busType0 = (BusType) arg0;
            BusType busType1 = (BusType) arg1;
            return compareSeats(busType0, busType1);
        }

        public int compareSeats(BusType busType0, BusType busType1) {
            // Compares the two seat counts explicitly and returns 1, -1 or 0. For example, 45
            // against 7 returns 1, so the 45-seat type sorts after the 7-seat one.
            if (busType0.getSeat() > busType1.getSeat()) {
                return 1;
            } else if (busType0.getSeat() < busType1.getSeat()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
