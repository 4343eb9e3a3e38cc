/*
 * Collects a refund reason and an optional note for an order and submits the refund request. The
 * order number, user id, total money and ticket count arrive as intent extras; the money and count
 * are shown on screen. The reason is picked from a fixed list in a popup anchored under the reason
 * field. Submitting requires a chosen reason and a confirmation in a dialog, after which
 * submitRefund posts the request, posts a BaseEvent on success, and closes the screen once the
 * server answers.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.event.BaseEvent;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RefundDetailActivity extends BaseActivity implements View.OnClickListener {


    private TextView reasonView;
    private TextView refundButton;
    private EditText explainEdit;
    private TextView ticketPriceView;
    private TextView ticketCountView;
    /**
     * Reason and note as read when the refund button was pressed; the confirm callback submits
     * these copies.
     */
    String reason;
    String explain;
    private int userId;
    private int ticketCount;
    private PopupWindow reasonPopup;
    /**
     * The six fixed reasons shown in the popup; the chosen text is copied into reasonView, and
     * that text is what gets submitted.
     */
    List<String> reasons;

    private Intent intent;

    private String orderNo;
    private String allMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        intent = getIntent();
        bindTitleViews();
        initViews();
    }

    private void initViews() {

        orderNo = intent.getStringExtra("orderNo");
        allMoney = intent.getStringExtra("allMoney");
        // The extra key ticketAcount matches the one RefundActivity sets; a missing count shows as
        // (共0张).
        ticketCount = intent.getIntExtra("ticketAcount", 0);
        userId = intent.getIntExtra("userId", 0);

        rightText.setVisibility(View.GONE);
        titleText.setText("退款详情");
        explainEdit = (EditText) findViewById(R.id.refund_explain);
        ticketPriceView = (TextView) findViewById(R.id.ticket_price);
        ticketCountView = (TextView) findViewById(R.id.ticket_acount);
        refundButton = (TextView) findViewById(R.id.btn_refund);
        refundButton.setOnClickListener(this);

        reasonView = (TextView) findViewById(R.id.refund_reason);
        reasonView.setOnClickListener(this);


        ticketPriceView.setText(allMoney);
        // For three tickets this reads (共3张).
        ticketCountView.setText("(共" + ticketCount + "张)");

        initReasons();
    }

    private void initReasons() {
        reasons = new ArrayList<>();
        reasons.add("预订车票错了,重新购买");
        reasons.add("出行有变,更换其他车次");
        reasons.add("我还是换购火车票");
        reasons.add("我还是换购飞机票");
        reasons.add("不想购买了");
        reasons.add("其他原因");

        // The popup is built once here and reused by every tap on the reason field.
        View popupView = getLayoutInflater().inflate(R.layout.layout_refund_reason, null, false);
        reasonPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with the focusable and outside-touchable
        // flags, a touch outside the popup dismisses it.
        reasonPopup.setBackgroundDrawable(new BitmapDrawable());
        ReasonAdapter adapter = new ReasonAdapter(this, reasons);
        ListView listView = (ListView) popupView.findViewById(R.id.reason_listView);
        listView.setAdapter(adapter);
        reasonPopup.setFocusable(true);
        reasonPopup.setOutsideTouchable(true);
        reasonPopup.update();


    }

    class ReasonAdapter extends BaseAdapter {
        Context context;
        List<String> reasons;

        public ReasonAdapter(Context context, List<String> reasons) {
            this.context = context;
            this.reasons = reasons;
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final String reason = reasons.get(position);

            ViewHolder holder;
            View view = convertView;
            if (view == null) {

                holder = new ViewHolder();
                view = LayoutInflater.from(context)
                        .inflate(R.layout.city_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.city_name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(reason);
            final ViewHolder clickHolder = holder;
            // A listener is attached on every bind, so a recycled row picks up its current label;
            // tapping copies that label into the reason field and closes the popup.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reasonView.setText(clickHolder.nameView.getText());
                    reasonPopup.dismiss();

                }
            });

            return view;

        }


        class ViewHolder {
            TextView nameView;
        }
    }

    private void submitRefund(String orderNo, int userId, String refundType, String refundReason, String refundDesc) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("userId", String.valueOf(userId));
        params.put("refundType", refundType);
        params.put("refundReason", refundReason);
        // An empty note is left out of the body rather than sent as an empty string; refundDesc
        // comes from an EditText's text and is not null here.
        if (!refundDesc.equals("")) {
            params.put("refundDesc", refundDesc);
        }

        subscriptions.add(webApi.refundOrder(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("0000".equals(result.getResultCode())) {
                        // The success toast and the event need both a success code and a non-null
                        // payload, while any other code shows the server's own message.
                        if (result.getObject() != null) {
                            ToastUtils.showToast(RefundDetailActivity.this, "申请退票成功");
                            EventBus.getDefault().post(new BaseEvent(8));
                        }
                    } else {
                        ToastUtils.showToast(RefundDetailActivity.this, result.getResultMsg());
                    }
                    // The screen closes after any server answer, including a failure message. A
                    // request error shows 提交失败 and leaves the screen open.
                    finish();
                }, (Throwable throwable) -> ToastUtils.showToast(RefundDetailActivity.this, R.string.submit_fail)));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_refund:

                reason = reasonView.getText().toString();
                explain = explainEdit.getText().toString();
                // Blocks submission until the reason field holds text, which it gets from the
                // popup.
                if (reason.equals("")) {
                    ToastUtils.showToast(RefundDetailActivity.this, "退款原因不能为空");
                    return;
                }

                // The request is sent only from the dialog's confirm action; cancel just closes
                // the dialog.
                progressHelper.showDialog("温馨提示", "确定要退款么?", new MessageDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {

                        // refundType is passed as "1", and the dialog is dismissed right after the
                        // request starts, without waiting for the response.
                        submitRefund(orderNo, userId, "1", reason, explain);

                        progressHelper.dismissDialog();
                    }

                    @Override
                    public void onCancel() {
                        progressHelper.dismissDialog();
                    }

                    @Override
                    public void onConfirmWithText(String str) {

                    }
                });

                break;


            case R.id.refund_reason:


                // Each tap on the reason field toggles the popup, opening it under the field or
                // closing it if it is already shown.
                if (!reasonPopup.isShowing())
                    reasonPopup.showAsDropDown(reasonView);
                else
                    reasonPopup.dismiss();
                break;
        }
    }
}
