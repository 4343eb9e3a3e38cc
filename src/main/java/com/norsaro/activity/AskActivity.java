/*
 * Lets a logged-in user post a question with a title, a description and a type. The type is chosen
 * in QuestionTypeActivity and comes back as a SelectQTypeEvent through EventBus, which
 * BaseActivity registers this activity for. A successful post sends a BaseEvent with code 12 and
 * closes the screen.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectQTypeEvent;
import com.norsaro.model.QuestionType;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *提问
 */
public class AskActivity extends BaseActivity{
	
	private EditText titleEdit, contentEdit;
	private TextView selectText;
	
	private Button submitButton;
	
	/**
	 * Stays null until a SelectQTypeEvent arrives; validateQuestion refuses to submit while it is
	 * empty.
	 */
	private String typeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		bindTitleViews();
		titleText.setText(R.string.to_ask);
		rightLayout.setVisibility(View.GONE);
		this.pageTag = "ASKACTIVITY";
		
		bindViews();
		// If no user is cached, userInfo stays null and submitQuestion returns without sending
		// anything.
		loadUserInfo();
	}
	
	private void bindViews(){
		titleEdit = (EditText)findViewById(R.id.title);
		contentEdit = (EditText)findViewById(R.id.content);
		selectText = (TextView)findViewById(R.id.select);
		submitButton = (Button)findViewById(R.id.btnSubmit);
		selectText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.btnSubmit:
				if(validateQuestion()){
					submitQuestion();
				}
				break;
			case R.id.select:
				openActivity(QuestionTypeActivity.class);
				break;
		}
	}
	
	private void submitQuestion(){
		if(userInfo == null){
			return;
		}
		HashMap<String, String> args = new HashMap<>();
		args.put("userId", userInfo.getUserId());
		// The title field is sent as "question" and the content field as "desc".
		args.put("typeId", typeId);
		args.put("desc", contentEdit.getText().toString());
		args.put("question", titleEdit.getText().toString());
		subscriptions.add(webApi.postNewQuestion(MyRequestBody.create(args))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showMessage(R.string.submiting))
				.subscribe(result -> {
							// The server message is shown whatever the result code; only "0000"
							// also notifies subscribers and finishes.
							ToastUtils.showToast(this, result.getResultMsg());
							if("0000".equals(result.getResultCode())){
								EventBus.getDefault().post(new BaseEvent(12));
								AskActivity.this.finish();
							}
						},
						throwable -> hideMessage(),
						() -> hideMessage()
				));
	}

	public boolean validateQuestion() {
		if(StringUtils.isTextEmpty(titleEdit)){
			ToastUtils.showToast(this, "标题不能为空");
			return false;
		}
		if(StringUtils.isTextEmpty(contentEdit)){
			ToastUtils.showToast(this, "内容不能为空");
			return false;
		}
		if(StringUtils.isEmpty(typeId)){
			ToastUtils.showToast(this, "请选择问题类型");
			return false;
		}
		return true;
	}
	
	/**
	 * Delivered on the main thread, so the text view can be updated directly. The numeric id is
	 * turned into a string, so id 3 becomes "3".
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectQTypeEvent event){
		QuestionType model = event.getModel();
		this.typeId = model.getId()+"";
		selectText.setText(model.getName());
	}
}
