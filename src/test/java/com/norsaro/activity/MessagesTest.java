/*
 * Tests for pushed messages. push builds the push service's broadcast intent and calls each
 * receiver the manifest declares for it directly, and the tests then check the notification, the
 * unread count on the "my" tab, the message list, marking as read and swipe-to-delete. The last
 * test checks MsgHelper's unread count alone: onEvent stores each posted MsgEvent's count in the
 * unread field while the test is registered on the EventBus.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.dao.MsgHelper;
import com.norsaro.event.MsgEvent;
import com.norsaro.model.Msg;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Pushed messages: the push service's broadcast, the unread count on the "my" tab, the
 * notification and the message list.
 */
public class MessagesTest extends ScreenTestBase {

    /**
     * The push service's broadcast for a message, delivered as Android delivers it to each receiver
     * the manifest registers for it (Robolectric registers none of the manifest's receivers).
     */
    static void push(String json) throws Exception {
        // The payload travels as UTF-8 bytes rather than a String, together with the action code
        // 10001 and fixed task and message ids.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "t1").putExtra("messageid", "m1");
        Context app = RuntimeEnvironment.getApplication();
        // queryBroadcastReceivers finds the receivers from the manifest. Each one is created
        // through its no-argument constructor, so a receiver without one makes push throw.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void pushedMessageIsCountedNotifiedListedReadAndDeleted() throws Exception {
        Screens.signIn("13709000011");
        push("{\"title\":\"发车提醒\",\"content\":\"您的班次即将发车\",\"category\":\"行程\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is the one this push raised.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("发车提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open MessageActivity, which is checked through the saved
        // intent of its PendingIntent.
        assertEquals(MessageActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity main = AccountTest.myTab();
        // The "1" among the tab's texts is the unread count.
        assertTrue(Screens.texts(main).contains("1"));
        AccountTest.click(main, R.id.layout_right);
        MessageActivity messages = Screens.next(main, MessageActivity.class);
        Screens.waitFor(() -> Screens.texts(messages).contains("发车提醒"));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.imgUnread).getVisibility());
        // The right-hand header action marks the messages as read, which turns the unread mark
        // invisible.
        AccountTest.click(messages, R.id.layout_right);
        Screens.waitFor(() -> messages.findViewById(R.id.imgUnread).getVisibility() == View.INVISIBLE);

        ListView list = messages.findViewById(R.id.swipelistview);
        View row = list.getChildAt(0);
        // The swipe runs along the middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // x goes from 0.9w to 0.65w, 0.4w and 0.15w over 150 ms at a fixed y: a leftward swipe
        // across three quarters of the width.
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, w * (.9f - .25f * i), y, 0));
        }
        // A negative translation means the row's content has slid left and uncovered its delete
        // button.
        Screens.waitFor(() -> row.findViewById(R.id.layout_contain).getTranslationX() < 0);
        row.findViewById(R.id.btn_del).performClick();
        Screens.waitFor(() -> !Screens.texts(messages).contains("发车提醒"));
        // The delete also removes the message from storage for this user, not just from the list.
        assertTrue(MsgHelper.getInstance().getList(messages.userInfo.getUserId()).isEmpty());
    }

    @Test
    public void messagePushedWithNoUserShowsWhileLoggedOut() throws Exception {
        // No one is signed in, so the message is stored with no user and still listed.
        push("{\"title\":\"系统公告\",\"content\":\"春运购票说明\"}");
        MessageActivity messages = Screens.launch(MessageActivity.class);
        Screens.waitFor(() -> Screens.texts(messages).contains("系统公告"));
    }

    @Test
    public void aVerticalDragStartedOnARowScrollsTheMessageList() throws Exception {
        // Twenty messages are more than fit on screen, so the list can scroll.
        for (int i = 0; i < 20; i++) {
            push("{\"title\":\"公告" + i + "\",\"content\":\"春运购票说明\"}");
        }
        MessageActivity messages = Screens.launch(MessageActivity.class);
        ListView list = messages.findViewById(R.id.swipelistview);
        Screens.waitFor(() -> list.getChildCount() > 0);
        long t = SystemClock.uptimeMillis();
        // x stays at 100 while y falls from 300 to 90 in 30 px steps. The drag starts on a row but
        // is vertical, so it must scroll the list instead of opening a swipe.
        for (int i = 0; i < 8; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 100, 300 - 30 * i, 0));
        }
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    /**
     * The -1 start value means the asserts fail if no MsgEvent arrives.
     */
    private int unread = -1;

    @Subscribe
    public void onEvent(MsgEvent event) {
        unread = event.getUnread();
    }

    @Test
    public void unreadCountsOnlyTheUsersUnreadMessages() {
        MsgHelper helper = MsgHelper.getInstance();
        // Each pair gives the long argument, where 0 counts as unread, and the user id. User 7 has
        // two unread and one read, and user 8 has one unread.
        for (String[] m : new String[][]{{"0", "7"}, {"1", "7"}, {"0", "8"}, {"0", "7"}}) {
            helper.add(new Msg(null, "t", "", "", "", "", Long.parseLong(m[0]), m[1]));
        }
        EventBus.getDefault().register(this);
        // The count is asserted right after the call, so the test needs the event delivered before
        // getUnRead returns.
        helper.getUnRead("7");
        assertEquals(2, unread);
        // updateRead clears only user 7's messages, so user 8 still counts 1 afterwards.
        helper.updateRead("7");
        helper.getUnRead("7");
        assertEquals(0, unread);
        helper.getUnRead("8");
        assertEquals(1, unread);
        EventBus.getDefault().unregister(this);
    }
}
