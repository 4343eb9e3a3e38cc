/*
 * Resets a forgotten login password in two steps over the forgetPassword web call. The first step
 * sends only the phone number and starts a 60-second countdown on the code button; the second
 * sends the phone together with the code. A text watcher on the phone field enables both buttons
 * only while the number is valid, and the shared counting flag keeps the code button disabled
 * while the countdown runs. The flag is set by getVerifyCode and cleared by the timer's onFinish
 * or by a rejected code request. A successful reset shows the server's message in a dialog whose
 * confirm or dismiss closes the screen.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.NoBody;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 找回登录密码
 */
public class FindPwdActivity extends BaseActivity {

    private EditText phoneEdit;
    private Button submitButton;
    private EditText verifyEdit;
    private Button getVerifyButton;
    private boolean counting; // the code button waits for its countdown

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        this.bindTitleViews();
        titleText.setText(R.string.find_pwd);
        rightText.setVisibility(View.GONE);
        this.initViews();

    }

    private void initViews() {

        this.phoneEdit = (EditText) this.findViewById(R.id.phone);

        // Focuses the phone field and asks for the soft keyboard from a java.util.Timer task run
        // 998 ms later.
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
            }

        }, 998);

        this.verifyEdit = (EditText) this.findViewById(R.id.verify);
        this.getVerifyButton = (Button) this.findViewById(R.id.get_verify);
        this.submitButton = (Button) this.findViewById(R.id.btnSubmit);

        this.submitButton.setOnClickListener(this);
        this.getVerifyButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both buttons are enabled only while the text passes isPhoneNumber, the code button
                // only once no countdown runs. They start disabled, as set further down.
                if (!StringUtils.isPhoneNumber(s + "")) {
                    submitButton.setEnabled(false);
                    getVerifyButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                    // With a valid number the code button still stays off while counting, for
                    // example when the number is edited mid-countdown.
                    getVerifyButton.setEnabled(!counting);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.submitButton.setEnabled(false);
        this.getVerifyButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit:
                // 重置密码
                if (!this.validateInput()) {
                    return;
                }
                resetPassword();

                break;
            case R.id.get_verify:
                // 获取验证码
                getVerifyCode();
                break;
        }
    }

    /**
     * Checks the number again, then disables the button and starts a 60 000 ms countdown ticking
     * every 1 000 ms before the request is sent, so the wait begins while the request is still in
     * flight.
     */
    public void getVerifyCode() {

        final String mobile = phoneEdit.getText().toString();

        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, R.string.mobile_required);
            return;
        } else if (!StringUtils.isPhoneNumber(mobile)) {
            ToastUtils.showToast(this, R.string.not_phone_);
            return;
        }

        getVerifyButton.setEnabled(false);
        final VerifyCountDownTimer timer = new VerifyCountDownTimer(60 * 1000, 1 * 1000);
        timer.start();
        // Set right after the timer starts so that the phone watcher won't re-enable the button
        // during the countdown.
        counting = true;

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhone", mobile);
        Subscription getVerifyButtonSubscription = webApi.forgetPassword(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WebResult<NoBody>>() {
                    @Override
                    public void call(WebResult<NoBody> result) {
                        // A reply other than "0000" clears counting and re-enables the button at
                        // once; the timer started above keeps running and still rewrites the label
                        // until its onFinish.
                        if (!"0000".equals(result.getResultCode())) {
                            counting = false;
                            getVerifyButton.setEnabled(true);
                            ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        subscriptions.add(getVerifyButtonSubscription);

    }

    /**
     * Sends the phone plus the typed code to the same forgetPassword call that getVerifyCode uses
     * with the phone alone.
     */
    public void resetPassword() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhone", this.phoneEdit.getText().toString());
        params.put("code", this.verifyEdit.getText().toString());
        Subscription resetPasswordSubscription = webApi.forgetPassword(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WebResult<NoBody>>() {
                    @Override
                    public void call(WebResult<NoBody> result) {
                        if ("0000".equals(result.getResultCode())) {
                            // Confirming and dismissing the message dialog both finish the
                            // activity, so the screen closes however the dialog goes away.
                            progressHelper.showFullDialog("友情提示", result.getResultMsg(), R.layout.customdialog_ok, true, new MessageDialogFragment.Callback() {
                                        @Override
                                        public void onConfirm() {
                                            finish();
                                        }

                                        @Override
                                        public void onConfirmWithText(String content) {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    },

                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                        } else {
                            // Any other code shows the server's message and leaves the inputs for
                            // another try.
                            ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        subscriptions.add(resetPasswordSubscription);
    }

    /**
     * Checks in order: phone present, phone valid, code present; the code is checked only for
     * presence.
     */
    public boolean validateInput() {
        final String mobile = phoneEdit.getText().toString();
        final String verifyCode = verifyEdit.getText().toString();

        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, R.string.froget_phone_hint);
            return false;
        }
        if (!StringUtils.isPhoneNumber(mobile)) {
            ToastUtils.showToast(this, R.string.not_phone_);
            return false;
        }
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(this, R.string.valid_code_required);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 倒计时
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing counting lets the phone watcher enable the button again on later edits.
            counting = false;
            getVerifyButton.setEnabled(true);
            getVerifyButton.setText(R.string.re_get_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, reduced modulo 60: 45 300 ms gives 45. When the result is 0 the
            // label is left unchanged until onFinish.
            long seconds = millisUntilFinished / 1000;
            int sec = (int) seconds % 60;
            if (sec > 0) {
                String pre = getString(R.string.remain_time);
                String text = String.format(pre, sec);
                getVerifyButton.setText(text);
                String secondsText = sec + "s";
                // Relies on the formatted remain_time text containing the number followed by "s",
                // such as "45s"; that substring is coloured red and set to 16 dp.
                int start = text.indexOf(secondsText);
                int end = start + secondsText.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ToastUtils.dipToPx(FindPwdActivity.this, 16.0F));
                builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Replaces the plain text set above with this styled copy.
                getVerifyButton.setText(builder);
            }
        }
    }
}
