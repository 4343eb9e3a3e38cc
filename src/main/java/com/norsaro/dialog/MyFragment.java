/*
 * Drives the profile tab of the main screen. onAttach reads the unread-message record from the
 * "UNREAD" cache, and onCreate loads the cached user and version info and builds the circular
 * avatar options. onCreateView then inflates the layout, routes the row clicks to onClick, starts
 * the share-content request and fills the header. onClick opens screens through the host
 * MainActivity, sending most rows to login when nobody is logged in. EventBus handlers redraw the
 * header after login, avatar or version updates and set the message badge from MsgEvent counts.
 */
package com.norsaro.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.norsaro.activity.AccountActivity;
import com.norsaro.activity.CouponActivity;
import com.norsaro.activity.FeedbackActivity;
import com.norsaro.activity.HelpCenterActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.MessageActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.PassengersActivity;
import com.norsaro.activity.QuestionActivity;
import com.norsaro.activity.SettingsActivity;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.MsgHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.MsgEvent;
import com.norsaro.model.Shares;
import com.norsaro.model.UnReadMsg;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.AppInfoUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.wedgets.BadgeView;
import com.norsaro.wedgets.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanlelio.ticket.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout loginLayout;

	private LinearLayout couponLayout;

	private LinearLayout orderLayout;

	private LinearLayout rentLayout;

	private TextView userNameText;

	private TextView couponText;

	private TextView passengersText;

	private TextView commentText;

	private TextView ticketOrderText;

	private TextView questionText;
	private TextView feedbackText;
	private TextView shareText;
	private TextView helperText;

	private ImageView headImage;

	private TextView subTitleText;

	private FrameLayout settingsLayout;

	/**
	 * Dot on the settings button, shown by refreshState when the cached version code is newer than
	 * the installed one.
	 */
	private BadgeView leftBadge;

	private FrameLayout messageLayout;

	/**
	 * Numbered badge on the message button; it stays null until initViews runs, so the MsgEvent
	 * handler checks it first.
	 */
	private BadgeView rightBadge;

	private DisplayImageOptions displayOptions;

	/**
	 * Share content from the server; it stays null until loadShares succeeds, and the share row
	 * does nothing while it is null.
	 */
	private Shares shares;

	private ImageView rentTipImage;

	CacheStore<UnReadMsg> unReadStore;

	/**
	 * Never null after onAttach, because a fresh UnReadMsg replaces a missing cached one.
	 */
	UnReadMsg unReadMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogTag = "MyFrag";
		// User and version info are loaded here, before onCreateView, so initViews and
		// refreshState can read userInfo and versionInfo.
		loadUserInfo();
		loadVersionInfo();
		buildImageOptions();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate in the Fragment lifecycle, so the unread cache is ready
		// before any view exists.
		unReadStore = new CacheStore<>(activity, "UNREAD");
		unReadMsg = unReadStore.loadObject(UnReadMsg.class);
		if (unReadMsg == null) unReadMsg = new UnReadMsg();
	}

	// 圆形头像的显示配置
	private void buildImageOptions() {
		// The placeholder avatar covers loading, an empty URI and failure; loading waits 1000 ms,
		// and bitmaps are cached on disk but not in memory, decoded as RGB_565 with integer
		// subsampling and drawn round by CircleBitmapDisplayer.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_pic)
				.showImageForEmptyUri(R.drawable.my_pic)
				.showImageOnFail(R.drawable.my_pic)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(1000)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_my, null);
		initViews();
		try{
			// When no user is cached, an empty user id is passed; any exception is caught so the
			// view is still returned.
			MsgHelper.getInstance().getUnRead(null == userInfo ? "" : userInfo.getUserId());
		}
		catch (Exception e){}
		return rootView;
	}

	private void initViews() {
		((TextView)rootView.findViewById(R.id.tvTitle)).setText(R.string.my);
		settingsLayout = (FrameLayout) rootView.findViewById(R.id.layout_left);
		messageLayout = (FrameLayout) rootView.findViewById(R.id.layout_right);

		rentTipImage = (ImageView) rootView.findViewById(R.id.point_tip);
		// The rent tip dot shows only when a cached user has rentState set; onResume repeats this
		// check so the dot follows changes made while the fragment was paused.
		if (null != userInfo){
			if(userInfo.isRentState()){
				rentTipImage.setVisibility(View.VISIBLE);
			}
			else{
				rentTipImage.setVisibility(View.GONE);
			}
		}
		else{
			rentTipImage.setVisibility(View.GONE);
		}

		// Both badges attach to the title-bar frames: the right one shows a count at text size 12,
		// the left one is a fixed 5 by 5 dot.
		rightBadge = new BadgeView(activity, messageLayout);
		rightBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		rightBadge.setBadgeMargin(6);
		rightBadge.setTextSize(12);
		rightBadge.setBackgroundResource(R.drawable.ic_point);

		leftBadge = new BadgeView(activity, settingsLayout);
		leftBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		leftBadge.setBadgeMargin(10);
		leftBadge.setWidth(5);
		leftBadge.setHeight(5);
		leftBadge.setBackgroundResource(R.drawable.ic_point);

		loginLayout = (LinearLayout) rootView.findViewById(R.id.layout_top_login);
		couponLayout = (LinearLayout) rootView.findViewById(R.id.coupon_layout);
		rentLayout = (LinearLayout) rootView.findViewById(R.id.rent_layout);
		orderLayout = (LinearLayout) rootView.findViewById(R.id.my_order_layout);

		headImage = (ImageView) rootView.findViewById(R.id.img_uerhead);
		userNameText = (TextView) rootView.findViewById(R.id.tvMy);
		subTitleText = (TextView) rootView.findViewById(R.id.tvSubTitle);
		couponText = (TextView) rootView.findViewById(R.id.tvCash_coupon);
		passengersText = (TextView) rootView.findViewById(R.id.tvPassengers);
		questionText = (TextView) rootView.findViewById(R.id.tvQuestion);
		commentText = (TextView) rootView.findViewById(R.id.tvComment);
		feedbackText = (TextView) rootView.findViewById(R.id.tvFeedback);
		ticketOrderText = (TextView) rootView.findViewById(R.id.tvTicket_order);
		shareText = (TextView) rootView.findViewById(R.id.tvShare);
		helperText = (TextView) rootView.findViewById(R.id.tvHelper);

		headImage.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		rentLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		passengersText.setOnClickListener(this);
		questionText.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		shareText.setOnClickListener(this);
		helperText.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		ticketOrderText.setOnClickListener(this);

		// The request is asynchronous, so taps on the share row are ignored until its result
		// arrives.
		loadShares();
		refreshState();
	}

	/**
	 * Without a login the header falls back to the guest texts and default avatar.
	 */
	private void refreshState() {
		if (isLoggedIn()) {
			showUserInfo();
		} else {
			userNameText.setText(R.string.myinfo_title);
			subTitleText.setText(R.string.myinfo_subtitle);
			headImage.setImageResource(R.drawable.my_pic);
		}

		// For example, a cached version code of 12 against an installed 11 shows the dot; equal
		// codes or missing version info hide it.
		if (versionInfo != null && versionInfo.getVersionCode() > AppInfoUtils.getVersionCode(activity)) {
			leftBadge.show();
		} else {
			leftBadge.hide();
		}
	}

	/**
	 * Expects userInfo to be non-null. The name falls back from mobile phone to user name to nick
	 * name to a fixed string, and the first non-empty one wins; for example, an empty phone and a
	 * user name "li" show "li".
	 */
	private void showUserInfo() {
		if (!StringUtils.isEmpty(userInfo.getMobilePhone())) {
			userNameText.setText(userInfo.getMobilePhone());
		} else if (!StringUtils.isEmpty(userInfo.getUserName())) {
			userNameText.setText(userInfo.getUserName());
		} else if (!StringUtils.isEmpty(userInfo.getNickName())) {
			userNameText.setText(userInfo.getNickName());
		} else {
			userNameText.setText(R.string.my_info);
		}
		subTitleText.setText(R.string.welocome_to_alipiao);
		// Without a photo URL the avatar keeps whatever image it already shows.
		if (!StringUtils.isEmpty(userInfo.getPhoto())) {
			ImageLoader.getInstance().displayImage(userInfo.getPhoto(), headImage, displayOptions);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != userInfo){
			if(userInfo.isRentState()){
				rentTipImage.setVisibility(View.VISIBLE);
			}
			else{
				rentTipImage.setVisibility(View.GONE);
			}
		}
		else{
			rentTipImage.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_top_login:
				// Rows that need an account send a logged-out user to LoginActivity instead.
				if (isLoggedIn()) {
					((MainActivity) activity).openActivity(AccountActivity.class);
				} else {
					((MainActivity) activity).openActivity(LoginActivity.class);
				}
				break;
			case R.id.coupon_layout:
				if (isLoggedIn()) {
					loadCoupons();
				} else {
					((MainActivity) activity).openActivity(LoginActivity.class);
				}
				break;
			case R.id.my_order_layout:
				// Posts flag 0 for other subscribers; this fragment's own BaseEvent handler has no
				// case for it.
				EventBus.getDefault().post(new BaseEvent(0));
				break;
			case R.id.rent_layout:
                Intent intent = new Intent(activity, MyFragmentActivity.class);
				// The title is passed as a string resource id, not as text.
				intent.putExtra("titleId", R.string.title_my_recentcar);
				EventBus.getDefault().post(new BaseEvent(29));
				if (userInfo != null){
					// Clearing rentState and saving it under "USERINFO" keeps the tip dot hidden
					// on the next onResume and in later loads of the user info.
					userInfo.setRentState(false);
					new CacheStore<>(getActivity(),"USERINFO").save(userInfo);
				}
				activity.startActivityWithAnim(intent);
				break;
			case R.id.tvPassengers:
				if (isLoggedIn()) {
					((MainActivity) activity).openActivity(PassengersActivity.class);
				} else {
					((MainActivity) activity).openActivity(LoginActivity.class);
				}
				break;
			case R.id.tvQuestion:
				if (isLoggedIn()) {
					((MainActivity) activity).openActivity(QuestionActivity.class);
				} else {
					((MainActivity) activity).openActivity(LoginActivity.class);
				}
				break;
			case R.id.tvFeedback:
				if (isLoggedIn()) {
					((MainActivity) activity).openActivity(FeedbackActivity.class);
				} else {
					((MainActivity) activity).openActivity(LoginActivity.class);
				}
				break;
			case R.id.tvHelper:
				((MainActivity) activity).openActivity(HelpCenterActivity.class);
				break;
			case R.id.tvShare:
				// A tap does nothing until loadShares has stored content.
				if (shares != null) {
					showShareDialog(shares);
				}
				break;
			case R.id.layout_left:
				((MainActivity) activity).openActivity(SettingsActivity.class);
				break;
			case R.id.layout_right:
				((MainActivity) activity).openActivity(MessageActivity.class);
				break;
			default:
				break;
		}
	}

	private void showShareDialog(final Shares shares) {
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		oks.setTitle(shares.getTitle());
		oks.setTitleUrl(shares.getUrl());
		oks.setText(shares.getContent());

		if (!StringUtils.isEmpty(shares.getPhoto())) {
			oks.setImageUrl(shares.getPhoto());
		}

		oks.setUrl(shares.getUrl());
		oks.setSite("Sample Tickets");
		oks.setSiteUrl("http://www.tickets.example");

		// Only Sina Weibo gets the URL appended to the text, for example content "Hi" with URL u
		// becomes "Hi u"; other platforms keep the text set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (SinaWeibo.NAME.equals(platform.getName())) { // 判断是否是新浪微博
					paramsToShare.setText(shares.getContent() + " " + shares.getUrl());
				}
			}
		});

		oks.show(activity);
	}

	/**
	 * Needs a logged-in userInfo, which onClick checks first. The loading dialog opens on
	 * subscribe and closes on error or completion, and the subscription goes into subscriptions
	 * with the others.
	 */
	private void loadCoupons() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userInfo.getUserId());
		subscriptions.add(webApi.getCoupons(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showDialog(R.string.loading))
				.subscribe(
						result -> {
							// Only result code "0000" opens CouponActivity, with the coupon list
							// and isUser set to false; any other code just closes the dialog.
							if ("0000".equals(result.getResultCode())) {
								Intent intent = new Intent(activity, CouponActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("isUser", false);
								bundle.putParcelableArrayList("Coupons", result.getObject());
								intent.putExtras(bundle);
								activity.startActivityWithAnim(intent);
							}
						},
						throwable -> dismissDialog(),
						() -> dismissDialog()));
	}

	private void loadShares() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Requests share type "1" with no dialog; errors are ignored, and a non-"0000" result
		// keeps the previous shares value.
		params.put("type", String.valueOf(1));
		subscriptions.add(webApi.getShares(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						result -> {
							if ("0000".equals(result.getResultCode())) {
								shares = result.getObject();
							}
						},
						throwable -> {}));
	}

	/**
	 * Runs on the main thread, so the views can be touched directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BaseEvent event) {
		switch (event.getFlag()) {
			case 10: // 登录成功
				loadUserInfo();
				// The user info is reloaded before showUserInfo so the header shows the account
				// that just logged in.
				showUserInfo();
				break;
			case 11: // 头像已更新
				loadUserInfo();
				// If the reloaded photo is empty, displayOptions falls back to the placeholder
				// avatar.
				ImageLoader.getInstance().displayImage(userInfo.getPhoto(), headImage, displayOptions);
				break;
			case 12: // 版本信息已更新
				loadVersionInfo();
				// refreshState re-checks both the header and the settings dot against the reloaded
				// version info.
				refreshState();
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MsgEvent event) {
		// Events can arrive before initViews has built the badge, so they are dropped until it
		// exists.
		if(null == rightBadge) return;
		// A count of 3 shows "3"; zero or a negative count hides the badge.
		if(event.getUnread()>0){
			rightBadge.setText(String.valueOf(event.getUnread()));
			rightBadge.show();
		}
		else{
			rightBadge.hide();
		}
	}
}
