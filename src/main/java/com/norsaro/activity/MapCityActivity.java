/*
 * Shows a city picker with a letter-grouped list, a side letter index and a live search box, and
 * reports the chosen city name through EventBus before closing. onCreate calls initViews, which
 * fills the list from the local MapCityHelper cache or, if that is empty, fetches cities from the
 * network. The network path builds groupTitles and cityInfos on a worker thread, then posts a
 * message to CityHandler, which hands the list to LetterCityAdapter on the main thread. The
 * adapter holds the same list object as the activity, so getGroupPosition can turn an index letter
 * into a list row. Typing switches to a separate search list filled by SearchCityTask.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.dao.MapCityHelper;
import com.norsaro.event.GetMapCityEvent;
import com.norsaro.model.CityInfo;
import com.norsaro.model.MapCity;
import com.norsaro.model.SortByGroupName;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.StringUtils;
import com.norsaro.wedgets.MyLetterView;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择城市
 */
public class MapCityActivity extends BaseActivity implements TextWatcher, MyLetterView.OnTouchingLetterChangedListener {
	/*城市字母列表+城市名*/
	private ListView cityListView;
	//显示触摸的字母
	private TextView tvLetter;
	//右侧字母索引
	private MyLetterView letterView;
	//搜索输入框
	private EditText searchEdit;
	/**
	 * Holds the grouped list and letter index; hidden while the search box has text.
	 */
	private FrameLayout mainLayout;
	//字母+城市列表
	private LetterCityAdapter cityAdapter;
	//搜索结果列表适配器
	private com.norsaro.adapter.CityAdapter searchAdapter;
	//空数据提示
	private TextView tvNoKeyword;
	//搜索结果列表
	private ListView searchListView;
	/**
	 * Visible only while the search box holds text.
	 */
	private ImageButton deleteButton;
	//主线程消息处理
	CityHandler handler;
	//后台字母列表
	ArrayList<String> groupTitles;
	//后台内容列表
	ArrayList<CityInfo> cityInfos = new ArrayList<>();
	/**
	 * One shared instance, so removeCallbacks in onTouchingLetterChanged can cancel the pending
	 * hide before posting it again.
	 */
	private HideLetterTask hideLetterTask = new HideLetterTask();
	//log日志使用
	private String TAG = "MapCityActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_city);
		subTag = "MapCityActivity";
		//初始化消息处理
		handler = new CityHandler(this);
		//设置标题栏
		bindTitleViews();
		bindLoadingViews();
		titleText.setText("选择城市");
		rightText.setVisibility(View.GONE);
		//初始化控件并加载城市列表
		initViews();
	}
	
	/**
	 * 静态内部类，避免内存泄漏
	 */
	static class CityHandler extends Handler {
		WeakReference<MapCityActivity> activityRef;
		
		/**
		 * Holds the activity only weakly, so a queued message does not keep a destroyed activity
		 * alive; handleMessage returns early once it has been collected.
		 */
		public CityHandler(MapCityActivity act) {
			activityRef = new WeakReference<>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MapCityActivity act = null;
			if ((act = activityRef.get()) == null) {
				return;
			}
			
			// Message 1 comes from the network load and also replaces the letter index with
			// groupTitles. Message 2 comes from the local cache load, which has already set the
			// index. Message 3 means the network returned no usable cities.
			switch (msg.what) {
			case 1:
				//加载成功
				MyLetterView.letters = act.groupTitles.toArray(new String[act.groupTitles.size()]);
				act.cityAdapter.setData(act.cityInfos);
				act.loadingLayout.setVisibility(View.GONE);
				break;
			case 2:
				act.cityAdapter.setData(act.cityInfos);
				act.loadingLayout.setVisibility(View.GONE);
				break;
			case 3:
				//加载失败
				act.showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
			default:
				break;
			}
		}
	}
	
	/**
	 * 初始化控件并加载城市列表
	 */
	private void initViews() {
		mainLayout = (FrameLayout) findViewById(R.id.layout_main);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		cityListView = (ListView) findViewById(R.id.list);
		letterView = (MyLetterView) findViewById(R.id.letterview);
		tvLetter = (TextView) findViewById(R.id.tvLetter);
		tvNoKeyword = (TextView) findViewById(R.id.tvNokeyword);
		searchListView = (ListView) findViewById(R.id.listSearch);
		deleteButton = (ImageButton)findViewById(R.id.imgBtnDel);
		letterView.setOnTouchingLetterChangedListener(this);
		cityAdapter = new LetterCityAdapter(this);
		cityListView.setAdapter(cityAdapter);
		searchAdapter = new com.norsaro.adapter.CityAdapter(this, true);
		searchListView.setAdapter(searchAdapter);
		searchEdit.addTextChangedListener(this);
		deleteButton.setOnClickListener(this);
		//加载本地地图数据
		loadLocalCities();
	}
	
	/**
	 * 加载本地地图数据
	 */
	private void loadLocalCities() {
		//声明城市列表
		List<MapCity> mapCities;
		// Uses the cached city list if one exists; fetchCities stores its filtered cities there
		// through addAll, so a second opening skips the network.
		MapCityHelper instance = MapCityHelper.getInstance();
		mapCities = instance.getList();
		if (mapCities != null && mapCities.size() != 0) {
			ArrayList<String> shouPinList = MapCityHelper.getInstance().getShouPinList();
			// The side index shows every cached letter, including the entries the loop below skips
			// as groups.
			MyLetterView.letters = shouPinList.toArray(new String[shouPinList.size()]);
			//跳过空条目以及"常用"、"热门"分组
			for (int i = 0; i < shouPinList.size(); i++) {
				// Builds one header row per letter, then scans the remaining cities for that
				// letter. Each match is removed from mapCities, so later letters scan fewer
				// cities. For example, with letters [A, B] and cities Anqing(A), Baoding(B),
				// Anshan(A), pass A adds header A, Anqing and Anshan, and leaves only Baoding for
				// pass B. A city whose initial matches no kept letter never appears. Matching is
				// exact and case-sensitive.
				if ((!StringUtils.isEmpty(shouPinList.get(i))) &&
						(!"常用".equals(shouPinList.get(i))) &&
						(!"热门".equals(shouPinList.get(i)))) {
					//groupInfo 用于显示字母列表
					CityInfo groupInfo = new CityInfo();
					groupInfo.setGroup(true);
					groupInfo.setGroupName(shouPinList.get(i));
					cityInfos.add(groupInfo);
					if (mapCities != null && mapCities.size() > 0) {
						Iterator<MapCity> iterator = mapCities.iterator();
						while (iterator.hasNext()) {
							MapCity mapcity = iterator.next();
							//当城市的首字母==字母列表里的字符时，将它添加进城市名列表
							if (!StringUtils.isEmpty(mapcity.getInitial())) {
								if (shouPinList.get(i).equals(mapcity.getInitial())) {
									//childInfo 添加进城市名列表
									CityInfo childInfo = new CityInfo();
									childInfo.setGroup(false);
									childInfo.setCityName(mapcity.getName());
									cityInfos.add(childInfo);
									iterator.remove();
								}
							}
							
						}
					}
				}
			}
			//通知主线程刷新列表
			Message msg = Message.obtain();
			// Sent even when every letter was skipped, so the loading view is always hidden on
			// this path.
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			//本地无数据，从网络上加载
			fetchCities();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// setText("") fires afterTextChanged, which shows the main layout again and starts no
		// search.
		if (v.getId() == R.id.imgBtnDel) {
			//把输入框的内容变为空
			searchEdit.setText("");
		}
	}
	
	/**
	 * 从网络上加载
	 * 携带参数：levelType（2）
	 */
	private void fetchCities() {
		HashMap<String, String> paramMap = new HashMap<>();
		// The request carries the single parameter levelType with the value "2".
		paramMap.put("levelType", String.valueOf(2));
		subscriptions.add(webApi.getMapCity(MyRequestBody.create(paramMap)).
										subscribeOn(Schedulers.io()).
												observeOn(AndroidSchedulers.mainThread()).
														subscribe(result -> {
															// Only result code "0000" counts as success. The
															// list is built on a new thread so parsing and
															// sorting stay off the main thread. Results reach
															// the UI only through handler messages.
															if ("0000".equals(result.getResultCode())) {
																new Thread() {
																	@Override
																	public void run() {
																		super.run();
																		//声明城市列表
																		List<MapCity> mapCities = new ArrayList<>();
																		if (result.getObject() != null && result.getObject().size() > 0) {
																			mapCities.addAll(result.getObject());
																			groupTitles = new ArrayList<>();
																			cityInfos = new ArrayList<>();
																			Iterator<MapCity> iterator = mapCities.iterator();
																			while (iterator.hasNext()) {
																				MapCity mapcity = iterator.next();
																				//首字母或全拼为空，或上级id以7、8开头时，把此数据删除
																				if (StringUtils.isEmpty(mapcity.getInitial()) || StringUtils.isEmpty(mapcity.getFull_pinyin()) || mapcity.getParentId().startsWith("7") || mapcity.getParentId().startsWith("8")) {
																					iterator.remove();
																					continue;
																				}
																					if (mapcity.getInitial().length() > 0) {
																						// Groups by the upper-cased initial, so "b" and "B"
																						// share one header. A header is added the first time
																						// a letter is seen. Each child also carries
																						// groupName, so children and their header share one
																						// group key.
																						String firstLetter = mapcity.getInitial().toUpperCase();
																						if (!groupTitles.contains(firstLetter)) {
																							groupTitles.add(firstLetter);
																							CityInfo groupInfo = new CityInfo();
																							groupInfo.setGroup(true);
																							groupInfo.setGroupName(firstLetter);
																							cityInfos.add(groupInfo);
																						}
																						CityInfo childInfo = new CityInfo();
																						childInfo.setGroup(false);
																						childInfo.setGroupName(firstLetter);
																						childInfo.setCityName(mapcity.getName());
																						cityInfos.add(childInfo);
																					}
																			}
																			if (groupTitles != null) {
																				// Input order is lost here. For example, cities
																				// first seen under B, A, B give groupTitles [B, A],
																				// which sorts to [A, B]. cityInfos is then ordered
																				// by the SortByGroupName comparator.
																				Collections.sort(groupTitles);
																			}
																			if (cityInfos != null) {
																				Collections.sort(cityInfos, new SortByGroupName());
																			}
																			// The cache is filled only when at least one city
																			// survives the filter; otherwise message 3 shows the
																			// failure tip.
																			if (groupTitles != null && groupTitles.size() > 0 && cityInfos != null && cityInfos.size() > 0) {
																				Message msg = Message.obtain();
																				msg.what = 1;
																				handler.sendMessage(msg);
																				MapCityHelper.getInstance().addAll(mapCities);
																			} else {
																				Message msg = Message.obtain();
																				msg.what = 3;
																				handler.sendMessage(msg);
																			}
																		} else {
																			Message msg = Message.obtain();
																			msg.what = 3;
																			handler.sendMessage(msg);
																		}
																	}
																}.start();
															} else {
																showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
															}
														}, error -> showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1)));
	}
	
	/**
	 * 右侧的字母控件被触摸后，调用此方法
	 * @param mCIndex 被触摸的字符
	 */
	@Override
	public void onTouchingLetterChanged(String mCIndex) {
		//显示触摸的字母
		tvLetter.setText(mCIndex);
		// Shows the letter in the overlay. The list jumps only when the letter has a header row,
		// because getGroupPosition returns cityInfos.size() for a miss and the range check rejects
		// it.
		tvLetter.setVisibility(View.VISIBLE);
		int position = getGroupPosition(mCIndex);
		if (position >= 0 && position < cityListView.getCount()) {
			cityListView.setSelection(position);
		}
		//延时隐藏字母提示
		handler.removeCallbacks(hideLetterTask);
		// Cancelling before reposting keeps the overlay visible until one second after the most
		// recent touch.
		handler.postDelayed(hideLetterTask, 1000L);
	}
	
	/**
	 * 返回分组名为 mCIndex 的分组在列表中的位置，未找到时返回列表长度
	 */
	public int getGroupPosition(String mCIndex) {
		// Linear scan over header rows only, comparing groupName exactly. It returns the first
		// match or, after a full pass, the list size. Group names are assumed non-null on header
		// rows.
		int i;
		for (i = 0; i < cityInfos.size(); i++) {
			if (cityInfos.get(i).isGroup() && cityInfos.get(i).getGroupName().equals(mCIndex)) {
				return i;
			}
		}
		return i;
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.d(TAG, "beforeTextChanged:" + s.toString() + ",start=" + start + ",after=" + after + ",count=" + count);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "onTextChanged:" + s.toString() + ",start=" + start + ",before=" + before + ",count=" + count);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// An emptied field (the delete button empties it too) shows the main layout again and
		// starts no search, whose later result would cover that layout. Every other edit starts a
		// new background search with the whole current text.
		Log.d(TAG, "afterTextChanged:" + s.toString());
		// Clearing the text only restores the views and starts no task. A search already running
		// still finishes and may show its result afterwards.
		if (s.length() == 0) {
			mainLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			searchListView.setVisibility(View.GONE);
			tvNoKeyword.setVisibility(View.GONE);
			return;
		}
		//隐藏主布局
		mainLayout.setVisibility(View.GONE);
		//显示搜索框删除按钮
		deleteButton.setVisibility(View.VISIBLE);
		//显示搜索结果列表
		searchListView.setVisibility(View.VISIBLE);
		//异步搜索
		new SearchCityTask().execute(new String[]{s.toString()});
	}
	
	/**
	 * 内部类，搜索结果的实现
	 */
	class SearchCityTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// doInBackground runs off the main thread; params is the one-element String array
			// built in afterTextChanged.
			return searchCities((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the main thread, so the views can be touched there.
			showSearchResults((ArrayList<CityInfo>) result);
		}
		
		/**
		 * 通过 MapCityHelper 从本地数据中查询城市
		 * @param params 搜索框中输入的内容
		 * @return 匹配到的城市列表
		 */
		protected ArrayList<CityInfo> searchCities(String... params) {
			ArrayList<CityInfo> cityInfoArrayList = new ArrayList<>();
			// Only params[0] is used. A null list from the helper yields an empty result rather
			// than an error.
			List<MapCity> mapCities = MapCityHelper.getInstance().getListByStr(params[0]);
			if (mapCities != null) {
				for (MapCity mapCity : mapCities) {
					CityInfo cityInfo = new CityInfo();
					cityInfo.setGroup(false);
					cityInfo.setCityName(mapCity.getName());
					cityInfoArrayList.add(cityInfo);
				}
			}
			return cityInfoArrayList;
		}
		
		/**
		 * An empty result hides the list and shows "no city found" text built from the box's
		 * current text, not the text that was searched.
		 */
		protected void showSearchResults(ArrayList<CityInfo> cityInfos) {
			super.onPostExecute(cityInfos);
			if (cityInfos != null && cityInfos.size() > 0) {
				searchAdapter.setCities(cityInfos);
				tvNoKeyword.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
			} else {
				searchListView.setVisibility(View.GONE);
				tvNoKeyword.setVisibility(View.VISIBLE);
				tvNoKeyword.setText(String.format("未找到与%s相关的城市", searchEdit.getText()));
			}
		}
	}
	
	private class HideLetterTask implements Runnable {
		@Override
		public void run() {
			tvLetter.setVisibility(View.GONE);
		}
	}
	
	private class LetterCityAdapter extends BaseAdapter {
		ArrayList<CityInfo> cityInfos;
		private Context context;
		
		public LetterCityAdapter(Context context) {
			this.context = context;
		}
		
		/**
		 * Clears the previous list before replacing it. The old list may be the activity's own
		 * cityInfos.
		 */
		public void setData(ArrayList<CityInfo> cityInfos) {
			if (this.cityInfos != null) {
				this.cityInfos.clear();
			}
			this.cityInfos = cityInfos;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return cityInfos == null ? 0 : cityInfos.size();
		}
		
		@Override
		public Object getItem(int position) {
			return getCityInfo(position);
		}
		
		public CityInfo getCityInfo(int position) {
			return cityInfos.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rows are recycled through a ViewHolder stored in the view tag. Each row shows either the
		 * group title or the city name and hides the other view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_city_list, parent, false);
				holder = new ViewHolder();
				holder.groupTitleView = (TextView) convertView.findViewById(R.id.tvGroupTitle);
				holder.cityNameView = (TextView) convertView.findViewById(R.id.tvCityName);
				holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.layout_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CityInfo info = getCityInfo(position);
			if (info.isGroup()) {
				holder.groupTitleView.setVisibility(View.VISIBLE);
				holder.cityNameView.setVisibility(View.GONE);
				holder.groupTitleView.setText(info.getGroupName());
			} else {
				holder.cityNameView.setVisibility(View.VISIBLE);
				holder.groupTitleView.setVisibility(View.GONE);
				holder.cityNameView.setText(info.getCityName());
			}
			// A new listener is attached on every bind so it captures this row's info. Tapping a
			// header does nothing. Tapping a city posts GetMapCityEvent with its name and closes
			// the screen.
			holder.itemContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!info.isGroup()) {
						EventBus.getDefault().post(new GetMapCityEvent(info.getCityName()));
						MapCityActivity.this.finish();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			private TextView groupTitleView;
			private TextView cityNameView;
			private LinearLayout itemContainer;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Passing null removes every pending message and the queued HideLetterTask, so none
			// runs after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onReloadClick() {
		//重新加载
		fetchCities();
	}
}
