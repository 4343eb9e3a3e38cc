/*
 * Drives the ticket-query flow through the helpers of TicketTestBase: choosing start and end
 * cities by letter, frequent list or search; picking a departure date within the presale period;
 * and opening the runs list. The run tests step between days, sort and filter the runs, and open a
 * run either as a signed-out user or on a sold-out run. Several tests depend on state kept between
 * screens, such as remembered cities, stored end-city lists, the signed-in user and the server's
 * failing switch, which is always reset in a finally block.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.ticket.R;
import com.norsaro.Screens;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.model.UserInfo;
import com.norsaro.util.DateUtils;
import com.norsaro.wedgets.MyLetterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Ticket jobs: the ticket form, its city and date pages, the runs and opening one. */
public class TicketQueryTest extends TicketTestBase {

    /**
     * Returns the current text of the TextView with the given id on the main screen.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startCityIsChosenByLetterFrequentListOrSearch() {
        MainActivity main = main();
        // Querying 深圳 to 广州 first makes 深圳 appear under 常用 when the start-city page is reopened.
        chooseCity(main, R.id.layout_becity, "深圳");
        chooseCity(main, R.id.layout_encity, "广州");
        main.findViewById(R.id.btnQuery).performClick();
        main.findViewById(R.id.layout_becity).performClick();
        CityActivity page = open(main, CityActivity.class);
        waitText(page, "广州");
        // The page texts are joined with |, so this checks the order: 常用 with 深圳, then G with 广州,
        // then S with 深圳.
        assertTrue(texts(page), texts(page).contains("常用|深圳|G|广州|S|深圳"));
        assertArrayEquals(new String[]{"常用", "G", "S"}, MyLetterView.letters);
        View letters = page.findViewById(R.id.letterview);
        long now = SystemClock.uptimeMillis();
        // The touch lands at nine tenths of the bar's height, which reaches the last of the three
        // letters, S, and shows it in the letter overlay.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 0.9f, 0));
        assertEquals("S", ((TextView) page.findViewById(R.id.tvLetter)).getText().toString());

        assertTrue(deleteShowsMainList(page, "gz", "广州"));
        ((EditText) page.findViewById(R.id.etSearch)).setText("gz");
        ListView found = page.findViewById(R.id.listSearch);
        Screens.waitFor(() -> found.getChildCount() > 0);
        tap(found, "广州");
        // Choosing from the search list closes the page. A new start city also empties the end
        // city, as the next two assertions show.
        assertTrue(page.isFinishing());
        assertEquals("广州", text(main, R.id.etBecity));
        assertEquals("", text(main, R.id.etEncity));
    }

    /**
     * Searches a city page for the keyword until the city shows, taps the delete button and, once
     * the searches that started have ended, tells whether the page shows its main list alone.
     */
    static boolean deleteShowsMainList(Activity page, String keyword, String city) {
        ((EditText) page.findViewById(R.id.etSearch)).setText(keyword);
        // Waits until the search results include the city, so a search has actually run before
        // delete is clicked.
        Screens.waitFor(() -> Screens.texts(page.findViewById(R.id.listSearch)).contains(city));
        page.findViewById(R.id.imgBtnDel).performClick();
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this task
        // runs only after the searches queued before it. Seeing the flag set means those searches
        // have ended.
        boolean[] ended = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
        Screens.waitFor(() -> ended[0]);
        Screens.waitFor(() -> true);
        // True only when the main list is shown and both the search list and the no-keyword tip
        // are hidden.
        return page.findViewById(R.id.layout_main).isShown() && !page.findViewById(R.id.listSearch).isShown()
                && !page.findViewById(R.id.tvNokeyword).isShown();
    }

    @Test
    public void endCitiesComeFromTheServerAreKeptAndSwap() {
        MainActivity main = main();
        main.findViewById(R.id.layout_encity).performClick();
        // Without a start city, the end-city page is refused with a toast.
        assertEquals("请选择出发城市", Screens.lastToast());
        chooseCity(main, R.id.layout_becity, "深圳");
        main.findViewById(R.id.layout_encity).performClick();
        CityActivity page = open(main, CityActivity.class);
        waitText(page, "珠海");
        assertTrue(texts(page), texts(page).endsWith("到达城市|C|长沙|G|广州|H|惠州|Z|珠海"));
        long shenzhen = StartCityHelper.getInstance().getModelByCityName("深圳").getStartCityId();
        // The end cities are stored per start city id, and the four shown (长沙, 广州, 惠州 and 珠海) must
        // all be stored.
        Screens.waitFor(() -> EndCityHelper.getInstance().getListByStartCityId(shenzhen).size() == 4);
        tap(page, "广州");
        assertEquals("广州", text(main, R.id.etEncity));

        // The swap button exchanges the two city fields, and the next query then runs from 广州 to
        // 深圳.
        main.findViewById(R.id.btnChange).performClick();
        assertEquals("广州", text(main, R.id.etBecity));
        assertEquals("深圳", text(main, R.id.etEncity));
        main.findViewById(R.id.btnQuery).performClick();
        TicketListActivity list = open(main, TicketListActivity.class);
        waitText(list, "广州天河客运站");
        assertTrue(texts(list), texts(list).startsWith("返回|广州-深圳|"));
    }

