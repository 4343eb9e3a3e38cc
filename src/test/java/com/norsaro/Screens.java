package com.norsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.norsaro.activity.LJFApplication;
import com.norsaro.cache.CacheStore;
import com.norsaro.model.UserInfo;
import com.norsaro.net.HttpControl;
import com.norsaro.net.MyRequestBody;
import com.norsaro.net.NewWebApi;
import com.norsaro.util.StringUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives the app's own screens under Robolectric against the replacement server, which it starts
 * in this JVM unless ticket.baseUrl already points at one.
 */
public final class Screens {

    private Screens() {
    }

    /** What the backend printed on its console, where it sends its text messages. */
    private static final StringBuilder console = new StringBuilder();

    private static BackendServer server;

    /** The backend this JVM started, or null when ticket.baseUrl names another. */
    public static BackendServer server() {
        return server;
    }

    public static void startBackend() throws Exception {
        if (System.getProperty("ticket.baseUrl") == null) {
            PrintStream original = System.out;
            System.setOut(new PrintStream(original, true) {
                @Override
                public void println(String line) {
                    synchronized (console) {
                        console.append(line).append('\n');
                    }
                    original.println(line);
                }
            });
            server = BackendServer.start(0);
            System.setProperty("ticket.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /** The last verification code the backend sent to this phone. */
    public static String smsCode(String phone) {
        String text;
        synchronized (console) {
            text = console.toString();
        }
        Matcher m = Pattern.compile("\\[SMS to " + phone + "\\] \\D*(\\d+)").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** The app's own API client, as the screens get it. */
    public static NewWebApi api() {
        return HttpControl.getInstance().createService(NewWebApi.class);
    }

    /**
     * A new account for this phone made through the app's own API client, then stored as
     * LoginActivity stores a login. The password is "abc123".
     */
    public static UserInfo signIn(String phone) {
        NewWebApi api = api();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobilePhone", phone);
        api.registerUser(MyRequestBody.create(params)).toBlocking().single();
        params.put("password", StringUtils.encodePassword("abc123"));
        params.put("validateCode", smsCode(phone));
        api.register(MyRequestBody.create(params)).toBlocking().single();
        params.remove("validateCode");
        UserInfo user = api.login(MyRequestBody.create(params)).toBlocking().single().getObject();
        new CacheStore<UserInfo>(LJFApplication.getInstance(), "USERINFO").save(user);
        LJFApplication.getInstance().saveToken(user.getAccToken());
        return user;
    }

    private static int coupons;

    /**
     * Test data: a coupon of 500 for any kind of order, put straight into the replacement server's state for
     * the user, since no coupon it hands out covers a whole order. Returns its code.
     */
    @SuppressWarnings("unchecked")
    public static String giveCoupon(String phone) throws Exception {
        String code = "FREE" + ++coupons;
        for (Object user : (List<Object>) field(field(server, "backend"), "users")) {
            if (phone.equals(field(user, "phone"))) {
                ((List<Object>) field(user, "coupons")).add(new HashMap<>(Map.of("couponCode", code, "price", "500",
                        "limitUsePrice", "0", "useStartTime", LocalDate.now().toString(),
                        "useEndTime", LocalDate.now().plusDays(1).toString(), "usePlatform", "ALL",
                        "couponType", 0, "status", 1)));
            }
        }
        return code;
    }

    /**
     * While failing, the backend answers every request with HTTP 500, as a server in trouble would;
     * the app's API client reports that to its caller's onError, as it does a network failure.
     */
    public static void failing(boolean failing) throws Exception {
        HttpServer http = (HttpServer) field(server, "http");
        Method handle = BackendServer.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        http.removeContext("/");
        http.createContext("/", failing ? ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        } : ex -> {
            try {
                handle.invoke(server, ex);
            } catch (ReflectiveOperationException e) {
                throw new java.io.IOException(e);
            }
        });
    }

    /** Takes the step while the backend fails, until the screen shows what the condition waits for. */
    public static void whileFailing(Runnable step, BooleanSupplier shown) throws Exception {
        failing(true);
        try {
            step.run();
            waitFor(shown);
        } finally {
            failing(false);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper, moving its clock on, until the condition holds or twenty seconds pass. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // Robolectric's clock starts in 1970; the app reads both it and the JVM's, so both say now.
        SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen starts another activity, then opens that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("opened " + started[0].getComponent().getClassName());
        }
        return launch(expected, started[0]);
    }

    /** A fling from right to left across the screen, as the user turns a page. */
    public static void swipeLeft(Activity screen) {
        long t = SystemClock.uptimeMillis();
        screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 500, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** The texts of the views shown on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /**
     * Waits until a shown view has this text, then taps it as the user would: the nearest view
     * that listens for clicks, or else the list row that holds it.
     */
    public static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    public static void tap(View within, String text) {
        View[] found = new View[1];
        try {
            waitFor(() -> (found[0] = shown(within, text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(within), e);
        }
        View v = found[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        }
    }

    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
