package com.norsaro.wedgets;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The view needs no application of its own.
public class MyLetterViewTest {

    /** Each letter owns an equal band of the height; a drag reports each new letter once. */
    @Test
    public void touchAndDragReportTheLetterUnderTheFinger() {
        MyLetterView.letters = new String[]{"热门", "A", "B", "C"};
        MyLetterView view = new MyLetterView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 30, 400);
        List<String> touched = new ArrayList<String>();
        view.setOnTouchingLetterChangedListener(touched::add);

        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 99);
        touch(view, MotionEvent.ACTION_MOVE, 150);
        touch(view, MotionEvent.ACTION_MOVE, 399);
        touch(view, MotionEvent.ACTION_UP, 399);
        touch(view, MotionEvent.ACTION_DOWN, 399);

        assertEquals(List.of("热门", "A", "C", "C"), touched);
    }

    private static void touch(MyLetterView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
