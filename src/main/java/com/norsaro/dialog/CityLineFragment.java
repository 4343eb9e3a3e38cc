/*
 * Builds the special-line ticket query screen: the user picks a start city, an arrival city and a
 * departure date, and query passes them to a list activity and records a history entry. Start
 * cities are schedule type 2 records, read from the local city table or else fetched from the
 * network and then stored there. The default start city comes from the latest type-2 history, or
 * else from the cached location. Pickers are separate activities whose choices come back as
 * EventBus events handled by the onEvent methods. startCity and endCity mirror the two city
 * fields, and onDestroyView caches the whole condition so the next onCreateView can restore it.
 */
package com.norsaro.dialog;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.activity.CityActivity;
import com.norsaro.activity.CityLineListActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.SpecialLineCityActivity;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.MsgHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.event.SelectDayEvent;
import com.norsaro.model.CityInfo;
import com.norsaro.model.CityLineQueryCondition;
import com.norsaro.model.Citys;
import com.norsaro.model.LocalInfo;
import com.norsaro.model.QueryHistory;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 专线车票查询页面
 */
public class CityLineFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private final String tag = "CityLineFrag";
	/**
	 * Static location read from cache in onCreate and shared by every instance; onCreate replaces
	 * a missing cache entry with an empty LocalInfo, so it is not null afterwards.
	 */
	static LocalInfo localInfo;
	private LinearLayout llBecity;
	private TextView etBecity;
	private LinearLayout llEncity;
	private TextView etEncity;
	private LinearLayout llDtime;
	private TextView etDtime;
	private TextView tvDtime;
	private Button btnQuery;
	private ImageButton btnChange;
	/**
	 * Departure date parts as unpadded strings with a 1-based month; they are sent to the date
	 * picker and replaced when a SelectDayEvent arrives.
	 */
	private String year;
	private String month;
	private String day;
	private QueryHistory model;
	private int titleId;
	/**
	 * Record of the chosen start city; it is null whenever the start text has no matching type-2
	 * record, and then query and the arrival picker both refuse.
	 */
	private Citys startCity;
	/**
	 * Arrival city name; it stays null or empty until one is picked, and the swap button does
	 * nothing while it is empty.
	 */
	private String endCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "TICKETFRAG";
		loadUserInfo();
		localInfo = new CacheStore<LocalInfo>(activity, "LOCATIONINFO").loadObject(LocalInfo.class);
		if (localInfo == null) {
			localInfo = new LocalInfo();
		}
		Bundle bundle = getArguments();
		// The fragment must be created with arguments holding titleId, the string resource that
		// bindViews shows as the title.
		titleId = bundle.getInt("titleId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_city_line, null);
		initViews();
		// Restoring must run after initViews because it writes to the text views bound there.
		restoreQueryCondition();
		return rootView;
	}

	/**
	 * 恢复上次的查询条件，没有时加载出发城市
	 */
	private void restoreQueryCondition() {
		// A condition saved by the previous onDestroyView wins. Only when none exists are start
		// cities read from the local table or fetched. Only cities and startCity are restored; the
		// date fields keep what bindViews computed.
		CityLineQueryCondition cacheObj = new CacheStore<CityLineQueryCondition>(activity,
				"CityLineQueryCondition").loadObject(CityLineQueryCondition.class);
		if (cacheObj == null) {
			try {
				/** 从缓存中查询本地城市数据 **/
				List<Citys> citysList = CitysHelper.getInstance().getList(2);
				// An empty local table triggers a network fetch, whose success path calls
				// applyCitysList in the same way.
				if (citysList != null && citysList.size() > 0) {
					applyCitysList(citysList);
				} else {
					fetchCitys();
				}
				/** 未读消息数量 **/
				String userid = userInfo == null ? "" : userInfo.getUserId();
				MsgHelper.getInstance().getUnRead(userid);
			} catch (Exception e) {
			}
		} else {
			// This branch hides the loading view itself, because no fetch or applyCitysList call
			// will run.
			loadingLayout.setVisibility(View.GONE);
			etBecity.setText(cacheObj.getStartcity());
			etEncity.setText(cacheObj.getEndcity());
			endCity = cacheObj.getEndcity();
			startCity = cacheObj.getCitys();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Captures the current fields each time the view is torn down; restoreQueryCondition reads
		// this back, so once a condition has been saved it takes precedence over the history and
		// location defaults.
		CityLineQueryCondition cityLineQueryCondition = new CityLineQueryCondition(etBecity.getText().toString(),
				endCity, etDtime.getText().toString(), tvDtime.getText().toString(), startCity);
		new CacheStore<CityLineQueryCondition>(activity, "CityLineQueryCondition").save(cityLineQueryCondition);
	}

	/**
	 * Picks the default start city. The latest type-2 history wins if its start city still has a
	 * record, and its end city is taken as well. Otherwise the first listed city whose name
	 * contains the located city name is used. The list is only read for the location match, so the
	 * history path works even for an empty list.
	 */
	private void applyCitysList(List<Citys> citysList) {
		loadingLayout.setVisibility(View.GONE);
		/** 查询历史记录 **/
		model = QueryHistoryHelper.getInstance().getModelByLineLatest(2);
		if (model != null) {
			startCity = CitysHelper.getInstance().getModelByCityName(model.getStartcity(), 2);
			if (startCity != null) {
				etBecity.setText(startCity.getStartCityName());
				etEncity.setText(model.getEndcity());
				endCity = model.getEndcity();
				return;
			}
		}
		if (citysList == null || citysList.size() == 0) {
			return;
		}
		// Only the first match is used; contains also lets a located name match a longer start
		// city name that includes it.
		for (Citys cities : citysList) {
			if (cities != null && cities.getStartCityName() != null && localInfo != null && localInfo.getCity() != null
					&& cities.getStartCityName().contains(localInfo.getCity())) {
				startCity = cities;
				etBecity.setText(cities.getStartCityName());
				break;
			}
		}
	}

	/**
	 * 从网络加载出发城市列表
	 */
	private void fetchCitys() {
		Map<String, String> params = new HashMap<String, String>();
		// scheduleType 2 selects the same city type that every local lookup in this class uses.
		params.put("scheduleType", String.valueOf(2));
		// The request runs on the IO scheduler and the result is handled on the main thread, which
		// applyCitysList needs because it writes to views; the subscription is added to
		// subscriptions.
		subscriptions.add(webApi.getCitys(MyRequestBody.create(params)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
					// Only the result code "0000" counts as success; any other code, or an error
					// from the request, shows the load-failure tip instead.
					if ("0000".equals(result.getResultCode())) {
						final List<Citys> citysList = new ArrayList<Citys>();
						if (result.getObject() != null) {
							citysList.addAll(result.getObject());
						}
						int size = citysList.size();
						for (int i = 0; i < size; i++) {
							// Each city is tagged type 2 before it is stored, so the local type-2
							// queries can find it.
							citysList.get(i).setScheduleType(2);
							if (!StringUtils.isEmpty(citysList.get(i).getStartCitySimplePinYin())) {
								// The index letter is the first character of the short pinyin with
								// brackets and digits stripped, then uppercased; for example "bj"
								// gives "B", while a leading digit or bracket gives an empty
								// letter.
								citysList.get(i).setStartCityShouPin(citysList.get(i).getStartCitySimplePinYin()
										.substring(0, 1).replaceAll("\\(|）|（|\\)|[0-9]", "").toUpperCase());
							}
						}
						// The views are filled from the in-memory list first; the database write
						// then runs on a separate thread, off the main thread.
						applyCitysList(citysList);
						new Thread() {
							public void run() {
								super.run();
								CitysHelper.getInstance().addAll(citysList);
							}
						}.start();
					} else {
						showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
					}
				}, throwable -> {
					showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
				}));
	}

	/**
	 * 打开到达城市页面
	 */
	private void openArrivalCityPicker() {
		Intent i = new Intent(activity, CityActivity.class);
		i.putExtra("titleId", R.string.line_arrive_city);
		// startCity is non-null here because openEndCityPicker only calls this after checking it.
		i.putExtra("Citys", startCity);
		activity.startActivityWithAnim(i);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		/** 初始化加载中定义的相关控件 **/
		bindLoadingViews();
		bindViews();
	}

	private void bindViews() {
		FrameLayout layoutLeft = (FrameLayout) rootView.findViewById(R.id.layout_left);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		rootView.findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
		tvTitle.setText(titleId);
		llBecity = (LinearLayout) rootView.findViewById(R.id.layout_becity);
		etBecity = (TextView) rootView.findViewById(R.id.etBecity);
		llEncity = (LinearLayout) rootView.findViewById(R.id.layout_encity);
		etEncity = (TextView) rootView.findViewById(R.id.etEncity);
		llDtime = (LinearLayout) rootView.findViewById(R.id.layout_departure_time);
		etDtime = (TextView) rootView.findViewById(R.id.etDeparturetime);
		tvDtime = (TextView) rootView.findViewById(R.id.tvDeparturetime);
		btnQuery = (Button) rootView.findViewById(R.id.btnQuery);
		btnChange = (ImageButton) rootView.findViewById(R.id.btnChange);
		// Each row gets a click listener and its text view gets a touch listener, so touching the
		// text itself also opens the picker, on the down event.
		btnChange.setOnClickListener(this);
		llBecity.setOnClickListener(this);
		etBecity.setOnTouchListener(this);
		llEncity.setOnClickListener(this);
		etEncity.setOnTouchListener(this);
		btnQuery.setOnClickListener(this);
		llDtime.setOnClickListener(this);
		etDtime.setOnTouchListener(this);
		layoutLeft.setOnClickListener(this);

		Time time = new Time();
		time.setToNow();
		tvDtime.setText("今天");
		boolean isAfterNoon = false;
		if (time.hour >= 0) {
			isAfterNoon = true;
		}
		long timeInMillis = time.toMillis(false);
		if (isAfterNoon) {
			tvDtime.setText("明天");
			// Adding one day in milliseconds moves the Time to the next calendar day, rolling over
			// the month and year as needed.
			time.set(timeInMillis + 24 * 60 * 60 * 1000l);
		}
		year = time.year + "";
		// Time.month is 0-based, hence the +1.
		month = (time.month + 1) + "";
		day = time.monthDay + "";
		// Builds yyyy-MM-dd by zero-padding one-digit parts; for example, month 3 and day 7 become
		// 03 and 07.
		StringBuffer date = new StringBuffer();
		date.append(year + "-");
		if (month.length() == 1) {
			date.append("0" + month + "-");
		} else {
			date.append(month + "-");
		}
		if (day.length() == 1) {
			date.append("0" + day);
		} else {
			date.append(day);
		}
		etDtime.setText(date.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChange:
			// The swap only runs once an end city exists. startCity is then looked up by the new start
			// name and can be null, in which case query refuses.
			if (StringUtils.isEmpty(endCity)) {
				return;
			}
			String temp = endCity;
			// The old start text becomes the arrival, and endCity follows it.
			etEncity.setText(etBecity.getText().toString());
			endCity = etBecity.getText().toString();
			startCity = CitysHelper.getInstance().getModelByCityName(temp, 2);
			etBecity.setText(temp);
			break;
		case R.id.btnQuery:
			query();
			break;
		case R.id.layout_becity:
			openStartCityPicker();
			break;
		case R.id.layout_departure_time:
			openDatePicker();
			break;
		case R.id.layout_encity:
			openEndCityPicker();
			break;
		case R.id.layout_left:
			// The left title slot closes the hosting activity.
			activity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询
	 */
	private void query() {
		// The checks run in the order start, end, date, then start record, so only the first
		// failing one is reported.
		String startdate = etDtime.getText().toString();
		if (StringUtils.isEmpty(etBecity.getText().toString())) {
			ToastUtils.showToast(activity, R.string.startcity_required);
			return;
		}
		if (StringUtils.isEmpty(etEncity.getText().toString())) {
			ToastUtils.showToast(activity, R.string.entcity_required);
			return;
		}
		if (StringUtils.isEmpty(startdate)) {
			ToastUtils.showToast(activity, R.string.startdate_required);
			return;
		}
		// A null startCity means the typed start city is not a known type-2 start city.
		if (startCity == null) {
			ToastUtils.showToast(activity, String.format(getString(R.string.linestartcity_null), etBecity.getText().toString()));
			return;
		}
		// Only the three strings are passed on; the startCity record itself is not.
		Intent intent = new Intent(activity, CityLineListActivity.class);
		intent.putExtra("endcity", etEncity.getText().toString());
		intent.putExtra("startcity", etBecity.getText().toString());
		intent.putExtra("startdate", startdate);
		activity.startActivityWithAnim(intent);
		/** 保存查询记录 **/
		QueryHistory queryHistory = new QueryHistory(etBecity.getText().toString(), etEncity.getText().toString(),
				new Date(System.currentTimeMillis()), 30, 2);
		// A history entry is saved only for a query that passed every check.
		QueryHistoryHelper.getInstance().addByCityLine(queryHistory);
	}

	private void openStartCityPicker() {
		// The picker receives schedule type 2, the same value onEvent(GetCityInfoEvent) checks to
		// treat a chosen city as the start city.
		Intent i = new Intent(activity, SpecialLineCityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.line_start_city);
		i.putExtra("schedule_type", 2);
		i.putExtras(bundle);
		activity.startActivityWithAnim(i);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.etBecity:
				openStartCityPicker();

				break;
			case R.id.etDeparturetime:
				openDatePicker();
				break;
			case R.id.etEncity:
				openEndCityPicker();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}

	private void openEndCityPicker() {
		// Without a start record the arrival picker stays closed: an empty start field asks for a
		// start city, and otherwise the linestartcity_null message is formatted with the typed
		// name.
		if (startCity != null) {
			openArrivalCityPicker();
		} else {
			if (StringUtils.isEmpty(etBecity.getText().toString())) {
				ToastUtils.showToast(activity, R.string.startcity_required);
				return;
			}
			ToastUtils.showToast(activity, String.format(getString(R.string.linestartcity_null), etBecity.getText().toString()));
		}
	}

	private void openDatePicker() {
		Intent i = new Intent(activity, SelectDateActivity.class);
		i.putExtra("y", year);
		i.putExtra("m", month);
		i.putExtra("d", day);
		// The tag lets onEvent(SelectDayEvent) apply only the selections made for this screen;
		// Predate 30 is added only when a start record exists.
		i.putExtra("tag", tag);
		if (startCity != null) {
			i.putExtra("Predate", 30);
		}
		activity.startActivityWithAnim(i);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SelectDayEvent selectDayEvent) {
		// Events carrying another screen's tag are ignored.
		if (tag.equals(selectDayEvent.getTag())) {
			year = selectDayEvent.getYear();
			month = selectDayEvent.getMonth();
			day = selectDayEvent.getDay();
			// Uses the same zero padding as bindViews, so etDtime stays in yyyy-MM-dd form.
			StringBuffer date = new StringBuffer();
			date.append(year + "-");
			if (month.length() == 1) {
				date.append("0" + month + "-");
			} else {
				date.append(month + "-");
			}
			if (day.length() == 1) {
				date.append("0" + day);
			} else {
				date.append(day);
			}
			etDtime.setText(date.toString());
			Time time = new Time();
			time.setToNow();
			// 选择的要去的日期
			int year = Integer.parseInt(selectDayEvent.getYear());
			int month = Integer.parseInt(selectDayEvent.getMonth());
			int day = Integer.parseInt(selectDayEvent.getDay());
			long intervalDay = DateUtils.daysFromToday(new int[] { year, month - 1, (day) }) + 1;
			Resources res = activity.getResources();
			String today = res.getString(R.string.today);
			String tomorrow = res.getString(R.string.tomorrow);
			String aftertomorrow = res.getString(R.string.aftertomorrow);
			if (intervalDay == 0) {
				tvDtime.setText(today);
			} else if (intervalDay == 1) {
				tvDtime.setText(today);
			} else if (intervalDay == 2) {
				tvDtime.setText(tomorrow);
			} else if (intervalDay == 3) {
				tvDtime.setText(aftertomorrow);
			} else {
				// Any offset not matched above shows the weekday that DateUtils derives from the
				// yyyy-MM-dd string.
				tvDtime.setText(DateUtils.getWeekDay(date.toString()));
			}
		}
	}

	/**
	 * 设置选择的城市
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GetCityInfoEvent getCityInfo) {
		CityInfo cityInfo = getCityInfo.getCityInfo();
		// Type 2 marks a start city choice: the record is looked up again by name, and the arrival
		// is cleared so that one must be picked for the new start.
		if (getCityInfo.getSchedule_type() == 2) {
			etBecity.setText(cityInfo.getCityName());
			startCity = CitysHelper.getInstance().getModelByCityName(cityInfo.getCityName(), 2);
			etEncity.setText("");
			endCity = null;
		} else if (getCityInfo.getTitleId() == R.string.line_arrive_city) {
			btnChange.setEnabled(true);
			etEncity.setText(cityInfo.getCityName());
			endCity = cityInfo.getCityName();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BaseEvent baseEvent) {
		int flag = baseEvent.getFlag();
		// Flag 3 starts a fresh network fetch of start cities; every other flag is ignored.
		switch (flag) {
		case 3:
			fetchCitys();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void reload() {
		fetchCitys();
	}
}
