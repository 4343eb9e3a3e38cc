package net.simonvt.menudrawer.a;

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
final class c {
    /**
     * Holds only one attribute, so its drawable is read at index 0.
     */
    private static final int[] a = {
            android.R.attr.homeAsUpIndicator
    };

    /**
     * Holds either the reflected methods or, when they cannot be found, the up indicator view. All
     * of them may stay null.
     */
    private static class a {
        /** ActionBar.setHomeAsUpIndicator, found by reflection. */
        public Method a;

        /** ActionBar.setHomeActionContentDescription, found by reflection. */
        public Method b;

        /** Up indicator view next to the home view, used when the methods are missing. */
        public ImageView c;

        a(Activity activity) {
            try {
                a = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator",
                        Drawable.class);
                b = ActionBar.class.getDeclaredMethod("setHomeActionContentDescription",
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
                // other layout leaves c null.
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
                    c = (ImageView) up;
                }
            }
        }
    }

    public static void a(Object delegate, Activity activity, Drawable indicator,
            int contentDescRes) {
        // delegate must be the object returned by a(Activity); any other object fails this cast.
        final a homeIndicator = (a) delegate;

        if (homeIndicator.a != null) {
            // Set indicator and content description through the reflected methods
            try {
                ActionBar actionBar = activity.getActionBar();
                // Any failure is swallowed. The indicator may already be set when the description
                // call fails.
                homeIndicator.a.invoke(actionBar, indicator);
                homeIndicator.b.invoke(actionBar, contentDescRes);
            } catch (Throwable t) {
            }
        } else {
            // Set the drawable on the up indicator view directly
            if (homeIndicator.c != null) {
                // This path only changes the image; the content description is not set.
                homeIndicator.c.setImageDrawable(indicator);
            }
        }
    }

    public static void a(Object delegate, Activity activity, int contentDescRes) {
        final a homeIndicator = (a) delegate;

        // There is no view path here, so without the reflected methods the description stays
        // unchanged.
        if (homeIndicator.a != null) {
            // Set the content description through the reflected method
            try {
                ActionBar actionBar = activity.getActionBar();
                homeIndicator.b.invoke(actionBar, contentDescRes);
            } catch (Throwable t) {
            }
        }
    }

    public static Drawable a(Object delegate, Activity activity) {
        // delegate is not used; the drawable comes from the activity's theme.
        final TypedArray typedArray = activity.obtainStyledAttributes(a);
        final Drawable result = typedArray.getDrawable(0);
        // Recycled after the drawable is read, so the array must not be used afterwards.
        typedArray.recycle();
        return result;
    }

    public static Object a(Activity activity) {
        return new a(activity);
    }

    public static void a(Activity activity, boolean enabled) {
        ActionBar actionBar = activity.getActionBar();
        // Activities without an action bar get null here, and the call is skipped.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
