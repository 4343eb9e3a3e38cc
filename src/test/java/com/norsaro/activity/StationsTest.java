/*
 * Drives the station screens end to end: searching stations from the ticket tab, mapping them,
 * opening one station's details, map and comments, paging comments, and picking a boarding station
 * on the runs' map to filter the runs. A final test covers the main screen's advert banner. Map
 * behaviour is reached through reflection: state reads private fields such as baiduMap, overlays,
 * markerClickListener and infoWindow, and tapPopup calls the stored listeners directly in the
 * order a user would trigger them. Station choices are counted on the default EventBus through
 * Choices, which is registered only inside a try/finally.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.event.SelectStationEvent;
import com.norsaro.model.Advertise;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.Station;
import com.norsaro.model.UserInfo;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stations from the ticket-query tab, their details, map and comments, a boarding station picked
 * on the map, and the banner, against the replacement server and the Baidu map stand-in.
 */
public class StationsTest extends ScreenTestBase {

    /** What the app or the map stand-in holds in a field of that name. */
    private static Object state(Object of, String name) throws Exception {
        // Walks from the object's own class up through its superclasses and returns the first
        // field with that name, so a subclass field hides a superclass one. If no class declares
        // it, c becomes null past Object and getDeclaredFields throws NullPointerException, which
        // fails the test.
        for (Class<?> c = of.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    // Needed because the fields read here are private to the app or map classes.
                    f.setAccessible(true);
                    return f.get(of);
                }
            }
        }
    }

    /** The markers on the screen's map, which the stand-in keeps among its overlays. */
    private static List<Marker> markers(Activity screen) throws Exception {
        List<Marker> markers = new ArrayList<>();
        // Every overlay is cast to Marker, so a non-marker overlay would throw ClassCastException.
        // The list keeps the overlays' order, which the tests rely on when they use get(0).
        for (Object overlay : (List<?>) state(state(screen, "baiduMap"), "overlays")) {
            markers.add((Marker) overlay);
        }
        return markers;
    }

    /** Taps the marker on the screen's map, then the info window it opens. */
    private static void tapPopup(Activity screen, Marker marker) throws Exception {
        // The marker listener is called first, and the infoWindow field is read only after that
        // call, because the marker click is what opens the window.
        BaiduMap baiduMap = (BaiduMap) state(screen, "baiduMap");
        ((BaiduMap.OnMarkerClickListener) state(baiduMap, "markerClickListener")).onMarkerClick(marker);
        ((InfoWindow.OnInfoWindowClickListener) state(state(baiduMap, "infoWindow"), "listener")).onInfoWindowClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at the rows the ListView has laid out as children, and returns null when none
     * carries the name. Callers use that null as a wait condition.
     */
    private static View row(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tvStationName))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTicketTabsStationButtonSearchesStationsAndMapsThem() throws Exception {
        MainActivity main = Screens.launch(MainActivity.class);
        // The right-hand header button on the ticket tab opens the station list.
        main.findViewById(R.id.layout_right).performClick();
        StationListActivity stations = Screens.next(main, StationListActivity.class);
        // The tab had no located city yet, so there is nothing to search for.
        assertEquals("请输入车站名称", ((TextView) stations.findViewById(R.id.tvTips)).getText().toString());
        // Searching with an empty name is refused with a toast rather than a request.
        stations.findViewById(R.id.tvSearch).performClick();
        assertEquals("请输入车站名称", Screens.lastToast());

        ((EditText) stations.findViewById(R.id.stationName)).setText("深圳");
        stations.findViewById(R.id.tvSearch).performClick();
        Screens.waitFor(() -> row(stations, "深圳罗湖汽车站") != null);
        View row = row(stations, "深圳罗湖汽车站");
        assertEquals("深圳市罗湖区人民南路3042号", text(row, R.id.tvAddress));
        assertEquals("公交：1路、7路、12路", text(row, R.id.tvBus));
        assertEquals("0755-82321670", text(row, R.id.tvTel));
        // Only the shape is checked, digits followed by 条评价, since the count depends on how many
        // comments the server holds.
        assertTrue(text(row, R.id.tvEvaluationCount).matches("\\d+条评价"));
        assertNotNull(((ImageView) row.findViewById(R.id.imgStation)).getDrawable());

        // The same right-hand header slot on the station list opens the map of the found stations.
        stations.findViewById(R.id.layout_right).performClick();
        StationMapListActivity map = Screens.next(stations, StationMapListActivity.class);
        List<Marker> markers = markers(map);
        assertEquals(4, markers.size());
        // The first marker is the first overlay added, and its coordinates are compared with a
        // 1e-9 tolerance.
        assertEquals(22.5335, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(114.1175, markers.get(0).getPosition().longitude, 1e-9);
        // A station's popup, tapped, leaves its marker at the station.
        tapPopup(map, markers.get(0));
        assertEquals(22.5335, markers.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void aStationsDetailsMapAndCommentsTakeANewComment() throws Exception {
        // The station extra preloads the search, so the 宝安 results appear without typing.
        StationListActivity stations = Screens.launch(StationListActivity.class, new Intent().putExtra("station", "宝安"));
        Screens.tap(stations, "深圳宝安汽车站");
        StationDetailsActivity details = Screens.next(stations, StationDetailsActivity.class);
        assertTrue(Screens.texts(details).containsAll(List.of("深圳宝安汽车站", "深圳市宝安区创业一路", "0755-27780000", "5路、601路")));

        details.findViewById(R.id.addressLayout).performClick();
        MapActivity map = Screens.next(details, MapActivity.class);
        tapPopup(map, markers(map).get(0));
        // The station passed from the details screen is marked at its stored latitude, 22.56.
        assertEquals(22.56, markers(map).get(0).getPosition().latitude, 1e-9);
        // Opened with a run instead of a station, the map has no station to mark.
        assertTrue(markers(Screens.launch(MapActivity.class, new Intent().putExtra("BusSchedule", new BusSchedule()))).isEmpty());
        // A station without coordinates, which the geocoder stand-in cannot place, is named as not found.
        Station unplaced = new Station();
        unplaced.setName("深圳北站");
        unplaced.setCityName("深圳");
        Screens.launch(MapActivity.class, new Intent().putExtra("STATION", unplaced));
        // The toast arrives asynchronously after the geocoding attempt, so the test waits for it
        // instead of asserting at once.
        Screens.waitFor(() -> "亲,没有找深圳北站哦".equals(Screens.lastToast()));

        details.findViewById(R.id.comment).performClick();
        CommonListActivity comments = Screens.next(details, CommonListActivity.class);
        comments.findViewById(R.id.layout_right).performClick();
        PostCommentActivity post = Screens.next(comments, PostCommentActivity.class);
        // An empty comment is refused before any sign-in check.
        post.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请填写评价内容", Screens.lastToast());
        ((EditText) post.findViewById(R.id.content)).setText("候车厅很干净");
        // With content but no signed-in user, submitting sends the user to the login screen
        // instead of posting.
        post.findViewById(R.id.btnSubmit).performClick();
        Screens.next(post, LoginActivity.class);

        // After signing in, the comment list screen is still open, so a new post page is opened
        // from it.
        Screens.signIn("13610000003");
        comments.findViewById(R.id.layout_right).performClick();
        PostCommentActivity again = Screens.next(comments, PostCommentActivity.class);
        ((RatingBar) again.findViewById(R.id.stationStar)).setRating(4);
        ((EditText) again.findViewById(R.id.content)).setText("候车厅很干净");
        again.findViewById(R.id.btnSubmit).performClick();
        Screens.waitFor(again::isFinishing);
        assertEquals("评价成功", Screens.lastToast());

        // Reopening the comments from the details screen makes a fresh list, which must then load
        // the new comment.
        details.findViewById(R.id.comment).performClick();
        CommonListActivity updated = Screens.next(details, CommonListActivity.class);
        Screens.waitFor(() -> Screens.texts(updated).contains("候车厅很干净"));
        assertTrue(Screens.texts(updated).contains("用户：136****0003"));
        // findViewById returns the first star bar in the list's view tree, so the rating checked
        // belongs to the first row laid out.
        RatingBar stars = updated.findViewById(R.id.pullList).findViewById(R.id.stationStar);
        assertEquals(4f, stars.getRating(), 0f);
    }

    @Test
    public void aPullAddsTheNextPageOfComments() {
        UserInfo user = Screens.signIn("13610000004");
        for (int i = 0; i < 11; i++) {
            // Each comment is posted through the API and blocked on with toBlocking().single(), so
            // all 11 exist before the screen opens.
            Screens.api().addStationEvaluation(MyRequestBody.create(Map.of("evalObjectId", "102", "starNum", "5",
                    "userId", user.getUserId(), "content", "评价" + i))).toBlocking().single();
        }
        // The station id 102 matches the evalObjectId used when posting.
        CommonListActivity comments = Screens.launch(CommonListActivity.class, new Intent().putExtra("StationId", 102L));
        ListView list = OrdersTest.list(comments);
        // The first load shows 10 of the 11 comments, so the pull must add exactly the one left
        // over.
        Screens.waitFor(() -> CharterTest.rows(list) == 10);
        OrdersTest.pull(list, false);
        Screens.waitFor(() -> CharterTest.rows(list) == 11);
    }

    @Test
    public void aBoardingStationPickedOnTheMapFiltersTheRuns() throws Exception {
        MainActivity main = Screens.launch(MainActivity.class);
        // The start-city page lists what the tab has stored from the server.
        Screens.waitFor(() -> !StartCityHelper.getInstance().getList().isEmpty());
        main.findViewById(R.id.layout_becity).performClick();
        Screens.tap(Screens.next(main, CityActivity.class), "深圳");
        main.findViewById(R.id.layout_encity).performClick();
        Screens.tap(Screens.next(main, CityActivity.class), "广州");
        main.findViewById(R.id.btnQuery).performClick();
        TicketListActivity runs = Screens.next(main, TicketListActivity.class);
        ListView list = runs.findViewById(R.id.pullList);
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);

        // Each SelectStationEvent posted while registered adds one to the count. The unregister in
        // finally keeps this subscriber out of later tests even when an assertion fails.
        Choices choices = new Choices();
        EventBus.getDefault().register(choices);
        try {
            pickLuohu(runs);
            Screens.waitFor(() -> starts(list).equals(List.of("深圳罗湖汽车站")));
            // The next day's runs bring their own station list; the list they replace no longer
            // answers the map, so the choice reaches the runs as often as before.
            int once = choices.count;
            runs.findViewById(R.id.tvNextDay).performClick();
            // The wait lets the next day's runs finish loading before the map is opened again.
            Screens.waitFor(() -> !runs.loadingDialog.isShowing());
            pickLuohu(runs);
            assertEquals(2 * once, choices.count);
        } finally {
            EventBus.getDefault().unregister(choices);
        }

        // The station list then offers every station again.
        runs.findViewById(R.id.layout_BusStation).performClick();
        // The station filter's popup is the latest popup window, and 不限 clears the station choice.
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "不限");
        Screens.waitFor(() -> starts(list).size() == 2);
    }

    /** Picks 深圳罗湖汽车站 on the runs' map: its marker, then its window. */
    private static void pickLuohu(TicketListActivity runs) throws Exception {
        // The right-hand header button on the runs screen opens the map of the runs' boarding
        // stations.
        runs.findViewById(R.id.layout_right).performClick();
        SelectMapListActivity map = Screens.next(runs, SelectMapListActivity.class);
        // markers throws a checked Exception, which the wait lambda rethrows as an AssertionError
        // so a reflection failure fails the test instead of being swallowed.
        Screens.waitFor(() -> {
            try {
                return markers(map).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the boarding stations of the runs, though the search finds every station in the city.
        Marker luohu = null;
        // The marker is matched by latitude 22.5335 within 1e-9. If several match, the last one
        // wins; if none match, luohu stays null.
        for (Marker m : markers(map)) {
            if (Math.abs(m.getPosition().latitude - 22.5335) < 1e-9) {
                luohu = m;
            }
        }
        tapPopup(map, luohu);
        // Choosing a station on the map closes the map screen.
        assertTrue(map.isFinishing());
    }

    /** Counts the station choices sent to the runs screens. */
    public static class Choices {
        /**
         * Incremented once per event and read by the test after each pick.
         */
        int count;

        @Subscribe
        public void on(SelectStationEvent event) {
            count++;
        }
    }

    /** The boarding stations of the runs the list shows. */
    private static List<String> starts(ListView list) {
        // Reads every adapter item, not only the rows laid out, and keeps each station name once
        // in first-seen order. For example, runs from 罗湖, 福田 and 罗湖 give [罗湖, 福田].
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((ScheduleInfo) list.getAdapter().getItem(i)).getStartStationName();
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void theBannerShowsTheServersAdsTurnsAndOpensAnAdvert() {
        MainActivity main = Screens.launch(MainActivity.class);
        // The banner's pager exists only after the adverts load, so the test waits for it first.
        Screens.waitFor(() -> main.findViewById(R.id.viewPager) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_banner).getVisibility());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        List<String> pictures = new ArrayList<>();
        // Each laid-out page view carries its Advertise as its tag, and that tag gives the picture
        // the page shows.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pictures.add(((Advertise) pager.getChildAt(i).getTag()).getPic());
        }
        assertTrue(pictures.contains("https://img.busticket.example/ad1.png"));
        // Each turn waits until the current page differs from the one seen before the wait, so
        // passing twice means the banner advanced on its own at least twice.
        for (int turn = 0; turn < 2; turn++) {
            int shown = pager.getCurrentItem();
            Screens.waitFor(() -> pager.getCurrentItem() != shown);
        }
        View advert = pager.getChildAt(0);
        advert.performClick();
        // The click starts the page with an Intent, which is read back and not actually launched.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(((Advertise) advert.getTag()).getUrl(), page.getStringExtra("URL"));
        assertTrue(page.getStringExtra("URL").startsWith("https://www.busticket.example/act"));

        // A second banner, in another main screen, leaves this one turning.
        MainActivity other = Screens.launch(MainActivity.class);
        Screens.waitFor(() -> other.findViewById(R.id.viewPager) != null);
        // The first pager must still change pages after the second main screen has built its own
        // banner.
        int shown = pager.getCurrentItem();
        Screens.waitFor(() -> pager.getCurrentItem() != shown);
    }
}
