/*
 * Builds a plain Activity under a device default theme so it has a platform action bar. It then
 * drives ActionBarHelper and reads the result back from the framework: the home-as-up display bit
 * and the toolbar's navigation icon and description.
 */
package net.simonvt.menudrawer.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {
    @Test
    public void setsUpIndicatorAndHomeAsUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity activity = controller.get();
        // The theme has to be set before setup creates the window, or no action bar is made from
        // it.
        activity.setTheme(android.R.style.Theme_DeviceDefault);
        controller.setup();
        Drawable indicator = new ColorDrawable(0xFFFF0000);

        ActionBarHelper helper = new ActionBarHelper(activity);
        helper.setDisplayHomeAsUpEnabled(true);
        helper.setActionBarUpIndicator(indicator, android.R.string.ok);

        ActionBar actionBar = activity.getActionBar();
        // Masking with DISPLAY_HOME_AS_UP checks that bit alone, whatever other display options
        // the theme sets.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The platform action bar is found by the framework id action_bar in package android,
        // looked up by name; the test expects that view to be a Toolbar.
        Toolbar toolbar = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar", "id", "android"));
        // assertSame requires the very drawable that was passed in, not an equal one.
        assertSame(indicator, toolbar.getNavigationIcon());
        assertEquals(activity.getString(android.R.string.ok), toolbar.getNavigationContentDescription());
    }
}
