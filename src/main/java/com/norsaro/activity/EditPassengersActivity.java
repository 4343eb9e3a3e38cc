/*
 * Lets the user add a passenger or, when the EDITTYPE extra is 1, edit the passenger passed in the
 * intent, then sends the entries through the addPassenger web call. onCreate reads the extras and
 * builds the insurance choice dialog only for edits opened with FROM_BOOK. It then calls
 * initViews, which fills the input fields from that passenger. A save click runs validateInput,
 * which copies the three fields into the name, certificate and phone fields, and only then
 * savePassenger, which sends those copies. On a success code the returned passenger is posted on
 * the EventBus as an EditPassengerEvent and the screen closes.
 */
package com.norsaro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.event.EditPassengerEvent;
import com.norsaro.util.IdCardValidator;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.Passenger;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.ChoiceDialog;
import com.norsaro.wedgets.ChoiceListAdapter;
import com.norsaro.wedgets.ClearEditText;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 修改乘客 或者 添加乘客
 */
public class EditPassengersActivity extends BaseActivity {

    private ClearEditText credentialsEdit;
    private ClearEditText passengerNameEdit;
    private ClearEditText mobileEdit;
    private Button saveButton;
    /**
     * 1 means edit an existing passenger; any other value, including the default 0 when the extra
     * is missing, means add.
     */
    private int editType;
    private Passenger passenger;
    /**
     * Set only from an edited passenger and stays null when adding, so savePassenger then sends no
     * passengerId.
     */
    private String passengerId;
    /**
     * Filled from the passenger in initViews and overwritten from the fields by validateInput;
     * savePassenger sends these values, not the fields directly.
     */
    private String passengerName;
    private String certificateNo;
    private String mobilePhone;
    private ChoiceDialog insuranceDialog;
    private TextView insuranceText;
    private LinearLayout insuranceLayout;
    /**
     * Read from the Insuranceprice extra and formatted into each option's text; the insurance row
     * stays hidden unless it is above 0.
     */
    public int insurancePrice;
    private int selectedInsuranceIndex;
    /**
     * Read only in edit mode; it must be 1, together with fromBook and a positive price, for the
     * insurance row to be shown.
     */
    private int contractStatus;
    private TextView descText;
    private boolean fromBook = false;

