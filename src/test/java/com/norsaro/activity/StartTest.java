/*
 * Drives the app's launch path: the welcome screen is launched and swiped left three times across
 * its guide pages, and its open button is clicked once it shows. The test then checks that the
 * welcome screen is finishing and that the main screen has started with the ticket-query fragment
 * in its tab container and 车票预订 as its first text.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.dialog.TicketQueryFragment;
import com.lanlelio.ticket.R;

import org.junit.Test;

/**
 * The start as Android runs it: the launcher's guide pages, then the main screen on its ticket-query tab.
 */
public class StartTest extends ScreenTestBase {

    @Test
    public void launcherOpensTheMainScreenOnItsTicketTab() {
        WelcomeActivity welcome = Screens.launch(WelcomeActivity.class);
        for (int i = 0; i < 3; i++) {
            Screens.swipeLeft(welcome);
        }
        // The click waits until the open button is actually shown after the last swipe, so it is
        // not sent while the pager is still moving.
        Screens.waitFor(() -> welcome.findViewById(R.id.imgOpen).isShown());
        welcome.findViewById(R.id.imgOpen).performClick();
        MainActivity main = Screens.next(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(tab instanceof TicketQueryFragment);
        assertEquals("车票预订", Screens.texts(main).get(0));
    }
}
