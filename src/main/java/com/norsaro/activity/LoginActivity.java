/*
 * Logs a user in, either with phone number and password or through a third-party account via
 * ShareSDK (QQ Zone, Sina Weibo, WeChat). Both paths post to webApi. On success they cache
 * UserInfo under "USERINFO", save the access token in the application and post BaseEvent(10) on
 * EventBus. They then open BookTicketActivity with the trip extras (startType 3) or MainActivity
 * (startType 1) and finish; any other startType just finishes. Saved credentials in the "config"
 * preferences prefill the form.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.util.ToastUtils;
import com.norsaro.util.EventTracker;
import com.norsaro.util.AppInfoUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.model.UserInfo;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.ClearEditText;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

	private ClearEditText userNameEdit;
	private ClearEditText pwdEdit;
	private CheckBox rememberCheckBox;
	private TextView forgetPwdView;
	private Button loginButton;
	private Button registButton;

	private Button qqButton;
	private Button weixinButton;
	private Button weiboButton;

	/**
	 * The ShareSDK platform last requested in authorize.
	 */
	Platform platform;

	// 登录成功后：1 打开 MainActivity 3 打开 BookTicketActivity
	private int startType;
	/**
	 * These three trip values are read from the starting intent and forwarded unchanged to
	 * BookTicketActivity when startType is 3.
	 */
	private ScheduleInfo scheduleInfo;
	private StartCity startCity;
	private String startDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		pageTag = "LOGINACTIVITY";
		subTag = "LOGINACTIVITY";

		bindTitleViews();
		initViews();
		initThirdPartyViews();
		// ShareSDK must be initialised before any third-party button tap calls getPlatform.
		ShareSDK.initSDK(this);
	}

	private void initViews() {
		titleText.setText("登录");
		rightLayout.setVisibility(View.GONE);

		userNameEdit = (ClearEditText) findViewById(R.id.user_name);
		pwdEdit = (ClearEditText) findViewById(R.id.pwd);
		rememberCheckBox = (CheckBox) findViewById(R.id.checkbox);
		forgetPwdView = (TextView) findViewById(R.id.forget_pwd);
		loginButton = (Button) findViewById(R.id.login);
		registButton = (Button) findViewById(R.id.btnRegist);
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
		// Prefilling runs before the TextWatcher is attached, so the saved username is set without
		// going through the watcher.
		fillSavedAccount(this);

		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the username also clears the password, in both onTextChanged and
				// afterTextChanged.
				if (userNameEdit.getText().toString().equals(""))
					pwdEdit.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userNameEdit.getText().toString().equals(""))
					pwdEdit.setText("");
			}
		});
	}

	private void initThirdPartyViews() {
		qqButton = (Button) findViewById(R.id.imgQQ);
		weixinButton = (Button) findViewById(R.id.imgWeixin);
		weiboButton = (Button) findViewById(R.id.imgWeibo);
		qqButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Without a "TO" extra, startType is 0, so a successful login only finishes this
			// screen.
			startType = intent.getIntExtra("TO", 0);
			scheduleInfo = intent.getParcelableExtra("ScheduleInfo");
			startCity = intent.getParcelableExtra("StartCity");
			startDate = intent.getStringExtra("startdate");
		}
	}

	/**
	 * The type code (1 WeChat, 2 QZone, 3 Weibo, as passed from onClick) goes to the server as
	 * "type". If the platform already holds a valid authorisation, its stored user data is used at
	 * once; otherwise the listener below receives the result of showUser. Both paths end in
	 * thirdPartyLogin, or in a toast when openId is empty.
	 */
	private void authorize(final int type, String platformName) {
		if (this.loadingDialog != null) {
			this.loadingDialog.setMessage(R.string.going_to);
			// The dialog is shown before contacting the platform, so it stays up during the
			// external authorisation.
			this.loadingDialog.show(findViewById(R.id.layout_statusbar));
		}
		platform = ShareSDK.getPlatform(platformName);

		if (platform.isAuthValid()) {
			String openId = platform.getDb().getUserId();
			String photo = platform.getDb().getUserIcon();
			String nickName = platform.getDb().getUserName();
			// Sends openId, icon and nickname as one comma-joined value to the event tracker.
			EventTracker.trackEventWithValue("MainActivity", "已授权:" + openId + ","
					+ photo + "," + nickName);
			if (StringUtils.isEmpty(openId)) {
				this.dismissLoading();
				ToastUtils.showToast(this, "获取用户信息失败,请重试");
			} else {
				this.thirdPartyLogin(type, openId, photo, nickName);
			}
		} else {
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform authPlatform,
						int action, Throwable throwable) {

					LoginActivity.this.dismissLoading();
					ToastUtils.showToast(LoginActivity.this,
							new StringBuilder().append("授权错误:")
									.append(throwable.getMessage())
									.toString());
				}

				@Override
				public void onComplete(Platform authPlatform,
						int action,
						HashMap<String, Object> userData) {
					String openId = authPlatform.getDb().getUserId();
					String photo = authPlatform.getDb().getUserIcon();
					String nickName = authPlatform.getDb()
							.getUserName();

					EventTracker.trackEventWithValue("MainActivity",
							"刚授权:" + openId + "," + photo + "," + nickName);
					if (StringUtils.isEmpty(openId)) {
						LoginActivity.this.dismissLoading();
						ToastUtils.showToast(LoginActivity.this, "获取用户信息失败,请重试");
					} else {
						LoginActivity.this.thirdPartyLogin(type, openId, photo,
								nickName);
					}
				}

				@Override
				public void onCancel(Platform authPlatform,
						int action) {
					LoginActivity.this.dismissLoading();
					ToastUtils.showToast(LoginActivity.this, "授权取消");
				}
			});
			// Starts the platform request; the listener set above receives completion, error or
			// cancel.
			platform.showUser(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to this screen always dismisses any loading dialog left over from an external
		// authorisation.
		this.dismissLoading();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnRegist:
			this.openActivity(RegistActivity.class);
			break;
		case R.id.forget_pwd:
			this.openActivity(FindPwdActivity.class);
			break;
		case R.id.imgQQ:
			// QQ and WeChat require the client app to be installed; Weibo goes to authorize
			// without that check.
			Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
			if (qzone.isClientValid())
				authorize(2, QZone.NAME);
			else
				ToastUtils.showToast(getApplicationContext(),
						R.string.not_install_qq_login);
			break;
		case R.id.imgWeibo:
			authorize(3, SinaWeibo.NAME);
			break;
		case R.id.imgWeixin:
			Platform wx = ShareSDK.getPlatform(this, Wechat.NAME);
			if (wx.isClientValid())
				authorize(1, Wechat.NAME);
			else
				ToastUtils.showToast(getApplicationContext(),
						R.string.not_install_wx_login);
			break;
		case R.id.login:
			if (validateInput())
				this.login();
			break;

		}
	}

	/**
	 * Sends the phone number, the channel from the "UMENG_CHANNEL" meta-data (URL-encoded), the
	 * cached client id when one exists, and the password after StringUtils.encodePassword. If
	 * encoding throws, downloadSource is just left out.
	 */
	public void login() {
		CacheStore<String> store = new CacheStore<String>(this,"CLIENTID");
		String clientId = store.loadObject(String.class);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone",
				userNameEdit.getText().toString());
		// 下载渠道号
		try {
			params.put("downloadSource", URLEncoder.encode(
					AppInfoUtils.getMetaData(
							LJFApplication.getInstance().getApplicationContext(),
							"UMENG_CHANNEL"), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(!StringUtils.isEmpty(clientId))
			params.put("clientId",clientId);
		params.put("password", StringUtils.encodePassword(pwdEdit.getText()
				.toString()));
		subscriptions.add(webApi
				.login(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showMessage(R.string.logining))
				.subscribe(
						result -> {
							if ("0000".equals(result.getResultCode())) {

								UserInfo userInfo = result.getObject();
								// A success code with a null user object changes nothing; the
								// screen stays open and only the message is hidden.
								if (userInfo != null) {
									CacheStore<UserInfo> userInfoCache = new CacheStore<UserInfo>(this,"USERINFO");
									userInfoCache.save(userInfo);
									
									LJFApplication.getInstance().saveToken(
											userInfo.getAccToken());
									EventBus.getDefault().post(new BaseEvent(10));
									// Only the phone/password path stores the typed credentials
									// and the remember-checkbox state.
									saveLoginInfo(
											this,
											userNameEdit.getText()
													.toString(),
											pwdEdit.getText().toString(),
											rememberCheckBox
													.isChecked());
									if (3 == startType) {
										Intent ticketIntent = new Intent(
												this,
												BookTicketActivity.class);
										ticketIntent.putExtra(
												"ScheduleInfo", scheduleInfo);
										ticketIntent.putExtra("StartCity",
												startCity);
										ticketIntent.putExtra("startdate",
												startDate);
										startActivityWithAnim(ticketIntent);
									} else if (startType == 1) {
										startActivityWithAnim(new Intent(
												this, MainActivity.class));
									}
									// Finishes for every startType, including those that open
									// nothing.
									finish();
								}
							} else {
								// The server's message is shown when present, otherwise a generic
								// login-failed toast.
								if (StringUtils.isEmpty(result
										.getResultMsg())) {
									ToastUtils.showToast(
											getApplicationContext(),
											"登录失败！");
								} else {
									ToastUtils.showToast(
											getApplicationContext(),
											result.getResultMsg());
								}
							}
						}, (error) -> {
							hideMessage();
							ToastUtils.showToast(getApplicationContext(), "登录失败！");
						}, () -> hideMessage()));
	}

	/**
	 * Reads the "config" preferences. rememberPassword defaults to true, so on a first run the box
	 * is checked and both fields are empty. The password is filled only while the box is checked.
	 */
	public void fillSavedAccount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		if (preferences == null)
			return;

		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		boolean rememberPassword = preferences
				.getBoolean("rememberPassword", true);

		userNameEdit.setText(username);
		rememberCheckBox.setChecked(rememberPassword);

		if (rememberCheckBox.isChecked()) {
			pwdEdit.setText(password);
		}
	}

	/**
	 * Username is checked first, so with both fields empty only the username-required toast
	 * appears.
	 */
	public boolean validateInput() {
		String username = userNameEdit.getText().toString();
		String password = pwdEdit.getText().toString();

		if (StringUtils.isEmpty(username)) {
			ToastUtils.showToast(this, R.string.user_name_required);
			return false;
		}
		if (StringUtils.isEmpty(password)) {
			ToastUtils.showToast(this, R.string.pwd_required);
			return false;
		}

		return true;
	}

	/**
	 * Shows the loading dialog unless it is already up from authorize. Sends type, openId,
	 * channel, the client id when present, the photo URL-encoded, and the nickname as is.
	 */
	private void thirdPartyLogin(int type, String openId, String photo,
			String nickName) {
		this.loadingDialog.setMessage(R.string.logining);
		if (!this.loadingDialog.isShowing())
			this.loadingDialog.show(this.findViewById(R.id.layout_statusbar));
		CacheStore<String> store = new CacheStore<String>(this,"CLIENTID");
		String clientId = store.loadObject(String.class);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("openId", openId);
		// 下载渠道号
		try {
			params.put("downloadSource", URLEncoder.encode(
					AppInfoUtils.getMetaData(
							LJFApplication.getInstance().getApplicationContext(),
							"UMENG_CHANNEL"), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(!StringUtils.isEmpty(clientId))
			params.put("clientId",clientId);
		if (!StringUtils.isEmpty(photo))
			try {
				params.put("photo", URLEncoder.encode(photo, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 
		if (!StringUtils.isEmpty(nickName))
			params.put("nickName", nickName);
		
		subscriptions.add(webApi
				.thirdlogin(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showMessage(R.string.loading))
				.subscribe(
						result -> {
							// Success runs the same cache, token, event and navigation steps as
							// login, but leaves the saved credentials untouched.
							if ("0000".equals(result.getResultCode())) {
								UserInfo userInfo = result.getObject();
								CacheStore<UserInfo> userInfoCache = new CacheStore<UserInfo>(this,"USERINFO");
								userInfoCache.save(userInfo);
								LJFApplication.getInstance().saveToken(
										userInfo.getAccToken());
								EventBus.getDefault().post(new BaseEvent(10));
								if (3 == startType) {
									Intent ticketIntent = new Intent(this,
											BookTicketActivity.class);
									ticketIntent.putExtra("ScheduleInfo",
											scheduleInfo);
									ticketIntent.putExtra("StartCity",
											startCity);
									ticketIntent.putExtra("startdate",
											startDate);
									startActivityWithAnim(ticketIntent);
								} else if (startType == 1)
									startActivityWithAnim(new Intent(this,
											MainActivity.class));
								finish();
							} else {
								if (StringUtils.isEmpty(result
										.getResultMsg())) {
									ToastUtils.showToast(
											getApplicationContext(),
											"登录失败！");
								} else {
									ToastUtils.showToast(
											getApplicationContext(),
											result.getResultMsg());
								}
							}
						}, (error) -> dismissLoading(), () -> dismissLoading()));
	}
}
