/*
 * Order-filling screen for one bus schedule. It shows the trip from the ScheduleInfo and StartCity
 * passed in the intent, collects passengers, a ticket picker with ID card and mobile, an optional
 * child count and a coupon, keeps a running total, and submits the order before handing off to
 * payment. Passenger picks, edits, deletions and coupon picks arrive through EventBus subscribers;
 * each one changes the passengers list or the picker fields and then calls
 * refreshPassengerSummary, which recomputes priceSum and the price labels through calculatePrice.
 * The inner PassengerAdapter renders the same Passenger objects and can itself delete rows or
 * switch a row between full and half price. The pay button runs validateForm and then submitOrder,
 * which posts the form through webApi on an IO thread and handles the reply on the main thread.
 */
package com.norsaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.CheckPassengerEvent;
import com.norsaro.event.DelPassengerEvent;
import com.norsaro.event.EditPassengerEvent;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.util.DateUtils;
import com.norsaro.util.IdCardValidator;
import com.norsaro.util.ListViewHeightAdjuster;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Passenger;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.ClearEditText;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 填单页面
 */
public class BookTicketActivity extends BaseActivity {
    private TextView carTypeText;
    private TextView ticketPriceText;
    private TextView serviceFeeText;
    private TextView beCityText;
    private TextView timeText;
    private TextView enCityText;
    private TextView beStationText;
    private TextView dayText;
    private TextView enStationText;
    private TextView refundTipsText;
    private LinearLayout addPassengerLayout;
    private LinearLayout pickerLayout;
    private ImageButton addBuyerButton;
    private ListView passengerList;
    private TextView pickerNameText;
    private ImageButton addPickerButton;
    private ClearEditText mobileEdit;
    private CheckBox instanceCheckBox;
    private LinearLayout showInstanceLayout;
    private TextView ticketCountText;
    private TextView totalPriceText;
    private Button payButton;
    /**
     * Trip being booked, read from the "ScheduleInfo" extra; onCreate finishes the activity when
     * it is missing, so view binding and display run only when it is present.
     */
    private ScheduleInfo scheduleInfo;
    /**
     * City data from the "StartCity" extra that supplies the service fee, insurance fee, contract
     * status and insurance company used for pricing and for each passenger row.
     */
    private StartCity startCity;
    String startDate;//出行日期
    /**
     * Month-day part of startDate followed by the weekday, shown in dayText.
     */
    private String dateText;
    /**
     * Passengers on the order. After a multi-pick CheckPassengerEvent the adapter holds a
     * different list object with the same elements, and the row delete button reassigns this field
     * to the adapter's list.
     */
    private List<Passenger> passengers = new ArrayList<>();

