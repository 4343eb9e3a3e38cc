/*
 * Shows a station's user comments in a pull-to-refresh list, for the station id passed as the
 * "StationId" extra. loadComments sends stationId, pageSize and pageNum, and on the main thread
 * builds a new comment list that it hands to the inner CommentAdapter. That list is empty for page
 * 1 and a copy of the shown rows otherwise. A pull moves pageNum forward until the page count
 * derived from totalCount is reached. The title's right button or onCommentClick opens
 * PostCommentActivity for the same station.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.Comment;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 车站评价列表
 */
public class CommonListActivity extends BaseActivity {

    /** 车站主键 */
    private long stationId;
    /** 列表 */
    private PullToRefreshListView pullList;
    /** 适配器 */
    private CommentAdapter adapter;
    /** ListView */
    private ListView listView;

    /**每页个数*/
    private final int pageSize = 10;
    /**页码*/
    private int pageNum = 1;
    /** 评价数据集合 */
    private List<Comment> comments;
    /** 记录总数 */
    private int totalCount = 0;

    /**
     * Any message ends the pull indicator, and the message's content is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            pullList.onRefreshComplete();
            return false;
        }
    });

    /**
     * Views are bound and the adapter attached before the station id is read; the first page is
     * requested last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        subTag = this.getClass().getSimpleName();

        bindLoadingViews();
        bindTitleViews();

        titleText.setText(R.string.station_comment);
        rightText.setText(R.string.to_comment);

        initViews();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // A missing extra gives id 0, which is still sent as evalObjectId.
        stationId = intent.getLongExtra("StationId", 0);

        loadComments(0);
    }

    /**
     * Binds the list and attaches an adapter that starts empty; rows arrive later through
     * setComments.
     */
    private void initViews() {
        /** 列表 */
        pullList = (PullToRefreshListView) findViewById(R.id.pullList);
        listView = pullList.getRefreshableView();

        adapter = new CommentAdapter(CommonListActivity.this);
        listView.setAdapter(adapter);

        pullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // During a pull, the labels from getLoadingLayoutProxy() get the pull texts plus a
                // total/loaded line: 14 comments with 10 loaded show 14 and 10.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    refreshView.getLoadingLayoutProxy().setPullLabel(CommonListActivity.this.getString(R.string.pullUpToRefresh));
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(CommonListActivity.this.getString(R.string.releaseToRefresh));
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(CommonListActivity.this.getString(R.string.loading));

                    int size = (comments != null) ? comments.size() : 0;
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(CommonListActivity.this.getString(R.string.total_info), String.valueOf(totalCount), String.valueOf(size)));

                }
            }
        });

        // The one refresh callback only fetches the next page; it never reloads page 1.
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The limit is ceil(totalCount / pageSize): 14 comments make 2 pages, so the pull
                // from page 1 loads page 2 and the next pull only shows a toast.
                if (pageNum + 1 > Math.ceil(totalCount / (double) pageSize)) {
                    ToastUtils.showToast(CommonListActivity.this, R.string.finish_all);

                } else {
                    pageNum ++;
                    loadComments(0);
                }
                // Completion is posted on every pull right after the request starts, so the
                // indicator does not wait for the response.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the title's right button, labelled to_comment, is handled here; it opens the post
        // screen for this station.
        switch (view.getId()) {
            /** 发表评论 */
            case R.id.layout_right:
                Intent intent = new Intent(CommonListActivity.this, PostCommentActivity.class);
                intent.putExtra("StationId", stationId);
                CommonListActivity.this.startActivityWithAnim(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReloadClick() {
        // The reload tip repeats the request for the current page.
        loadComments(0);
    }

    /**
     * Opens the same post screen as the right title button, with the same station id.
     */
    @Override
    public void onCommentClick() {
        Intent intent = new Intent(CommonListActivity.this, PostCommentActivity.class);
        intent.putExtra("StationId", stationId);
        CommonListActivity.this.startActivityWithAnim(intent);
    }

    /**
     * Requests page pageNum of this station's comments; every successful response hides the
     * loading layout, whatever its result code.
     */
    public void loadComments(int num) {
        HashMap<String, String> params = new HashMap<String, String>();
        /** 评价对象Id */
        params.put("evalObjectId", String.valueOf(stationId));
        /** 每页记录数 */
        params.put("pageSize", String.valueOf(pageSize));
        /** 当前页 */
        params.put("pageNum", String.valueOf(pageNum));

        //填充评论列表
        subscriptions.add(webApi.getStationEvaluation(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    /** 隐藏加载布局 */
                    loadingLayout.setVisibility(View.GONE);

                    // Each response builds a new list: page 1 starts empty, a later page starts from
                    // the rows shown, so its comments are added to them.
                    comments = pageNum == 1 ? new ArrayList<>() : new ArrayList<>(comments);
                    // Only code "0000" updates totalCount and the rows; any other code, like a
                    // request error, shows the reload tip.
                    if ("0000".equals(result.getResultCode())) {
                        totalCount = result.getTotalCount();
                        // A null body shows the tip that invites a first comment, while an empty
                        // but non-null list is still passed to the adapter.
                        if (result.getObject() != null) {
                            comments.addAll(result.getObject());
                            adapter.setComments(comments);
                        } else {
                            showTips(R.string.query_comment_fail, R.string.click_to_comment, R.drawable.tip1);
                        }
                    } else {
                        showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    }
                },
                e -> showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1)));
    }

    /**
     * 车站评价列表适配器
     */
    private class CommentAdapter extends BaseAdapter {
        /** 车站评价集合 */
        private List<Comment> comments = new ArrayList<Comment>();
        /** 上下文 */
        private Context context;

        /**
         * 构造函数
         */
        public CommentAdapter(Context context) {
            // The context is kept only to inflate row layouts in getView.
            this.context = context;
        }

        @Override
        public Object getItem(int i) {
            return getComment(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, because rows have no stable id.
            return i;
        }

        /**
         * Clears the list it held, then keeps the one passed in. loadComments always passes a
         * newly built list, so clearing the old one does not remove the copied rows. Passing the
         * held list itself would empty it.
         */
        public void setComments(List<Comment> comments) {
            if (this.comments != null) {
                this.comments.clear();
            }
            this.comments = comments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as having no rows.
            return (comments == null) ? 0 : comments.size();
        }

        /**
         * 获取评价
         *
         * @param position 索引
         * @return 站点评价信息
         */
        public Comment getComment(int position) {
            return comments.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder stored as the
            // tag; a recycled row reuses its holder and only gets new values.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_stationevaluation, parent, false);
                holder = new ViewHolder();
                /** 用户名 */
                holder.userIdText = (TextView) convertView.findViewById(R.id.userId);
                holder.starBar = (RatingBar) convertView.findViewById(R.id.stationStar);
                holder.regDateText = (TextView) convertView.findViewById(R.id.regDate);
                /** 评价内容 */
                holder.contentText = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Comment comment = getComment(position);
            // The user id goes through the userinfo format string, and the star count sets the
            // rating bar.
            holder.userIdText.setText(String.format(getString(R.string.userinfo), comment.getUserId()));
            holder.starBar.setRating(comment.getStarNum());
            holder.regDateText.setText(comment.getRegDate());
            holder.contentText.setText(comment.getContent());

            return convertView;
        }

        /**
         * 评论视图
         */
        private class ViewHolder {
            /** 用户名 */
            private TextView userIdText;
            /** 星星 */
            private RatingBar starBar;
            /** 日期 */
            private TextView regDateText;
            /** 评价内容 */
            private TextView contentText;
        }
    }
}
