/*
 * Implements every SwipeListViewListener callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package com.norsaro.wedgets.swipelistview;

public class SimpleSwipeListener implements SwipeListViewListener {

    @Override
    public void onOpened(int position, boolean toRight) {

    }

    @Override
    public void onClosed(int position, boolean fromRight) {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onMove(int position, float x) {

    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {

    }

    @Override
    public void onStartClose(int position, boolean right) {

    }

    @Override
    public void onClickFrontView(int position) {

    }

    @Override
    public void onClickBackView(int position) {

    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {

    }

    @Override
    public int getItemSwipeAction(int position) {
        // -1 matches what SwipeListView.queryItemSwipeAction returns when no listener is set, so
        // this default answers the same as having no listener.
        return -1;
    }

    @Override
    public void onChoiceStarted() {

    }

    @Override
    public void onChoiceEnded() {

    }

    @Override
    public void onFirstListItem() {

    }

    @Override
    public void onLastListItem() {

    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {

    }

}
