/*
 * Lists the coupons passed in by the caller and, in select mode, returns the one the user taps.
 * onCreate reads the Coupons list and the isUser flag from the extras. An empty list shows a tip;
 * otherwise the list goes to CouponAdapter, which draws each coupon's dates, value, minimum spend,
 * platform, status and category. In select mode a row tap or the right header button posts a
 * SelectCouponEvent carrying the coupon or null, then finishes; ConfirmOrderActivity handles that
 * event to reprice. Outside select mode the header button opens a message dialog instead.
 */
package com.norsaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.CouponEntity;
import com.norsaro.util.StringUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

	ListView listView;

	CouponAdapter adapter;

	ArrayList<CouponEntity> coupons = new ArrayList<CouponEntity>();

	private AlertDialog dialog;
	
	/**
	 * Copied from the isUser extra. It decides whether row taps and the header button return a
	 * choice.
	 */
	private boolean selectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);

		subTag = "CouponActivity";

		// Extras are expected to be present. A null or empty coupon list leads to the tip view
		// below.
		Bundle b = getIntent().getExtras();
		coupons = b.getParcelableArrayList("Coupons");
		selectMode = b.getBoolean("isUser");

		bindTitleViews();

		bindLoadingViews();

		initViews();

		loadUserInfo();

		if (null == coupons || coupons.size() <= 0) {
			showTips(R.string.query_coupon, R.string.click_reload,
					R.drawable.tip1);
			todoButton.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			adapter.setCoupons(coupons);
		}
	}

	private void initViews() {
		titleText.setText("优惠券");
		// In select mode the header offers to use no coupon; otherwise it is labelled add and
		// hidden.
		if(selectMode) {
			rightText.setText("不使用券");
		} else {
			rightText.setText("添加");
			rightText.setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.coupon_listview);
		adapter = new CouponAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * The content layout is set on the window after show(). Clearing FLAG_ALT_FOCUSABLE_IM lets
	 * the dialog's EditText bring up the soft keyboard. Both buttons only dismiss the dialog.
	 */
	private void showMessageDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.message_dialog);
		EditText messageText = (EditText) dialog.getWindow().findViewById(
				R.id.message);
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

		dialog.getWindow().findViewById(R.id.confirm)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
	}

	/**
	 * Keeps the list reference given to setCoupons and refreshes the ListView each time a list is
	 * set.
	 */
	class CouponAdapter extends BaseAdapter {
		private List<CouponEntity> coupons;
		private Context context;

		public CouponAdapter(Context context) {
			this.context = context;
		}

		public void setCoupons(List<CouponEntity> coupons) {
			this.coupons = coupons;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A list that was never set counts as empty.
			return coupons == null ? 0 : coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return getCoupon(position);
		}

		public CouponEntity getCoupon(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a holder only when
			// no view is offered for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.coupon_item, null);
				holder = new CouponViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CouponViewHolder) convertView.getTag();
			}
			final CouponEntity coupon = getCoupon(position);
			holder.beginTimeText.setText(coupon.getUseStartTime());
			holder.endTimeText.setText("至" + coupon.getUseEndTime());
			holder.priceText.setText(coupon.getPrice());
			// ALL and WX map to fixed labels whatever their case; any other non-empty platform is
			// shown as given.
			if(!StringUtils.isEmpty(coupon.getUsePlatform())) {
				if ("ALL".equals(coupon.getUsePlatform().toUpperCase())) {
					holder.platformText.setText("平台:不限");
				} else if ("WX".equals(coupon.getUsePlatform().toUpperCase())) {
					holder.platformText.setText("平台:微信");
				} else {
					holder.platformText.setText("平台:" + coupon.getUsePlatform());
				}
			}
			// Status 1 is styled usable only when the platform is ALL or APP, ignoring case.
			// Status 2 and every other value get the grey background and grey text.
			switch (coupon.getStatus()) {
			case 1:// 未使用
				if("ALL".equalsIgnoreCase(coupon.getUsePlatform()) || "APP".equalsIgnoreCase(coupon.getUsePlatform())){
					holder.usedText.setText("可使用");
					holder.couponLayout
							.setBackgroundResource(R.drawable.coupon_bg);
					holder.priceText.setTextColor(Color.rgb(250, 140, 86));
					holder.yuanText.setTextColor(Color.rgb(250, 140, 86));
					holder.limitText.setTextColor(Color.rgb(250, 140, 86));
				} else {
					holder.usedText.setText("不适用");
					holder.couponLayout
					.setBackgroundResource(R.drawable.coupon_bg_unable);
					holder.priceText.setTextColor(Color.rgb(153, 153, 153));
					holder.yuanText.setTextColor(Color.rgb(153, 153, 153));
					holder.limitText.setTextColor(Color.rgb(153, 153, 153));
				}
				break;
			case 2:// 已使用
				holder.usedText.setText("已使用");
				holder.couponLayout
						.setBackgroundResource(R.drawable.coupon_bg_unable);
				holder.priceText.setTextColor(Color.rgb(153, 153, 153));
				holder.yuanText.setTextColor(Color.rgb(153, 153, 153));
				holder.limitText.setTextColor(Color.rgb(153, 153, 153));
				break;
			default:
				holder.usedText.setText("已过期");
				holder.couponLayout
						.setBackgroundResource(R.drawable.coupon_bg_unable);
				holder.priceText.setTextColor(Color.rgb(153, 153, 153));
				holder.yuanText.setTextColor(Color.rgb(153, 153, 153));
				holder.limitText.setTextColor(Color.rgb(153, 153, 153));
				break;
			}
			
			holder.limitText.setText(String.format("满%s可用",coupon.getLimitUsePrice()));
			// Types 1 to 6 have their own labels, and any other value, including 0, reads as
			// general. ConfirmOrderActivity queries types 2 to 5.
			switch (coupon.getCouponType()) {
			default:
				holder.detailText.setText("通用");
				break;
			case 1:
				holder.detailText.setText("汽车票");
				break;
			case 2:
				holder.detailText.setText("旅游专线");
				break;
			case 3:
				holder.detailText.setText("城际专线");
				break;
			case 4:
				holder.detailText.setText("机场大巴");
				break;
			case 5:
				holder.detailText.setText("港澳专线");
				break;
			case 6:
				holder.detailText.setText("包车");
				break;
			}

			// A new listener is set on every bind, so a recycled row posts the coupon it now
			// shows, whatever its status. The tap is ignored outside select mode.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(selectMode) {
						EventBus.getDefault().post(new SelectCouponEvent(coupon));
						finish();
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Looks up each row view once per inflated row, so getView can rebind without searching the
	 * layout again.
	 */
	public class CouponViewHolder {
		public final TextView priceText;
		public final TextView detailText;
		public final TextView limitText;
		public final TextView situationText;
		public final TextView beginTimeText;
		public final TextView endTimeText;
		public final TextView yuanText;
		public final TextView usedText;
		public final LinearLayout couponLayout;
		public final LinearLayout itemLayout;
		public final TextView platformText;
		public final View rootView;

		public CouponViewHolder(View rootView) {
			priceText = (TextView) rootView.findViewById(R.id.coupon_price);
			limitText = (TextView) rootView.findViewById(R.id.coupon_limit);
			detailText = (TextView) rootView.findViewById(R.id.coupon_detail);
			situationText = (TextView) rootView
					.findViewById(R.id.coupon_situation);
			beginTimeText = (TextView) rootView
					.findViewById(R.id.coupon_betime);
			platformText = (TextView) rootView
					.findViewById(R.id.use_platform);
			endTimeText = (TextView) rootView.findViewById(R.id.coupon_entime);
			yuanText = (TextView) rootView.findViewById(R.id.coupon_yuan);
			usedText = (TextView) rootView.findViewById(R.id.coupon_used);
			couponLayout = (LinearLayout) rootView
					.findViewById(R.id.layout_coupon);
			itemLayout = (LinearLayout) rootView.findViewById(R.id.layoutItem);
			this.rootView = rootView;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_right:
			if(selectMode) {
				// A null coupon makes ConfirmOrderActivity clear its selection and price the order
				// without a discount.
				EventBus.getDefault().post(new SelectCouponEvent(null));
				finish();
			} else {
				showMessageDialog();
			}
			break;
		}
	}
}
