/*
 * Builds the help-center page as a stack of blocks inside a ScrollView, adding a new block on each
 * server reply or tap. First comes a list of categories, then the questions of a tapped category,
 * then the answer of a tapped question. QuestionTypeAdapter's mode decides which field a row shows
 * and what tapping it adds. Each time a block is added, message 0 goes to ScrollHandler, which
 * scrolls to the bottom so the newest block is visible. The right title button opens AskActivity
 * when logged in, otherwise LoginActivity.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsaro.util.StringUtils;
import com.norsaro.model.QuestionType;
import com.norsaro.net.MyRequestBody;
import com.norsaro.wedgets.LinearLayoutForListView;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HelpCenterActivity extends BaseActivity {

	LinearLayout contentLayout;
	ScrollView scrollView;
	ProgressBar progressBar;
	/**
	 * Replaced with a new list on every successful load; each adapter keeps the list it was built
	 * with, so reassigning this field does not change blocks already on screen.
	 */
	ArrayList<QuestionType> questionTypes;
	/**
	 * Receives message 0 after each block is added and scrolls to the bottom; created in onCreate
	 * before any load so callbacks can always reach it.
	 */
	ScrollHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpcenter);
		subTag = "HelpCenterActivity";

		handler = new ScrollHandler(this);
		bindTitleViews();
		titleText.setText(R.string.helpcenter);
		rightText.setText(R.string.to_ask);

		initViews();
		bindLoadingViews();
		loadHelpTypes();
	}

	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.layout);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_right:
			if(this.isLoggedIn())
				openActivity(AskActivity.class);
			else
				openActivity(LoginActivity.class);
			break;
		}
	}

	@Override
	public void onReloadClick() {
		// A reload that succeeds adds a second category block below anything already shown,
		// because this code only adds views to contentLayout.
		loadHelpTypes();
	}

	private void loadHelpTypes() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Category query always sends isSpecial=1 and source=1.
		params.put("isSpecial",String.valueOf(1));
		params.put("source",String.valueOf(1));
		// The request runs on the io scheduler and the result comes back on the main thread,
		// because the callbacks inflate and add views.
		subscriptions.add(webApi
				.getHelpType(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// Loading is hidden whatever the result code is.
					loadingLayout.setVisibility(View.GONE);
					// Only the result code "0000" builds the category block; any other code shows
					// the reload tip.
					if ("0000".equals(result.getResultCode())) {
						
						questionTypes = new ArrayList<QuestionType>();
						// A null object gives an empty list, so the heading block is still added
						// but has no rows.
						if (result.getObject() != null) {
							questionTypes.addAll(result.getObject());
						}
						View view = LayoutInflater.from(HelpCenterActivity.this)
								.inflate(R.layout.item_question_list, null);
						TextView tvTitle = (TextView) view.findViewById(R.id.title);
						LinearLayoutForListView listView = (LinearLayoutForListView) view.findViewById(R.id.lvUp);
						tvTitle.setText("请选择分类");
						QuestionTypeAdapter questionTypeAdapter = new QuestionTypeAdapter(
								HelpCenterActivity.this, questionTypes, 0);
						listView.setAdapter(questionTypeAdapter);
						contentLayout.addView(view);
						// Queued instead of scrolling at once, so the scroll runs after this
						// callback has added the view.
						handler.sendEmptyMessage(0);
						
					} else {
						this.showTips(R.string.loaddata_fail,
								R.string.click_reload, R.drawable.tip1);
					}
				}, error -> this.showTips(R.string.loaddata_fail,
						R.string.click_reload, R.drawable.tip1)));
	}

	/**
	 * Asks for up to 5 questions of the tapped category, using its id and isSpecial, and adds a
	 * mode 1 block. A failing code or a network error only hides loading; no tip is shown.
	 */
	private void loadQuestions(long typeId, long isSpecial) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("queryNum",String.valueOf(5));
		params.put("typeId",String.valueOf(typeId));
		params.put("isSpecial",String.valueOf(isSpecial));
		subscriptions.add(webApi
				.getHelpByTypeIdAndSpecial(MyRequestBody.create(params))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					loadingLayout.setVisibility(View.GONE);
					if ("0000".equals(result.getResultCode())) {
						
						questionTypes = new ArrayList<QuestionType>();
						if (result.getObject() != null) {
							questionTypes.addAll(result.getObject());
						}
						View view = LayoutInflater.from(HelpCenterActivity.this)
								.inflate(R.layout.item_question_list, null);
						TextView tvTitle = (TextView) view.findViewById(R.id.title);
						LinearLayoutForListView listView = (LinearLayoutForListView) view.findViewById(R.id.lvUp);
						tvTitle.setText("请选择问题");
						QuestionTypeAdapter questionTypeAdapter = new QuestionTypeAdapter(
								HelpCenterActivity.this, questionTypes, 1);
						listView.setAdapter(questionTypeAdapter);
						contentLayout.addView(view);
						handler.sendEmptyMessage(0);
						
					} 
				}, error -> loadingLayout.setVisibility(View.GONE)));
	}
	

	/**
	 * Mode 0 lists category names, mode 1 lists question texts and mode 2 shows one answer. Click
	 * listeners are set again on every getView call, with the current position, so a recycled row
	 * acts on the item it now shows.
	 */
	class QuestionTypeAdapter extends BaseAdapter {

		Context context;
		ArrayList<QuestionType> questions;
		// 0 问题分类 1 问题 2 回答
		int mode;
		/**
		 * Holds the single question whose answer is shown; it is cleared and refilled on every
		 * question tap, then handed to a new mode 2 adapter.
		 */
		ArrayList<QuestionType> selectedList = new ArrayList<QuestionType>();

		public QuestionTypeAdapter(Context context, ArrayList<QuestionType> q,
				int mode) {
			this.context = context;
			this.questions = q;
			this.mode = mode;
		}

		public class ViewHolder {
			TextView nameView;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the
			// ViewHolder stored in the tag saves the findViewById lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						context.getApplicationContext()).inflate(
						R.layout.item_questiontype0, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (mode == 0) {
				// An empty name falls back to a placeholder text.
				if (StringUtils.isEmpty(questions.get(position).getName()))
					holder.nameView.setText("未知");
				else
					holder.nameView.setText(questions.get(position).getName());

				// Tapping a category adds a header with its name, with the progress bar hidden,
				// scrolls, then calls loadQuestions, which adds the question block when the reply
				// arrives. Tapping again adds the same pair again.
				holder.nameView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuestionType item = questions.get(position);
						
						View view = LayoutInflater.from(HelpCenterActivity.this)
								.inflate(R.layout.item_question_list0, null);
						TextView tvTitle = (TextView) view.findViewById(R.id.title);
						tvTitle.setText(item.getName());
						// The activity field is overwritten with the progress bar of the latest
						// header.
						progressBar = (ProgressBar) view.findViewById(R.id.progress);
						progressBar.setVisibility(View.GONE);
						contentLayout.addView(view);
						handler.sendEmptyMessage(0);
						loadQuestions(item.getId(),item.getIsSpecial());
					}
				});

			} else if (mode == 1) {
				if (StringUtils.isEmpty(questions.get(position).getQuestion()))
					holder.nameView.setText("未知");
				else
					holder.nameView.setText(questions.get(position).getQuestion());
				holder.nameView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a question adds a header with its text. Only when the answer is
						// non-empty is a mode 2 block added below it; otherwise just the header
						// appears.
						QuestionType item = questions.get(position);
						
						View view = LayoutInflater.from(HelpCenterActivity.this)
								.inflate(R.layout.item_question_list0, null);
						TextView tvTitle = (TextView) view.findViewById(R.id.title);
						// If reading the question throws, the header is left blank instead of the
						// exception escaping the click.
						try
						{
							tvTitle.setText(item.getQuestion());
						}
						catch(Exception ex)
						{
							tvTitle.setText("");
						}
						
						progressBar = (ProgressBar) view.findViewById(R.id.progress);
						progressBar.setVisibility(View.GONE);
						contentLayout.addView(view);
						handler.sendEmptyMessage(0);
						
						if(!StringUtils.isEmpty(item.getAnswer()))
						{
							View view1 = LayoutInflater.from(HelpCenterActivity.this)
									.inflate(R.layout.item_question_list, null);
							TextView title1 = (TextView) view1.findViewById(R.id.title);
							LinearLayoutForListView listView = (LinearLayoutForListView) view1.findViewById(R.id.lvUp);
							// The answer block has no heading of its own; the question header
							// above it serves as one.
							title1.setVisibility(View.GONE);
							selectedList.clear();
							selectedList.add(item);
							QuestionTypeAdapter questionTypeAdapter = new QuestionTypeAdapter(
									HelpCenterActivity.this, selectedList, 2);
							listView.setAdapter(questionTypeAdapter);
							contentLayout.addView(view1);
							handler.sendEmptyMessage(0);
						}
					}
				});
			} else if (mode == 2) {
				// An empty answer hides the row. Otherwise the regex removes the opening and
				// closing paragraph markers, for example "lt;p class=xgt;Hilt;/pgt;" becomes "Hi".
				if (StringUtils.isEmpty(questions.get(position).getAnswer()))
					holder.nameView.setVisibility(View.GONE);
				else
						holder.nameView.setText(questions.get(position).getAnswer().replaceAll("lt;p.*?gt;|lt;/pgt;", ""));

			}
			return convertView;
		}
	}
	
	/**
	 * 页面滚动
	 */
	static class ScrollHandler extends Handler {
		/**
		 * Weak reference, so queued messages do not keep a destroyed activity alive; once it is
		 * collected, messages are dropped.
		 */
		WeakReference<HelpCenterActivity> activityRef;
		boolean pending = false;

		public ScrollHandler(HelpCenterActivity activity) {
			activityRef = new WeakReference<HelpCenterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HelpCenterActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// FOCUS_DOWN moves to the end of the content, where the newest block was added.
				activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every queued message and callback, so no scroll runs against a
			// destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		
	}
}
