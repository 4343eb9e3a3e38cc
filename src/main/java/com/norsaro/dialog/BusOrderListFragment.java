/*
 * Shows one tab of the user's bus rental orders as a paged, pull-to-refresh list and handles the
 * actions on each order. loadOrders builds the query from the tab, the selected month and the page
 * number, and fetches it off the main thread. Page 1 replaces the shared orders list and later
 * pages append to it, and the adapter is handed that list after each reply. Pull-down, month
 * changes, reload, a flag-10 event and a successful cancel or delete all reset pageNum to 1 before
 * fetching. Any message to the handler ends the pull-to-refresh spinner.
 */
package com.norsaro.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.RentCarListDetail;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.BusOrder;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The lint warning is silenced for the anonymous Handler created in the last field, which ends the
 * pull-to-refresh spinner.
 */
@SuppressLint("HandlerLeak")
public class BusOrderListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 0 selects the current-orders tab and 1 the history tab, which browses one month at a time;
     * it is read from the arguments in onCreate.
     */
    private int tabPosition;
    private int titleId;

    private LinearLayout containerLayout;
    private LinearLayout searchLayout;
    private TextView prevMonthView;
    private TextView curDayView;
    private TextView nextMonthView;
    private PullToRefreshListView pullList;
    private ListView listView;

    /**
     * Query bounds sent to the server only when non-empty; endDate is set only on the history tab,
     * so on tab 0 it stays null and is never sent.
     */
    private String startDate;
    private String endDate;
    /**
     * The month shown in curDayView and used for the history range, in the format
     * DateUtils.getCurrentMonth() returns.
     */
    private String currentDate;

    private BusOrderAdapter adapter;

    /**
     * Rows per page sent to the server and used with totalCount to find the last page.
     */
    private final int pageSize = 10;
    /**
     * 1-based page to fetch next; it is advanced before a pull-up request and stepped back if that
     * request fails.
     */
    private int pageNum = 1;
    /**
     * Total number of matching orders reported by the last successful reply, not the number loaded
     * so far.
     */
    private int totalCount = 0;
    /**
     * Every page loaded so far; the adapter holds this same list object, so appending to it and
     * calling setOrders updates the rows.
     */
    private ArrayList<BusOrder> orders = new ArrayList<BusOrder>();

    public BusOrderListFragment() {

    }

    /**
     * Requires an arguments Bundle, since getArguments() is used without a null check; a missing
     * "position" or "titleId" key reads as 0. The history tab starts one month before the current
     * month.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "RentCarListFrag";
        Bundle args = getArguments();
        tabPosition = args.getInt("position");
        titleId = args.getInt("titleId");

        currentDate = DateUtils.getCurrentMonth();
        if (tabPosition == 1) {
            currentDate = DateUtils.getPrevMonth(currentDate);
        }
    }

    /**
     * 初始化数据
     */
    private void loadOrders() {
        // History asks for the whole selected month, e.g. a month's first to last day; tab 0 sends
        // only a default start date.
        if (tabPosition == 1) {
            startDate = DateUtils.getMonthStart(currentDate);
            endDate = DateUtils.getMonthEnd(currentDate);
        } else {
            startDate = DateUtils.getDefaultStartDate();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userInfo.getUserId());
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        // scheduleType is always sent as 9.
        params.put("scheduleType", String.valueOf(9));

        if (!StringUtils.isEmpty(startDate)) {
            params.put("startDate", startDate);
        }
        if (!StringUtils.isEmpty(endDate)) {
            params.put("endDate", endDate);
        }

        // The request runs on an IO thread and the reply is delivered on the main thread, so the
        // callbacks can touch views directly.
        subscriptions.add(webApi.busOrderList(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // Message 1 stops the pull-to-refresh animation whatever page was
                            // asked for; the null checks guard a reply that arrives after the
                            // fields are gone.
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }

                            if ("0000".equals(result.getResultCode())) {
                                // Page 1 starts a fresh list so a refresh or month change drops
                                // the old rows; later pages append to the list already held.
                                if (pageNum == 1) {
                                    orders = new ArrayList<BusOrder>();
                                }
                                if (result.getObject() != null) {
                                    orders.addAll(result.getObject());
                                }
                                totalCount = result.getTotalCount();
                                // An empty result shows a tab-specific tip; on the history tab the
                                // tip's action button is also hidden.
                                if (orders == null || orders.size() == 0) {
                                    if (tabPosition == 0) {
                                        showTips(R.string.query_order_fail2, R.string.click_rentcar,
                                                R.drawable.tip1);
                                    } else if (tabPosition == 1) {
                                        showTips(R.string.query_no_history, R.string.click_return,
                                                R.drawable.tip1);
                                        todoButton.setVisibility(View.GONE);
                                    }
                                }
                                // Reached on any success, including empty, so the adapter always
                                // gets the current list.
                                adapter.setOrders(orders);
                            } else {
                                showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                            }
                        }
                        , e -> {
                            // A failure ends the spinner too, and the page it asked for stays unloaded.
                            handler.sendEmptyMessage(1);
                            // Stepping back makes the next pull-up ask for the same page again,
                            // e.g. a failed page 3 leaves pageNum at 2 so the retry requests 3.
                            if (pageNum > 1) {
                                pageNum--;
                            }
                            showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_orderlist, null);

        // activity is set here before initViews and the adapter use it.
        activity = (BaseActivity) getActivity();

        bindLoadingViews();
        initViews();

        adapter = new BusOrderAdapter(activity);
        listView.setAdapter(adapter);

        // A logged-out user gets only a login tip and no request. If the fragment instance already
        // holds orders, such as when its view is rebuilt, they are shown without fetching again.
        if (!isLoggedIn()) {
            searchLayout.setVisibility(View.GONE);

            showTips(R.string.tips_login_order, R.string.go_login, R.drawable.tip1);
        } else if (orders != null && orders.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
            adapter.setOrders(orders);
        } else {
            loadOrders();
        }

        return rootView;
    }

    /**
     * 找到控件
     */
    private void initViews() {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);
        FrameLayout leftLayout = (FrameLayout) rootView.findViewById(R.id.layout_left);
        FrameLayout rightLayout = (FrameLayout) rootView.findViewById(R.id.layout_right);

        TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText(titleId);

        // Tab 0 hides month browsing and shows the right button that opens the history screen; the
        // history tab shows the back button and the month bar instead.
        if (tabPosition == 0) {
            searchLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }

        containerLayout = (LinearLayout) rootView.findViewById(R.id.layout_container);

        prevMonthView = (TextView) rootView.findViewById(R.id.tvPrevMonth);
        curDayView = (TextView) rootView.findViewById(R.id.tvCurDay);
        nextMonthView = (TextView) rootView.findViewById(R.id.tvNextMonth);

        // The month text must be set before any fetch so the label matches the range being
        // queried.
        curDayView.setText(currentDate);

        prevMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        pullList = (PullToRefreshListView) rootView.findViewById(R.id.pullList);
        // BOTH enables pull-down to refresh page 1 and pull-up to load the next page.
        pullList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullList.getRefreshableView();

        pullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // The labels are refreshed whenever a pull starts so the footer's last-updated
                // text shows the current totals.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    // getLoadingLayoutProxy(false, true) addresses the footer shown on pull-up,
                    // and (true, false) the header shown on pull-down.
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                            getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                            getString(R.string.loading));

                    // The footer shows totalCount and the number of rows loaded so far through the
                    // total_info format string.
                    int currentSize = 0;
                    if (orders != null) {
                        currentSize = orders.size();
                    }
                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                            String.format(getString(R.string.total_info), String.valueOf(totalCount),
                                    String.valueOf(currentSize)));

                    refreshView.getLoadingLayoutProxy(true, false).setPullLabel(
                            getString(R.string.pullDownToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                            getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                            getString(R.string.loading));
                }
            }
        });

        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1, which makes loadOrders replace the list.
                pageNum = 1;
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Worked case: totalCount 23 and pageSize 10 give ceil(2.3) = 3 pages, so at
                // pageNum 3 the next page 4 exceeds 3 and only a toast is shown. With totalCount 0
                // the page count is 0, so any pull-up stops here.
                if (pageNum + 1 > Math.ceil(totalCount / (double) pageSize)) {
                    ToastUtils.showToast(activity, R.string.finish_all);
                    // No request is made on this branch, so the spinner must be stopped here.
                    handler.sendEmptyMessage(1);
                } else {
                    // pageNum is raised before the request; the error handler in loadOrders lowers
                    // it again if the request fails.
                    pageNum++;
                    loadOrders();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back on the history tab closes the hosting activity.
            case R.id.layout_left:
                activity.finish();
                break;
            // Opens the history tab in a new MyFragmentActivity, passing the title resource it
            // shows.
            case R.id.layout_right:
                Intent intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.title_history_recentcar);
                activity.startActivityWithAnim(intent);
                break;
            // Earlier months have no lower limit; each step updates the label and reloads from
            // page 1.
            case R.id.tvPrevMonth:
                currentDate = DateUtils.getPrevMonth(currentDate);
                curDayView.setText(currentDate);
                pageNum = 1;
                loadOrders();
                break;
            case R.id.tvNextMonth:
                // Months later than the current one cannot be browsed. The check is plain string
                // equality, so currentDate must keep the same format that DateUtils.getCurrentMonth()
                // returns.
                if (currentDate.equals(DateUtils.getCurrentMonth())) {
                    ToastUtils.showToast(activity, "亲,只能查询小于或等于本月的数据哦");
                    return;
                }
                // pageNum is reset before the month changes so the new month replaces rather than
                // appends to the old rows.
                pageNum = 1;
                currentDate = DateUtils.getNextMonth(currentDate);
                curDayView.setText(currentDate);
                loadOrders();
                break;
            default:
                break;
        }
    }

    @Override
    protected void reload() {
        super.reload();
        // After the base reload, the list is fetched again from page 1 with the current dates.
        pageNum = 1;
        loadOrders();
    }

    /**
     * Delivered on the main thread, so views and the list can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        // For flag 10 the user info is read again first so the new request carries the current
        // userId; the activity check skips the fetch until onCreateView has run.
        if (event.getFlag() == 10) {
            loadUserInfo();
            if (activity != null) {
                pageNum = 1;
                loadOrders();
            }
        }
    }

    /**
     * list适配器
     */
    private class BusOrderAdapter extends BaseAdapter {
        /**
         * Not a copy: this points at whatever list setOrders last received, normally the
         * fragment's own orders.
         */
        private ArrayList<BusOrder> orders;
        private BaseActivity activity;

        public BusOrderAdapter(BaseActivity activityContext) {
            activity = activityContext;
        }

        /**
         * Notifying here makes the ListView redraw with the given list, including when the same
         * list object has had a page appended.
         */
        public void setOrders(ArrayList<BusOrder> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, before the first setOrders, shows as zero rows.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        /**
         * No bounds check; the ListView only asks for positions below getCount.
         */
        public BusOrder getOrder(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class OrderViewHolder {
            public final TextView startStationText;
            public final TextView endStationText;
            public final TextView startTimeText;
            public final TextView endTimeText;
            public final TextView totalPayText;
            public final ImageView lineImage;

            public final Button deleteButton;
            public final Button backButton;
            public final Button cancelButton;
            public final Button payButton;
            public final Button appraiseButton;

            public final TextView stateText;

            public final LinearLayout container;
            public final View rootView;

            public OrderViewHolder(View view) {
                startStationText = (TextView) view.findViewById(R.id.tvBecity);
                endStationText = (TextView) view.findViewById(R.id.tvEncity);
                startTimeText = (TextView) view.findViewById(R.id.tvStartTime);
                endTimeText = (TextView) view.findViewById(R.id.tvEndTime);

                totalPayText = (TextView) view.findViewById(R.id.tvTotalPay);

                lineImage = (ImageView) view.findViewById(R.id.imgLine);

                deleteButton = (Button) view.findViewById(R.id.btnDel);
                backButton = (Button) view.findViewById(R.id.btnBack);
                cancelButton = (Button) view.findViewById(R.id.btnCancel);
                payButton = (Button) view.findViewById(R.id.btnPay);
                appraiseButton = (Button) view.findViewById(R.id.btnAppraise);

                stateText = (TextView) view.findViewById(R.id.tvOrderState);

                container = (LinearLayout) view.findViewById(R.id.layout_Container);

                rootView = view;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder is
            // read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_rentcar_list, parent,
                        false);
                holder = new OrderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }

            final BusOrder order = getOrder(position);

            holder.startStationText.setText(order.getStartStationName());
            holder.endStationText.setText(order.getEndStationName());

            holder.startTimeText.setText("出发时间: " + order.getStartDate() + " " + order.getStartTime());

            // rentBus is a JSON string; the return time is shown only when it has both endDate and
            // endTime.
            if (!StringUtils.isEmpty(order.getRentBus())) {
                JSONObject busObj;
                try {
                    busObj = new JSONObject(order.getRentBus());
                    // getString throws JSONException when a key is absent, which the catch below
                    // logs. The length check keeps the substring end from going below zero.
                    if (!StringUtils.isEmpty(busObj.getString("endDate"))
                            && !StringUtils.isEmpty(busObj.getString("endTime")) && busObj.getString("endTime").length() > 3) {

                        // The last three characters of endTime are cut, so a value like "18:30:00"
                        // shows as "18:30".
                        holder.endTimeText.setText("返程时间: " + busObj.getString("endDate") + " "
                                + busObj.getString("endTime").substring(0, busObj.getString("endTime").length() - 3));
                        holder.endTimeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.endTimeText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                holder.endTimeText.setVisibility(View.GONE);
            }

            holder.totalPayText.setText(StringUtils.formatMoney(order.getShouldPayMoney()));

            // Recycled rows keep the old order's visibility and colour, so every optional view is
            // hidden and the colour reset before this order's state turns them back on.
            holder.cancelButton.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.GONE);
            holder.backButton.setVisibility(View.GONE);
            holder.lineImage.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);

            holder.stateText.setVisibility(View.GONE);
            holder.stateText.setTextColor(Color.parseColor("#333333"));

            // The date check runs before the status switch, so it can show delete and the divider
            // for any status and the cases below only add to it.
            if (DateUtils.isDateBefore(DateUtils.getToday(), order.getStartDate())) {
                holder.lineImage.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Status 1 shows cancel and pay; statuses 3, 4, 5, 9 and 11 show the server's remark
            // in a colour chosen by status; any other status keeps the views hidden, apart from
            // what the date check turned on.
            switch (order.getStatus()) {
                case 1:
                    holder.lineImage.setVisibility(View.VISIBLE);
                    if (order.getPayLeaveTime() > 0) {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.payButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.payButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    holder.lineImage.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(order.getRemark());
                    holder.stateText.setTextColor(Color.parseColor("#00a1ec"));
                    break;
                case 4:
                case 5:
                    holder.lineImage.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(order.getRemark());
                    holder.stateText.setTextColor(Color.parseColor("#666666"));
                    break;
                case 9:
                    holder.lineImage.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(order.getRemark());
                    holder.stateText.setTextColor(Color.parseColor("#f6ad56"));
                    break;
                case 11:
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.lineImage.setVisibility(View.VISIBLE);
                    holder.stateText.setText(order.getRemark());
                    holder.stateText.setTextColor(Color.parseColor("#00a1ec"));
                    break;
                default:
                    break;
            }

            // Listeners are set on every getView call so a recycled row never keeps a listener
            // bound to its previous order; each captures this row's final order.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cancel request is sent only after the user confirms in the dialog;
                    // dismissing it does nothing.
                    loadingDialog.showConfirmDialog("提示", "亲,您确定要取消订单吗？", R.layout.customdialog_ok_cancel,
                            new MessageDialogFragment.Callback() {
                                @Override
                                public void onConfirmWithText(String text) {
                                }

                                @Override
                                public void onConfirm() {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("orderNo", order.getOrderNo());

                                    // Only the order number is sent. Failed requests are silently
                                    // ignored by the empty error handler.
                                    subscriptions.add(webApi.cancelBusOrder(MyRequestBody.create(params))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(result -> {
                                                        // On success the list is fetched again from page 1 so
                                                        // the row shows the server's new state. On failure
                                                        // the server's message is shown.
                                                        if ("0000".equals(result.getResultCode())) {
                                                            pageNum = 1;
                                                            loadOrders();
                                                        } else {
                                                            ToastUtils.showToast(BusOrderListFragment.this.activity,
                                                                    result.getResultMsg());
                                                        }
                                                    }
                                                    , e -> {
                                                    }));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });

            holder.payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The payment screen gets only the order number.
                    Intent intent = new Intent(activity, BusPayActivity.class);
                    intent.putExtra("orderNo", order.getOrderNo());

                    BusOrderListFragment.this.activity.startActivityWithAnim(intent);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingDialog.showConfirmDialog("提示", "亲,您确定要删除订单吗？", R.layout.customdialog_ok_cancel,
                            new MessageDialogFragment.Callback() {
                                @Override
                                public void onConfirmWithText(String text) {
                                }

                                @Override
                                public void onConfirm() {
                                    // Deletion sends the order number, the current user and
                                    // orderType "1".
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("orderNo", order.getOrderNo());
                                    params.put("userId", userInfo.getUserId());
                                    params.put("orderType", "1");

                                    subscriptions.add(webApi.deleteMyOrder(MyRequestBody.create(params))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(result -> {
                                                        // On success the list is fetched again from page 1
                                                        // so the deleted order disappears.
                                                        if ("0000".equals(result.getResultCode())) {
                                                            pageNum = 1;
                                                            loadOrders();
                                                        } else {
                                                            ToastUtils.showToast(BusOrderListFragment.this.activity,
                                                                    result.getResultMsg());
                                                        }
                                                    }
                                                    , e -> {
                                                    }));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });

            // Tapping the row body opens the detail screen with the whole order as an extra, which
            // requires BusOrder to be Serializable or Parcelable.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RentCarListDetail.class);
                    intent.putExtra("BusOrder", order);

                    BusOrderListFragment.this.activity.startActivityWithAnim(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Every message, whatever its what value, ends the pull-to-refresh state. Returning false lets
     * the Handler's own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // This also runs after requests started without a pull, such as the first load.
            pullList.onRefreshComplete();
            return false;
        }
    });
}
