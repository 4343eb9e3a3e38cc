/*
 * Lists system messages from the local MsgHelper store in a swipe-to-reveal list, keyed by the
 * loaded user's id or by an empty id when no user info is loaded. LoadMessagesTask reads the store
 * in the background and replaces the shared messages list. It runs on creation, after a row's back
 * view is tapped, and when event flag 14 arrives. The title's right button marks every message
 * read, both in storage and in memory. A row's delete button removes that message from the list
 * and from storage.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.dao.MsgHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.Msg;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.swipelistview.SimpleSwipeListener;
import com.norsaro.wedgets.swipelistview.SwipeListView;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity {
    private SwipeListView swipeListView;
    private MessageAdapter adapter;
    /**
     * Starts empty so the adapter shows no rows before the first load. Each load replaces this
     * reference, and each path shown passes the new list to the adapter, so both always share one
     * list object.
     */
    private List<Msg> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        bindTitleViews();
        titleText.setText(R.string.sys_messages);
        rightText.setText(R.string.allread);
        initViews();
        bindLoadingViews();
        // Called before the load task starts, because the task reads userInfo for the user id.
        loadUserInfo();
        new LoadMessagesTask().execute();
    }

    private void initViews() {
        swipeListView = (SwipeListView) findViewById(R.id.swipelistview);
        adapter = new MessageAdapter(this, messages, swipeListView);
        swipeListView.setAdapter(adapter);
        // The open offset is the screen width minus 80 dp; for example, a 1080 px screen at 3x
        // density gives 1080 - 240 = 840.
        swipeListView.setOffsetLeft(ToastUtils.getScreenWidth(this) - ToastUtils.dipToPx(this, 80.0F));
        swipeListView.setSwipeListViewListener(new SimpleSwipeListener() {
            @Override
            public void onListChanged() {
                // Any change to the list closes open rows, so a swiped-open row does not carry
                // over to different data.
                swipeListView.closeOpenItems();
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                swipeListView.closeOpenItems();
            }

            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
                // Marks the tapped message read and saves it, opens its URL if it has one, then
                // reloads so the list reflects the stored state.
                Msg msg = messages.get(position);
                msg.setHasread(1L);
                MsgHelper.getInstance().update(msg);
                if (!StringUtils.isEmpty(msg.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(msg.getUrl()));
                    startActivity(intent);
                }
                new LoadMessagesTask().execute();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_right:
                // Storage is marked read for the user in one call. The loop below updates the
                // in-memory objects so the unread dots hide without a reload.
                MsgHelper.getInstance().updateRead(userInfo == null ? "" : userInfo.getUserId());
                for (Msg msg : messages) {
                    msg.setHasread(1L);
                }
                adapter.updateMessages(messages);
                break;
        }
    }

    /**
     * Delivered on the main thread; flag 14 triggers a reload, and any other flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        switch (event.getFlag()) {
            case 14:
                new LoadMessagesTask().execute();
                break;
        }
    }

    /**
     * Holds its own reference to the list; deletes made through it act on the same list object the
     * activity holds.
     */
    private class MessageAdapter extends BaseAdapter {
        private Context context;
        private List<Msg> messages;
        private SwipeListView listView;

        public MessageAdapter(Context context, List<Msg> messages, SwipeListView listView) {
            this.context = context;
            this.messages = messages;
            this.listView = listView;
        }

        public void updateMessages(List<Msg> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Msg getItem(int i) {
            return getMessage(i);
        }

        public Msg getMessage(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and caches the child views only for a new row; a recycled row reuses its
            // ViewHolder from the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.layoutContain = (LinearLayout) view.findViewById(R.id.layout_contain);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                viewHolder.tvCategory = (TextView) view.findViewById(R.id.tvCategory);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                viewHolder.imgUnread = (ImageView) view.findViewById(R.id.imgUnread);
                viewHolder.btnDelete = (Button) view.findViewById(R.id.btn_del);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Msg msg = getMessage(position);
            viewHolder.tvTitle.setText(msg.getTitle());
            viewHolder.tvCategory.setText(msg.getCategory());
            viewHolder.tvTime.setText(msg.getCreatetime());
            // A hasread value of 1 or more counts as read and hides the dot; 0 shows it.
            if (msg.getHasread() >= 1) {
                viewHolder.imgUnread.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.imgUnread.setVisibility(View.VISIBLE);
            }
            // A fresh listener is set on every bind, so it captures this binding's position and
            // message. It removes the row, closes open swipes, deletes the message from storage
            // and redraws.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messages.remove(position);
                    listView.closeOpenItems();
                    MsgHelper.getInstance().delete(msg);
                    MessageAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }

        private class ViewHolder {
            private LinearLayout layoutContain;
            private CheckBox checkBox;
            private ImageView imgUnread;
            private TextView tvTitle;
            private TextView tvCategory;
            private TextView tvTime;
            private Button btnDelete;
        }
    }

    /**
     * Reads the list off the main thread; the loading layout is shown before the read and hidden
     * when the result is shown.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, List<Msg>> {
        @Override
        protected List<Msg> doInBackground(Void... voids) {
            return loadMessages(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        protected List<Msg> loadMessages(Void... voids) {
            return MsgHelper.getInstance().getList(userInfo == null ? "" : userInfo.getUserId());
        }

        @Override
        protected void onPostExecute(List<Msg> msgs) {
            showMessages(msgs);
        }

        /**
         * Hides the loading layout, installs the new list in both the activity and the adapter,
         * and shows the no-messages tip when the list is empty.
         */
        protected void showMessages(List<Msg> messages) {
            super.onPostExecute(messages);
            loadingLayout.setVisibility(View.GONE);
            MessageActivity.this.messages = messages;
            adapter.updateMessages(messages);
            if (MessageActivity.this.messages.size() == 0) {
                showTips(R.string.query_no_message, R.string.click_return, R.drawable.tip1);
                todoButton.setVisibility(View.GONE);
            }
        }
    }

}
