/*
 * Base for the app's screens. onCreate registers the activity with AppManager and creates the
 * progress dialog helper, the loading popup and the web API service. It also loads the cached
 * location, listens on the application's shared location client and registers with EventBus.
 * onDestroy undoes the registrations and unsubscribes every Rx call that subclasses added to
 * subscriptions. Subclasses call bindTitleViews or bindLoadingViews after setContentView before
 * using those views, and override the empty hooks to react to tip buttons.
 */
package com.norsaro.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.norsaro.cache.CacheStore;
import com.norsaro.dialog.DialogView;
import com.norsaro.event.DialogEvent;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.UserInfo;
import com.norsaro.model.VersionInfo;
import com.norsaro.net.HttpControl;
import com.norsaro.net.NewWebApi;
import com.norsaro.util.AppManager;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.DialogHelper;
import com.norsaro.wedgets.barcode.LoadingPopup;
import com.umeng.analytics.MobclickAgent;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		BDLocationListener {

	/** 标记Activity **/
	protected String pageTag;

	protected String subTag;

	/**
	 * Static, so every activity shares the last fix; it is overwritten on each callback, even with
	 * null.
	 */
	protected static BDLocation lastLocation;
	protected LocationClient locationClient;

	protected TextView titleText;
	// 右侧按钮文字
	protected TextView rightText;
	// 按钮布局
	protected FrameLayout leftLayout;
	protected FrameLayout rightLayout;
	protected ImageView leftImage;
	protected ImageView rightImage;
	// 判断是否进行过初始化
	protected boolean initialized = false;

	protected DialogView progressHelper;

	/**
	 * Subclasses add their Rx subscriptions here so onDestroy can cancel them together; once
	 * unsubscribed, anything added later is unsubscribed at once.
	 */
	protected CompositeSubscription subscriptions = new CompositeSubscription();
	protected NewWebApi webApi;

	LocalInfo localInfo;

	protected UserInfo userInfo;

	protected VersionInfo versionInfo;

	protected LinearLayout loadingLayout;
	protected LinearLayout tipsLayout;

	protected GifImageView networkTipImage;

	private ImageView tipsImage;
	protected TextView tipsText;
	protected Button todoButton;
	
	public LoadingPopup loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
		progressHelper = new DialogHelper(this);
		
		// Falls back to an empty LocalInfo so onReceiveLocation always has an object to update.
		localInfo = new CacheStore<LocalInfo>(this, "LOCATIONINFO").loadObject(LocalInfo.class);
		if(localInfo == null){
			localInfo = new LocalInfo();
		}
		locationClient = LJFApplication.getInstance().locationClient;
		// Each activity adds itself as a listener on the one shared client and removes itself in
		// onDestroy, keeping the two calls paired.
		locationClient.registerLocationListener(this);
	
		webApi = HttpControl.getInstance().createService(NewWebApi.class);
		
		loadingDialog = new LoadingPopup(BaseActivity.this);
		loadingDialog.setMessage(R.string.loading);
		
		// EventBus needs at least one @Subscribe method; onEvent(DialogEvent) below means every
		// subclass qualifies.
		EventBus.getDefault().register(this);
	}
	
	protected boolean isLoggedIn(){
		// The user is reloaded from the cache on each call, so a login or logout elsewhere is seen
		// here.
		loadUserInfo();
		return userInfo != null && !StringUtils.isEmpty(userInfo.getUserId());
	}
	
	protected void loadUserInfo(){
		userInfo = new CacheStore<UserInfo>(this, "USERINFO").loadObject(UserInfo.class);
	}
	
	protected void loadVersionInfo(){
		versionInfo = new CacheStore<VersionInfo>(this, "VERSIONINFO").loadObject(VersionInfo.class);
	}
	
	/**
	 * Writes to the "config" preferences. autoLogin is always set to true, the password is kept
	 * only when it is to be remembered, and apply() writes in the background.
	 */
	public void saveLoginInfo(Context context, String username, String password, boolean isSavePwd) {// 保存账户
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);// 确定操作哪个xml文件
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString("username", username);
		editor.putString("password", isSavePwd ? password : "");
		
		editor.putBoolean("autoLogin", true);
		editor.putBoolean("rememberPassword", isSavePwd);
		editor.apply();// 提交修改
	}

	/**
	 * The layout must contain these ids; a missing layout_left or layout_right makes findViewById
	 * return null and the listener call throw.
	 */
	protected void bindTitleViews() {
		leftLayout = (FrameLayout)findViewById(R.id.layout_left);
		leftImage = (ImageView)findViewById(R.id.imgLeft);
		rightImage = (ImageView)findViewById(R.id.imgRight);
		titleText = (TextView)findViewById(R.id.tvTitle);
		rightLayout = (FrameLayout)findViewById(R.id.layout_right);
		rightText = (TextView)findViewById(R.id.tvRight);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	protected void bindLoadingViews(){
		loadingLayout = (LinearLayout)findViewById(R.id.layout_loading);
		networkTipImage = (GifImageView) findViewById(R.id.network_img_tip);
		tipsLayout = (LinearLayout)findViewById(R.id.layout_tips);
		tipsImage = (ImageView)findViewById(R.id.imgTips);
		tipsText = (TextView)findViewById(R.id.tvTips);
		todoButton = (Button)findViewById(R.id.btnToDo);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; subclasses call super.onClick and then switch on
		// their own ids.
		switch (v.getId()) {
		case R.id.layout_left:
			ToastUtils.cancel();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			finish();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Registrations are removed before the framework's onDestroy. Pending Rx calls are
		// cancelled afterwards, so their callbacks no longer reach this screen.
		AppManager.removeActivity(this);
		locationClient.unRegisterLocationListener(this);
		EventBus.getDefault().unregister(this);
		try{
		   super.onDestroy();
		}catch(Exception e){e.printStackTrace();}
		if (!subscriptions.isUnsubscribed()) {
			subscriptions.unsubscribe();
		}
	}

	protected void showMessage(int msg){
		if(progressHelper != null){
			progressHelper.showResource(msg);
		}
	}

	protected void hideMessage(){
		if(progressHelper != null){
			progressHelper.dismissDialog();
		}
	}

	public void openActivity(Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		startActivityWithAnim(intent);
	}

	/**
	 * startActivity 自定义 动画
	 */
	public void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		lastLocation = location;
		if (location != null) {
			String province;
			// A trailing "市" is stripped from the city, so a name ending in "市" is stored without
			// it. Latitude and longitude are written on every non-null fix, and the whole record
			// is saved to the cache.
			String city = location.getCity();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			if (!StringUtils.isEmpty(city)) {
				localInfo.setCity(city.replace("市", ""));
			}
			province = location.getProvince();
			if (!StringUtils.isEmpty(province)) {
				localInfo.setProvince(province);
			}
			localInfo.setLatitude(latitude);
			localInfo.setLongitude(longitude);
			new CacheStore<LocalInfo>(this, "LOCATIONINFO").save(localInfo);
		}

	}

	/**
	 * The button's action is chosen by the resource id of its text; an id matching no case does
	 * nothing. bindLoadingViews must have run first, otherwise the exception is printed and no tip
	 * appears.
	 */
	protected void showTips(final int msgRId, final int btnTxtId, int resId){
		try{
		loadingLayout.setVisibility(View.VISIBLE);
		networkTipImage.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		tipsImage.setImageResource(resId);
		tipsText.setText(msgRId);
		todoButton.setText(btnTxtId);
		todoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(btnTxtId){
				case R.string.click_reload:
					networkTipImage.setVisibility(View.VISIBLE);
					tipsLayout.setVisibility(View.GONE);
					onReloadClick();
					break;
				case R.string.click_return:
					BaseActivity.this.finish();
					break;
				case R.string.open_net_settings:
					BaseActivity.this.openNetworkSettings();
					break;
				case R.string.go_login:
					// The welcome screen is started before finishAllActivities closes the screens
					// AppManager tracks.
					Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
					startActivity(intent);
					AppManager.finishAllActivities();
					break;
				case R.string.click_buy_ticket:
				case R.string.click_add_passenger:
					onBuyTicketClick();
					break;
				case R.string.click_to_comment:
					onCommentClick();
					break;
				}
			}
		});
		}catch(Exception e){e.printStackTrace();}
	}


	/**
	 * Empty hooks called by the tip button; subclasses override the ones they show.
	 */
	protected void onBuyTicketClick(){
	}

	protected void onReloadClick(){
	}
	
	protected void onCommentClick(){
		
	}
	private void openNetworkSettings() {
		try{
		  Intent intent;
		// Above API level 10 the general settings screen opens; older systems get an explicit
		// WirelessSettings component. Either way, the reload tip is shown afterwards.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName comp = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		startActivity(intent);
		}catch(Exception e){}
		showTips(R.string.mobile_net_error, R.string.click_reload, R.drawable.ic_offerline);
	}
	
	protected void dismissLoading(){
		try{
		if(loadingDialog != null && loadingDialog.isShowing()){
			 loadingDialog.dismiss();
		    }
		}catch(Exception e){}
	}
    
    @Override
    public void onBackPressed() {
    	ToastUtils.cancel();
        try{
            super.onBackPressed();
        }catch(Exception e){}
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DialogEvent event) {
		// A positive message id shows the dialog only when the event's tag equals this page's
		// pageTag. An id of -1 dismisses the dialog in every activity that receives it, whatever
		// the tag.
		if (event.getMsgRId() > 0
				&& progressHelper != null && event.getTag() != null && event.getTag().equals(pageTag)) {
			progressHelper.showResource(event.getMsgRId());
		}else if(event.getMsgRId() == -1 && progressHelper != null){
			progressHelper.dismissDialog();
		}
	}
    
    protected void showLoadingView(){
    	// Each view is checked for null, so this can be called even when bindLoadingViews never
    	// ran.
    	if(loadingLayout != null){
    		loadingLayout.setVisibility(View.VISIBLE);
    	}
    	if(networkTipImage != null){
    		networkTipImage.setVisibility(View.VISIBLE);
    	}
    	if(tipsLayout != null){
    		tipsLayout.setVisibility(View.GONE);
    	}
    }
}
