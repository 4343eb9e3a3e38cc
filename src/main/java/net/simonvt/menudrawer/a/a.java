package net.simonvt.menudrawer.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 处理当前界面的actiobar
 */
public final class a {
    private Activity a;

    private Object b_3;

    private boolean c_3;

    public a(Activity activity) {
        this.a = activity;
        
        // 检查界面是否提供 getSupportActionBar()
        try {
            // getMethod also finds inherited public methods, so a superclass providing it counts.
            activity.getClass().getMethod("getSupportActionBar");
            c_3 = true;
        } catch (NoSuchMethodException e) {
        }
        
        // Must run after c_3 is set, because b() reads it to pick the implementation.
        b_3 = b();
    }

    private Object b() {
        // Below 14 with getSupportActionBar, b is used; from 11 onwards otherwise, c is used. For
        // example, SDK 13 with the method gives b, and SDK 16 gives c. Below 11 without it there
        // is no delegate, every method does nothing, and a() returns null.
        if (c_3 && Build.VERSION.SDK_INT < 14) {
            return b.a(a);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return c.a(a);
        }

        return null;
    }

    public void a(Drawable indicator, int contentDescRes) {
        if (c_3 && Build.VERSION.SDK_INT < 14) {
            b.a(b_3, a, indicator, contentDescRes);
        } else if (Build.VERSION.SDK_INT >= 11) {
            c.a(b_3, a, indicator, contentDescRes);
        }
    }

    public void a(int contentDescRes) {
        if (c_3 && Build.VERSION.SDK_INT < 14) {
            b.a(b_3, a, contentDescRes);
        } else if (Build.VERSION.SDK_INT >= 11) {
            c.a(b_3, a, contentDescRes);
        }

    }

    public Drawable a() {
        if (c_3 && Build.VERSION.SDK_INT < 14) {
            return b.a(b_3);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return c.a(b_3, a);
        }

        return null;
    }

    public void a(boolean enabled) {
        if (c_3 && Build.VERSION.SDK_INT < 14) {
            b.a(b_3, enabled);
        } else if (Build.VERSION.SDK_INT >= 11) {
            // This branch takes the activity, not the delegate.
            c.a(a, enabled);
        }
    }
}
