package net.simonvt.menudrawer.compat;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

/**
 * Up indicator handling for the ActionBar that the activity's getSupportActionBar() returns, done
 * through reflected methods on that bar.
 */
final class ActionBarHelperCompat {
    /**
     * Holds the activity and its getSupportActionBar method, so the bar is asked for on each call.
     */
    private static class SetIndicatorInfo {
        public Activity mActivity;

        /** Activity.getSupportActionBar, found by reflection. */
        public Method mGetSupportActionBar;

        SetIndicatorInfo(Activity activity) {
            mActivity = activity;
            try {
                mGetSupportActionBar = activity.getClass().getMethod("getSupportActionBar");
            } catch (Throwable t) {
            }
        }
    }

    public static Object getIndicatorInfo(Activity activity) {
        return new SetIndicatorInfo(activity);
    }

    public static void setActionBarUpIndicator(Object delegate, Activity activity, Drawable indicator,
            int contentDescRes) {
        final SetIndicatorInfo helper = (SetIndicatorInfo) delegate;
        // Any failure is swallowed, as when the bar lacks these methods.
        try {
            Object actionBar = helper.mGetSupportActionBar.invoke(activity);
            actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class)
                    .invoke(actionBar, indicator);
            actionBar.getClass().getMethod("setHomeActionContentDescription", int.class)
                    .invoke(actionBar, contentDescRes);
        } catch (Throwable t) {
        }
    }

    public static void setActionBarDescription(Object delegate, Activity activity, int contentDescRes) {
        final SetIndicatorInfo helper = (SetIndicatorInfo) delegate;
        try {
            Object actionBar = helper.mGetSupportActionBar.invoke(activity);
            actionBar.getClass().getMethod("setHomeActionContentDescription", int.class)
                    .invoke(actionBar, contentDescRes);
        } catch (Throwable t) {
        }
    }

    public static Drawable getThemeUpIndicator(Object delegate) {
        final SetIndicatorInfo helper = (SetIndicatorInfo) delegate;
        // The support library declares its own homeAsUpIndicator attribute in the app's package.
        int attr = helper.mActivity.getResources().getIdentifier("homeAsUpIndicator", "attr",
                helper.mActivity.getPackageName());
        if (attr == 0) {
            return null;
        }
        final TypedArray typedArray = helper.mActivity.obtainStyledAttributes(new int[] {attr});
        final Drawable result = typedArray.getDrawable(0);
        typedArray.recycle();
        return result;
    }

    public static void setDisplayHomeAsUpEnabled(Object delegate, boolean enabled) {
        final SetIndicatorInfo helper = (SetIndicatorInfo) delegate;
        try {
            Object actionBar = helper.mGetSupportActionBar.invoke(helper.mActivity);
            actionBar.getClass().getMethod("setDisplayHomeAsUpEnabled", boolean.class)
                    .invoke(actionBar, enabled);
        } catch (Throwable t) {
        }
    }
}