    @Test
    public void aDayOfThePresalePeriodShowsItsLabel() {
        MainActivity main = main();
        chooseCity(main, R.id.layout_becity, "深圳");
        // labels[i] pairs with offsets[i]: for example, offset 1 gives 明天 and offset 5 gives that
        // day's weekday name.
        String[] labels = {"明天", "今天", "后天", DateUtils.getWeekDay(day(5))};
        int[] offsets = {1, 0, 2, 5};
        for (int i = 0; i < offsets.length; i++) {
            main.findViewById(R.id.layout_departure_time).performClick();
            SelectDateActivity page = open(main, SelectDateActivity.class);
            // Day 10 is outside the presale period, so tapping it leaves the page open. A valid
            // day then closes it.
            pickDay(page, day(10));
            assertFalse(page.isFinishing());
            pickDay(page, day(offsets[i]));
            assertTrue(page.isFinishing());
            // The date field and the label field are compared together, for example day(1)
            // followed by 明天.
            assertEquals(day(offsets[i]) + labels[i], text(main, R.id.etDeparturetime) + text(main, R.id.tvDeparturetime));
        }
    }

    /** Rule: 深圳 sells ten days ahead, so the runs screen steps from today to the tenth day and no further. */
    @Test
    public void runsStepOnlyWithinThePresalePeriod() throws Exception {
        // The two refusals are day 9 stepping forward and day 0 stepping back, which makes days 0
        // through 9 the ten days on sale.
        TicketListActivity last = runs("广州", day(9));
        last.findViewById(R.id.tvNextDay).performClick();
        assertEquals("超出可售日期范围", Screens.lastToast());
        TicketListActivity first = runs("广州", day(0));
        first.findViewById(R.id.tvPrevDay).performClick();
        assertEquals("超出可售日期范围", Screens.lastToast());
        assertTrue(texts(last).contains(day(9)) && texts(first).contains(day(0)));
        // A step whose runs fail to load leaves the reload tip, with no loading over it.
        Screens.failing(true);
        try {
            first.findViewById(R.id.tvNextDay).performClick();
            waitText(first, "点击重新加载");
        } finally {
            Screens.failing(false);
        }
        assertFalse(first.loadingDialog.isShowing());
    }

    @Test
    public void searchShowsTheRunsOfTheDayStepsDaysAndIsRemembered() {
        MainActivity main = main();
        main.findViewById(R.id.btnQuery).performClick();
        // The checks run in a fixed order: the start city is asked for first, then the end city.
        assertEquals("请选择出发城市", Screens.lastToast());
        chooseCity(main, R.id.layout_becity, "深圳");
        main.findViewById(R.id.btnQuery).performClick();
        assertEquals("请选择到达城市", Screens.lastToast());
        chooseCity(main, R.id.layout_encity, "广州");
        String date = text(main, R.id.etDeparturetime);
        main.findViewById(R.id.btnQuery).performClick();
        TicketListActivity list = open(main, TicketListActivity.class);
        waitText(list, "20:30");
        assertTrue(texts(list), texts(list).contains("|" + date + " " + DateUtils.getWeekDay(date) + "|"));
        assertTrue(texts(list), texts(list).contains("|20:30|深圳福田汽车站|广州省汽车客运站|150公里|¥65|有票|"));
        list.findViewById(R.id.tvNextDay).performClick();
        waitText(list, DateUtils.addDays(date, 1) + " " + DateUtils.getWeekDay(DateUtils.addDays(date, 1)));
        // The rows are read only after the loading dialog is gone, so they belong to the new day.
        Screens.waitFor(() -> !list.loadingDialog.isShowing());
        assertTrue(texts(list), texts(list).contains("|07:30|深圳罗湖汽车站|广州天河客运站|140公里|¥60|有票|"));
        list.findViewById(R.id.tvPrevDay).performClick();
        waitText(list, date + " " + DateUtils.getWeekDay(date));

        // Finishing the main screen and launching a new one shows that both cities survive and are
        // restored.
        main.finish();
        MainActivity again = main();
        waitText(again, "广州");
        assertEquals("深圳", text(again, R.id.etBecity));
        assertEquals("广州", text(again, R.id.etEncity));
    }

