/*
 * Lets a user rate a station with a star bar and a text review, then posts both to the server. The
 * station id arrives as the StationId extra in onCreate, and the rating bar echoes its value into
 * a label as it moves. Pressing submit first requires non-empty text. It then sends the user to
 * login when no user info was loaded, or otherwise builds the request in submitComment, which
 * closes the screen once the server reports success.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsaro.net.MyRequestBody;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostCommentActivity extends BaseActivity {

    private TextView starCountText;// 服务星级
    private RatingBar ratingBar;
    private EditText contentEdit;// 评价内容
    private Button submitButton;

    /**
     * Station being rated, read from the StationId extra and sent as evalObjectId; it is 0 when
     * the extra is absent.
     */
    private long stationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postcomment);
        pageTag = "POSTCOMMENTACTIVITY";
        bindTitleViews();
        titleText.setText(R.string.to_comment);
        rightText.setVisibility(View.GONE);
        // Fills the inherited userInfo; onClick reads it to choose between the login screen and
        // submitting, and submitComment reads the user name and id from it.
        loadUserInfo();
        initViews();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        stationId = intent.getLongExtra("StationId", 0);
    }

    private void initViews() {
        starCountText = (TextView) findViewById(R.id.num);// 服务星级
        ratingBar = (RatingBar) findViewById(R.id.stationStar);

        contentEdit = (EditText) findViewById(R.id.content);// 评价内容
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);

        // Mirrors every rating change into the label as a float string, for example 4.0 or 3.5.
        ratingBar.setOnRatingBarChangeListener((RatingBar ratingBar, float rating, boolean fromUser) -> {
            starCountText.setText(rating + "");
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnSubmit:
                // Empty text stops here with a toast before the login check, so an empty review
                // never opens the login screen.
                if (checkContent()) {
                    //判断当前用户是否登陆，如果登陆，直接提交评论信息
                    if (userInfo == null) {//跳转到登陆页面
                        startActivityWithAnim(new Intent(PostCommentActivity.this, LoginActivity.class));
                    } else {
                        //执行数据请求的动作
                        submitComment();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据，并提交网络请求
     */
    public void submitComment() {
        HashMap<String, String> params = new HashMap<>();
        params.put("evalObjectId", String.valueOf(stationId));
        // Half stars are dropped by the int cast: a rating of 3.5 is sent as 3.
        params.put("starNum", String.valueOf((int) ratingBar.getRating()));
        params.put("evalType", String.valueOf(0));
        params.put("userName", userInfo.getUserName());
        params.put("userId", userInfo.getUserId());

        if (!StringUtils.isTextEmpty(contentEdit)) {
            try {
                // The text is form-URL-encoded as UTF-8 before it goes into the body, so a space
                // becomes + and non-ASCII characters become %XX bytes.
                params.put("content", URLEncoder.encode(contentEdit.getText().toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The request runs on the IO scheduler and its result is handled on the main thread; the
        // loading message appears on subscribe and is hidden on error or on completion.
        subscriptions.add(webApi.addStationEvaluation(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showMessage(R.string.loading))
                .subscribe(result -> {
                    // Only the result code "0000" counts as success; any other code keeps the
                    // screen open with a failure toast so the user can try again.
                    if ("0000".equals(result.getResultCode())) {
                        ToastUtils.showToast(this, R.string.comment_success);
                        finish();
                    } else {
                        ToastUtils.showToast(this, R.string.submit_fail);
                    }
                }, (Throwable throwable) -> hideMessage(), () -> hideMessage()));
    }

    /*--------------------辅助函数---------------------*/

    /**
     * 检测评价内容是否为空
     */
    public boolean checkContent() {
        String content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showToast(PostCommentActivity.this, R.string.comment_required);
            return false;
        }
        return true;
    }
}
