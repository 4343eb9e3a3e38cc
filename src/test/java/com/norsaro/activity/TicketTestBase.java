package com.norsaro.activity;

import static com.norsaro.Screens.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.ticket.R;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.model.UserInfo;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;

import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

/** Helpers for the ticket jobs; the screen is tall enough for every row of their lists to be laid out. */
@Config(qualifiers = "w400dp-h2400dp")
abstract class TicketTestBase extends ScreenTestBase {

    static String day(int fromToday) {
        return DateUtils.addDays(DateUtils.getToday(), fromToday);
    }

    static String texts(Activity screen) {
        return String.join("|", Screens.texts(screen));
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void waitText(Activity screen, String text) {
        Screens.waitFor(() -> find(screen.getWindow().getDecorView(), text) != null);
    }

    /** Taps the text as a finger would: the nearest view that takes clicks, or the list row it sits in. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, position);
                break;
            }
            view = (View) parent;
        }
        view.performClick();
        Screens.waitFor(() -> true);
    }

    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Opens what the screen started; its extras pass through a Parcel, as Android hands them on. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + started[0].getComponent().getClassName());
        }
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Screens.launch(screen, copy);
    }

    /** The main screen once its start cities are stored. */
    static MainActivity main() {
        MainActivity main = Screens.launch(MainActivity.class);
        Screens.waitFor(() -> StartCityHelper.getInstance().getList().size() > 0);
        return main;
    }

    /** Picks a city on the ticket form's start (layout_becity) or end (layout_encity) city page. */
    static void chooseCity(MainActivity main, int layout, String city) {
        main.findViewById(layout).performClick();
        CityActivity page = open(main, CityActivity.class);
        waitText(page, city);
        tap(page, city);
    }

    /** Taps the day ("yyyy-MM-dd") in whichever of the three months shows it. */
    static void pickDay(SelectDateActivity screen, String day) {
        String[] date = day.split("-"), today = DateUtils.getToday().split("-");
        int months = (Integer.parseInt(date[0]) - Integer.parseInt(today[0])) * 12 + Integer.parseInt(date[1]) - Integer.parseInt(today[1]);
        GridView grid = screen.findViewById(new int[]{R.id.cur_calendar, R.id.next_calendar, R.id.third_calendar}[months])
                .findViewById(R.id.gv_calendar);
        int i = grid.getCount() - 1;
        while (!String.valueOf(Integer.parseInt(date[2])).equals(grid.getItemAtPosition(i))) i--;
        grid.performItemClick(grid.getChildAt(i), i, i);
        Screens.waitFor(() -> true);
    }

    static HashMap<String, String> params(String... namesAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
        return params;
    }

    static String encoded(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static StartCity shenzhen() {
        return api().getStartCity(MyRequestBody.create()).toBlocking().single().getObject().stream()
                .filter(city -> city.getName().equals("深圳")).findFirst().get();
    }

    /** The runs from 深圳 screen as the ticket form opens it. */
    static TicketListActivity runs(String to, String day) {
        TicketListActivity list = Screens.launch(TicketListActivity.class, new Intent()
                .putExtra("StartCity", shenzhen()).putExtra("endcity", to).putExtra("startdate", day));
        Screens.waitFor(() -> ((ListView) list.findViewById(R.id.pullList)).getChildCount() > 0);
        return list;
    }

    /** The day's run from 深圳 at the time given, or its first run. */
    static ScheduleInfo run(String to, String day, String time) {
        HashMap<String, String> query = params("startCityName", encoded("深圳"), "endCityName", encoded(to), "startDate", day);
        return api().getScheduleInfo(MyRequestBody.create(query)).toBlocking().single().getObject().stream()
                .filter(run -> time == null || run.getStartTime().equals(time)).findFirst().get();
    }

    /** Tickets on the run for as many passengers, ordered through the app's client as BookTicketActivity orders. */
    static OrderInfo order(UserInfo user, ScheduleInfo run, int count, String coupon) {
        String passengers = String.join("", Collections.nCopies(count, "p,13907000000,110101199003071233,01,1,2;"));
        HashMap<String, String> order = params("passengerInfo", passengers, "scheduleId", run.getScheduleId(),
                "count", String.valueOf(count), "mobilePhone", user.getMobilePhone());
        if (coupon != null) order.put("couponCode", coupon);
        return api().applyOrder(MyRequestBody.create(order)).toBlocking().single().getObject();
    }

    /** A passenger saved on the server through the app's client, as EditPassengersActivity saves one. */
    static void savePassenger(String name, String idCard, String phone) {
        api().addPassenger(MyRequestBody.create(params("passengerName", encoded(name), "certificateNo", idCard,
                "mobilePhone", phone))).toBlocking().single();
    }
}
