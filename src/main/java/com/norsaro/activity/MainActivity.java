/*
 * Runs the app's three-tab main screen. onCreate sets the titles, builds the tabs and their dot
 * badges, starts version and user loading, a location request and three city downloads, and posts
 * one update check 1.5 s later through UpdateHandler. EventBus events delivered on the main thread
 * switch tabs and show or hide the badges on the order and user tabs. City lists for schedule
 * types 1 to 3 are normalised by saveCitys and stored through CitysHelper. A second back press
 * within 2.5 s finishes all activities.
 */
package com.norsaro.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsaro.dao.CitysHelper;
import com.norsaro.dialog.MyFragment;
import com.norsaro.dialog.OrderListFragment;
import com.norsaro.dialog.TicketQueryFragment;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.LoginEvent;
import com.norsaro.event.MsgEvent;
import com.norsaro.model.Citys;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.AppInfoUtils;
import com.norsaro.util.AppManager;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.BadgeView;
import com.norsaro.wedgets.MyFragmentTabHost;
import com.norsaro.wedgets.barcode.UpdateVersionPopup;
import com.lanlelio.ticket.R;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

	private MyFragmentTabHost mTabHost;
	private LayoutInflater inflater;
	/**
	 * Parallel arrays indexed by tab position: the fragment class, the icon and, in mTabTitles,
	 * the title of a tab share the same index.
	 */
	private Class[] mFragmentArrays = {TicketQueryFragment.class, OrderListFragment.class, MyFragment.class};
	private int[] mTabIds = {R.drawable.tab_ticket, R.drawable.tab_order, R.drawable.tab_my};
	private String[] mTabTitles;
	/**
	 * Overwritten by each createTabView call, so after initTabs it holds the third tab's
	 * indicator, which checkUpdate uses as the popup anchor.
	 */
	View tabView;
	private BadgeView myBadge;
	private BadgeView orderBadge;
	/**
	 * True only during the 2.5 s window after a first back press.
	 */
	private boolean backPressed = false;
	private UpdateVersionPopup updateDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		// The titles must be set before initTabs, which reads mTabTitles for every tab
		// spec and indicator.
		mTabTitles = new String[]{"车票预订", "订单查询", "用户中心"};
		initTabs();
		loadVersionInfo();
		loadUserInfo();
		updateDialog = new UpdateVersionPopup(MainActivity.this);
		locationClient.requestLocation();
		loadCitys();
		// checkUpdate runs once, 1500 ms from now; if versionInfo is still null then, nothing is
		// shown and this code schedules no later check.
		UpdateHandler myHandler = new UpdateHandler();
		myHandler.sendEmptyMessageDelayed(0, 1500);
	}

	private void initTabs() {
		inflater = LayoutInflater.from(this);
		mTabHost = (MyFragmentTabHost) this.findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = mFragmentArrays.length;
		for (int i = 0; i < count; i++) {
			try {
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTitles[i]).setIndicator(createTabView(i));
				// Only the order tab (index 1) gets arguments, a position of 0; the others get
				// null.
				if (i == 1) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					mTabHost.addTab(tabSpec, mFragmentArrays[i], bundle);
				} else
					mTabHost.addTab(tabSpec, mFragmentArrays[i], null);
				mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Finds the TextView that createTabView gave this id, so it depends on tabs 1 and 2 having
		// been built above.
		TextView mytext = (TextView) findViewById(R.id.tvMytext);
		myBadge = new BadgeView(this, mytext);
		myBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// Margin and size set the badge up as a small dot drawn from ic_point rather than a text
		// count.
		myBadge.setBadgeMargin(6);
		myBadge.setWidth(5);
		myBadge.setHeight(5);
		myBadge.setBackgroundResource(R.drawable.ic_point);

		TextView myorder = (TextView) findViewById(R.id.tvMyorder);
		orderBadge = new BadgeView(this, myorder);
		orderBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		orderBadge.setBadgeMargin(6);
		orderBadge.setWidth(5);
		orderBadge.setHeight(5);
		orderBadge.setBackgroundResource(R.drawable.ic_point);
	}

	private View createTabView(final int index) {
		tabView = inflater.inflate(R.layout.tab_item_view, null);
		TextView tabTextView = (TextView) tabView.findViewById(R.id.tabView);
		Drawable drawable = this.getResources().getDrawable(mTabIds[index]);
		// setCompoundDrawables uses the drawable's existing bounds, unlike the WithIntrinsicBounds
		// variant, so the icon goes through getBoundedDrawable first.
		Drawable drawable2 = ToastUtils.getBoundedDrawable(drawable);
		tabTextView.setCompoundDrawables(null, drawable2, null, null);
		tabTextView.setText(mTabTitles[index]);
		// These ids are the ones initTabs looks up to attach the order and user badges.
		if (index == 1) tabTextView.setId(R.id.tvMyorder);
		else if (index == 2) tabTextView.setId(R.id.tvMytext);
		return tabView;
	}

	@Override
	public void onBackPressed() {
		// First press arms the flag and shows a hint; the delayed runnable disarms it after 2500
		// ms unless a second press has already closed everything.
		if (!backPressed) {
			backPressed = true;
			ToastUtils.showToast(this, R.string.back);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressed = false;
				}
			}, 2500);
		} else {
			AppManager.finishAllActivities();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BaseEvent event) {
		// Flags not listed here are ignored.
		switch (event.getFlag()) {
			case 0:
				mTabHost.setCurrentTab(1);
				break;
			case 7:
				mTabHost.setCurrentTab(0);
				break;
			case 17:
				orderBadge.hide();
				break;
			case 15:
				orderBadge.show();
				break;
			case 27:
				myBadge.show();
				break;
			case 29:
				myBadge.hide();
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEvent event) {
		if (event.getToWindow() == 4) mTabHost.setCurrentTab(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MsgEvent msg) {
		loadUserInfo();
		// The user badge stays shown while there are unread messages or the user's rent state is
		// set, and is hidden only when neither holds.
		if (msg.getUnread() > 0 || (userInfo != null && userInfo.isRentState())) {
			myBadge.show();
		} else {
			myBadge.hide();
		}
	}

	/**
	 * Sends three independent requests, one per schedule type 1, 2 and 3, each tracked in
	 * subscriptions; they may finish in any order. Errors are dropped and any result code other
	 * than "0000" is ignored, so a failed type simply stores nothing.
	 */
	private void loadCitys() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scheduleType", String.valueOf(1));
		subscriptions.add(webApi.getCitys(MyRequestBody.create(params)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
			if ("0000".equals(result.getResultCode())) {
				saveCitys(result, 1);
			}
		}, e -> {
		}));

		HashMap<String, String> params2 = new HashMap<String, String>();
		params2.put("scheduleType", String.valueOf(2));
		subscriptions.add(webApi.getCitys(MyRequestBody.create(params2)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
			if ("0000".equals(result.getResultCode())) {
				saveCitys(result, 2);
			}
		}, e -> {
		}));

		HashMap<String, String> params3 = new HashMap<String, String>();
		params3.put("scheduleType", String.valueOf(3));
		subscriptions.add(webApi.getCitys(MyRequestBody.create(params3)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
			if ("0000".equals(result.getResultCode())) {
				saveCitys(result, 3);
			}
		}, e -> {
		}));
	}

	private void saveCitys(WebResult<List<Citys>> result, int scheduleType) {
		List<Citys> list = result.getObject();
		if (list != null && list.size() > 0) {
			for (Citys city : list) {
				if (!StringUtils.isEmpty(city.getStartCitySimplePinYin()) && city.getStartCitySimplePinYin().length() > 0) {
					// Drops ASCII and full-width parentheses and digits, then keeps the first
					// letter upper-cased; e.g. "(bj)2" becomes "bj" and then "B".
					city.setStartCityShouPin(city.getStartCitySimplePinYin().replaceAll("\\(|）|（|\\)|[0-9]", "").substring(0, 1).toUpperCase());
				}
				if (!StringUtils.isEmpty(city.getProvince())) {
					// Removes every occurrence of the characters 省 and 市 from the province name.
					city.setProvince(city.getProvince().replaceAll("省", "").replaceAll("市", ""));
				}
				city.setScheduleType(scheduleType);
			}
			// The list is stored only when it is non-null and non-empty.
			CitysHelper.getInstance().addAll(list);
		}
	}

	// 检测更新
	private void checkUpdate() {
		// The popup appears only when the server's versionCode is greater than the installed one.
		if (versionInfo != null && versionInfo.getVersionCode() > AppInfoUtils.getVersionCode(getApplicationContext())) {
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(getString(R.string.new_version_info), versionInfo.getVersionName()));
			sb.append("\n\n");
			sb.append(versionInfo.getAlertMsg());

			// Below the required minimum the update is forced and dismissing the popup closes
			// every activity; e.g. installed 5, latest 8, minimum 6 is forced, while minimum 4
			// leaves it optional.
			if (AppInfoUtils.getVersionCode(getApplicationContext()) < versionInfo.getNeedUpdateVersionCode()) {
				updateDialog.setContent(versionInfo.getAlertTitle(), sb.toString(), true, versionInfo.getUpdateUrl());
				updateDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {  //在popup窗口消失的时候调用

					@Override
					public void onDismiss() {
						AppManager.finishAllActivities();
					}
				});
			} else {
				updateDialog.setContent(versionInfo.getAlertTitle(), sb.toString(), false, versionInfo.getUpdateUrl());
			}
			updateDialog.showAtCenter(tabView);
		}
	}

	/**
	 * Created on the main thread in onCreate, so its no-argument Handler binds the main looper and
	 * checkUpdate runs on the UI thread.
	 */
	class UpdateHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkUpdate();
		}
	}
}
