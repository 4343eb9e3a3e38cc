/*
 * onTouch records the row under ACTION_DOWN, lets ACTION_MOVE start a swipe through startSwipe and
 * place the front view through translationFor, then passes ACTION_UP or ACTION_CANCEL to
 * finishSwipe. The state of each row lives in three SparseBooleanArrays keyed by adapter position,
 * shared by the touch, long-press and scroll paths. The per-gesture fields live only from a down
 * to its up or cancel. Opening, closing and dismissing run as ViewPropertyAnimator slides whose
 * end actions send the final notifications.
 */
package com.norsaro.wedgets.swipelistview;

import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handling of SwipeListView. A horizontal drag on a row slides its front view and shows the
 * back view beneath it. On release the row opens (the front stops at the left or right offset,
 * the part of the front that stays in view), or is dismissed, or toggles its choice, or slides
 * back, as the swipe action and the drag distance or fling decide. Each step is reported to the
 * SwipeListView.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * A closed row may be dragged only toward the side the mode allows. NONE makes onTouch ignore
     * every event.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    /**
     * These are the defaults for each direction; actionFor lets a row's own value from
     * queryItemSwipeAction override them when it is 0 or more.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_DISMISS = 1;
    public static final int SWIPE_ACTION_CHOICE = 2;
    public static final int SWIPE_ACTION_NONE = 3;

    private final SwipeListView swipeListView;
    private final int frontViewId;
    private final int backViewId;
    /**
     * slop is in pixels: a sideways drag must exceed it before a swipe begins. minFlingVelocity is
     * in pixels per second.
     */
    private final int slop;
    private final int minFlingVelocity;

    private long animationTime;
    /**
     * Each offset is the width of the front view left showing when a row is open. For example, on
     * a 400 px list a rightOffset of 100 gives an open translation of 300.
     */
    private float leftOffset;
    private float rightOffset;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    private int swipeMode = SWIPE_MODE_BOTH;
    private boolean closeAllItemsWhenListMoves = true;
    private boolean closeOthersWhenOpen;
    private boolean swipeOpenOnLongPress = true;
    private int drawableChecked;
    private int drawableUnchecked;
    private boolean overshootOffset = true;

    /**
     * opened is true from the start of an opening slide until the start of a closing one.
     * openedRight records the side the row opened toward, which is read again when it closes.
     * checked holds the chosen rows.
     */
    private final SparseBooleanArray opened = new SparseBooleanArray();
    private final SparseBooleanArray openedRight = new SparseBooleanArray();
    private final SparseBooleanArray checked = new SparseBooleanArray();

    /** True while the list scrolls; no swipe starts then. */
    private boolean paused;
    /**
     * viewWidth is taken from the list's width at each down and used for the open and dismiss
     * distances.
     */
    private int viewWidth;
    private float downX;
    private float downY;
    /**
     * INVALID_POSITION marks the gap between gestures.
     */
    private int downPosition = ListView.INVALID_POSITION;
    private View frontView;
    private VelocityTracker velocityTracker;
    /**
     * swiping stays set from startSwipe until the up or cancel. swipingRight and swipeAction are
     * fixed when the swipe starts.
     */
    private boolean swiping;
    private boolean swipingRight;
    private int swipeAction;

    /**
     * The click listeners are installed at a down, and only on views that have none, so a listener
     * already set on the row stays.
     */
    private final View.OnClickListener frontClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swipeListView.notifyClickFrontView(swipeListView.getPositionForView(v));
        }
    };

    private final View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swipeListView.notifyClickBackView(swipeListView.getPositionForView(v));
        }
    };

    /**
     * A long press on a closed front view opens it (toward the right only in right mode), or
     * toggles its choice when that is the row's action.
     */
    private final View.OnLongClickListener frontLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = swipeListView.getPositionForView(v);
            // Returning false lets the long press go on to other handling when long-press opening
            // is off, the row is unknown, or the row is already open.
            if (!swipeOpenOnLongPress || position == ListView.INVALID_POSITION || opened.get(position)) {
                return false;
            }
            // In BOTH or LEFT mode a long press opens toward the left.
            boolean toRight = swipeMode == SWIPE_MODE_RIGHT;
            int action = actionFor(position, toRight);
            if (action == SWIPE_ACTION_CHOICE) {
                toggleChoice(position, v);
                return true;
            }
            if (action != SWIPE_ACTION_REVEAL) {
                return false;
            }
            swipeListView.notifyStartOpen(position, action, toRight);
            open(position, v, toRight);
            return true;
        }
    };

    public SwipeTouchListener(SwipeListView swipeListView, int frontViewId, int backViewId) {
        this.swipeListView = swipeListView;
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        ViewConfiguration configuration = ViewConfiguration.get(swipeListView.getContext());
        slop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // This defaults to the platform's short animation time, in milliseconds.
        animationTime = swipeListView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public int getSwipeActionLeft() {
        return swipeActionLeft;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public int getSwipeActionRight() {
        return swipeActionRight;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public boolean isSwipeEnabled() {
        return swipeMode != SWIPE_MODE_NONE;
    }

    public void setSwipeClosesAllItemsWhenListMoves(boolean closeAllItemsWhenListMoves) {
        this.closeAllItemsWhenListMoves = closeAllItemsWhenListMoves;
    }

    public void setCloseOthersWhenOpen(boolean closeOthersWhenOpen) {
        this.closeOthersWhenOpen = closeOthersWhenOpen;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /** Background of a chosen front view, 0 for none. */
    public void setDrawableChecked(int drawableChecked) {
        this.drawableChecked = drawableChecked;
    }

    /** Background of a front view that is not chosen, 0 for none. */
    public void setDrawableUnchecked(int drawableUnchecked) {
        this.drawableUnchecked = drawableUnchecked;
    }

    /** When false a drag stops at the open position instead of going past it. */
    public void setSwipeOvershootOffset(boolean overshootOffset) {
        this.overshootOffset = overshootOffset;
    }

    public List<Integer> getPositionsSelected() {
        List<Integer> positions = new ArrayList<Integer>();
        // Keys set back to false stay in the array and are skipped. SparseBooleanArray keeps its
        // keys ascending, so the list comes out in position order.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) positions.add(checked.keyAt(i));
        }
        return positions;
    }

    public int getCountSelected() {
        // The list is rebuilt on every call.
        return getPositionsSelected().size();
    }

    /**
     * Forgets which rows are open or chosen; the states belong to positions, which a data change
     * moves.
     */
    public void resetItems() {
        opened.clear();
        openedRight.clear();
        checked.clear();
    }

    /** While the list scrolls no swipe starts, and open rows close if the list says so. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            // atFirst starts true, so a list that first shows at its top does not report it.
            // atLast starts false, so a list whose last row is already visible reports it on the
            // first onScroll.
            private boolean atFirst = true;
            private boolean atLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both TOUCH_SCROLL and FLING pause swiping.
                paused = scrollState != SCROLL_STATE_IDLE;
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && closeAllItemsWhenListMoves) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean first = firstVisibleItem == 0;
                boolean last = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (first && !atFirst) swipeListView.notifyFirstListItem();
                if (last && !atLast) swipeListView.notifyLastListItem();
                atFirst = first;
                atLast = last;
            }
        };
    }

    /** Slides every open row that is in view back shut; all are reported closed. */
    public void closeOpenedItems() {
        // Calling put on a key that already exists keeps the array's size, so close() changing a
        // value inside this loop does not shift the index.
        for (int i = 0; i < opened.size(); i++) {
            if (!opened.valueAt(i)) continue;
            int position = opened.keyAt(i);
            View front = frontViewAt(position);
            if (front != null) {
                close(position, front);
            } else {
                // A row out of view has no view to slide, so its state is cleared at once and it
                // is reported closed without notifyStartClose.
                opened.put(position, false);
                swipeListView.notifyClosed(position, openedRight.get(position));
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isSwipeEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // SwipeListView may hand on the same down twice, so this only records.
                downPosition = ListView.INVALID_POSITION;
                frontView = null;
                // While the list scrolls, no gesture state is recorded, so the move and up that
                // follow do nothing.
                if (paused) return false;
                int position = swipeListView.pointToPosition((int) event.getX(), (int) event.getY());
                // A miss gives INVALID_POSITION, which yields an out-of-range child index;
                // getChildAt then returns null.
                View row = swipeListView.getChildAt(position - swipeListView.getFirstVisiblePosition());
                View front = row == null ? null : row.findViewById(frontViewId);
                if (front == null) return false;
                View back = row.findViewById(backViewId);
                if (!front.hasOnClickListeners()) front.setOnClickListener(frontClick);
                if (back != null && !back.hasOnClickListeners()) back.setOnClickListener(backClick);
                if (swipeOpenOnLongPress) front.setOnLongClickListener(frontLongClick);
                viewWidth = swipeListView.getWidth();
                downX = event.getX();
                downY = event.getY();
                downPosition = position;
                frontView = front;
                swiping = false;
                if (velocityTracker != null) velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Returning false lets the list still handle the down for clicks, long presses and
                // scrolling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (frontView == null || velocityTracker == null || paused) return false;
                velocityTracker.addMovement(event);
                float deltaX = event.getX() - downX;
                // Until a swipe starts, false leaves vertical drags to scroll the list.
                if (!swiping && !startSwipe(deltaX, event.getY() - downY)) return false;
                float x = translationFor(deltaX);
                frontView.setTranslationX(x);
                swipeListView.notifyMove(downPosition, x);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasSwiping = swiping;
                if (swiping && frontView != null) {
                    velocityTracker.addMovement(event);
                    // With units of 1000 the velocity is in pixels per second. A fling also needs
                    // an up, not a cancel, and must head the same way as the net drag; for
                    // example, a deltaX of +80 with a velocity of -600 is not a fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    boolean fling = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(velocityX) > minFlingVelocity && (velocityX > 0) == (deltaX > 0);
                    finishSwipe(deltaX, fling);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                swiping = false;
                frontView = null;
                downPosition = ListView.INVALID_POSITION;
                swipeListView.resetScrollDirection();
                // Only an up or cancel that ended a swipe is consumed.
                return wasSwiping;
            }
        }
        return false;
    }

    /**
     * Starts a swipe once the drag is mostly sideways and past the slop, in a direction the mode
     * allows (an open row may always be dragged); returns whether it started.
     */
    private boolean startSwipe(float deltaX, float deltaY) {
        // For example, with a slop of 16, a deltaX of 20 and a deltaY of 30 the drag is mostly
        // vertical, so no swipe starts.
        if (Math.abs(deltaX) <= slop || Math.abs(deltaX) < Math.abs(deltaY)) return false;
        // An open row keeps the side it opened toward and always uses REVEAL, whatever the mode.
        // It is not reported as starting to open.
        if (opened.get(downPosition)) {
            swipingRight = openedRight.get(downPosition);
            swipeAction = SWIPE_ACTION_REVEAL;
        } else {
            swipingRight = deltaX > 0;
            if (swipeMode == SWIPE_MODE_LEFT && swipingRight || swipeMode == SWIPE_MODE_RIGHT && !swipingRight) {
                return false;
            }
            swipeAction = actionFor(downPosition, swipingRight);
            if (swipeAction == SWIPE_ACTION_NONE) return false;
            swipeListView.notifyStartOpen(downPosition, swipeAction, swipingRight);
        }
        swiping = true;
        // This stops the list and its parents from taking the rest of the gesture as a scroll.
        swipeListView.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** The front view's position for a drag of deltaX, kept on the side the swipe opens to. */
    private float translationFor(float deltaX) {
        // For example, on a 400 px list with rightOffset 100, a row open to the right dragged -120
        // sits at 300 - 120 = 180. A drag of -350 would give -50, which is clamped to 0.
        float x = (opened.get(downPosition) ? openTranslation(swipingRight) : 0) + deltaX;
        if (swipingRight) {
            x = Math.max(0, x);
        } else {
            x = Math.min(0, x);
        }
        if (!overshootOffset && swipeAction == SWIPE_ACTION_REVEAL) {
            float limit = openTranslation(swipingRight);
            // For example, on a closed row a rightward drag of 350 with a limit of 300 stops at
            // 300.
            x = swipingRight ? Math.min(x, limit) : Math.max(x, limit);
        }
        return x;
    }

    /**
     * On release: past half the way (or flung that way) an open row closes and a closed one takes
     * its action; otherwise the row slides back to where it was.
     */
    private void finishSwipe(float deltaX, boolean fling) {
        final int position = downPosition;
        final View front = frontView;
        // For example, on a 400 px list with rightOffset 100, a reveal needs more than 150 px and
        // a dismiss more than 200 px, unless it is flung.
        float distance = swipeAction == SWIPE_ACTION_REVEAL ? Math.abs(openTranslation(swipingRight)) : viewWidth;
        boolean far = fling || Math.abs(deltaX) > distance / 2;
        if (opened.get(position)) {
            // Closing means dragging away from the side the row opened toward. A short drag, or a
            // drag further open, slides the row back to its open spot.
            boolean closing = (deltaX > 0) != swipingRight;
            if (closing && far) {
                close(position, front);
            } else {
                animate(front, openTranslation(swipingRight), null);
            }
            return;
        }
        if (far && swipeAction == SWIPE_ACTION_REVEAL) {
            open(position, front, swipingRight);
        } else if (far && swipeAction == SWIPE_ACTION_DISMISS) {
            // The front fades while it slides off the list. The end action then restores its
            // translation and alpha, so the row view looks normal when it is used again, and
            // reports the dismissal.
            front.animate().alpha(0);
            animate(front, swipingRight ? viewWidth : -viewWidth, new Runnable() {
                @Override
                public void run() {
                    front.setTranslationX(0);
                    front.setAlpha(1);
                    swipeListView.notifyDismiss(new int[]{position});
                }
            });
        } else {
            // A choice swipe never leaves the row displaced: whether or not it toggled, the front
            // slides back to 0.
            if (far && swipeAction == SWIPE_ACTION_CHOICE) toggleChoice(position, front);
            animate(front, 0, null);
        }
    }

    /** Where the front view stops when open: its offset stays in view on the far side. */
    private float openTranslation(boolean toRight) {
        // For example, on a 400 px list a leftOffset of 80 gives -320.
        return toRight ? viewWidth - rightOffset : -(viewWidth - leftOffset);
    }

    private int actionFor(int position, boolean toRight) {
        int action = swipeListView.queryItemSwipeAction(position);
        // A negative value from the list means the row uses the default for its direction.
        return action >= 0 ? action : toRight ? swipeActionRight : swipeActionLeft;
    }

    private void open(final int position, View front, final boolean toRight) {
        // A long press can reach this before any down has recorded the width.
        if (viewWidth == 0) viewWidth = swipeListView.getWidth();
        // The other rows are closed before this one is marked, so it is not among them.
        if (closeOthersWhenOpen) closeOpenedItems();
        // The state is set before the slide, so a touch during the animation already sees the row
        // as open; notifyOpened waits for the slide to end.
        opened.put(position, true);
        openedRight.put(position, toRight);
        animate(front, openTranslation(toRight), new Runnable() {
            @Override
            public void run() {
                swipeListView.notifyOpened(position, toRight);
            }
        });
    }

    private void close(final int position, View front) {
        // The side is read before the state is cleared so both notifications can report it.
        final boolean fromRight = openedRight.get(position);
        opened.put(position, false);
        swipeListView.notifyStartClose(position, fromRight);
        animate(front, 0, new Runnable() {
            @Override
            public void run() {
                swipeListView.notifyClosed(position, fromRight);
            }
        });
    }

    private void toggleChoice(int position, View front) {
        // The count before the toggle decides the events. The first row chosen starts a choice,
        // and unchoosing the only chosen row ends it; for example, a count of 1 before unchoosing
        // ends it.
        int before = getCountSelected();
        boolean selected = !checked.get(position);
        checked.put(position, selected);
        if (before == 0 && selected) swipeListView.notifyChoiceStarted();
        swipeListView.notifyChoiceChanged(position, selected);
        if (before == 1 && !selected) swipeListView.notifyChoiceEnded();
        int background = selected ? drawableChecked : drawableUnchecked;
        // A resource of 0 leaves the background as it is.
        if (background != 0) front.setBackgroundResource(background);
    }

    private void animate(View front, float x, Runnable endAction) {
        front.animate().translationX(x).setDuration(animationTime).withEndAction(endAction);
    }

    private View frontViewAt(int position) {
        // This is null when the row has scrolled out of view.
        View row = swipeListView.getChildAt(position - swipeListView.getFirstVisiblePosition());
        return row == null ? null : row.findViewById(frontViewId);
    }
}
