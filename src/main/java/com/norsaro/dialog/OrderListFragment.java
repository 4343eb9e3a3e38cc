/*
 * Shows a paged, pull-to-refresh list of the user's orders and lets the user act on each one. Tab
 * 0 lists current orders from a default start date. Tab 1 lists history one month at a time,
 * starting from the previous month, with arrows to change the month. Every reload goes through
 * loadOrders, which posts a request with the tab's date bounds and the current page, then replaces
 * or extends the shared orders list and hands it to OrderAdapter. OrderAdapter builds each row,
 * sets its buttons from the order's type and status, and fires cancel, delete, pay or detail
 * actions; successful changes reload from page 1.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.BusOrderDetailsActivity;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.OrderDetailsActivity;
import com.norsaro.activity.PayActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.OrderEntity;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.barcode.BarcodePopup;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("HandlerLeak")
public class OrderListFragment extends BaseFragment implements OnClickListener {

    /**
     * Outer pull-to-refresh wrapper; innerListView is the ListView it wraps, and it is the view
     * that holds the adapter.
     */
    private PullToRefreshListView listView;
    private ListView innerListView;

    /**
     * Taken from the "position" argument in onCreate and never changed afterwards, so a fragment
     * instance stays on one tab for its whole life.
     */
    private int tabPosition;
    private LinearLayout dateContainer;
    private OrderAdapter orderAdapter;
    /**
     * The month shown between the arrows, as a string from DateUtils; tab 1 derives its query
     * range from it.
     */
    private String currentDate;
    private LinearLayout searchLayout;

    private TextView prevMonthView;
    private TextView curDayView;
    private TextView nextMonthView;
    /**
     * 1-based page index sent with every request; page 1 means replace the list, and any higher
     * page means append to it.
     */
    private int pageNum = 1;
    /**
     * Total matching orders as reported by the last successful response; pull-up paging uses it to
     * decide whether another page exists.
     */
    private int totalCount = 0;
    /**
     * Shared with the adapter by reference, so appending here and calling setOrders shows the new
     * rows without copying.
     */
    private ArrayList<OrderEntity> orders = new ArrayList<>();

    /**
     * Both bounds are fields rather than locals; endDate is only assigned on tab 1, and
     * tabPosition never changes, so tab 0 never gets an end bound.
     */
    private String startDate;
    private String endDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "OrderListFrag";
        Bundle bundle = getArguments();
        // getArguments must carry "position"; a fragment created without arguments would fail
        // here.
        tabPosition = bundle.getInt("position");

        currentDate = DateUtils.getCurrentMonth();//当前月份
        if (tabPosition == 1) {
            // History never starts on the current month; it opens one month back, and the
            // next-month arrow stops at the current month.
            currentDate = DateUtils.getPrevMonth(currentDate);
        }
    }


    /**
     * Builds the query from tabPosition, currentDate and pageNum and posts it on the io scheduler,
     * with the result handled on the main thread. It can run again before an earlier call has
     * finished, and each result is applied as it arrives.
     */
    private void loadOrders() {
        if (tabPosition == 1) {
            startDate = DateUtils.getMonthStart(currentDate);
            endDate = DateUtils.getMonthEnd(currentDate);
        } else {
            startDate = DateUtils.getDefaultStartDate();
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());

        if (!StringUtils.isEmpty(startDate)) {
            params.put("startMakeDate", startDate);
        }
        if (!StringUtils.isEmpty(endDate)) {
            params.put("endMakeDate", endDate);
        }
        // Page size 10 must match the 10.0 divisor used in onPullUpToRefresh, or the last-page
        // check will be off.
        params.put("pageSize", String.valueOf(10));
        params.put("pageNum", String.valueOf(pageNum));

        subscriptions.add(webApi.myOrder(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webResult -> {
                    // Message 1 ends the pull-to-refresh spinner through the handler below, on
                    // success and on error result codes alike.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    // "0000" is the only result code treated as success; any other code shows the
                    // reload tip, and the list already shown stays as it was.
                    if ("0000".equals(webResult.getResultCode())) {
                        if (pageNum == 1) {
                            // A new list instead of clear(), so the adapter keeps its old
                            // reference until setOrders below hands it this one.
                            orders = new ArrayList<>();
                        }
                        if (webResult.getObject() != null) {
                            orders.addAll(webResult.getObject());
                        }
                        totalCount = webResult.getTotalCount();

                        // Empty-state tips come only after a successful query with no rows; a tab
                        // value other than 0 or 1 shows nothing.
                        if (orders == null || orders.size() == 0) {
                            if (tabPosition == 0) {
                                showTips(R.string.query_order_fail, R.string.click_buy_ticket, R.drawable.tip1);
                            } else if (tabPosition == 1) {
                                showTips(R.string.query_no_history, R.string.click_return, R.drawable.tip1);
                                // History has no buy-ticket action, so the tip's action button
                                // inherited from the base fragment is hidden.
                                todoButton.setVisibility(View.GONE);
                            }
                        }

                        if (orderAdapter != null) {
                            orderAdapter.setOrders(orders);
                        }

                    } else {//错误
                        showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    }
                }, throwable -> {
                    // A failure ends the spinner too, and the page it asked for stays unloaded.
                    handler.sendEmptyMessage(1);
                    // Example: on pull-up, pageNum goes from 2 to 3 and the request fails; it
                    // drops back to 2, so the next pull-up asks for page 3 again. Page 1 is never
                    // decremented.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root has no parent container; the fragment framework attaches it.
        rootView = inflater.inflate(R.layout.frag_orderlist, null);
        // Stored in a field because the adapter, toasts and intents use it; onEvent also checks it
        // for null to tell whether the view has been built.
        activity = (BaseActivity) getActivity();

        // The loading views must be bound before initViews and before the branches below use
        // loadingLayout and showTips.
        bindLoadingViews();
        initViews();

        orderAdapter = new OrderAdapter(activity);
        innerListView.setAdapter(orderAdapter);

        // Three startup cases: not logged in shows a login prompt and no request; orders kept from
        // an earlier view are shown without a request; otherwise the first page is fetched.
        if (!isLoggedIn()) {
            searchLayout.setVisibility(View.GONE);
            showTips(R.string.tips_login_order, R.string.go_login, R.drawable.tip1);
        } else if (orders != null && orders.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
            orderAdapter.setOrders(orders);
        } else {
            loadOrders();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a BaseEvent with flag 17 to the default EventBus each time this fragment resumes.
        EventBus.getDefault().post(new BaseEvent(17));
    }

    private void initViews() {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);
        FrameLayout leftContainer = (FrameLayout) rootView.findViewById(R.id.layout_left);
        FrameLayout rightContainer = (FrameLayout) rootView.findViewById(R.id.layout_right);

        // Tab 0 shows the right container, which opens the history screen; other tabs show the
        // left container as a back button, plus the month bar.
        if (tabPosition == 0) {
            TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            titleView.setText("我的订单");
            searchLayout.setVisibility(View.GONE);

            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
        } else {
            rightContainer.setVisibility(View.GONE);
            leftContainer.setVisibility(View.VISIBLE);

            searchLayout.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            titleView.setText("历史订单");
        }
        dateContainer = (LinearLayout) rootView.findViewById(R.id.layout_container);
        prevMonthView = (TextView) rootView.findViewById(R.id.tvPrevMonth);
        curDayView = (TextView) rootView.findViewById(R.id.tvCurDay);
        nextMonthView = (TextView) rootView.findViewById(R.id.tvNextMonth);
        // The month label is set on both tabs, even though tab 0 hides the search bar that holds
        // it.
        curDayView.setText(currentDate);

        prevMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
        leftContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pullList);
        // BOTH allows pull-down (reload page 1) and pull-up (next page).
        listView.setMode(Mode.BOTH);
        innerListView = listView.getRefreshableView();
        listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    State state, Mode direction) {
                // Labels are set again every time a pull starts, so the footer's last-updated line
                // shows fresh counts. Example: totalCount 25 with 20 loaded fills total_info with
                // "25" and "20".
                if (state.equals(State.PULL_TO_REFRESH)) {
                    // getLoadingLayoutProxy(false, true) addresses only the footer (pull-up)
                    // loading layout; (true, false) further down addresses only the header.
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
                    int size = orders != null ? orders.size() : 0;
                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(String.format(getString(R.string.total_info), String.valueOf(totalCount), String.valueOf(size)));

                    refreshView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pullDownToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.loading));
                }
            }
        });
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1, which makes loadOrders replace
                // the list instead of appending.
                pageNum = 1;
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: totalCount 25 gives ceil(2.5) = 3 pages; at pageNum 3, 4 > 3 shows
                // finish_all. With totalCount 0 the limit is 0, so any pull-up only shows the
                // toast.
                if (pageNum + 1 > Math.ceil(totalCount / 10.0)) {//超过根据总条数和每页显示的条数算出的总页数
                    ToastUtils.showToast(activity, R.string.finish_all);
                    // No request runs on this branch, so the spinner is stopped here instead of by
                    // loadOrders.
                    handler.sendEmptyMessage(1);
                } else {
                    pageNum++;
                    loadOrders();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left://后退
                activity.finish();
                break;
            case R.id.layout_right://历史订单
                Intent intent = new Intent(activity, MyFragmentActivity.class);
                intent.putExtra("titleId", R.string.title_history_order);
                activity.startActivityWithAnim(intent);
                break;
            case R.id.tvNextMonth://下一个月
                // Compares formatted month strings, so currentDate and getCurrentMonth must use
                // the same format for this limit to hold.
                if (currentDate.equals(DateUtils.getCurrentMonth())) {
                    ToastUtils.showToast(activity, "亲,只能查询小于或等于本月的数据哦");
                    return;
                }
                // Any change of month restarts from page 1, so the new month's rows replace the
                // old ones. Going back has no lower limit.
                pageNum = 1;
                currentDate = DateUtils.getNextMonth(currentDate);
                curDayView.setText(currentDate);
                loadOrders();
                break;
            case R.id.tvPrevMonth://上一个月
                currentDate = DateUtils.getPrevMonth(currentDate);
                curDayView.setText(currentDate);
                pageNum = 1;
                loadOrders();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops a pending spinner-stop message so it is not handled after the fragment is
            // destroyed.
            handler.removeMessages(1);
        }
        super.onDestroy();
    }

    /**
     * Every message, whatever its what, ends the refresh animation; the null check covers messages
     * that arrive before initViews has run. Returning false lets the Handler's own handleMessage
     * run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listView != null) {
                listView.onRefreshComplete();
            }
            return false;
        }
    });


    @Override
    protected void reload() {
        super.reload();
        pageNum = 1;
        loadOrders();
    }

    //接受
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        // Flags 8, 15 and 10 refresh the user info and then reload the first page. The reload
        // waits until activity has been set in onCreateView, so an event that comes before the
        // view exists does not start a request.
        if (8 == event.getFlag()
                || 15 == event.getFlag()
                || event.getFlag() == 10) {
            loadUserInfo();
            if (activity != null) {
                pageNum = 1;
                loadOrders();
            }
        }
    }


    /**
     * Inner (non-static) class: the row actions use the fragment's webApi, subscriptions,
     * loadingDialog, userInfo, pageNum, loadOrders and dateContainer. Its own orders and activity
     * fields hide the fragment's fields of the same names.
     */
    private class OrderAdapter extends BaseAdapter {

        private ArrayList<OrderEntity> orders;
        private BaseActivity activity;

        public OrderAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * Keeps the caller's list instead of a copy, so later appends in loadOrders show up at the
         * next notifyDataSetChanged.
         */
        public void setOrders(ArrayList<OrderEntity> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getOrder is not called before the first setOrders.
            return orders == null ? 0 : orders.size();
        }


        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public OrderEntity getOrder(int position) {
            return orders.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_list, parent, false);
                viewHolder = new OrderViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OrderViewHolder) convertView.getTag();
            }

            final OrderEntity order = getOrder(position);
            viewHolder.orderNoView.setText(order.getOrderNo());
            viewHolder.startCityView.setText(order.getStartStationName());

            // Order type "0" shows the end station alone; any other type adds the end city in
            // brackets.
            if ("0".equals(order.getOrderType())) {
                viewHolder.endCityView.setText(order.getEndStationName());
            } else {//大巴
                viewHolder.endCityView.setText(order.getEndStationName() + "[" + order.getEndCityName() + "]");
            }
            viewHolder.startTimeView.setText(order.getStartDate() + " " + order.getStartTime());
            viewHolder.priceView.setText(order.getTotalPrice());


            viewHolder.cancelButton.setVisibility(View.GONE);
            viewHolder.payButton.setVisibility(View.GONE);
            viewHolder.backButton.setVisibility(View.GONE);
            viewHolder.barCodeView.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);

            //状态
            viewHolder.statusView.setText(order.getReason());

            //有票码
            if (!StringUtils.isEmpty(order.getTicketCode())) {
                viewHolder.barCodeView.setVisibility(View.VISIBLE);
                viewHolder.barCodeView.setImageResource(R.drawable.ic_barcode);
                viewHolder.barCodeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BarcodePopup(activity)
                                .show(dateContainer, order.getTicketCode(), true);
                    }
                });
            }

            if (!StringUtils.isEmpty(order.getBarCode())) {
                viewHolder.barCodeView.setVisibility(View.VISIBLE);
                viewHolder.barCodeView.setImageResource(R.drawable.ic_1dcord);
                viewHolder.barCodeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BarcodePopup(activity)
                                .show(dateContainer, order.getBarCode(), false);
                    }
                });
            }


            //删除操作
            if (DateUtils.isDateBefore(DateUtils.getToday(), order.getStartDate())) {
                viewHolder.lineView.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Sets the status text color by status code. Status 1 also shows the divider and the
            // cancel and pay buttons; codes not listed leave the color untouched.
            switch (order.getStatus()) {
                case 1: // 待支付
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setTextColor(Color.parseColor("#FF5D48"));
                    if (order.getPayLeaveTime() > 0) {
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.payButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.cancelButton.setVisibility(View.VISIBLE);
                        viewHolder.payButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 7:
                    viewHolder.statusView.setTextColor(Color.parseColor("#23C52E"));
                    break;
                case 9:
                    viewHolder.statusView.setTextColor(Color.parseColor("#f6ad56"));
                    break;
                case 2:
                    viewHolder.statusView.setTextColor(Color.parseColor("#23C52E"));
                    break;
                case 3:
                    viewHolder.statusView.setTextColor(Color.parseColor("#00A1EC"));
                    break;
                case 11:
                    viewHolder.statusView.setTextColor(Color.parseColor("#00A1EC"));
                    break;
                case 4:
                case 5:
                    viewHolder.statusView.setTextColor(Color.parseColor("#666666"));
                    break;
                default:
                    break;
            }

            // 取消订单
            viewHolder.cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.showConfirmDialog("提示", "亲,您确定要取消订单吗？", R.layout.customdialog_ok_cancel, new MessageDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            if ("0".equals(order.getOrderType())) {
                                final HashMap<String, String> params = new HashMap<>();
                                params.put("orderId", order.getOrderId());
                                params.put("orderNo", order.getOrderNo());
                                subscriptions.add(webApi.cancelOrder(MyRequestBody.create(params))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(webResult -> {
                                            if ("0000".equals(webResult.getResultCode())) {
                                                pageNum = 1;
                                                loadOrders();
                                            } else {
                                                ToastUtils.showToast(activity, webResult.getResultMsg());
                                            }
                                        }, throwable -> {
                                        }));

                            } else {
                                final HashMap<String, String> params = new HashMap<>();
                                params.put("orderNo", order.getOrderNo());
                                subscriptions.add(webApi.cancelBusOrder(MyRequestBody.create(params))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(webResult -> {
                                            if ("0000".equals(webResult.getResultCode())) {
                                                pageNum = 1;
                                                loadOrders();
                                            } else {
                                                ToastUtils.showToast(activity, webResult.getResultMsg());
                                            }
                                        }, throwable -> {
                                        }));

                            }
                        }

                        @Override
                        public void onConfirmWithText(String text) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });

            //支付
            viewHolder.payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(order.getOrderType())) {
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("orderId", order.getOrderId());
                        intent.putExtra("scheduleCode", order.getScheduleCode());
                        activity.startActivityWithAnim(intent);
                    } else {
                        Intent intent = new Intent(activity, BusPayActivity.class);
                        intent.putExtra("orderNo", order.getOrderNo());
                        activity.startActivityWithAnim(intent);
                    }
                }
            });

            //删除按钮
            viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.showConfirmDialog("提示", "亲,您确定要删除订单吗？", R.layout.customdialog_ok_cancel, new MessageDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            final HashMap<String, String> params = new HashMap<>();
                            params.put("orderNo", order.getOrderNo());
                            params.put("userId", userInfo.getUserId());
                            params.put("orderType", order.getOrderType());
                            subscriptions.add(webApi.deleteMyOrder(MyRequestBody.create(params))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(webResult -> {
                                        if ("0000".equals(webResult.getResultCode())) {
                                            pageNum = 1;
                                            loadOrders();
                                            ToastUtils.showToast(activity, "删除成功");
                                        } else {
                                            ToastUtils.showToast(activity, webResult.getResultMsg());
                                        }
                                    }, throwable -> {
                                    }));
                        }

                        @Override
                        public void onConfirmWithText(String text) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });

            //查看订单详情
            viewHolder.containerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(order.getOrderType())) {

                        Intent intent = new Intent(activity, OrderDetailsActivity.class);
                        intent.putExtra("orderId", order.getOrderId());
                        intent.putExtra("barCode", order.getBarCode());
                        intent.putExtra("ticketCode", order.getTicketCode());
                        activity.startActivityWithAnim(intent);

                    } else {
                        Intent intent = new Intent(activity, BusOrderDetailsActivity.class);
                        intent.putExtra("scheduleCode", order.getScheduleCode());
                        intent.putExtra("orderNo", order.getOrderNo());
                        intent.putExtra("userId", order.getUserId());
                        activity.startActivityWithAnim(intent);
                    }
                }
            });

            return convertView;

        }

        /**
         * Looks up the row's child views once when a row is inflated; getView then reuses this
         * holder from the row's tag.
         */
        public class OrderViewHolder {
            public final TextView orderNoView;
            public final TextView startCityView;
            public final TextView startTimeView;
            public final TextView endCityView;
            public final TextView priceView;
            public final View rootView;
            public final Button cancelButton;
            public final Button payButton;
            public final Button backButton;
            public final Button appraiseButton;
            public final TextView statusView;
            public final ImageView barCodeView;
            public final ImageView lineView;
            public final Button deleteButton;
            public final LinearLayout containerLayout;


            public OrderViewHolder(View view) {
                orderNoView = (TextView) view.findViewById(R.id.tvOrderNo);
                statusView = (TextView) view.findViewById(R.id.tvOrderState);
                startCityView = (TextView) view.findViewById(R.id.tvBecity);
                priceView = (TextView) view.findViewById(R.id.tvTotalPay);
                endCityView = (TextView) view.findViewById(R.id.tvEncity);
                startTimeView = (TextView) view.findViewById(R.id.tvStartTime);
                barCodeView = (ImageView) view.findViewById(R.id.imgBarCode);
                lineView = (ImageView) view.findViewById(R.id.imgLine);
                deleteButton = (Button) view.findViewById(R.id.btnDel);
                backButton = (Button) view.findViewById(R.id.btnBack);
                cancelButton = (Button) view.findViewById(R.id.btnCancel);
                payButton = (Button) view.findViewById(R.id.btnPay);
                appraiseButton = (Button) view.findViewById(R.id.btnAppraise);
                containerLayout = (LinearLayout) view.findViewById(R.id.layout_Container);
                rootView = view;
            }
        }
    }

}
