package com.norsaro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * One toast at a time, and the screen measures the views need.
 */
public class ToastUtils {

    private static Toast toast;

    /**
     * Replaces the toast on screen, if any.
     */
    public static void showToast(Context context, String text, int duration) {
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gives the drawable its own size as bounds, as setCompoundDrawables needs.
     */
    public static Drawable getBoundedDrawable(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
