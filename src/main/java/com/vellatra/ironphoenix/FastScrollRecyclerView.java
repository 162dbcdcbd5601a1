package com.vellatra.ironphoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * A list with a letter bar along its right edge (drawn by FastScrollRecyclerViewItemDecoration):
 * touching the bar at a letter scrolls to the first item under that letter. The letters are
 * the adapter's map index, and the bar takes touches only while a decoration draws it.
 */
public class FastScrollRecyclerView extends RecyclerView {
    /** The width of the letter bar in pixels. */
    float barWidth;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = 28 * context.getResources().getDisplayMetrics().density;
    }

    /** The adapter's index, or null when it has none. */
    HashMap<String, Integer> getMapIndex() {
        if (getAdapter() instanceof FastScrollRecyclerViewInterface)
            return ((FastScrollRecyclerViewInterface) getAdapter()).getMapIndex();
        return null;
    }

    /** The letters of the bar, in their order, each in a cell of an equal part of the height. */
    String[] getSections() {
        HashMap<String, Integer> mapIndex = getMapIndex();
        return mapIndex == null ? new String[0] : mapIndex.keySet().toArray(new String[0]);
    }

    private boolean isOnBar(MotionEvent e) {
        return getItemDecorationCount() > 0 && getSections().length > 0 && e.getX() >= getWidth() - barWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return isOnBar(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isOnBar(e)) return super.onTouchEvent(e);
        String[] sections = getSections();
        int section = Math.max(0, Math.min(sections.length - 1, (int) (e.getY() * sections.length / getHeight())));
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(getMapIndex().get(sections[section]), 0);
        return true;
    }
}
