package net.simonvt.menudrawer.compat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * Up indicator handling for the platform ActionBar, done through reflected methods or directly on
 * the indicator view.
 */
final class ActionBarHelperNative {
    /**
     * Holds only one attribute, so its drawable is read at index 0.
     */
    private static final int[] THEME_ATTRS = {
            android.R.attr.homeAsUpIndicator
    };

    /**
     * Holds either the reflected methods or, when they cannot be found, the up indicator view. All
     * of them may stay null.
     */
    private static class SetIndicatorInfo {
        /** ActionBar.setHomeAsUpIndicator, found by reflection. */
        public Method mSetHomeAsUpIndicator;

        /** ActionBar.setHomeActionContentDescription, found by reflection. */
        public Method mSetHomeActionContentDescription;

        /** Up indicator view next to the home view, used when the methods are missing. */
        public ImageView mUpIndicatorView;

        SetIndicatorInfo(Activity activity) {
            try {
                mSetHomeAsUpIndicator = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator",
                        Drawable.class);
                mSetHomeActionContentDescription = ActionBar.class.getDeclaredMethod("setHomeActionContentDescription",
                        int.class);
            } catch (Throwable t) {
                // Methods missing: look for the up indicator beside the home view
                View home = activity.findViewById(android.R.id.home);
                if (home == null) {
                    return;
                }

                ViewGroup parent = (ViewGroup) home.getParent();
                int childCount = parent.getChildCount();
                // Only a parent holding exactly the home view and one other view is used; any
                // other layout leaves mUpIndicatorView null.
                if (childCount != 2) {
                    return;
                }

                View first = parent.getChildAt(0);
                View second = parent.getChildAt(1);
                // Whichever child is not home is taken, so the orders [up, home] and [home, up]
                // both give the up view.
                View up = first.getId() == android.R.id.home ? second : first;

                // A non-ImageView sibling is ignored.
                if (up instanceof ImageView) {
                    mUpIndicatorView = (ImageView) up;
                }
            }
        }
    }

    public static void setActionBarUpIndicator(Object delegate, Activity activity, Drawable indicator,
            int contentDescRes) {
        // delegate must be the object returned by getIndicatorInfo(Activity); any other object
        // fails this cast.
        final SetIndicatorInfo homeIndicator = (SetIndicatorInfo) delegate;

        if (homeIndicator.mSetHomeAsUpIndicator != null) {
            // Set indicator and content description through the reflected methods
            try {
                ActionBar actionBar = activity.getActionBar();
                // Any failure is swallowed. The indicator may already be set when the description
                // call fails.
                homeIndicator.mSetHomeAsUpIndicator.invoke(actionBar, indicator);
                homeIndicator.mSetHomeActionContentDescription.invoke(actionBar, contentDescRes);
            } catch (Throwable t) {
            }
        } else {
            // Set the drawable on the up indicator view directly
            if (homeIndicator.mUpIndicatorView != null) {
                // This path only changes the image; the content description is not set.
                homeIndicator.mUpIndicatorView.setImageDrawable(indicator);
            }
        }
    }

    public static void setActionBarDescription(Object delegate, Activity activity, int contentDescRes) {
        final SetIndicatorInfo homeIndicator = (SetIndicatorInfo) delegate;

        // There is no view path here, so without the reflected methods the description stays
        // unchanged.
        if (homeIndicator.mSetHomeAsUpIndicator != null) {
            // Set the content description through the reflected method
            try {
                ActionBar actionBar = activity.getActionBar();
                homeIndicator.mSetHomeActionContentDescription.invoke(actionBar, contentDescRes);
            } catch (Throwable t) {
            }
        }
    }

    public static Drawable getThemeUpIndicator(Object delegate, Activity activity) {
        // delegate is not used; the drawable comes from the activity's theme.
        final TypedArray typedArray = activity.obtainStyledAttributes(THEME_ATTRS);
        final Drawable result = typedArray.getDrawable(0);
        // Recycled after the drawable is read, so the array must not be used afterwards.
        typedArray.recycle();
        return result;
    }

    public static Object getIndicatorInfo(Activity activity) {
        return new SetIndicatorInfo(activity);
    }

    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean enabled) {
        ActionBar actionBar = activity.getActionBar();
        // Activities without an action bar get null here, and the call is skipped.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