    /**
     * Each map holds a single entry whose key is the count as a string ("0" or "1") and whose
     * value is its display text, which is what onChoiceSelected relies on.
     */
    private List<Map<String, String>> insuranceOptions = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpassengers);
        pageTag = "EDITPASSENGERSACTIVITY";
        // Loads userInfo; savePassenger returns without sending anything if it is still null.
        loadUserInfo();

        Intent intent = getIntent();
        // Without a launching intent there are no extras to read, so the screen closes at once.
        if (null == intent) {
            finish();
            return;
        }
        editType = intent.getIntExtra("EDITTYPE", 0);
        fromBook = intent.getBooleanExtra("FROM_BOOK", false);

        this.bindTitleViews();

        if (editType == 1) {
            titleText.setText(R.string.modify_passenger);
            passenger = intent.getParcelableExtra("PASSENGER");
            insurancePrice = intent.getIntExtra("Insuranceprice", 0);
            contractStatus = intent.getIntExtra("ContractStatus", 0);

            if (fromBook) {
                // Builds two choices, counts 0 and 1: with a price of 30, option 1 is keyed "1"
                // and its text is buy_insurance_info formatted with 1 and 30.
                for (int i = 0; i < 2; i++) {
                    Map<String, String> options = new HashMap<>();
                    options.put(String.valueOf(i), String.format(getString(R.string.buy_insurance_info), i, insurancePrice));
                    insuranceOptions.add(options);
                }
                insuranceDialog = new ChoiceDialog(this, insuranceOptions, "请选择", new ChoiceListAdapter.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(Dialog mDialog, int position) {
                        // The chosen map has one entry, so the loop sets the label and index once;
                        // parseInt of the key "1" gives selectedInsuranceIndex 1.
                        Iterator<Map.Entry<String, String>> it = insuranceOptions.get(position).entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            insuranceText.setText(entry.getValue());
                            selectedInsuranceIndex = Integer.parseInt(entry.getKey());
                        }
                        mDialog.dismiss();
                    }
                });
                // Preselects the passenger's current insurance count, so in this branch the
                // PASSENGER extra must be present.
                insuranceDialog.setSelected(passenger.getInstancenum());
            }
        } else {
            titleText.setText(R.string.add_passenger);
        }
        this.rightLayout.setVisibility(View.GONE);
        // initViews must run before the check below, which uses insuranceLayout, and after
        // passenger is read above, since it fills the fields from it.
        this.initViews();
        if (fromBook && contractStatus == 1 && insurancePrice > 0) {
            insuranceLayout.setVisibility(View.VISIBLE);
        }
    }


    private void initViews() {
        this.passengerNameEdit = (ClearEditText) this.findViewById(R.id.etPassenger);
        this.credentialsEdit = (ClearEditText) this.findViewById(R.id.etCredentialsno);
        this.mobileEdit = (ClearEditText) this.findViewById(R.id.etMobiel_number);
        this.insuranceLayout = (LinearLayout) this.findViewById(R.id.layout_buy_insurance);
        this.insuranceText = (TextView) this.findViewById(R.id.tvBuy_insurance);
        this.saveButton = (Button) this.findViewById(R.id.btnSave);
        this.descText = (TextView) this.findViewById(R.id.tv_desc);

        this.saveButton.setOnClickListener(this);
        this.insuranceText.setOnClickListener(this);

        // passenger is set only in edit mode, so adding leaves the fields empty and passengerId
        // null.
        if (null != passenger) {
            this.passengerName = passenger.getPassengerName();
            this.certificateNo = passenger.getCertificateNo();
            this.mobilePhone = passenger.getMobilePhone();
            this.passengerId = String.valueOf(passenger.getPassengerId());

            this.passengerNameEdit.setText(passenger.getPassengerName());
            this.credentialsEdit.setText(passenger.getCertificateNo());
            this.mobileEdit.setText(passenger.getMobilePhone());

            // Shows the current count with the price; a count of 1 and a price of 30 formats
            // buy_insurance_info with 1 and 30.
            this.insuranceText.setText(String.format(getString(R.string.buy_insurance_info), passenger.getInstancenum(), insurancePrice));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSave:
                // 验证参数合法性
                if (!this.validateInput()) {
                    return;
                }

                savePassenger();

                break;
            case R.id.tvBuy_insurance:
                // Each reopening resets the highlighted choice to the passenger's stored count
                // before the dialog is shown.
                insuranceDialog.setSelected(passenger.getInstancenum());
                insuranceDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //保存编辑乘客
    public void savePassenger() {
        // Without a loaded user there is no userId to send, so nothing is requested.
        if (null == userInfo) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userInfo.getUserId());
        if (!StringUtils.isEmpty(passengerId))
            params.put("passengerId", passengerId);
        try {
            // Only the name is URL-encoded as UTF-8; the certificate and phone go as typed. UTF-8
            // is a charset every Java platform must support, so the catch is not expected to run.
            params.put("passengerName", URLEncoder.encode(passengerName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("certificateNo", certificateNo);
        params.put("certificateType", "01");
        // validateInput rejects an empty phone, so on the save-click path the phone is always
        // sent.
        if (!StringUtils.isEmpty(mobilePhone))
            params.put("mobilePhone", mobilePhone);

        Subscription editPassengersSubscription =
                webApi.addPassenger(MyRequestBody.create(params))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                showMessage(R.string.submiting);
                            }
                        })
                        .subscribe(new Action1<WebResult<Passenger>>() {
                            @Override
                            public void call(WebResult<Passenger> result) {
                                // Only a "0000" result code takes the success path; any other code
                                // shows the server's message and keeps the screen open.
                                if ("0000".equals(result.getResultCode())) {

                                    Passenger responsePassenger = result.getObject();
                                    // In edit mode the returned passenger takes the dialog's
                                    // selected count, or 0 when no dialog exists because the page
                                    // was not opened from booking; an edit answered without a
                                    // passenger has none to update. In add mode a toast is shown
                                    // instead.
                                    if (editType == 1 && responsePassenger != null) {
                                        if (null != insuranceDialog) {
                                            responsePassenger.setInstancenum(insuranceDialog.getSelected());
                                        } else {
                                            responsePassenger.setInstancenum(0);
                                        }
                                    } else if (editType != 1) {
                                        ToastUtils.showToast(EditPassengersActivity.this, R.string.submit_success);
                                    }

                                    // Listeners receive the passenger returned by the server, not
                                    // the local one; a null object posts no event, but the screen
                                    // still closes.
                                    if (responsePassenger != null){
                                        EventBus.getDefault().post(new EditPassengerEvent(responsePassenger));
                                    }

                                    finish();
                                } else {
                                    ToastUtils.showToast(EditPassengersActivity.this, result.getResultMsg());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed request only hides the progress message; no toast is
                                // shown and the screen stays open.
                                hideMessage();
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                hideMessage();
                            }
                        });

        subscriptions.add(editPassengersSubscription);
    }

    /**
     * Stops at the first failure with one toast, checking in this order: name present, name valid,
     * certificate present, certificate valid, phone present, phone valid.
     */
    public boolean validateInput() {
        this.passengerName = this.passengerNameEdit.getText().toString();
        this.certificateNo = this.credentialsEdit.getText().toString();
        this.mobilePhone = this.mobileEdit.getText().toString();

        if (StringUtils.isEmpty(passengerName)) {
            ToastUtils.showToast(this, R.string.passenger_name_required);
            return false;
        }
        if(!StringUtils.isValidName(passengerName))
        {
            ToastUtils.showToast(this, "请输入证件上的姓名");
            return false;
        }
        if (StringUtils.isEmpty(certificateNo)) {
            ToastUtils.showToast(this, R.string.credentials_no_required);
            return false;
        }
        // The ID check sees an upper-cased copy, so a lowercase letter passes, while certificateNo
        // itself is sent as typed.
        if (!IdCardValidator.isValidIdCard(certificateNo.toUpperCase())) {
            ToastUtils.showToast(this, R.string.credentials_no_required);
            return false;
        }
        if (StringUtils.isEmpty(mobilePhone)) {
            ToastUtils.showToast(this, R.string.mobiel_number_required);
            return false;
        }
        if (!StringUtils.isPhoneNumber(mobilePhone)) {
            ToastUtils.showToast(this, R.string.mobiel_number_required);
            return false;
        }
        return true;
    }
}
