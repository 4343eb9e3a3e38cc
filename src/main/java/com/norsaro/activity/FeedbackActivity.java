/*
 * Collects a feedback text with optional phone and email contacts, checks them in validateInput on
 * a save click, and posts them through the getFeedback web call. A counter beside the text box
 * shows 200 minus the current length after every edit. On a success result code the user is
 * thanked and the screen closes. Any other code shows a generic failure toast and leaves the input
 * in place.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.NoBody;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {
    private EditText contentEdit;
    private TextView numberText;
    private Button submitButton;
    private EditText mobileEdit;
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        pageTag = "FEEDBACKACTIVITY";
        this.bindTitleViews();
        titleText.setText(R.string.feedback);
        rightLayout.setVisibility(View.GONE);
        this.initViews();

        // userInfo is loaded after the views; submitFeedback reads its user name only after a
        // click.
        this.loadUserInfo();

    }

    private void initViews() {
        this.contentEdit = (EditText) this.findViewById(R.id.etContent);
        this.numberText = (TextView) this.findViewById(R.id.tvNumber);
        this.mobileEdit = (EditText) this.findViewById(R.id.tvContact_mobile);
        this.emailEdit = (EditText) this.findViewById(R.id.tvContact_email);
        this.submitButton = (Button) this.findViewById(R.id.btnSave);

        this.submitButton.setOnClickListener(this);
        // The activity itself is the text watcher, so its afterTextChanged drives the counter.
        this.contentEdit.addTextChangedListener(this);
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
                submitFeedback();
                break;
        }
    }

    // 提交意见到网络
    public void submitFeedback() {

        Map<String, String> params = new HashMap<String, String>();

        try {
            // Empty contact fields are sent as empty strings; the phone goes under mobilePhone and
            // the email under the key qq.
            params.put("mobilePhone", mobileEdit.getText().toString()==null?"":mobileEdit.getText().toString());
            params.put("qq", emailEdit.getText().toString()==null?"":emailEdit.getText().toString());
            params.put("userName", userInfo.getUserName());
            // Only the content is URL-encoded as UTF-8; the contacts and the user name go
            // unencoded.
            params.put("content", URLEncoder.encode(contentEdit.getText().toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Subscription feedbackSubscription = webApi.getFeedback(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showMessage(R.string.submiting);
                    }
                })
                .subscribe(new Action1<WebResult<NoBody>>() {
                    @Override
                    public void call(WebResult<NoBody> result) {
                        // Success is only the "0000" code; otherwise the generic submit_fail text
                        // is shown rather than the server's message, and the page stays open.
                        if ("0000".equals(result.getResultCode())) {
                            ToastUtils.showToast(FeedbackActivity.this, "感谢您提供的宝贵意见！");
                            finish();
                        } else {
                            ToastUtils.showToast(FeedbackActivity.this, R.string.submit_fail);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error only hides the progress message, with no toast.
                        hideMessage();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        hideMessage();
                    }
                });

        subscriptions.add(feedbackSubscription);
    }

    /**
     * Content is required; phone and email are optional, but when filled each must pass its own
     * check, else that field's toast is shown and false returned.
     */
    public boolean validateInput() {
        if (StringUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.showToast(this, R.string.feedback_required);
            return false;
        }
        if (!StringUtils.isEmpty(mobileEdit.getText().toString()) && !StringUtils.isPhoneNumber(mobileEdit.getText().toString())) {
            ToastUtils.showToast(this, R.string.not_phone_);
            return false;
        }

        if (!StringUtils.isEmpty(emailEdit.getText().toString()) && !StringUtils.isEmail(emailEdit.getText().toString())) {
            ToastUtils.showToast(this, R.string.contact_email_error);
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from the whole text after each change: with 37 characters typed the counter
        // shows 163.
        int len = s.length();
        int remaining = 200 - len;
        numberText.setText(remaining + "");
    }
}
