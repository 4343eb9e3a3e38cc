package com.norsaro.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, so that all of them can be closed at once.
 */
public class AppManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
