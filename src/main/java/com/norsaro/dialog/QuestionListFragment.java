/*
 * Shows one tab's paged, pull-to-refresh list of the logged-in user's questions, fetched from the
 * server with a status filter picked by the tab position. Becoming visible, pulling, reloading and
 * bus events all send a message to QuestionHandler. The handler turns the message code into a
 * status, shows the loading view for a first page and posts a request for the fragment's current
 * pageNum. The response replaces the list on page 1 and appends to it on later pages. Callers set
 * pageNum before sending, because the handler reads it, along with totalCount and questions,
 * straight from the fragment.
 */
package com.norsaro.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.Question;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionListFragment extends BaseFragment {
    QuestionHandler handler;
    private QuestionAdapter adapter;
    private final int pageSize = 10;
    /**
     * 1-based page to request next; it is set back to 1 before a fresh query and stepped back by
     * one when a request fails.
     */
    private int pageNum = 1;
    /**
     * Total number of matching items from the last successful response; together with pageSize it
     * gives the last page number.
     */
    private int totalCount = 0;
    private ArrayList<Question> questions = new ArrayList<Question>();
    private PullToRefreshListView pullListView;
    private ListView listView;
    /**
     * Tab index from the arguments, sent as the message code: 0 and 1 choose a status in the
     * handler, and any other value falls to the default branch, which keeps whatever status was
     * used last.
     */
    private int position;

    /**
     * The position goes into the arguments so that onCreate can read it back, and it survives the
     * fragment being recreated.
     */
    public static QuestionListFragment newInstance(int position) {
        QuestionListFragment frag = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        loadUserInfo();
        // Every query path posts to this handler, so it must exist before any visibility or event
        // callback can send a message.
        handler = new QuestionHandler(this);
        title = "QuestionListFrag";
    }

    /**
     * 可见时加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isLoggedIn()) {
                // An empty list triggers a query for this tab; otherwise code 4 runs after 500 ms,
                // hiding the loading view and giving the cached list to the adapter without a
                // request.
                if (questions == null || questions.size() == 0) {
                    Message message = handler.obtainMessage();
                    message.what = position;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessageDelayed(4, 500);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_questionlist, null);
        activity = (BaseActivity) getActivity();
        bindLoadingViews();
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pullList);
        // BOTH lets a pull down restart from page 1 and a pull up fetch the next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullListView.getRefreshableView();
        // The adapter is only created when the activity is present, yet the handler's code 4 and
        // the result callback both call it.
        if (activity != null) {
            adapter = new QuestionAdapter(activity);
            listView.setAdapter(adapter);
        }
        pullListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> pullToRefreshBase, PullToRefreshBase.State state, PullToRefreshBase.Mode mode) {
                // The end proxy (false, true) drives the pull-up footer, and its last-updated
                // label shows the server total and the number loaded; the start proxy (true,
                // false) drives the pull-down header.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    pullToRefreshBase.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullUpToRefresh));
                    pullToRefreshBase.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.releaseToRefresh));
                    pullToRefreshBase.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
                    int count = questions != null ? questions.size() : 0;
                    pullToRefreshBase.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(String.format(getString(R.string.total_info), String.valueOf(totalCount), String.valueOf(count)));

                    pullToRefreshBase.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pullDownToRefresh));
                    pullToRefreshBase.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.releaseToRefresh));
                    pullToRefreshBase.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.loading));
                }
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageNum = 1;
                // Code 5 sets refreshing so the full loading view stays hidden, and it leaves
                // status unchanged, so the query repeats with the last status used.
                handler.sendEmptyMessage(5);
                // The pull indicator is closed straight away rather than when the response
                // arrives.
                refreshHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With totalCount 25 and pageSize 10 there are ceil(2.5) = 3 pages, so a pull on
                // page 3 tests 4 > 3 and shows the finished toast. With totalCount 0, any pull up
                // shows it.
                if (pageNum + 1 > Math.ceil(totalCount / (double) pageSize)) {
                    ToastUtils.showToast(activity, R.string.finish_all);
                } else {
                    pageNum++;
                    // The tab position picks this tab's status filter for the next page too.
                    Message message = handler.obtainMessage();
                    message.what = position;
                    handler.sendMessage(message);
                }
                // Sent on both branches so the footer never stays in its refreshing state.
                refreshHandler.sendEmptyMessage(1);
            }
        });

        if (!isLoggedIn()) {
            showTips(R.string.tips_login_ask, R.string.go_login, R.drawable.tip1);
        }
        return rootView;
    }

    @Override
    protected void reload() {
        super.reload();
        // The list is fetched again from page 1.
        pageNum = 1;
        Message message = handler.obtainMessage();
        message.what = position;
        handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes every queued message, including a pending delayed code 4, before the
            // fragment goes away.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Static, with a weak reference to the fragment, so queued messages don't keep the fragment
     * reachable; each message returns early once the fragment is gone.
     */
    static class QuestionHandler extends Handler {
        /**
         * Kept between messages; code 5 and the default branch reuse the value set by an earlier
         * code 0 or 1.
         */
        int status = 0;
        boolean refreshing = false;
        WeakReference<QuestionListFragment> fragmentRef;

        public QuestionHandler(QuestionListFragment fragment) {
            fragmentRef = new WeakReference<QuestionListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            QuestionListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {

                // Tab 0 requests status 2, the value getView draws as answered.
                case 0:
                    status = 2;
                    refreshing = false;
                    break;

                case 1:
                    status = 310;
                    refreshing = false;
                    break;

                // Only redisplays the cached list, returning before any request is built.
                case 4:
                    fragment.loadingLayout.setVisibility(View.GONE);
                    fragment.adapter.setQuestions(fragment.questions);
                    refreshing = false;
                    return;
                case 5:
                    refreshing = true;
                    break;

                default:
                    refreshing = false;
                    break;
            }

            // The full loading view appears only for a first page that isn't a pull-down refresh;
            // later pages rely on the pull footer.
            if (fragment.pageNum == 1 && !refreshing) {
                fragment.showLoading();
            }
            HashMap<String, String> info = new HashMap<String, String>();
            // Relies on userInfo having been filled by loadUserInfo in onCreate or onEvent.
            info.put("userId", fragment.userInfo.getUserId());
            info.put("status", String.valueOf(status));
            info.put("pageSize", String.valueOf(fragment.pageSize));
            info.put("pageNum", String.valueOf(fragment.pageNum));
            info.put("keyword", "");
            info.put("typeId", "");
            info.put("sort", "");
            // The request runs on the IO scheduler and its callbacks run on the main thread; the
            // subscription is kept in the fragment's subscriptions.
            fragment.subscriptions.add(fragment.webApi.getHelpListByCondition(MyRequestBody.create(info)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                fragment.loadingLayout.setVisibility(View.GONE);
                if ("0000".equals(result.getResultCode())) {
                    // Page 1 starts a new list; later pages append, so page 2 with 10 rows after a
                    // first page of 10 leaves 20 loaded.
                    if (fragment.pageNum == 1) {
                        fragment.questions = new ArrayList<>();
                    }
                    if (result.getObject() != null) {
                        fragment.questions.addAll(result.getObject());
                    }
                    fragment.totalCount = result.getTotalCount();
                    // An empty list after the merge shows the no-questions tip, and that empty
                    // list is still handed to the adapter below.
                    if (fragment.questions == null || fragment.questions.size() == 0) {
                        fragment.showTips(R.string.query_question_fail, R.string.click_question, R.drawable.tip1);
                    }
                    fragment.adapter.setQuestions(fragment.questions);
                } else {
                    fragment.showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                }
            }, e -> {
                // On a failed request the list stays as it was, the page number goes back to the
                // last page loaded, and the reload tip is shown.
                fragment.loadingLayout.setVisibility(View.GONE);
                if (fragment.pageNum > 1) fragment.pageNum--;
                fragment.showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
            }));
        }
    }

    /**
     * Any message ends the pull refresh; returning false also lets the Handler's own handleMessage
     * run.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            pullListView.onRefreshComplete();
            return false;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        // These flags reload user info and query again with this tab's status from page 1;
        // activity is only set once the view has been created.
        if (event.getFlag() == 12 || event.getFlag() == 17 || event.getFlag() == 10) {
            loadUserInfo();
            if (activity != null) {
                pageNum = 1;
                Message message = handler.obtainMessage();
                message.what = position;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps the list reference it is given rather than a copy, so it shows whatever the fragment
     * has added once notified.
     */
    private class QuestionAdapter extends BaseAdapter {
        private ArrayList<Question> questions;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getQuestion(position);
        }

        public QuestionAdapter(Context context) {
            this.context = context;
        }

        public void setQuestions(ArrayList<Question> questions) {
            this.questions = questions;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows until setQuestions is first called.
            return this.questions == null ? 0 : this.questions.size();
        }

        public Question getQuestion(int position) {
            return this.questions.get(position);
        }


        private class ViewHolder {
            private TextView createTimeView;
            private ImageView statusIcon;
            private TextView questionView;
            private TextView contentView;
            private TextView answerView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once, and its child views are cached in a ViewHolder stored as
            // the tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                if (context == null) return null;
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_question, parent, false);
                holder = new ViewHolder();
                holder.createTimeView = (TextView) convertView.findViewById(R.id.createTime);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.imgview);
                holder.questionView = (TextView) convertView.findViewById(R.id.question);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.content);
                holder.answerView = (TextView) convertView
                        .findViewById(R.id.answer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Question question = getQuestion(position);
            // A missing creation time shows a fixed placeholder; otherwise the time is shown after
            // a prefix label.
            if (StringUtils.isEmpty(question.getCreateTime())) {
                holder.createTimeView.setText("未知");
            } else {
                holder.createTimeView.setText("提问:" + question.getCreateTime());
            }
            if (StringUtils.isEmpty(question.getQuestion())) {
                holder.questionView.setText("");
            } else {
                holder.questionView.setText(question.getQuestion());
            }

            holder.contentView.setText(question.getDescription());
            // Only status 2 gets the answered icon and a visible answer; any other value, zero or
            // negative included, gets the unanswered icon. Both branches set the icon and the
            // answer's visibility because rows are recycled.
            if (question.getStatus() > 0) {
                if (question.getStatus() == 2) {
                    holder.statusIcon.setBackgroundResource(R.drawable.doanswer);
                    holder.answerView.setVisibility(View.VISIBLE);
                    holder.answerView.setText(question.getAnswer());
                } else {
                    holder.statusIcon.setBackgroundResource(R.drawable.unanswer);
                    holder.answerView.setVisibility(View.GONE);
                }
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.unanswer);
                holder.answerView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id, so ids are not stable across reloads.
            return position;
        }
    }
}
