/*
 * Shows a ticket's refund rules and, when the caller supplied an order, lets the user agree and go
 * on to the refund form. initViews reads the schedule code, total money and ticket count from the
 * intent and requests the rules for that schedule. It renders three fee tiers as sentences whose
 * hour and percentage parts are drawn in a highlight colour. The agree button appears only when
 * the intent carries an order number and a non-zero user id; tapping it forwards those, along with
 * the money and count, to RefundDetailActivity and closes this screen.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.norsaro.model.RefundAbout;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RefundActivity extends BaseActivity implements View.OnClickListener {


    private TextView refundTip1;
    private TextView refundTip2;
    private TextView refundTip3;

    private String tip1Text;
    private String tip2Text;
    private String tip3Text;
    private TextView agreeButton;

    private Intent intent;

    private Bundle extras;

    private String orderNo;
    private String allMoney;
    private int ticketAcount;
    private int userId;
    private String scheduleCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        bindTitleViews();
        bindLoadingViews();
        intent = getIntent();
        extras = intent.getExtras();
        initViews();

    }

    /**
     * 加载数据，并提交网络请求
     */
    private void initViews() {
        // Besides setting up views, this method starts the rules request and decides whether the
        // agree button is shown.
        titleText.setText("退票须知");
        rightText.setVisibility(View.GONE);

        refundTip1 = (TextView) findViewById(R.id.refund_tip_1);
        refundTip2 = (TextView) findViewById(R.id.refund_tip_2);
        refundTip3 = (TextView) findViewById(R.id.refund_tip_3);
        agreeButton = (TextView) findViewById(R.id.agree_btn);

        scheduleCode = intent.getStringExtra("scheduleCode");
        allMoney = intent.getStringExtra("allMoney");
        // The ticket count defaults to 0 when absent and is only passed on to the refund form.
        ticketAcount = intent.getIntExtra("ticketAcount", 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("scheduleCode", scheduleCode);

        // Rules are fetched by scheduleCode. A request error shows the failure tip with a return
        // button.
        subscriptions.add(webApi.getRefundKnows(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On a non-success code the loading view is shown again rather than a tip.
                    if ("0000".equals(result.getResultCode())) {
                        loadingLayout.setVisibility(View.GONE);
                        if (result.getObject() != null) {
                            RefundAbout obj = result.getObject();

                            if (obj != null) {

                                // Tier one: for beforeStart 24 and firstLevel 10 the text is
                                // 离开车时间24小时前办理退票,按票面额10%计收退票费; and the two inserted pieces, 24小时前
                                // and 10%, are coloured.
                                tip1Text = String.format("离开车时间%s办理退票,按票面额%s计收退票费;", (obj.getBeforeStart() + "小时前"), (obj.getFirstLevel() + "%"));
                                SpannableStringBuilder s1 = new SpannableStringBuilder(tip1Text);
                                // indexRange is called twice per span to get its start and end. In
                                // the example above, 24小时前 starts at 5 and ends at 10, because the
                                // prefix 离开车时间 is five characters.
                                s1.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip1Text, obj.getBeforeStart() + "小时前")[0], indexRange(tip1Text, obj.getBeforeStart() + "小时前")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s1.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip1Text, obj.getFirstLevel() + "%")[0], indexRange(tip1Text, obj.getFirstLevel() + "%")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                refundTip1.setText(s1);

                                // When beforeStart is 0 there is no window between the two
                                // boundaries, so tier two is phrased as afterStart hours before
                                // departure. Otherwise it names the window: afterStart 2 and
                                // beforeStart 24 give 2-24小时以内.
                                if (obj.getBeforeStart() == 0) {
                                    tip2Text = String.format("离开车时间%s办理退票,按票面额%s计收退票费;", (obj.getAfterStart() + "小时前"), (obj.getSecondLevel() + "%"));
                                    SpannableStringBuilder s2 = new SpannableStringBuilder(tip2Text);
                                    s2.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip2Text, obj.getAfterStart() + "小时前")[0], indexRange(tip2Text, obj.getAfterStart() + "小时前")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    s2.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip2Text, obj.getSecondLevel() + "%")[0], indexRange(tip2Text, obj.getSecondLevel() + "%")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    refundTip2.setText(s2);
                                } else {
                                    tip2Text = String.format("离开车时间%s办理退票,按票面额%s计收退票费;", (obj.getAfterStart() + "-" + obj.getBeforeStart() + "小时以内"), (obj.getSecondLevel() + "%"));
                                    SpannableStringBuilder s2 = new SpannableStringBuilder(tip2Text);
                                    s2.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip2Text, obj.getAfterStart() + "-" + obj.getBeforeStart() + "小时以内")[0], indexRange(tip2Text, obj.getAfterStart() + "-" + obj.getBeforeStart() + "小时以内")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    s2.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip2Text, obj.getSecondLevel() + "%")[0], indexRange(tip2Text, obj.getSecondLevel() + "%")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    refundTip2.setText(s2);
                                }

                                // Tier three covers refunds after departure and highlights only
                                // its percentage.
                                tip3Text = String.format("发车后办理退票,按票面额%s收取退票费;", (obj.getThirdLevel() + "%"));
                                SpannableStringBuilder s3 = new SpannableStringBuilder(tip3Text);
                                s3.setSpan(new ForegroundColorSpan(0xFFFF5D48), indexRange(tip3Text, obj.getThirdLevel() + "%")[0], indexRange(tip3Text, obj.getThirdLevel() + "%")[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                refundTip3.setText(s3);
                            }
                        }

                    } else {
                        showLoadingView();
                    }
                }, (Throwable throwable) -> showTips(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1)));

        // The agree button is offered only when there is both an order number and a non-zero user
        // id; a visit that only shows the rules hides it.
        if (intent.getStringExtra("orderNo") != null && intent.getIntExtra("userId", 0) != 0) {
            orderNo = intent.getStringExtra("orderNo");
            userId = intent.getIntExtra("userId", 0);
            agreeButton.setVisibility(View.VISIBLE);
            agreeButton.setOnClickListener(this);
        } else {
            agreeButton.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the start and the exclusive end of the first occurrence of differentialPart, for use
     * as span bounds. At each call here the part was inserted by the format call just before, so
     * it is found; if the same text appears twice, the earlier position is used.
     */
    private int[] indexRange(String tipText, String differentialPart) {
        return new int[]{tipText.indexOf(differentialPart), tipText.indexOf(differentialPart) + differentialPart.length()};
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.agree_btn:
                // Rechecks the same condition that made the button visible before forwarding the
                // order to the refund form.
                if (orderNo != null && userId != 0) {
                    Intent intentToRefund = new Intent(RefundActivity.this, RefundDetailActivity.class);
                    intentToRefund.putExtra("orderNo", orderNo);
                    intentToRefund.putExtra("userId", userId);
                    intentToRefund.putExtra("allMoney", allMoney);
                    intentToRefund.putExtra("ticketAcount", ticketAcount);
                    startActivityWithAnim(intentToRefund);
                    // This screen is closed, so going back from the form does not return to the
                    // rules.
                    finish();
                }
                break;
        }

    }
}
