package com.norsaro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;

import com.norsaro.activity.MainActivity;
import com.norsaro.activity.WelcomeActivity;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from the manifest's launcher activity, against the replacement
 * server (started here unless ticket.baseUrl names one), and prints what each screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static void print(String screen, Activity activity) {
        System.out.println("== " + screen + ": " + String.join(" | ", Screens.texts(activity)));
    }

    @Test
    public void start() throws Exception {
        Screens.startBackend();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity first = Screens.launch(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
        print(launcher.activityInfo.name, first);
        WelcomeActivity welcome = (WelcomeActivity) first;
        for (int page = 0; page < 3; page++) {
            Screens.swipeLeft(welcome);
        }
        Screens.waitFor(() -> welcome.findViewById(R.id.imgOpen).isShown());
        print("guide, last page", welcome);
        welcome.findViewById(R.id.imgOpen).performClick();
        MainActivity main = Screens.next(welcome, MainActivity.class);
        // Robolectric's TabHost keeps its tabs out of the TabWidget, so tabs are chosen through the host.
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (int tab = 0; tab < 3; tab++) {
            tabs.setCurrentTab(tab);
            Thread.sleep(1000);
            Screens.waitFor(() -> true);
            print("MainActivity, tab " + (tab + 1), main);
        }
    }
}
