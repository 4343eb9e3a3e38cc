package net.simonvt.menudrawer.a;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

/**
 * Up indicator handling for the ActionBar that the activity's getSupportActionBar() returns, done
 * through reflected methods on that bar.
 */
final class b {
    /**
     * Holds the activity and its getSupportActionBar method, so the bar is asked for on each call.
     */
    private static class a {
        public Activity a;

        /** Activity.getSupportActionBar, found by reflection. */
        public Method b;

        a(Activity activity) {
            a = activity;
            try {
                b = activity.getClass().getMethod("getSupportActionBar");
            } catch (Throwable t) {
            }
        }
    }

    public static Object a(Activity activity) {
        return new a(activity);
    }

    public static void a(Object delegate, Activity activity, Drawable indicator,
            int contentDescRes) {
        final a helper = (a) delegate;
        // Any failure is swallowed, as when the bar lacks these methods.
        try {
            Object actionBar = helper.b.invoke(activity);
            actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class)
                    .invoke(actionBar, indicator);
            actionBar.getClass().getMethod("setHomeActionContentDescription", int.class)
                    .invoke(actionBar, contentDescRes);
        } catch (Throwable t) {
        }
    }

    public static void a(Object delegate, Activity activity, int contentDescRes) {
        final a helper = (a) delegate;
        try {
            Object actionBar = helper.b.invoke(activity);
            actionBar.getClass().getMethod("setHomeActionContentDescription", int.class)
                    .invoke(actionBar, contentDescRes);
        } catch (Throwable t) {
        }
    }

    public static Drawable a(Object delegate) {
        final a helper = (a) delegate;
        // The support library declares its own homeAsUpIndicator attribute in the app's package.
        int attr = helper.a.getResources().getIdentifier("homeAsUpIndicator", "attr",
                helper.a.getPackageName());
        if (attr == 0) {
            return null;
        }
        final TypedArray typedArray = helper.a.obtainStyledAttributes(new int[] {attr});
        final Drawable result = typedArray.getDrawable(0);
        typedArray.recycle();
        return result;
    }

    public static void a(Object delegate, boolean enabled) {
        final a helper = (a) delegate;
        try {
            Object actionBar = helper.b.invoke(helper.a);
            actionBar.getClass().getMethod("setDisplayHomeAsUpEnabled", boolean.class)
                    .invoke(actionBar, enabled);
        } catch (Throwable t) {
        }
    }
}