    /** A day with no runs has no filters to open. */
    @Test
    public void theFilterTabsOpenNothingOnADayWithoutRuns() {
        // The runs screen is launched directly with extras for a route and day that have no runs.
        TicketListActivity list = Screens.launch(TicketListActivity.class, new Intent()
                .putExtra("StartCity", shenzhen()).putExtra("endcity", "佛山").putExtra("startdate", day(1)));
        waitText(list, "当日暂无车次，请选择其他日期");
        // Each filter tab is clicked. The assertion below requires that none of them opened any
        // popup.
        for (int tab : new int[]{R.id.layout_time, R.id.layout_BusStation, R.id.layout_Sort}) list.findViewById(tab).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void runsAreSortedFilteredAndDepartedOnesStayMarked() {
        TicketListActivity list = runs("广州", day(1));
        // The sort popup stands on the tab bar, as the station popup does.
        list.findViewById(R.id.layout_Sort).performClick();
        // Records the sort popup's y offset so it can be compared with the station popup's.
        int sortY = popupY();
        list.findViewById(R.id.layout_BusStation).performClick();
        assertEquals(popupY(), sortY);
        filter(list, R.id.layout_Sort, "价格从高到低");
        // Eight runs, with prices sorted from high to low.
        assertEquals("[¥65, ¥65, ¥65, ¥60, ¥60, ¥60, ¥60, ¥60]", column(list, "¥").toString());
        filter(list, R.id.layout_BusStation, "深圳罗湖汽车站");
        assertEquals("[07:30, 09:00, 12:30, 15:00, 19:00]", column(list, ":").toString());
        filter(list, R.id.layout_time, "下午");
        // The time filter applies on top of the station filter, so only the afternoon run from 罗湖
        // remains.
        assertEquals("[15:00]", column(list, ":").toString());
        filter(list, R.id.layout_BusStation, "深圳福田汽车站");
        assertEquals("没有符合筛选条件的车次,请修改筛选条件", Screens.lastToast());
        // Switching to 福田 while the afternoon filter is still set leaves no runs, which gives the
        // toast and an empty list.
        assertTrue(column(list, ":").isEmpty());

        // 深圳-长沙 leaves at midnight too, so today has a departed run whatever the hour.
        TicketListActivity today = runs("长沙", day(0));
        filter(today, R.id.layout_Sort, "发车时间从早到晚");
        // With runs sorted early to late, the 00:00 run's state reads 已发车.
        assertEquals("已发车", state(today, "00:00"));
    }

    @Test
    public void openingARunAsksForLoginThenBooksAndASoldOutRunIsRefused() {
        String phone = "13907000601";
        UserInfo user = Screens.signIn(phone);
        // Clears the stored user, so the app treats the user as signed out even though the account
        // exists.
        new CacheStore<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").save(null);
        TicketListActivity list = runs("长沙", day(1));
        // Books 40 seats on the 00:00 run through the helper, after which tapping that run is
        // refused with the no-tickets toast.
        order(user, run("长沙", day(1), "00:00"), 40, null);
        tap(list, "00:00");
        Screens.waitFor(() -> "亲,没有票了哦".equals(Screens.lastToast()));
        assertEquals("无票", state(list, "00:00"));

        tap(list, "19:30");
        // A signed-out tap on a run with tickets opens login first. Signing in then goes straight
        // on to booking.
        LoginActivity login = open(list, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText("abc123");
        login.findViewById(R.id.login).performClick();
        BookTicketActivity book = open(login, BookTicketActivity.class);
        assertTrue(texts(book), texts(book).contains("|19:30|大型卧铺|深圳|深圳罗湖汽车站|长沙|长沙汽车南站|¥230|"));
        // Once signed in, a tap opens booking directly.
        tap(list, "19:30");
        assertTrue(texts(open(list, BookTicketActivity.class)).contains("|19:30|大型卧铺|"));
    }

    private static void filter(TicketListActivity list, int tab, String option) {
        list.findViewById(tab).performClick();
        // Takes the latest popup window, which is the one this tab click just opened, and waits
        // until the option is present before tapping it.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.waitFor(() -> find(popup, option) != null);
        tap(popup, option);
    }

    /** How far above the screen's bottom the latest popup stands. */
    private static int popupY() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Reads the y value from the layout params of the popup's root view.
        return ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).y;
    }

    /** The texts of the rows' views that contain the mark, top to bottom. */
    private static List<String> column(TicketListActivity list, String mark) {
        // Keeps every text under the runs list that contains the mark. ":" picks out departure
        // times and "¥" picks out prices.
        return Screens.texts(list.findViewById(R.id.pullList)).stream().filter(t -> t.contains(mark)).collect(Collectors.toList());
    }

    private static String state(TicketListActivity list, String time) {
        // Climbs from the view showing the time up to the direct child of the runs list, which is
        // the row, and then reads that row's state text. If no view shows the time, row is null
        // and the loop throws NullPointerException.
        View row = find(list.findViewById(R.id.pullList), time);
        while (row.getParent() != list.findViewById(R.id.pullList)) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.tvtate)).getText().toString();
    }
}
