package com.draletor.app.channel.touchhelper;

/** Taps and drags on the channel grid, reported by adapter position. */
public interface OnItemTouchHelperListener {
    void onItemClick(int position);

    void onItemDragStart(int postion);

    void onItemMove(int starPosition, int endPosition);

    void onItemDismiss(int position);
}