    /**
     * Last total text produced by refreshPassengerSummary and sent as totalPrice by loadCoupons;
     * it is " 0.0", with a leading space, when there are no passengers.
     */
    String priceSum;
    private PassengerAdapter passengerAdapter;
    /**
     * Passenger chosen as ticket picker; null means none is chosen yet, which lets the first
     * passenger of a multi-pick become the default picker.
     */
    Passenger selectedPassenger;
    private LinearLayout couponLayout;
    private TextView couponText;
    private LinearLayout xieTongLayout;
    private CheckBox xieTongCheckBox;
    private LinearLayout xtCountLayout;
    private EditText xtCountEdit;
    private ClearEditText idCardEdit;
    /**
     * Half-price tips dialog, held in a field so the confirm button's lambda can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Coupon from the last SelectCouponEvent; refreshPassengerSummary sets it back to null when
     * the passenger list becomes empty.
     */
    private CouponEntity selectedCoupon;
    /**
     * Certificate number of the current picker; the edit and delete event handlers compare against
     * it to tell whether the changed passenger is the picker, and it is passed as PICK_NAME when
     * choosing a picker.
     */
    String pickerCertificateNo;
    /**
     * Result of the last successful coupon query; once it holds entries, tapping the coupon row
     * opens the list without a new request.
     */
    ArrayList<CouponEntity> coupons;
    /**
     * Map loaded from the "MODULES" cache; key "5" gives the page opened by the refund tips link.
     * It may be null, so onClick checks it before use.
     */
    HashMap<String, String> moduleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookticket);
        pageTag = "BOOKTICKETACTIVITY";
        subTag = "BOOKTICKETACTIVITY";
        bindTitleViews();
        titleText.setText(R.string.write_order);
        rightText.setVisibility(View.GONE);
        // Jackson's TypeReference keeps the generic HashMap<String, String> type so the cached map
        // can be read back with that type.
        CacheStore<HashMap<String, String>> cacheStore = new CacheStore<>(BookTicketActivity.this, "MODULES");
        moduleMap = cacheStore.loadGeneric(new TypeReference<HashMap<String, String>>() {
        });
        Intent data = getIntent();
        scheduleInfo = data.getParcelableExtra("ScheduleInfo");
        startCity = data.getParcelableExtra("StartCity");
        startDate = data.getStringExtra("startdate");
        // The regex removes every run of four digits followed by a dash, so a year-first date
        // keeps only its month-day part; the weekday from DateUtils is appended after a space.
        dateText = startDate.replaceAll("[0-9]{4}-", "") + " " + DateUtils.getWeekDay(startDate);
        //防止崩溃
        if (scheduleInfo == null) {
            finish();
            return;
        }
        // Binding happens only after the null check, so showScheduleInfo and loadUserInfo never
        // run without a schedule.
        bindViews();
        showScheduleInfo();

        loadUserInfo();
    }

    /**
     * Returns the start index and the exclusive end index of the first occurrence of matchString,
     * the pair setSpan takes; for "¥" at the start of "¥35" it gives {0, 1}.
     */
    private int[] indexRange(String fromString, String matchString) {
        return new int[]{fromString.indexOf(matchString), fromString.indexOf(matchString) + matchString.length()};
    }

    /**
     * 加载行程信息
     */
    private void showScheduleInfo() {
        carTypeText.setText(scheduleInfo.getVehicleTypeName());
        String priceStr = String.format(getString(R.string.unit_rmb), scheduleInfo.getFullPrice());
        SpannableStringBuilder spStrBuilder = new SpannableStringBuilder(priceStr);
        // The currency sign is drawn at an absolute 12dp size, converted to pixels by
        // ToastUtils.dipToPx, while the next span colours the sign together with the price digits;
        // both spans find their text through indexRange.
        spStrBuilder.setSpan(new AbsoluteSizeSpan(ToastUtils.dipToPx(this, 12.0F)),
                indexRange(priceStr, "¥")[0],
                indexRange(priceStr, "¥")[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStrBuilder.setSpan(new ForegroundColorSpan(0xffFF5D48),
                indexRange(priceStr, "¥" + scheduleInfo.getFullPrice())[0],
                indexRange(priceStr, "¥" + scheduleInfo.getFullPrice())[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketPriceText.setText(spStrBuilder);
        // The service fee line keeps the visibility set in the layout unless the fee string is
        // non-empty and parses above zero.
        if (!StringUtils.isEmpty(startCity.getServiceFee()) && Double.parseDouble(startCity.getServiceFee()) > 0.0) {
            serviceFeeText.setText(String.format(getString(R.string.service_fee_unit), startCity.getServiceFee()));
            serviceFeeText.setVisibility(View.VISIBLE);
        }
        beCityText.setText(startCity.getName());
        beStationText.setText(scheduleInfo.getStartStationName());
        timeText.setText(scheduleInfo.getStartTime());
        enCityText.setText(scheduleInfo.getEndCityName());
        enStationText.setText(scheduleInfo.getEndStationName());
        dayText.setText(dateText);
        // The insurance row is shown and pre-ticked only when contract status is 1 and the
        // insurance fee is zero, and only then is it wired to onClick, where a tap toggles the
        // box; its checked state later shapes each passenger string in submitOrder.
        if (startCity.getContractStatus() == 1 && startCity.getBaoXianFee() == 0) {
            showInstanceLayout.setVisibility(View.VISIBLE);
            instanceCheckBox.setChecked(true);
            showInstanceLayout.setOnClickListener(this);
        } else {
            showInstanceLayout.setVisibility(View.INVISIBLE);
            instanceCheckBox.setChecked(false);
        }

        //是否支持携童选项控制
        if (scheduleInfo.getIsSupportChildTicket() == 1) {
            xieTongLayout.setVisibility(View.VISIBLE);
        } else {
            xieTongLayout.setVisibility(View.GONE);
        }

        // The passengers list is still empty at this point, so the coupon row is hidden and the
        // total reads " 0.0" until passengers arrive.
        refreshPassengerSummary();
    }

    private void bindViews() {
        carTypeText = findViewById(R.id.tvCarType);
        ticketPriceText = findViewById(R.id.tvTicketPrice);
        serviceFeeText = findViewById(R.id.tvServiceFee);
        beCityText = findViewById(R.id.tvBecity);
        timeText = findViewById(R.id.tvTime);
        enCityText = findViewById(R.id.tvEncity);
        beStationText = findViewById(R.id.tvBeStation);
        dayText = findViewById(R.id.tvDay);
        enStationText = findViewById(R.id.tvEnStation);
        refundTipsText = findViewById(R.id.tvRefund_tips);
        addPassengerLayout = findViewById(R.id.layout_addPassenger);
        pickerLayout = findViewById(R.id.layout_Picker);
        addBuyerButton = findViewById(R.id.imgbtnAddBuyer);
        passengerList = findViewById(R.id.list);
        pickerNameText = findViewById(R.id.tvPicker);
        addPickerButton = findViewById(R.id.imgbtnAddPicker);
        mobileEdit = findViewById(R.id.tvMobile);
        instanceCheckBox = findViewById(R.id.checkbox);
        showInstanceLayout = findViewById(R.id.layout_showInstance);
        ticketCountText = findViewById(R.id.tvTicketCount);
        totalPriceText = findViewById(R.id.tvTotalPrice);
        payButton = findViewById(R.id.btnPay);
        couponLayout = findViewById(R.id.layoutQuan);
        couponText = findViewById(R.id.tvQuan);
        xieTongLayout = findViewById(R.id.layoutXieTong);
        xieTongCheckBox = findViewById(R.id.cbXieTong);
        xtCountLayout = findViewById(R.id.layoutXTCount);
        xtCountEdit = findViewById(R.id.tvXTCount);
        idCardEdit = findViewById(R.id.tvIDCard);
        passengerAdapter = new PassengerAdapter(this);
        // The height adjuster is registered as a data set observer before the adapter is attached,
        // so every notifyDataSetChanged the adapter raises also reaches it.
        passengerAdapter.registerDataSetObserver(new ListViewHeightAdjuster(passengerList));
        passengerList.setAdapter(passengerAdapter);
        addBuyerButton.setOnClickListener(this);
        addPickerButton.setOnClickListener(this);
        addPassengerLayout.setOnClickListener(this);
        pickerLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        refundTipsText.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        // Ticking the child option shows the count field preset to 1; unticking hides it and
        // writes 0, which submitOrder's above-zero check also keeps out of the request.
        xieTongCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                xtCountLayout.setVisibility(View.VISIBLE);
                xtCountEdit.setText("1");
            } else {
                xtCountLayout.setVisibility(View.GONE);
                xtCountEdit.setText("0");
            }
        });

    }

    //半价票提示
    private void showHalfPriceDialog() {
        // The dialog is shown before its window content is replaced with dialog_bjp, because an
        // AlertDialog builds its own window content during show; the tip views are then looked up
        // in that window.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_bjp);
        TextView tip1 = (TextView) dialog.getWindow().findViewById(R.id.tip_1);
        TextView tip2 = (TextView) dialog.getWindow().findViewById(R.id.tip_2);
        tip1.setText("全价票（全价票：成人及身高超过1.5米的儿童乘车购买全票）");
        tip2.setText("半价票（身高1.20-1.50米的儿童乘车购买儿童票(半价)。革命伤残军人、因公致残的人民警察分别凭《中华人民共和国残疾军人证》" +
                "、《中华人民共和国伤残人民警察证》购买优待票，即半价票，享受全价票待遇。）");
        //允许dialog弹出输入法
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().findViewById(R.id.confirm).setOnClickListener(view -> dialog.dismiss());
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; the switch then routes the views that
        // bindViews and showScheduleInfo registered with this listener.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvRefund_tips:
                // Nothing opens when the module cache was empty.
                if (moduleMap != null) {
                    Intent intent = new Intent(this, Html5Activity.class);
                    intent.putExtra("URL", moduleMap.get("5"));
                    startActivityWithAnim(intent);
                }
                break;
            case R.id.btnPay:
                if (validateForm()) {
                    // The button is disabled before submitting so a second tap cannot post another
                    // order; submitOrder enables it again on a failing result code or an error,
                    // while success finishes the activity.
                    payButton.setEnabled(false);
                    submitOrder();
                }
                break;
            case R.id.imgbtnAddBuyer:
            case R.id.layout_addPassenger:
                Intent intent2 = new Intent(this, PassengersActivity.class);
                Bundle bundle2 = new Bundle();
                // Both passenger branches open PassengersActivity; FROM_BOOK 3 with the current
                // passengers marks this pick apart from the picker pick below, which sends
                // FROM_BOOK 4 and the picker's certificate number.
                bundle2.putParcelableArrayList("SELECTPASSENGER", (ArrayList<? extends Parcelable>) passengers);
                bundle2.putInt("FROM_BOOK", 3);
                intent2.putExtras(bundle2);
                startActivityWithAnim(intent2);
                break;
            case R.id.imgbtnAddPicker:
            case R.id.layout_Picker:
                Intent intent1 = new Intent(this, PassengersActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("PICK_NAME", pickerCertificateNo);
                bundle1.putInt("FROM_BOOK", 4);
                intent1.putExtras(bundle1);
                startActivityWithAnim(intent1);
                break;
            case R.id.layout_showInstance:
                instanceCheckBox.setChecked(!instanceCheckBox.isChecked());
                break;
            case R.id.layoutQuan:
                // A cached non-empty coupon list opens CouponActivity at once; otherwise
                // loadCoupons asks the server and opens the same screen if the reply has coupons.
                if (coupons != null && coupons.size() != 0) {
                    Intent intent3 = new Intent(this, CouponActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean("isUser", true);
                    bundle3.putParcelableArrayList("Coupons", coupons);
                    intent3.putExtras(bundle3);
                    startActivityWithAnim(intent3);
                } else {
                    loadCoupons();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载优惠券信息
     */
    private void loadCoupons() {
        // The query carries the user id and, when priceSum is non-empty, the order total plus
        // fixed values for source, coupon type, status and customer id; priceSum is already filled
        // because showScheduleInfo calls refreshPassengerSummary.
        HashMap<String, String> commonParms = new HashMap<>();
        commonParms.put("userId", userInfo.getUserId());
        if (!StringUtils.isEmpty(priceSum) && !StringUtils.isEmpty(String.valueOf(1)) && !StringUtils.isEmpty(String.valueOf(1))) {
            commonParms.put("totalPrice", priceSum);
            commonParms.put("source", "APP");
            commonParms.put("couponType", String.valueOf(1));
            commonParms.put("status", String.valueOf(1));
            commonParms.put("customerId", String.valueOf(0));
        }
        // The request runs on the IO scheduler and results arrive on the main thread; the loading
        // message shows on subscribe and is hidden on error or on completion.
        subscriptions.add(webApi.getCoupons(MyRequestBody.create(commonParms))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.loading))
                .subscribe(result -> {
                    // Result code "0000" means success and the list is cached in coupons for later
                    // taps; any other code ends silently apart from hiding the loading message on
                    // completion.
                    if ("0000".equals(result.getResultCode())) {//调用成功
                        coupons = result.getObject();
                        if (coupons != null && coupons.size() > 0) {
                            Intent intent = new Intent(BookTicketActivity.this, CouponActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isUser", true);
                            bundle.putParcelableArrayList("Coupons", coupons);
                            intent.putExtras(bundle);
                            startActivityWithAnim(intent);
                        } else {
                            ToastUtils.showToast(BookTicketActivity.this, "没有可使用的优惠券");
                        }
                    }
                }, error -> hideMessage(), () -> hideMessage()));
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        HashMap<String, String> commonParms = new HashMap<>();
        String passengersInfo = "";
        try {
            int halfCount = 0;//半价票票数量
            for (Passenger passenger : passengers) {
                // Each passenger serialises itself into the passengerInfo string, given the
                // insurance checkbox state and a fee of 0 when it is ticked or the city's
                // insurance fee otherwise; user type 1 is counted as a half-price ticket.
                passengersInfo += passenger.toString(instanceCheckBox.isChecked(), instanceCheckBox.isChecked() ? 0 : startCity.getBaoXianFee());
                if (passenger.getUserType() == 1) {//半价票
                    halfCount = halfCount + 1;
                }
            }
            commonParms.put("passengerInfo", passengersInfo);//乘客信息
            if (!StringUtils.isEmpty(scheduleInfo.getScheduleId())) {//行程id
                commonParms.put("scheduleId", scheduleInfo.getScheduleId());
            }
            commonParms.put("mobilePhone", mobileEdit.getText().toString());
            //成人
            commonParms.put("count", String.valueOf(passengers.size() - halfCount));
            commonParms.put("userId", userInfo.getUserId());
            if (selectedCoupon != null && !StringUtils.isEmpty(selectedCoupon.getCouponCode())) {
                commonParms.put("couponCode", selectedCoupon.getCouponCode());//优惠券号码
            }
            //取票人身份证
            if (!StringUtils.isEmpty(idCardEdit.getText().toString()))
                commonParms.put("certificateNo", idCardEdit.getText().toString());
            //取票人姓名
            if (!StringUtils.isEmpty(pickerNameText.getText().toString()))
                commonParms.put("realName", URLEncoder.encode(pickerNameText.getText().toString(), "UTF-8"));
            // 如果支持携童且携童数不为0
            if (xieTongCheckBox.isChecked() && scheduleInfo.getIsSupportChildTicket() == 1 && !StringUtils.isEmpty(xtCountEdit.getText().toString()) && Integer.parseInt(xtCountEdit.getText().toString()) > 0) {
                commonParms.put("childCount", xtCountEdit.getText().toString());//携童数
            }
            //支持半价票且有半价票时传半价票票数
            if (scheduleInfo.getIsSupportHalfTicket() == 1 && halfCount > 0) {
                commonParms.put("halfCount", String.valueOf(halfCount));
            }
            // The certificate type is always sent as "01", alongside the ID card number that
            // validateForm has checked.
            commonParms.put("certificateType", "01");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On result code "0000" the activity opens PayActivity with the new order id, posts
        // BaseEvent(15) on the default EventBus and finishes; any other code shows the server
        // message and re-enables the pay button.
        subscriptions.add(webApi.applyOrder(MyRequestBody.create(commonParms))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.submiting))
                .subscribe(objectWebResult -> {
                    if ("0000".equals(objectWebResult.getResultCode())) {
                        OrderInfo order = objectWebResult.getObject();
                        Intent intent = new Intent(BookTicketActivity.this, PayActivity.class);
                        intent.putExtra("orderId", order.getOrderId());
                        startActivityWithAnim(intent);
                        EventBus.getDefault().post(new BaseEvent(15));
                        finish();
                    } else {
                        ToastUtils.showToast(BookTicketActivity.this, objectWebResult.getResultMsg());
                        payButton.setEnabled(true);
                    }
                }, error -> {
                    // The loading message is hidden here as well because RxJava calls either the
                    // error handler or the completion handler, never both.
                    hideMessage();
                    ToastUtils.showToast(BookTicketActivity.this, R.string.submit_fail);
                    payButton.setEnabled(true);
                }, () -> hideMessage()));
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: at least one
     * passenger, a picker name, a non-empty ID card number, a valid ID card number, then a mobile
     * number that is non-empty and in phone format.
     */
    private boolean validateForm() {
        if (passengers == null || passengers.size() == 0) {
            ToastUtils.showToast(BookTicketActivity.this, "请添加乘客");
            return false;
        }

        if (StringUtils.isEmpty(pickerNameText.getText().toString())) {
            ToastUtils.showToast(BookTicketActivity.this, "请填写取票人");
            return false;
        }
        if (StringUtils.isEmpty(idCardEdit.getText().toString())) {
            ToastUtils.showToast(BookTicketActivity.this, "请填写取票人身份证号码");
            return false;
        }
        // The number is upper-cased first, so a lowercase letter in it is validated as its
        // uppercase form.
        if (!IdCardValidator.isValidIdCard(idCardEdit.getText().toString().toUpperCase())) {
            ToastUtils.showToast(BookTicketActivity.this, "请填写正确的取票人身份证号码");
            return false;
        }
        if (StringUtils.isEmpty(mobileEdit.getText().toString()) || !StringUtils.isPhoneNumber(mobileEdit.getText().toString())) {
            ToastUtils.showToast(BookTicketActivity.this, "请填写正确的取票手机");
            return false;
        }
        return true;
    }

    /**
     * 刷新乘客列表摘要，包括数量和合计。如果没有乘客隐藏优惠券并取消所选优惠券。
     */
    private void refreshPassengerSummary() {
        // Emptying the list also drops the chosen coupon, so adding passengers again starts
        // without one.
        if (passengers != null && passengers.size() > 0) {
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
            selectedCoupon = null;
        }
        // calculatePrice also writes the total and coupon labels; only its returned text becomes
        // priceSum.
        priceSum = calculatePrice(passengers);
        ticketCountText.setText("(共" + (passengers == null ? "0" : String.valueOf(passengers.size())) + "人)");
    }

    /**
     * 计算合计。检查优惠券是否适用，并刷新优惠券及合计显示。
     *
     * @param passengers passenger list
     * @return string of price sum
     */
    private String calculatePrice(List<Passenger> passengers) {
        String priceSum;
        if (passengers == null || passengers.size() == 0) {
            // With no passengers the total and coupon labels are reset and the returned text keeps
            // the same leading space as the label.
            priceSum = " 0.0";
            totalPriceText.setText(" 0.0");
            couponText.setText("不使用优惠券");
        } else {
            // insuranceSum adds up every passenger's insurance count, and each passenger with user
            // type 1 counts toward halfCount.
            int insuranceSum = 0;
            int halfCount = 0;
            for (Passenger passenger : passengers) {
                insuranceSum += passenger.getInstancenum();
                if (passenger.getUserType() == 1) {
                    halfCount = halfCount + 1;
                }
            }
            float serviceSum = 0;

            if (!StringUtils.isEmpty(startCity.getServiceFee())) {
                // The service fee is multiplied by insuranceSum, and stays 0 when the fee string
                // is empty.
                serviceSum = insuranceSum * Float.parseFloat(startCity.getServiceFee());
            }
            // The base total is full price times full-price passengers, plus half price times
            // halfCount, plus insurance fee times insuranceSum when contract status is 1, plus
            // serviceSum. Example: two full at 50, one half at 25, insuranceSum 3, insurance fee
            // 3, service fee "2" gives 100 + 25 + 9 + 6 = 140. A coupon with limit 100 and price
            // 10 applies because 140 − 100 ≥ 0, giving 130; with limit 150 it is skipped.
            if (selectedCoupon != null && !StringUtils.isEmpty(selectedCoupon.getPrice())) {
                if ((Double.parseDouble(scheduleInfo.getFullPrice()) * (passengers.size() - halfCount) + Double.parseDouble(scheduleInfo.getHalfPrice()) * (halfCount)
                        + (startCity.getContractStatus() == 1 ? startCity.getBaoXianFee() * insuranceSum : 0) + serviceSum
                        - Double.parseDouble(selectedCoupon.getLimitUsePrice())) >= 0) {
                    priceSum = StringUtils.formatMoney(Double.parseDouble(scheduleInfo.getFullPrice()) * (passengers.size() - halfCount) + Double.parseDouble(scheduleInfo.getHalfPrice()) * (halfCount)
                            + (startCity.getContractStatus() == 1 ? startCity.getBaoXianFee() * insuranceSum : 0)
                            + serviceSum - Double.parseDouble(selectedCoupon.getPrice()));
                    couponText.setText(selectedCoupon.getPrice() + "元");
                    // The returned sum can drop below zero when the coupon price exceeds the
                    // total; only the label is held at 0.0 in that case.
                    if ((Double.parseDouble(scheduleInfo.getFullPrice()) * (passengers.size() - halfCount) + Double.parseDouble(scheduleInfo.getHalfPrice()) * (halfCount)
                            + (startCity.getContractStatus() == 1 ? insuranceSum * startCity.getBaoXianFee() : 0) + serviceSum - Double.parseDouble(selectedCoupon.getPrice())) > 0) {
                        totalPriceText.setText(StringUtils.formatMoney(priceSum));
                    } else {
                        totalPriceText.setText(String.valueOf(0.0));
                    }
                    return priceSum;
                }
            }
            // Reached with no coupon or with the limit not met: the undiscounted total is returned
            // and the coupon label shows the no-coupon text, while selectedCoupon itself stays
            // set.
            priceSum = StringUtils.formatMoney(Double.parseDouble(scheduleInfo.getFullPrice()) * (passengers.size() - halfCount) + Double.parseDouble(scheduleInfo.getHalfPrice()) * (halfCount) + (startCity.getContractStatus() == 1 ? insuranceSum * startCity.getBaoXianFee() : 0)
                    + serviceSum);
            totalPriceText.setText(StringUtils.formatMoney(priceSum));
            couponText.setText("不使用优惠券");
        }
        return priceSum;
    }

    /**
     * Copies insurance count, mobile, certificate number and name onto the entry with the same
     * passenger id and stops at the first match; when no id matches nothing changes. If the edited
     * certificate number equals pickerCertificateNo, the picker name and mobile are refreshed too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditPassengerEvent event) {
        Passenger passenger = event.getPassenger();
        for (Passenger passenger1 : passengers) {
            if (passenger1.getPassengerId().equals(passenger.getPassengerId())) {
                passenger1.setInstancenum(passenger.getInstancenum());
                passenger1.setMobilePhone(passenger.getMobilePhone());
                passenger1.setCertificateNo(passenger.getCertificateNo());
                passenger1.setPassengerName(passenger.getPassengerName());
                passengerAdapter.setPassengers(passengers);
                if (pickerCertificateNo != null && pickerCertificateNo.equals(passenger.getCertificateNo())) {
                    pickerNameText.setText(passenger.getPassengerName());
                    mobileEdit.setText(passenger.getMobilePhone());
                }
                refreshPassengerSummary();
                break;
            }
        }
    }


    /**
     * Removal goes through the iterator because removing from the list inside a for-each loop
     * would raise ConcurrentModificationException. If the removed passenger was the picker, the
     * picker name, mobile, certificate number and selection are all cleared, so the next
     * multi-pick sets a new default picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DelPassengerEvent event) {
        Passenger passenger = event.getPassenger();
        Iterator<Passenger> passengerIt = passengers.iterator();
        while (passengerIt.hasNext()) {
            if (passengerIt.next().getPassengerId().equals(passenger.getPassengerId())) {
                passengerIt.remove();
                passengerAdapter.setPassengers(passengers);
                if (pickerCertificateNo != null && pickerCertificateNo.equals(passenger.getCertificateNo())) {//如果删除的是取票人，需要清空取票人相关信息
                    pickerNameText.setText("");
                    mobileEdit.setText("");
                    pickerCertificateNo = null;
                    selectedPassenger = null;
                }
                refreshPassengerSummary();
                break;
            }
        }
    }

    /**
     * 选取取票人或乘客event
     *
     * @param event check passenger event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckPassengerEvent event) {
        if (event.isSingle()) {//选取取票人
            // The single-pick path updates the picker fields and pickerCertificateNo.
            selectedPassenger = event.getmPassenger();
            pickerNameText.setText(selectedPassenger.getPassengerName());
            mobileEdit.setText(selectedPassenger.getMobilePhone());
            idCardEdit.setText(selectedPassenger.getCertificateNo());
            pickerCertificateNo = selectedPassenger.getCertificateNo();
            pickerNameText.setTextColor(getResources().getColor(R.color.c_333333));
        } else {//选取乘客
            if (selectedPassenger == null) {//由于取票人选择数据源为乘客列表，且至少选择一位乘客，故此处不为null的时候不默认选第一个
                selectedPassenger = event.getList().get(0);//默认选第一个
                pickerNameText.setText(selectedPassenger.getPassengerName());
                mobileEdit.setText(selectedPassenger.getMobilePhone());
                idCardEdit.setText(selectedPassenger.getCertificateNo());
                pickerCertificateNo = selectedPassenger.getCertificateNo();
                pickerNameText.setTextColor(getResources().getColor(R.color.c_333333));
            }

            // The activity's list is cleared and refilled in place, while the adapter receives the
            // event's own list, so both hold the same Passenger objects in separate list objects.
            passengers.clear();
            passengers.addAll(event.getList());
            passengerAdapter.setPassengers(event.getList());
            refreshPassengerSummary();
        }
    }

    /**
     * The coupon is stored and the summary recomputed; calculatePrice applies it only when the
     * total reaches the coupon's usage limit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectCouponEvent event) {
        selectedCoupon = event.getCouponEntity();
        refreshPassengerSummary();
    }

    /**
     * Its passengers reference stays null until setPassengers is first called, and getCount
     * returns 0 until then. Row views are reused through ViewHolder tags, and getView rebinds
     * every listener because each one captures the row's position and passenger.
     */
    private class PassengerAdapter extends BaseAdapter {
        private Context context;
        List<Passenger> passengers;

        @Override
        public Object getItem(int i) {
            return getPassenger(i);
        }

        public PassengerAdapter(Context context) {
            this.context = context;
        }

        public void setPassengers(List<Passenger> passengers) {
            this.passengers = passengers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return passengers == null ? 0 : passengers.size();
        }

        /**
         * No bounds check; callers pass positions below getCount.
         */
        public Passenger getPassenger(int i) {
            return passengers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_users_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.deleteImage = (ImageView) view.findViewById(R.id.imgDel);
                viewHolder.containerLayout = (LinearLayout) view.findViewById(R.id.layout_contain);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tvName);
                viewHolder.idCardText = (TextView) view.findViewById(R.id.tvIdCard);
                viewHolder.userTypeText = (TextView) view.findViewById(R.id.tvUserType);
                viewHolder.insuranceText = (TextView) view.findViewById(R.id.tvInsurance);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            //行程合作状态为否时没有保险,保险份数设为0
            final Passenger passenger = getPassenger(position);
            // Rendering a row sets its insurance count to 0 when the city's contract status is 0;
            // the Passenger object is shared with the activity, so calculatePrice also sees 0 for
            // it.
            if (startCity.getContractStatus() == 0) {
                passenger.setInstancenum(0);
            }

            // Deleting removes the row from the adapter's list, points the activity's field at
            // that same list and then recomputes the summary, leaving both references on one
            // object.
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passengers.remove(position);
                    BookTicketActivity.this.passengers = passengers;
                    refreshPassengerSummary();
                    notifyDataSetChanged();
                }
            });
            viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row opens EditPassengersActivity with this passenger, the city's
                    // insurance price and contract status, and EDITTYPE 1.
                    Intent intent = new Intent(BookTicketActivity.this, EditPassengersActivity.class);
                    intent.putExtra("FROM_BOOK", true);
                    intent.putExtra("PASSENGER", passenger);
                    intent.putExtra("Insuranceprice", startCity.getBaoXianFee());
                    intent.putExtra("ContractStatus", startCity.getContractStatus());
                    intent.putExtra("EDITTYPE", 1);
                    startActivityWithAnim(intent);
                }
            });
            //保险详情
            if (!StringUtils.isEmpty(startCity.getInsuranceCompany()) && startCity.getContractStatus() == 1 && startCity.getBaoXianFee() > 0)
                viewHolder.insuranceText.setVisibility(View.VISIBLE);
            else
                viewHolder.insuranceText.setVisibility(View.GONE);
            // The insurance text is filled in even when the row above hid it.
            viewHolder.insuranceText.setText(String.format(getString(R.string.insurance_info), startCity.getBaoXianFee(), passenger.getInstancenum()));
            viewHolder.nameText.setText(passenger.getPassengerName());
            viewHolder.idCardText.setText(passenger.getCertificateNo());
            if (passenger.getUserType() == 0) {
                viewHolder.userTypeText.setText("全价票");
            } else {
                viewHolder.userTypeText.setText("半价票");
            }

            // The ticket type can be switched only when the schedule supports child tickets; the
            // picker's option index is written as the user type, so index 0 is full price and 1
            // half price, matching the labels set from getUserType above.
            if (scheduleInfo.getIsSupportChildTicket() == 1) {
                //优惠选择
                final ViewHolder finalViewHolder = viewHolder;
                viewHolder.userTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OptionsPickerView<String> pickerView = new OptionsPickerView<>(BookTicketActivity.this);
                        ArrayList<String> cardList = new ArrayList<>();
                        cardList.add("全价票");
                        cardList.add("半价票");
                        pickerView.setPicker(cardList);
                        pickerView.setCancelable(false);
                        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int option3) {
                                finalViewHolder.userTypeText.setText(cardList.get(options1));
                                // The new type is written into the activity's list at this row's
                                // position and calculatePrice refreshes the total and coupon
                                // labels; picking half price also opens the explanation dialog.
                                BookTicketActivity.this.passengers.get(position).setUserType(options1);
                                calculatePrice(BookTicketActivity.this.passengers);
                                if (cardList.get(options1).equals("半价票")) {
                                    showHalfPriceDialog();
                                }
                            }
                        });
                        pickerView.show();
                    }
                });
            } else {
                //不支持携童的情况下不能切换票种
                viewHolder.userTypeText.setCompoundDrawables(null, null, null, null);
                viewHolder.userTypeText.setOnClickListener(null);
                viewHolder.userTypeText.setClickable(false);
            }

            //是否支持半价票
            if (scheduleInfo.getIsSupportHalfTicket() == 0)
                viewHolder.userTypeText.setVisibility(View.GONE);
            else
                viewHolder.userTypeText.setVisibility(View.VISIBLE);
            return view;
        }

        /**
         * Holds one row's child views and is stored as the row view's tag, so a reused row skips
         * the findViewById lookups.
         */
        private class ViewHolder {
            private ImageView deleteImage;
            private LinearLayout containerLayout;
            private TextView nameText;
            private TextView idCardText;
            private TextView insuranceText;
            private TextView userTypeText;
        }
    }
}
