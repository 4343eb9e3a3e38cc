/*
 * Changes the signed-in user's password. checkInput validates the three fields and stores the old
 * and new values; changePassword then sends them, encoded with StringUtils.encodePassword,
 * together with the user id. The request runs on the IO scheduler and its result is handled on the
 * main thread. On success the saved auto-login, remember-password and user-info caches are
 * cleared, LoginEvent(4) is posted, the login screen opens and every activity is finished, so the
 * user must sign in again.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norsaro.cache.CacheStore;
import com.norsaro.event.LoginEvent;
import com.norsaro.util.AppManager;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPwdActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button saveButton;

    /**
     * Written by checkInput and read by changePassword; they hold usable values only after
     * checkInput has returned true.
     */
    private String oldPassword;
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        pageTag = "MODIFYPWDACTIVITY";
        bindTitleViews();
        titleText.setText(R.string.modify_password);
        rightLayout.setVisibility(View.GONE);
        bindViews();
        loadUserInfo();
    }

    private void bindViews() {
        oldPwdEdit = (EditText) findViewById(R.id.etOldpwd);
        newPwdEdit = (EditText) findViewById(R.id.etNewpwd);
        confirmPwdEdit = (EditText) findViewById(R.id.etRepwd);
        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnSave:
                // checkInput must run first, since it fills oldPassword and newPassword for
                // changePassword.
                if (checkInput()) {
                    changePassword();
                }
                break;
        }
    }

    private void changePassword() {
        // Without loaded user info nothing is sent and no message is shown.
        if (userInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put("oldPassword", StringUtils.encodePassword(oldPassword));
        params.put("newPassword", StringUtils.encodePassword(newPassword));
        subscriptions.add(webApi.changePassword(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.submiting))
                .subscribe(result -> {
                    // Only "0000" counts as success. Any other code shows the server's message, and
                    // a failed request says the change failed.
                    if ("0000".equals(result.getResultCode())) {
                        // Clearing these stops the login screen from signing in again
                        // automatically with the old credentials.
                        new CacheStore<>(this, "AUTOLOGIN").setAutoLogin(false);
                        new CacheStore<>(this, "AUTOLOGIN").setRememberPassword(false);
                        new CacheStore<>(this, "USERINFO").save(null);
                        EventBus.getDefault().post(new LoginEvent(4));
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("TO", 1);
                        startActivityWithAnim(intent);
                        // Finishing every activity leaves the login screen as the only way back
                        // into the app.
                        AppManager.finishAllActivities();
                    } else {
                        ToastUtils.showToast(this, result.getResultMsg());
                    }
                }, error -> {
                    hideMessage();
                    ToastUtils.showToast(this, R.string.submit_fail);
                }, () -> hideMessage()));
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast. The old
     * password only has to be non-empty and pass isValidPassword. The new password must also pass
     * a length check with bounds 6 and 30, then match the confirmation exactly.
     */
    public boolean checkInput() {
        oldPassword = oldPwdEdit.getText().toString();
        if (StringUtils.isEmpty(oldPassword)) {
            ToastUtils.showToast(this, R.string.pwd_old_required);
            return false;
        }
        if (!StringUtils.isValidPassword(oldPassword)) {
            ToastUtils.showToast(this, "您的原密码输入有误,请重新输入");
            return false;
        }

        newPassword = newPwdEdit.getText().toString();
        if (StringUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(this, R.string.pwd_new_required);
            return false;
        }
        if (!StringUtils.isLengthInRange(newPassword, 6, 30) || !StringUtils.isValidPassword(newPassword)) {
            ToastUtils.showToast(this, R.string.pwd_format_error);
            return false;
        }

        String rePassword = confirmPwdEdit.getText().toString();
        // An empty confirmation reuses the "new password required" message.
        if (StringUtils.isEmpty(rePassword)) {
            ToastUtils.showToast(this, R.string.pwd_new_required);
            return false;
        }
        if (!newPassword.equals(rePassword)) {
            ToastUtils.showToast(this, R.string.pwd_not_equal);
            return false;
        }

        return true;
    }
}
