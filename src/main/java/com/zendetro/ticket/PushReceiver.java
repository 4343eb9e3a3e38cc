/*
 * Receives 个推 push SDK broadcasts and branches on the integer "action" extra. A payload message is
 * acknowledged, parsed from JSON into a Msg, given the current time and a user id, stored through
 * MsgHelper, announced on EventBus and shown by showNotification. Another action caches the SDK
 * client id, and a third turns push on if it is off. onReceive saves its Context in a field first,
 * because showNotification builds the manager, intent and PendingIntent from that field. The
 * static notificationId counter makes each posted notification replace the one before it.
 */
package com.zendetro.ticket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.igexin.sdk.PushManager;
import com.norsaro.activity.MessageActivity;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.MsgHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.util.DateUtils;
import com.norsaro.model.Msg;
import com.norsaro.model.UserInfo;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 个推消息接受类
 *
 */
public class PushReceiver extends BroadcastReceiver {
	private Context context = null;
	
	private NotificationManager notificationManager;
	private Notification notification;
	private String tag = "PushReceiver";
	/**
	 * Static, so every instance of this receiver in the process draws from one counter; it starts
	 * at 0 and only showNotification increments it.
	 */
	private static int notificationId;
	private String content;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) return;
		// Set before the switch because showNotification reads this field, not its parameter, to
		// reach system services.
		this.context = context;
		Log.d(tag, "onReceive() action=" + bundle.getInt("action"));
		
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// Acknowledged with the fixed code 90001 before the payload is checked, so a null
			// payload is still acknowledged.
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			Log.d(tag, "第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
	            synchronized (payload) {
			            String data = new String(payload);
			            Log.d(tag, data);
			            try {
			    			ObjectMapper mapper = new ObjectMapper();
			    			JsonParser parser = new JsonFactory().createParser(data);
			    			// Any parse, cache or database exception is caught below and only
			    			// printed, so that message is neither stored nor shown.
			    			Msg msg = mapper.readValue(parser, Msg.class);

			    			if (msg != null) {
			    				msg.setCreatetime(DateUtils.getCurrentTime());
					    		CacheStore<UserInfo> user = new CacheStore<UserInfo>(context, "USERINFO");
					    		UserInfo promoter = user.loadObject(UserInfo.class);
					    		// Without a cached user the message is stored under the empty user id
					    		// that the screens ask for then.
					    		if (promoter != null) {
					    			msg.setUserId(promoter.getUserId());
					    		} else {
					    			msg.setUserId("");
					    		}
					    		MsgHelper.getInstance().add(msg);
					    		// Posted only after MsgHelper.add returns and before the
					    		// notification is built.
					    		EventBus.getDefault().post(new BaseEvent(14));
					    		showNotification(context, msg);
			    			}
			    			
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
	            }
	        }
			break;
		case 10002:
			// 获取ClientID(CID)
			try {
				Log.d(tag, PushManager.getInstance().getClientid(context));
				CacheStore<String> clientId = new CacheStore<String>(context, "CLIENTID");
				// Any exception from either getClientid call or the save is swallowed.
				clientId.save(PushManager.getInstance().getClientid(context));
			} catch (Exception e) {				
			}
			break;
		case 10007:
			// 确保推送处于开启状态
			if (!PushManager.getInstance().isPushTurnedOn(context)) {
				PushManager.getInstance().turnOnPush(context);
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void showNotification(Context context, Msg msg) {
		String title = msg.getTitle();
		content = msg.getContent();
		if (notificationManager == null) {
			notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		notification = new Notification();
		notification.icon = R.drawable.push;
		notification.tickerText = title;
		notification.when = System.currentTimeMillis();
		// Tapping any of these notifications opens MessageActivity; the intent carries no data
		// about the message itself.
		Intent appIntent = new Intent(this.context, MessageActivity.class);
		notification.extras.putString(Notification.EXTRA_TITLE, title);
		notification.extras.putString(Notification.EXTRA_TEXT, content);
		// Request code 0 means every notification shares one PendingIntent, which
		// FLAG_UPDATE_CURRENT updates in place; FLAG_IMMUTABLE is required when targeting Android
		// 12 or later.
		notification.contentIntent = PendingIntent.getActivity(this.context, 0, appIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Cancels the previous id before posting the next, so only one push notification stays
		// visible. For example, with notificationId at 0 the call cancels -1 (nothing), posts 0
		// and leaves the counter at 1; the next message cancels 0 and posts 1.
		notificationManager.cancel(notificationId - 1);
		notificationManager.notify(notificationId++, notification);
	}
}
