package net.simonvt.menudrawer.compat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 处理当前界面的actiobar
 */
public final class ActionBarHelper {
    private Activity mActivity;

    private Object mIndicatorInfo;

    private boolean mUsesCompat;

    public ActionBarHelper(Activity activity) {
        this.mActivity = activity;
        
        // 检查界面是否提供 getSupportActionBar()
        try {
            // getMethod also finds inherited public methods, so a superclass providing it counts.
            activity.getClass().getMethod("getSupportActionBar");
            mUsesCompat = true;
        } catch (NoSuchMethodException e) {
        }
        
        // Must run after mUsesCompat is set, because getIndicatorInfo() reads it to pick the
        // implementation.
        mIndicatorInfo = getIndicatorInfo();
    }

    private Object getIndicatorInfo() {
        // Below 14 with getSupportActionBar, ActionBarHelperCompat is used; from 11 onwards
        // otherwise, ActionBarHelperNative is used. For example, SDK 13 with the method gives
        // the compat helper, and SDK 16 the native one. Below 11 without it there is no
        // delegate, every method does nothing, and getThemeUpIndicator() returns null.
        if (mUsesCompat && Build.VERSION.SDK_INT < 14) {
            return ActionBarHelperCompat.getIndicatorInfo(mActivity);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return ActionBarHelperNative.getIndicatorInfo(mActivity);
        }

        return null;
    }

    public void setActionBarUpIndicator(Drawable indicator, int contentDescRes) {
        if (mUsesCompat && Build.VERSION.SDK_INT < 14) {
            ActionBarHelperCompat.setActionBarUpIndicator(mIndicatorInfo, mActivity, indicator, contentDescRes);
        } else if (Build.VERSION.SDK_INT >= 11) {
            ActionBarHelperNative.setActionBarUpIndicator(mIndicatorInfo, mActivity, indicator, contentDescRes);
        }
    }

    public void setActionBarDescription(int contentDescRes) {
        if (mUsesCompat && Build.VERSION.SDK_INT < 14) {
            ActionBarHelperCompat.setActionBarDescription(mIndicatorInfo, mActivity, contentDescRes);
        } else if (Build.VERSION.SDK_INT >= 11) {
            ActionBarHelperNative.setActionBarDescription(mIndicatorInfo, mActivity, contentDescRes);
        }

    }

    public Drawable getThemeUpIndicator() {
        if (mUsesCompat && Build.VERSION.SDK_INT < 14) {
            return ActionBarHelperCompat.getThemeUpIndicator(mIndicatorInfo);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return ActionBarHelperNative.getThemeUpIndicator(mIndicatorInfo, mActivity);
        }

        return null;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (mUsesCompat && Build.VERSION.SDK_INT < 14) {
            ActionBarHelperCompat.setDisplayHomeAsUpEnabled(mIndicatorInfo, enabled);
        } else if (Build.VERSION.SDK_INT >= 11) {
            // This branch takes the activity, not the delegate.
            ActionBarHelperNative.setDisplayHomeAsUpEnabled(mActivity, enabled);
        }
    }
}
