/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the incoming intent to an IWXAPI
 * instance, which calls back onReq or onResp on this activity. onResp posts a PayResultEvent on
 * EventBus, records the result through EventTracker and closes the screen.
 */
package com.zendetro.ticket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsaro.event.PayResultEvent;
import com.norsaro.util.EventTracker;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 *  微信支付回调界面
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI wxApi;
		
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the intent just delivered, before the API
		// parses it.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		EventTracker.trackEventWithValue("WXPayEntryActivity", req.openId);
	}

	@Override
	public void onResp(BaseResp resp) {		
		EventBus.getDefault().post(new PayResultEvent("WXPay", resp.getType(), resp.errCode));
		EventTracker.trackEventWithValue("WXPayEntryActivity", resp.getType() + " ," + "errCode=" + resp.errCode);
        // Closes right after the event is posted and tracked; the activity sets no layout of its
        // own.
        finish();
	}

}
