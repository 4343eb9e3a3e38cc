/*
 * Runs a two-step sign-up screen: the user first enters a phone number and asks for a verification
 * code, then enters the code and a password twice to register. A text watcher on the phone field
 * enables or disables the next button. A button tap goes through onClick either to
 * requestValidCode or to validateInput and then register. The reply code "0000" from the code
 * request swaps the phone layout for the registration layout. Both requests carry the same random
 * token made in onCreate, and each call runs on an io thread and reports back on the main thread,
 * tracked in subscriptions.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {

	/**
	 * Holds the phone entry step; it is hidden once a code request returns "0000".
	 */
	private LinearLayout validCodeLayout;
	/**
	 * Holds the code and password step, which is shown in place of the phone step.
	 */
	private LinearLayout registLayout;
	private EditText phoneEdit;
	private Button nextButton;
	private EditText validCodeEdit;
	private EditText pwdEdit;
	private EditText confirmPwdEdit;
	private CheckBox showPwdCheck;
	private Button registButton;

	/**
	 * Phone number as last submitted by requestValidCode; register reads the phone field again
	 * instead of this value.
	 */
	private String mobilePhone; // 手机号
	/**
	 * Random value sent with both the code request and the registration, so the two calls carry
	 * the same token.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regist);
		
		bindTitleViews();
		titleText.setText(R.string.user_regist);
		rightText.setVisibility(View.GONE);

		initViews();
		
		// A new UUID is made every time onCreate runs, so a recreated activity sends a different
		// token from the one used for an earlier code request.
		token = UUID.randomUUID().toString();
		
		pageTag = "RegistActivity";
	}

	/**
	 * 初始化控件和变量
	 */
	private void initViews() {
		validCodeLayout = (LinearLayout) findViewById(R.id.layout_validcode);
		registLayout = (LinearLayout) findViewById(R.id.layout_regist);
		phoneEdit = (EditText) findViewById(R.id.phone);
		phoneEdit.setFocusableInTouchMode(true);
		phoneEdit.requestFocus();
		
		// Shows the soft keyboard on the phone field 998 ms later from the timer's thread; any
		// exception while scheduling is swallowed.
		Timer timer = new Timer();
		try{
		timer.schedule(new TimerTask() {
              public void run() {
                   InputMethodManager inputManager = (InputMethodManager) 
                                                  phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                   inputManager.showSoftInput(phoneEdit, 0);
              }
         },998);
		} catch(Exception e){
			
		}
		nextButton = (Button) findViewById(R.id.bntNext);
		validCodeEdit = (EditText) findViewById(R.id.yanzhengma);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.surepwd);
		showPwdCheck = (CheckBox) findViewById(R.id.show_pwd);
		registButton = (Button) findViewById(R.id.btnRegister);

		// Both buttons are handled by this activity's onClick.
		nextButton.setOnClickListener(this);
		registButton.setOnClickListener(this);

		// Starts disabled; the watcher below re-evaluates the whole text on every change and
		// enables the button only while StringUtils.isPhoneNumber accepts it.
		nextButton.setEnabled(false);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isPhoneNumber("" + s)) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		
		// Switches both password fields together between visible and masked text, then moves each
		// cursor back to the end of its field after the input type changes.
		showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				pwdEdit.setSelection(pwdEdit.getText().length());
				
				confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
			}
		});
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs before the ids handled here.
		super.onClick(v);

		// Next asks for a code; Register sends only when validateInput returns true, so a form
		// that fails the checks never reaches the server.
		switch (v.getId()) {
		case R.id.bntNext:
			requestValidCode();
			break;
		case R.id.btnRegister:
			if (validateInput())
				register();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求验证码
	 */
	public void requestValidCode() {
		// Checked again here, even though the button is disabled for non-phone text, with separate
		// messages for empty and malformed input.
		mobilePhone = phoneEdit.getText().toString();
		if (StringUtils.isEmpty(mobilePhone)) {
			ToastUtils.showToast(RegistActivity.this, R.string.mobile_required);
			return;
		}
		if (!StringUtils.isPhoneNumber(mobilePhone)) {
			ToastUtils.showToast(RegistActivity.this, R.string.not_phone_);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", mobilePhone);
		params.put("token", token);
		
		subscriptions
				.add(webApi.registerUser(MyRequestBody.create(params))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								// onNext
								result -> {
									// Only "0000" moves on to the registration step and focuses
									// the code field; the server's message is shown as a toast
									// whether or not the request succeeded.
									if ("0000"
											.equals(result.getResultCode())) {
										validCodeLayout.setVisibility(View.GONE);
										registLayout.setVisibility(View.VISIBLE);
										validCodeEdit.requestFocus();
									}
									ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
								},
								// onError
								e -> {
									// Network or parsing failures show only a generic failure
									// toast and keep the phone step visible.
									ToastUtils.showToast(getApplicationContext(), R.string.submit_fail);
								}));
	}

	/**
	 * 注册
	 */
	public void register() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", phoneEdit.getText().toString());
		// The password is sent through StringUtils.encodePassword, not as typed; the phone and
		// code are sent as entered.
		params.put("password", StringUtils.encodePassword(pwdEdit.getText().toString()));
		params.put("validateCode", validCodeEdit.getText().toString());
		params.put("token", token);
		
		// A submitting message appears when the call is subscribed and is hidden on error or
		// completion. "0000" shows a success toast and closes the screen; any other code shows the
		// server message and leaves the form as it is.
		subscriptions
				.add(webApi
						.register(MyRequestBody.create(params))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnSubscribe(
								() -> showMessage(R.string.submiting))
						.subscribe(
								// onNext
								result -> {
									if ("0000"
											.equals(result.getResultCode())) {
										ToastUtils.showToast(
												getApplicationContext(), R.string.register_succes);
										finish();
									} else {
										ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
									}
								},
								// onError
								e -> {
									hideMessage();
									ToastUtils.showToast(getApplicationContext(), R.string.submit_fail);
								},
								// onCompleted
								() -> {
									hideMessage();
								}));
	}

	/**
	 * 验证输入参数
	 */
	public boolean validateInput() {
		// Checks run in the order code, password, confirmation, equality, and stop at the first
		// failure with its own toast. For example, an empty code together with mismatched
		// passwords reports only the missing code.
		String validCode = validCodeEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		
		// 如果验证码为空
		if (StringUtils.isEmpty(validCode)) {
			ToastUtils.showToast(RegistActivity.this, R.string.valid_code_required);
			return false;
		}

		// 如果密码输入框为空
		if (StringUtils.isEmpty(pwd)) {
			ToastUtils.showToast(RegistActivity.this, R.string.pwd_required);
			return false;
		}

		// 如果确认密码输入框为空
		if (StringUtils.isEmpty(confirmPwd)) {
			ToastUtils.showToast(RegistActivity.this, R.string.re_pwd_required);
			return false;
		}
		// 如果两次密码不相同
		if (!pwd.equals(confirmPwd)) {
			ToastUtils.showToast(RegistActivity.this, R.string.pwd_not_equal);
			// On a mismatch both password fields are emptied, so the user must type both again.
			pwdEdit.setText("");
			confirmPwdEdit.setText("");
			return false;
		}

		return true;
	}
}
