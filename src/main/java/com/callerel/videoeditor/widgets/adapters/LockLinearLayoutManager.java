/*
 * Wraps LinearLayoutManager with a flag that turns off scrolling in both directions while it is
 * false.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be locked, e.g. while an effect is held down.
 */
public class LockLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both the lock and the orientation must allow it. Returning false stops the RecyclerView
        // from scrolling by touch in that direction.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
