/*
 * Declares the callbacks through which SwipeListView reports swipes, clicks, choice changes and
 * list changes. Its notify methods call them only when a listener is set, and those that take a
 * position only when the position is not ListView.INVALID_POSITION.
 */
package com.norsaro.wedgets.swipelistview;

/**
 * 滑动事件监听
 */
public interface SwipeListViewListener {

    /**
     * SwipeListView.queryItemSwipeAction returns this value, or -1 when no listener is set or the
     * position is invalid.
     */
    int getItemSwipeAction(int position);

    /**
     * 第一个条目
     */
    void onFirstListItem();

    /**
     * 最后一个条目
     */
    void onLastListItem();

    /**
     * list状态改变的时候
     */
    void onListChanged();

    /**
     * 滑动事件发生的时候
     */
    void onMove(int position, float x);

    /**
     * 点击条目后面的视图
     */
    void onClickBackView(int position);

    /**
     * 点击条目正面的视图
     */
    void onClickFrontView(int position);

    /**
     * 开始选择条目
     */
    void onChoiceStarted();

    /**
     * 结束选择条目
     */
    void onChoiceEnded();

    /**
     * 条目选择状态改变
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * 当删除条目的时候
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * 打开条目的时候
     */
    void onOpened(int position, boolean toRight);

    /**
     * 条目关闭的时候
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 开始打开条目的时候
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 开始关闭条目的时候
     */
    void onStartClose(int position, boolean right);

}
