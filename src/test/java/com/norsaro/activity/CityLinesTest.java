/*
 * Robolectric tests that drive the city-line query form, its list of runs, the tour, airport and
 * line screens, and a run's detail and map screens through taps and synthetic drags, then check
 * shown text, adapter rows, toasts and started intents. Every step follows one pattern: act, then
 * call Screens.waitFor until the screen reflects the asynchronous answer. The rows helpers read
 * BusSchedule items from the adapter behind the pull list, and pullUp asks for the next page.
 * Where a test turns Screens.failing on, it turns it off again in a finally block, so later steps
 * and tests get normal answers.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.adapter.SpecialOfferAdapter;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.QueryHistory;
import com.norsaro.util.DateUtils;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * City lines from the ticket-query tab, their runs, the tour, airport and Hong Kong-Macau lines and
 * a run's details with its maps, against the replacement server and the Baidu stand-ins.
 */
public class CityLinesTest extends ScreenTestBase {

    /**
     * The cast means the id must name a TextView or a subclass such as EditText; any other view
     * type throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The city-line form, opened from the ticket-query tab once the main screen has the cities. */
    private static ActivityController<MyFragmentActivity> cityLines(MainActivity main) {
        // The form is opened only after type-2 cities are stored, because the tests expect it to
        // appear with a start city already filled in.
        Screens.waitFor(() -> !CitysHelper.getInstance().getCityList(2).isEmpty());
        main.findViewById(R.id.frameCity).performClick();
        // A one-element array lets the lambda below keep the intent, since a lambda can capture
        // only effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the result is kept the moment
        // it is non-null instead of being asked for a second time.
        Screens.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Robolectric does not start the tapped-for activity itself, so the recorded intent is
        // built into a controller and taken through setup to the resumed state.
        ActivityController<MyFragmentActivity> visit = Robolectric.buildActivity(MyFragmentActivity.class, started[0]).setup();
        // The condition is already true, so this only gives Screens.waitFor its pass before the
        // form is handed back.
        Screens.waitFor(() -> true);
        return visit;
    }

    /** The list of runs, once its first page has come, so that a later tap's request can't be overtaken by it. */
    private static CityLineListActivity runs(String from, String to, String day) {
        // The list reads its route and day from the startcity, endcity and startdate extras.
        CityLineListActivity list = Screens.launch(CityLineListActivity.class,
                new Intent().putExtra("startcity", from).putExtra("endcity", to).putExtra("startdate", day));
        rows(list, 1);
        return list;
    }

    /** The runs the list shows, once it shows at least this many. */
    private static List<BusSchedule> rows(Activity screen, int atLeast) {
        Screens.waitFor(() -> rows(screen).size() >= atLeast);
        return rows(screen);
    }

    /**
     * getAdapter returns the HeaderViewListAdapter that the pull list's header and footer wrap
     * around the runs. The count and the rows therefore come from the wrapped SpecialOfferAdapter
     * and exclude those extra rows.
     */
    private static List<BusSchedule> rows(Activity screen) {
        ListView list = OrdersTest.list(screen);
        SpecialOfferAdapter adapter = (SpecialOfferAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<BusSchedule> rows = new ArrayList<>();
        // The rows are copied into a new list, so callers get a snapshot that later pages or
        // re-sorting do not change.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getSchedule(i));
        }
        return rows;
    }

    /** Scrolls the list to its end and pulls it up there. */
    private static void pullUp(PullToRefreshListView pull) {
        // The first two drags go to the inner ListView and scroll it toward its last row. The
        // third goes to the PullToRefreshListView itself, whose pull-up only starts once the list
        // is at its end.
        dragUp(pull.getRefreshableView());
        dragUp(pull.getRefreshableView());
        dragUp(pull);
    }

