/*
 * Shows a badge over a target view by putting a new FrameLayout in the target's place, with the
 * target's index and layout params, so the parent's layout is unchanged. The target and the badge
 * become the frame's two children. Position and margin are only stored by their setters and take
 * effect when show() runs, because show() rewrites the badge's FrameLayout params. A target with
 * no parent gets no frame, so show() then only changes visibility.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small badge (a count or a dot) shown over a corner of a target view. The target is moved into a
 * FrameLayout that takes its place in the parent, and the badge sits in that frame; it starts
 * hidden.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Any value other than the first, third, fourth or fifth constant falls to top right in
     * show().
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    /** In dp. */
    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        // Without a parent there is no layout to take part in, so the badge is never added to one.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            FrameLayout frame = new FrameLayout(context);
            // Index and params are read before removeView, so the frame takes exactly the target's
            // slot and size.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the target, so the badge draws on top of it.
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void setBadgeMargin(int badgeMargin) {
        this.badgeMargin = badgeMargin;
    }

    public void show() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            // dp to px, truncated toward zero: a margin of 5 at density 1.5 gives 7.
            int margin = (int) (badgeMargin * getResources().getDisplayMetrics().density);
            switch (badgePosition) {
                case POSITION_TOP_LEFT:
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case POSITION_BOTTOM_LEFT:
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case POSITION_BOTTOM_RIGHT:
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
                case POSITION_CENTER:
                    params.gravity = Gravity.CENTER;
                    break;
                default:
                    params.gravity = Gravity.RIGHT | Gravity.TOP;
            }
            // The same margin goes on every side; with a corner gravity this insets the badge from
            // both edges of that corner.
            params.setMargins(margin, margin, margin, margin);
            // setLayoutParams requests a new layout, so the changed gravity and margins are
            // applied.
            setLayoutParams(params);
        }
        // Runs whether or not the params were adjusted, so an unwrapped badge is still marked
        // visible.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden badge takes no space and is skipped in layout.
        setVisibility(View.GONE);
    }
}
