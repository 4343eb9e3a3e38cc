package com.norsaro.wedgets.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanlelio.ticket.R;

import java.util.List;

/**
 * ListView subclass whose items can be swiped open.
 */
public class SwipeListView extends ListView {

    private SwipeTouchListener touchHelper;

    private float downX;
    private float downY;

    private int touchSlop;

    /**
     * 0 means no direction has been decided yet. SCROLL_DIRECTION_HORIZONTAL (1) means the row
     * swipe owns the gesture, and SCROLL_DIRECTION_VERTICAL (2) means the list scrolls.
     */
    private int scrollDirection = 0;

    private SwipeListViewListener listener;

    /**
     * Zero means unset. In that case initAttributes falls back to the ids named
     * swipelist_frontview and swipelist_backview.
     */
    int frontViewId = 0;
    int backViewId = 0;

    /**
     * The back id comes before the front id in this signature. attrs is null here, so both ids are
     * kept unless one of them is zero.
     */
    public SwipeListView(Context context, int backViewId, int frontViewId) {
        super(context);
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        initAttributes(null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Init ListView attributes
     *
     * @param attrs AttributeSet
     */
    private void initAttributes(AttributeSet attrs) {

        // These defaults apply when the view is built in code, or when an attribute is missing
        // from the XML.
        int swipeMode = SwipeTouchListener.SWIPE_MODE_BOTH;
        boolean swipeOpenOnLongPress = true;
        int swipeActionLeft = SwipeTouchListener.SWIPE_ACTION_REVEAL;
        int swipeActionRight = SwipeTouchListener.SWIPE_ACTION_REVEAL;
        long animationTime = 0;
        float swipeOffsetLeft = 0;
        float swipeOffsetRight = 0;
        boolean swipeCloseAllItemsWhenMoveList = true;
        boolean swipeOvershootOffset = true;
        boolean swipeCloseOthersWhenOpen = false;
        int drawableChecked = 0;
        int drawableUnchecked = 0;

        if (attrs != null) {
            TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            swipeMode = styled.getInt(R.styleable.SwipeListView_swipeMode, SwipeTouchListener.SWIPE_MODE_BOTH);
            swipeActionLeft = styled.getInt(R.styleable.SwipeListView_swipeActionLeft, SwipeTouchListener.SWIPE_ACTION_REVEAL);
            swipeActionRight = styled.getInt(R.styleable.SwipeListView_swipeActionRight, SwipeTouchListener.SWIPE_ACTION_REVEAL);
            swipeOffsetLeft = styled.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0f);
            swipeOffsetRight = styled.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0f);
            swipeOpenOnLongPress = styled.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
            animationTime = styled.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
            swipeCloseAllItemsWhenMoveList = styled.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList,
                    true);
            swipeCloseOthersWhenOpen = styled.getBoolean(R.styleable.SwipeListView_swipeCloseOthersWhenOpen, false);
            drawableChecked = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableChecked, 0);
            drawableUnchecked = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableUnchecked, 0);
            swipeOvershootOffset = styled.getBoolean(R.styleable.SwipeListView_swipeOvershootOffset, true);
            frontViewId = styled.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            backViewId = styled.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
        }

        // If either id is missing, both are replaced by the named lookups, so a single id given in
        // XML is dropped. A row needs both views, so the constructor throws if either lookup also
        // fails.
        if (frontViewId == 0 || backViewId == 0) {
            frontViewId = getContext().getResources().getIdentifier("swipelist_frontview", "id", getContext()
                    .getPackageName());
            backViewId = getContext().getResources().getIdentifier("swipelist_backview", "id", getContext()
                    .getPackageName());
            if (frontViewId == 0 || backViewId == 0) {
                throw new RuntimeException(
                        String.format("You forgot the attributes swipeFrontView or swipeBackView. You can add this " +
                                "attributes or use '%s' and '%s' identifiers", "swipelist_frontview",
                                "swipelist_backview"));
            }
        }

        // The paging slop is twice the plain touch slop, so a small sideways drift does not start
        // a swipe.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));

        touchHelper = new SwipeTouchListener(this, frontViewId, backViewId);

        // A zero or negative value leaves the helper's own default duration in place.
        if (animationTime > 0)
            touchHelper.setAnimationTime(animationTime);

        touchHelper.setRightOffset(swipeOffsetRight);
        touchHelper.setLeftOffset(swipeOffsetLeft);
        touchHelper.setSwipeActionLeft(swipeActionLeft);
        touchHelper.setSwipeActionRight(swipeActionRight);
        touchHelper.setSwipeMode(swipeMode);
        touchHelper.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
        touchHelper.setCloseOthersWhenOpen(swipeCloseOthersWhenOpen);
        touchHelper.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
        touchHelper.setDrawableChecked(drawableChecked);
        touchHelper.setDrawableUnchecked(drawableUnchecked);
        touchHelper.setSwipeOvershootOffset(swipeOvershootOffset);

        // The helper gets touches both here and through onInterceptTouchEvent, and it also follows
        // list scrolling.
        setOnTouchListener(touchHelper);
        setOnScrollListener(touchHelper.makeScrollListener());
    }

    /**
     * @return ID positions selected
     */
    public List<Integer> getPositionsSelected() {
        return touchHelper.getPositionsSelected();
    }

    /**
     * @return Cantity items selected
     */
    public int getCountSelected() {
        return touchHelper.getCountSelected();
    }

    /**
     * adapter must be non-null. On every data change the listener is told first, and then the
     * helper's per-item state is reset, because that state is tied to row positions.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        touchHelper.resetItems();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyListChanged();
                touchHelper.resetItems();
            }
        });
    }

    /**
     * Notifies onDismiss
     *
     * @param reverseSortedPositions All dismissed positions
     */
    protected void notifyDismiss(int[] reverseSortedPositions) {
        if (listener != null) {
            listener.onDismiss(reverseSortedPositions);
        }
    }

    /**
     * Start open item
     *
     * @param position Position of action
     * @param action   Current action
     * @param right    Right or left
     */
    protected void notifyStartOpen(int position, int action, boolean right) {
        // Each notify method that carries a position skips INVALID_POSITION, so listeners only
        // ever receive real rows.
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onStartOpen(position, action, right);
        }
    }

    /**
     * Start close item
     *
     * @param position Position of action
     */
    protected void notifyStartClose(int position, boolean right) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onStartClose(position, right);
        }
    }

    /**
     * Notifies onClickBackView
     *
     * @param position Position of action
     */
    protected void notifyClickBackView(int position) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onClickBackView(position);
        }
    }

    /**
     * Notifies onClickFrontView
     *
     * @param position Position of action
     */
    protected void notifyClickFrontView(int position) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onClickFrontView(position);
        }
    }

    /**
     * Notifies onOpened
     *
     * @param position   Position of action
     * @param toRight Should be opened toward the right
     */
    protected void notifyOpened(int position, boolean toRight) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onOpened(position, toRight);
        }
    }

    /**
     * Notifies onClosed
     *
     * @param position      Position of action
     * @param fromRight Close from right
     */
    protected void notifyClosed(int position, boolean fromRight) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onClosed(position, fromRight);
        }
    }

    /**
     * Notifies onChoiceChanged
     *
     */
    protected void notifyChoiceChanged(int position, boolean selected) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onChoiceChanged(position, selected);
        }
    }

    /**
     * Notifies onChoiceStarted
     *
     */
    protected void notifyChoiceStarted() {
        if (listener != null) {
            listener.onChoiceStarted();
        }
    }

    /**
     * Notifies onChoiceEnded
     *
     */
    protected void notifyChoiceEnded() {
        if (listener != null) {
            listener.onChoiceEnded();
        }
    }

    /**
     * Notifies onFirstListItem
     *
     */
    protected void notifyFirstListItem() {
        if (listener != null) {
            listener.onFirstListItem();
        }
    }

    /**
     * Notifies onLastListItem
     *
     */
    protected void notifyLastListItem() {
        if (listener != null) {
            listener.onLastListItem();
        }
    }

    /**
     * Notifies onListChanged
     */
    protected void notifyListChanged() {
        if (listener != null) {
            listener.onListChanged();
        }
    }

    /**
     * Notifies onMove
     *
     * @param position Position of action
     * @param x        Current position
     */
    protected void notifyMove(int position, float x) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            listener.onMove(position, x);
        }
    }

    /**
     * Asks the listener for the swipe action of an item, -1 when there is none
     */
    protected int queryItemSwipeAction(int position) {
        if (listener != null && position != ListView.INVALID_POSITION) {
            return listener.getItemSwipeAction(position);
        }
        return -1;
    }

    /**
     * Set the listener to be notified by changes
     *
     * @param listener Listener
     */
    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets animation time when the user drops the cell
     *
     * @param animationTime milliseconds
     */
    public void setAnimationTime(long animationTime) {
        touchHelper.setAnimationTime(animationTime);
    }

    /**
     * Sets the right offset
     *
     * @param offsetRight Offset
     */
    public void setOffsetRight(float offsetRight) {
        touchHelper.setRightOffset(offsetRight);
    }

    /**
     * Set the left offset
     *
     * @param offsetLeft Offset
     */
    public void setOffsetLeft(float offsetLeft) {
        touchHelper.setLeftOffset(offsetLeft);
    }

    /**
     * Set if all item opened will be close when the user move (scroll) the list
     *
     */
    public void setSwipeCloseAllItemsWhenMoveList(
            boolean swipeCloseAllItemsWhenMoveList) {
        touchHelper.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
    }

    /**
     * Set if all item opened will be close when the user opens a item (default false)
     *
     */
    public void setCloseOthersWhenOpen(boolean closeOthersWhenOpen) {
        touchHelper.setCloseOthersWhenOpen(closeOthersWhenOpen);
    }

    /**
     * Set if swipe is open on long press
     *
     */
    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        touchHelper.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
    }

    /**
     * Sets the swipe mode
     */
    public void setSwipeMode(int swipeMode) {
        touchHelper.setSwipeMode(swipeMode);
    }

    /**
     * Return action on left
     *
     * @return Action
     */
    public int getSwipeActionLeft() {
        return touchHelper.getSwipeActionLeft();
    }

    /**
     * Set action on left
     *
     * @param swipeActionLeft Action
     */
    public void setSwipeActionLeft(int swipeActionLeft) {
        touchHelper.setSwipeActionLeft(swipeActionLeft);
    }

    /**
     * Return action on right
     *
     * @return Action
     */
    public int getSwipeActionRight() {
        return touchHelper.getSwipeActionRight();
    }

    /**
     * Set action on right
     *
     * @param swipeActionRight Action
     */
    public void setSwipeActionRight(int swipeActionRight) {
        touchHelper.setSwipeActionRight(swipeActionRight);
    }

    /**
     * Set if the swipe may overshoot the left/right offset
     *
     */
    public void setSwipeOvershootOffset(boolean swipeOvershootOffset) {
        touchHelper.setSwipeOvershootOffset(swipeOvershootOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();

        if (isEnabled() && touchHelper.isSwipeEnabled()) {
            // Once the gesture is horizontal, every event goes straight to the helper, and its
            // result decides interception. This early return skips the DOWN and CANCEL cases, so
            // only resetScrollDirection clears this state.
            if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
                return touchHelper.onTouch(this, event);
            }
            switch (action) {
                // The base list and the helper see the down, the direction is cleared and the
                // origin is recorded. Returning false lets child rows receive the down as well.
                case MotionEvent.ACTION_DOWN: {
                    super.onInterceptTouchEvent(event);
                    touchHelper.onTouch(this, event);
                    scrollDirection = 0;
                    downX = x;
                    downY = y;
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Intercepting on vertical movement lets the list take scrolling away from the
                    // row.
                    updateScrollDirection(x, y);
                    return scrollDirection == SwipeListView.SCROLL_DIRECTION_VERTICAL;
                }
                case MotionEvent.ACTION_UP: {
                    touchHelper.onTouch(this, event);
                    return scrollDirection == SwipeListView.SCROLL_DIRECTION_VERTICAL;
                }
                // There is no return here, so a cancel falls through to the super call below.
                case MotionEvent.ACTION_CANCEL: {
                    scrollDirection = 0;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    static final int SCROLL_DIRECTION_VERTICAL = 2;

    static final int SCROLL_DIRECTION_HORIZONTAL = 1;

    /**
     * Compares the distance from the last origin with touchSlop. The deltas are truncated, so with
     * a slop of 16 a 16.9 px move does not count. Both checks can pass on one move, and vertical
     * is tested last, so it wins: dx 20 and dy 30 with slop 16 give vertical. The origin moves to
     * the current point whenever a direction is set.
     */
    private void updateScrollDirection(float x, float y) {
        int deltaX = (int) Math.abs(x - downX);
        int deltaY = (int) Math.abs(y - downY);

        boolean moveHorizontal = deltaX > touchSlop;
        boolean moveVertical = deltaY > touchSlop;

        if (moveHorizontal) {
            scrollDirection = SCROLL_DIRECTION_HORIZONTAL;
            downX = x;
            downY = y;
        }
        if (moveVertical) {
            scrollDirection = SCROLL_DIRECTION_VERTICAL;
            downX = x;
            downY = y;
        }

    }

    /**
     * Must be called after a horizontal swipe, because onInterceptTouchEvent never clears that
     * state itself.
     */
    public void resetScrollDirection() {
        scrollDirection = 0;
    }

    /**
     * Close currently open items
     */
    public void closeOpenItems() {
        touchHelper.closeOpenedItems();
    }

}
