/*
 * Shows the riding-time choices from the array_ridingtime resource as a single-select list in a
 * popup placed above an anchor view. loadItems turns each title into a map holding "title" and a
 * "selected" flag, and RidingTimeAdapter keeps that same list, so a click that moves the flag is
 * seen by both. Each click refreshes the list and posts a SelectTimeEvent carrying the whole list
 * on the default EventBus, which is how the choice leaves this class; the popup does not dismiss
 * itself.
 */
package com.norsaro.wedgets.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.event.SelectTimeEvent;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RidingTimePopup extends PopupWindow {
	
	protected View contentView;
	FragmentActivity activity;
	private TypedArray titles;
	private ListView listView;
	private RidingTimeAdapter adapter; 
	private List<HashMap<String,Object>> items=new ArrayList<HashMap<String,Object>>();

	public RidingTimePopup(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		loadItems();
		initViews();
		setupWindow();
	}
	
	/**
	 * Clearing first lets the list be rebuilt without duplicates. The entry equal to the unlimited
	 * string starts selected; if the array has no such entry, no row is selected until a click.
	 */
	private void loadItems() {
		items.clear();
		titles = activity.getResources().obtainTypedArray(R.array.array_ridingtime);
		for(int i=0;i<titles.length();i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("title", titles.getString(i));
			if (titles.getString(i).equals(activity.getString(R.string.unlimited))) {
				map.put("selected", true);
			} else {
				map.put("selected", false);
			}
			items.add(map);
		}
	}
	
	private void initViews() {
		contentView = activity.getLayoutInflater().inflate(R.layout.pop_ridingtime, null);
		listView = (ListView) contentView.findViewById(R.id.list);
		adapter = new RidingTimeAdapter(activity, items);
		listView.setAdapter(adapter);
	}
	
	@SuppressLint("InlinedApi")
	private void setupWindow() {
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Not focusable, so key input stays with the activity window.
		setFocusable(false);
		setAnimationStyle(R.style.AnimationPreview);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x27, 0x0, 0x0, 0x0)));
	}
	
	public void showAbove(final View anchor) {
		if (anchor == null)
			return;
			// 重新测量view，获得view的高度
		anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int offset =  anchor.getMeasuredHeight();
		
		Rect r = new Rect(); 
		// 获得当前窗体可视区域，也就是去掉了状态栏和标题
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// 设置窗口高度为显示区域的高度减去view的高度
		setHeight(r.height() - offset); 
		
		try{
			// Bottom gravity with a y offset equal to the anchor's height puts the popup's bottom
			// edge at the anchor's top when the anchor sits at the screen bottom; with a 1800 px
			// visible frame and a 150 px anchor the popup is 1650 px tall and ends 150 px above
			// the bottom.
			showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
		} catch (Exception e) {}
	}
	
	private class RidingTimeAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this initializer with the popup's own items list, not a copy of
		 * it.
		 */
		private List<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
		private Context context;
		
		public Object getItem(int position) {
			return getItemMap(position);
		}

		public RidingTimeAdapter(Context context, List<HashMap<String,Object>> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public HashMap<String, Object> getItemMap(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final RidingTimeViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_list, parent, false);
				viewHolder = new RidingTimeViewHolder();
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RidingTimeViewHolder) convertView.getTag();
			}

			HashMap<String, Object> item = getItemMap(position);
			viewHolder.titleText.setText(item.get("title").toString());
			// The cast needs every item to hold a Boolean under "selected", which loadItems and
			// the click handler both store.
			if ((Boolean) item.get("selected")) {
				viewHolder.titleText.setCompoundDrawables(null, null, ToastUtils.getBoundedDrawable(activity.getResources().getDrawable(R.drawable.ic_checked)), null);
				viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.c_00a1ec));
			} else {
				viewHolder.titleText.setCompoundDrawables(null, null, null, null);
				viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.c_cccccc));
			}

			// The listener is set on the text view, so clicks are handled here rather than by a
			// ListView item click listener; it is rebound on every getView, so a recycled view
			// acts on its current position.
			viewHolder.titleText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Exactly one item ends up selected, even when the clicked one already was,
					// and the event is posted on every click.
					for (int i = 0; i < items.size() ; i++) {
						if (position == i)
							items.get(i).put("selected", true);
						else
							items.get(i).put("selected", false);
					}
					adapter.notifyDataSetChanged();
					EventBus.getDefault().post(new SelectTimeEvent(items));
				}
			});
			return convertView;
		}
		
		private class RidingTimeViewHolder {
			private TextView titleText;
		}
	}
}