    /** A finger drawn up the view. */
    private static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the view.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves follow, each one 40 px higher and 10 ms later. At i = 10 the finger is 400 px
        // above the down point, at t + 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        // The up event is placed where the last move ended, y − 400, so the view sees one
        // continuous upward drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        Screens.waitFor(() -> true);
    }

    @Test
    public void aCityLineQueryOpensItsRunsAndComesBackOnTheNextVisit() {
        MainActivity main = Screens.launch(MainActivity.class);
        ActivityController<MyFragmentActivity> visit = cityLines(main);
        MyFragmentActivity form = visit.get();
        // With nothing saved yet, the form shows its default start city.
        assertEquals("深圳", text(form, R.id.etBecity));

        form.findViewById(R.id.layout_becity).performClick();
        SpecialLineCityActivity starts = Screens.next(form, SpecialLineCityActivity.class);
        assertTrue(TicketQueryTest.deleteShowsMainList(starts, "gz", "广州"));
        ((EditText) starts.findViewById(R.id.etSearch)).setText("gz");
        Screens.tap(starts.findViewById(R.id.listSearch), "广州");
        Screens.waitFor(() -> "广州".equals(text(form, R.id.etBecity)));

        form.findViewById(R.id.layout_encity).performClick();
        Screens.tap(Screens.next(form, CityActivity.class), "佛山");
        Screens.waitFor(() -> "佛山".equals(text(form, R.id.etEncity)));

        // A day two ahead can fall in next month. The test then has to pick the second calendar.
        String day = DateUtils.addDays(DateUtils.getToday(), 2);
        form.findViewById(R.id.layout_departure_time).performClick();
        SelectDateActivity dates = Screens.next(form, SelectDateActivity.class);
        // The code treats the first seven characters of a day as year and month, and the text from
        // index 8 as the day of month. A day part of "05" parses to 5, which matches the calendar
        // cell's label.
        boolean thisMonth = day.substring(0, 7).equals(DateUtils.getToday().substring(0, 7));
        Screens.tap(dates.findViewById(thisMonth ? R.id.cur_calendar : R.id.next_calendar),
                String.valueOf(Integer.parseInt(day.substring(8))));
        Screens.waitFor(() -> day.equals(text(form, R.id.etDeparturetime)));

        form.findViewById(R.id.btnQuery).performClick();
        CityLineListActivity list = Screens.next(form, CityLineListActivity.class);
        assertEquals("广州-佛山", text(list, R.id.tvTitle));
        BusSchedule first = rows(list, 1).get(0);
        // The first run must be for the chosen day and end city, which shows the query used the
        // form's values.
        assertEquals(day, first.getStartDate());
        assertEquals("佛山", first.getEndCity());

        // The first form is paused, stopped and destroyed before the form is opened again. The
        // cities the reopened form shows must therefore come from what the form kept past its own
        // end, not from a live instance.
        visit.pause().stop().destroy();
        MyFragmentActivity again = cityLines(main).get();
        assertEquals("广州", text(again, R.id.etBecity));
        assertEquals("佛山", text(again, R.id.etEncity));
    }

    @Test
    public void withNoSavedFormTheLatestCityLineQueryIsFilledIn() {
        MainActivity main = Screens.launch(MainActivity.class);
        // As the form's query stores it: start and end by name, type 2.
        QueryHistoryHelper.getInstance().addByCityLine(new QueryHistory("广州", "佛山", new Date(), 30, 2));
        // No form was saved in this test, so both cities must come from the newest type-2 history
        // entry added above.
        MyFragmentActivity form = cityLines(main).get();
        assertEquals("广州", text(form, R.id.etBecity));
        assertEquals("佛山", text(form, R.id.etEncity));
    }

    @Test
    public void startCitiesTheFormFetchesAreListedForCityLines() throws Exception {
        // Opened before any city list is stored, so the form fetches and stores the start cities.
        MyFragmentActivity form = Screens.launch(MyFragmentActivity.class, new Intent().putExtra("titleId", R.string.city_line));
        // The form's own fetch must have stored the start cities before the picker is opened, or
        // the picker would have nothing to list.
        Screens.waitFor(() -> CitysHelper.getInstance().getModelByCityName("广州", 2) != null);
        form.findViewById(R.id.layout_becity).performClick();
        SpecialLineCityActivity starts = Screens.next(form, SpecialLineCityActivity.class);
        // This time the city is tapped in the full list_city list, not in the search results.
        Screens.tap(starts.findViewById(R.id.list_city), "广州");
        form.findViewById(R.id.layout_encity).performClick();
        // The end cities fail to load first; the page offers a reload, which lists them.
        Screens.failing(true);
        try {
            CityActivity ends = Screens.next(form, CityActivity.class);
            Screens.waitFor(() -> Screens.texts(ends).contains("点击重新加载"));
            // Failing is turned off before the reload tap, so the reload succeeds. The finally
            // block repeats this in case an assertion throws first.
            Screens.failing(false);
            Screens.tap(ends, "点击重新加载");
            Screens.tap(ends, "佛山");
        } finally {
            Screens.failing(false);
        }
        Screens.waitFor(() -> "佛山".equals(text(form, R.id.etEncity)));
    }

    @Test
    public void cityLineRunsPageOnPullAndOpenARunWithItsSeats() {
        CityLineListActivity list = runs("广州", "佛山", DateUtils.addDays(DateUtils.getToday(), 1));
        // A first page holds ten runs.
        assertEquals(10, rows(list, 1).size());
        // Tapping the 06:00 row opens that run's detail screen, which the next lines check.
        Screens.tap(list, "06:00");
        SpecialOfferActivity run = Screens.next(list, SpecialOfferActivity.class);
        assertEquals("广州省汽车客运站", text(run, R.id.tvStart));
        assertEquals("余票19张", text(run, R.id.tvRemain));

        PullToRefreshListView pull = list.findViewById(R.id.pullList);
        pullUp(pull);
        // The first pull adds two rows, so this line has 12 runs in all.
        assertEquals(12, rows(list, 12).size());
        pullUp(pull);
        // A pull after the last page loads nothing new and shows the all-loaded toast.
        assertEquals("已全部加载", Screens.lastToast());
    }

    @Test
    public void aFailedRunRequestEndsThePullAndOffersToReloadThatPage() throws Exception {
        CityLineListActivity list = runs("广州", "佛山", DateUtils.addDays(DateUtils.getToday(), 1));
        // All ten first-page rows must be in before failures start, so the failing request is the
        // second page and not a slow first one.
        rows(list, 10);
        // A tour list is opened as well, so one failing period checks both kinds of list.
        MainActivity main = Screens.launch(MainActivity.class);
        main.findViewById(R.id.frameTour).performClick();
        MyFragmentActivity tour = Screens.next(main, MyFragmentActivity.class);
        rows(tour, 1);
        Screens.failing(true);
        try {
            pullUp(list.findViewById(R.id.pullList));
            OrdersTest.pull(OrdersTest.list(tour), false);
            for (Activity screen : List.of(list, tour)) {
                PullToRefreshListView pull = screen.findViewById(R.id.pullList);
                // The wait needs both the tips view shown and refreshing stopped, so a failed
                // request must end the pull as well as show the message.
                Screens.waitFor(() -> screen.findViewById(R.id.tvTips).isShown() && !pull.isRefreshing());
                assertEquals("数据加载失败", text(screen, R.id.tvTips));
            }
        } finally {
            Screens.failing(false);
        }
        // After failing is off, the reload gets the second page and keeps the first: 12 rows is
        // ten kept plus two new.
        Screens.tap(list, "点击重新加载");
        assertEquals(12, rows(list, 12).size());
    }

    @Test
    public void daysTurnOnlyWithinTodayAndThePresaleDays() {
        String today = DateUtils.getToday();
        CityLineListActivity first = runs("广州", "佛山", today);
        // Going back from today is refused with a toast, and the shown day stays today.
        first.findViewById(R.id.tvPrevDay).performClick();
        assertEquals("超出可售日期范围", Screens.lastToast());
        assertTrue(text(first, R.id.tvCurDay).startsWith(today));

        // Starting at today + 28, one step forward to today + 29 is allowed, and the step after
        // that is refused. Here the runs can be browsed from today through today + 29.
        CityLineListActivity late = runs("广州", "佛山", DateUtils.addDays(today, 28));
        late.findViewById(R.id.tvNextDay).performClick();
        String last = DateUtils.addDays(today, 29);
        assertTrue(text(late, R.id.tvCurDay).startsWith(last));
        // The next tap is made only after rows for the new day have arrived, so it is judged from
        // today + 29.
        Screens.waitFor(() -> !rows(late).isEmpty() && last.equals(rows(late).get(0).getStartDate()));
        // The toast list is cleared so the next assertion cannot read the refusal toast from the
        // first list.
        ShadowToast.reset();
        late.findViewById(R.id.tvNextDay).performClick();
        assertEquals("超出可售日期范围", Screens.lastToast());
        assertTrue(text(late, R.id.tvCurDay).startsWith(last));
    }

    @Test
    public void runsSortByTimeOrPriceEachWay() {
        CityLineListActivity list = runs("广州", "佛山", DateUtils.addDays(DateUtils.getToday(), 1));
        // Tapping the same button a second time reverses its order, so each button is tapped
        // twice: time, price, price again, time again.
        int[] buttons = {R.id.tvTime, R.id.tvPrice, R.id.tvPrice, R.id.tvTime};
        // Each order as "price time" keys: time late to early, price low to high, high to low, time early to late.
        String[] firstLast = {"25 20:30/25 07:30", "25 07:30/30 15:00", "30 19:00/30 06:00", "30 06:00/30 17:00"};
        for (int i = 0; i < buttons.length; i++) {
            // The button is looked up inside layout_bottom only, so a view elsewhere on the screen
            // with the same id is not the one clicked.
            list.findViewById(R.id.layout_bottom).findViewById(buttons[i]).performClick();
            String expected = firstLast[i];
            Screens.waitFor(() -> {
                List<BusSchedule> rows = rows(list);
                if (rows.isEmpty()) {
                    return false;
                }
                BusSchedule a = rows.get(0), z = rows.get(rows.size() - 1);
                // Each key is price, space, start time. For example, a run at 25 leaving at 20:30
                // gives "25 20:30", and the expected value pairs the first row's key with the last
                // row's.
                return expected.equals(a.getPrice() + " " + a.getStartTime() + "/" + z.getPrice() + " " + z.getStartTime());
            });
        }
    }

    @Test
    public void tourAirportAndHongKongMacauLinesListTheChosenCitysRuns() {
        MainActivity main = Screens.launch(MainActivity.class);
        // Type-3 cities must be stored before the line screens are opened.
        Screens.waitFor(() -> !CitysHelper.getInstance().getCityList(3).isEmpty());
        int[] lines = {R.id.frameTour, R.id.frameAirport, R.id.frameGangAo};
        // before holds the first row's expected start-end pair for each line. A null in after
        // means that line has no city change step.
        String[] before = {"深圳-惠州", "深圳-深圳", "深圳-香港"}, after = {null, "广州-广州", "珠海-澳门"};
        for (int i = 0; i < lines.length; i++) {
            main.findViewById(lines[i]).performClick();
            MyFragmentActivity line = Screens.next(main, MyFragmentActivity.class);
            String from = before[i];
            Screens.waitFor(() -> !rows(line).isEmpty() && from.equals(rows(line).get(0).getStartCity() + "-" + rows(line).get(0).getEndCity()));
            if (after[i] == null) {
                continue;
            }
            line.findViewById(R.id.tvCity).performClick();
            // The second line, index 1, picks its city from SpecialLineCityActivity. The other
            // lines use HKandMcActivity.
            Class<? extends Activity> picker = i == 1 ? SpecialLineCityActivity.class : HKandMcActivity.class;
            Activity cities = Screens.next(line, picker);
            // The first two characters of the expected pair are the city name tapped in the
            // picker.
            Screens.tap(cities, after[i].substring(0, 2));
            String to = after[i];
            // Every row must match, not just the first, so rows left over from the earlier city
            // fail the wait.
            Screens.waitFor(() -> !rows(line).isEmpty() && rows(line).stream().allMatch(r -> to.equals(r.getStartCity() + "-" + r.getEndCity())));
            assertEquals(to.substring(0, 2), text(line, R.id.tvCity));
        }
    }

    @Test
    public void aRunsDetailsChooseStationsDrawItsMapsAndOrder() {
        CityLineListActivity list = runs("深圳", "东莞", DateUtils.addDays(DateUtils.getToday(), 1));
        Screens.tap(list, "08:30");
        SpecialOfferActivity run = Screens.next(list, SpecialOfferActivity.class);
        List<String> shown = Screens.texts(run);
        // The detail screen must show the run's price, both stations, the driver's name and phone,
        // and the plate.
        assertTrue(shown.containsAll(List.of("35", "深圳福田汽车站", "东莞汽车总站", "王师傅", "13800000001", "粤B30001")));
        // Only the remaining-seat format is checked here, not the count.
        assertTrue(text(run, R.id.tvRemain).matches("余票\\d+张"));

        // Choosing another boarding station updates both the shown start and its departure time.
        Screens.tap(run.findViewById(R.id.lvUp), "深圳宝安汽车站");
        assertEquals("深圳宝安汽车站", text(run, R.id.tvStart));
        assertEquals("09:00", text(run, R.id.tvTime));

        run.findViewById(R.id.layoutStation).performClick();
        MapLineActivity line = Screens.next(run, MapLineActivity.class);
        // routeLine is read only after it is set, which happens once the line has been drawn.
        Screens.waitFor(() -> line.routeLine != null);
        List<LatLng> stops = line.routeLine.getPoints();
        assertEquals(3, stops.size());
        // The line has three stops, and the third lies at latitude 23.04.
        assertEquals(23.04, stops.get(2).latitude, 1e-9);

        run.findViewById(R.id.tvStart).performClick();
        MapRouteActivity walk = Screens.next(run, MapRouteActivity.class);
        Screens.waitFor(() -> walk.routeLine != null);
        // The last point of the walking route is the boarding station, which is checked by its
        // coordinates.
        LatLng boarding = walk.routeLine.getPoints().get(walk.routeLine.getPoints().size() - 1);
        assertEquals(22.56, boarding.latitude, 1e-9);
        assertEquals(113.88, boarding.longitude, 1e-9);
        // A destination by address alone, which the geocoder stand-in cannot place, gets no route search.
        MapRouteActivity byAddress = Screens.launch(MapRouteActivity.class,
                new Intent().putExtra("posEnd", "深圳宝安汽车站").putExtra("stCity", "深圳"));
        // The screen must have its own position before the toast is checked, and the extra pass
        // lets the search answer arrive.
        Screens.waitFor(() -> byAddress.currentLatLng != null);
        Screens.waitFor(() -> true);
        assertEquals("亲,没有找哦", Screens.lastToast());

        // Ordering while logged out opens LoginActivity instead of the order form.
        run.findViewById(R.id.btnOrder).performClick();
        Screens.next(run, LoginActivity.class);
        Screens.signIn("13610000001");
        // After signing in, the run is opened again from the list, and the order is placed from
        // the new detail screen.
        Screens.tap(list, "08:30");
        SpecialOfferActivity again = Screens.next(list, SpecialOfferActivity.class);
        again.findViewById(R.id.btnOrder).performClick();
        Intent order = Screens.next(again, ConfirmOrderActivity.class).getIntent();
        // The order carries the run's default boarding station, because the station chosen on the
        // earlier screen does not carry over.
        assertEquals("深圳福田汽车站", order.getStringExtra("startPlace"));
    }
}
