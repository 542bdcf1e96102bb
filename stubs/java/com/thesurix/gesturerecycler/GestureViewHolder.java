/*
 * Stand-in for the gesture-recycler library (com.thesurix.gesturerecycler), which no reachable
 * registry serves: the row holder whose drag handle and gesture permissions GestureManager reads.
 */
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Rows can be dragged but not swiped unless a subclass says otherwise.
 */
public class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view that starts a drag when touched while manual drag is on; null means the row has
     * no handle.
     */
    public View getDraggableView() {
        return null;
    }

    public boolean canDrag() {
        return true;
    }

    public boolean canSwipe() {
        return false;
    }
}
