/*
 * Stand-in for the gesture-recycler library (com.thesurix.gesturerecycler), which no reachable
 * registry serves: wires drag and swipe gestures of a RecyclerView to its GestureAdapter through
 * the support library's ItemTouchHelper.
 */
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Built after the RecyclerView has its GestureAdapter. Drags move the adapter's items; a swipe,
 * when enabled, removes the row.
 */
public class GestureManager {

    private final ItemTouchHelper touchHelper;
    private boolean manualDragEnabled;

    private GestureManager(Builder builder) {
        manualDragEnabled = builder.manualDragEnabled;
        final GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) builder.recyclerView.getAdapter();
        touchHelper = new ItemTouchHelper(new TouchCallback(adapter, builder));
        touchHelper.attachToRecyclerView(builder.recyclerView);
        adapter.setGestureManager(this);
    }

    public void setManualDragEnabled(boolean enabled) {
        manualDragEnabled = enabled;
    }

    boolean isManualDragEnabled() {
        return manualDragEnabled;
    }

    void startDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    void detach() {
        touchHelper.attachToRecyclerView(null);
    }

    private static final class TouchCallback extends ItemTouchHelper.Callback {
        private final GestureAdapter<?, ?> adapter;
        private final boolean swipeEnabled;
        private final boolean longPressDragEnabled;
        private final int dragFlags;

        TouchCallback(GestureAdapter<?, ?> adapter, Builder builder) {
            this.adapter = adapter;
            swipeEnabled = builder.swipeEnabled;
            longPressDragEnabled = builder.longPressDragEnabled;
            dragFlags = builder.dragFlags;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            GestureViewHolder holder = (GestureViewHolder) viewHolder;
            int drag = holder.canDrag() ? dragFlags : 0;
            int swipe = holder.canSwipe() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(drag, swipe);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            adapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            adapter.remove(viewHolder.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                adapter.onDragStarted(viewHolder.getAdapterPosition());
            }
        }

        /**
         * Runs when the dragged or swiped row is released and settled.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            adapter.onDragEnded(viewHolder.getAdapterPosition());
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean swipeEnabled;
        private boolean longPressDragEnabled;
        private boolean manualDragEnabled;
        private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        public Builder setManualDragEnabled(boolean enabled) {
            manualDragEnabled = enabled;
            return this;
        }

        public Builder setDragFlags(int flags) {
            dragFlags = flags;
            return this;
        }

        /**
         * Attaches the gestures to the RecyclerView and hands this manager to its adapter, which
         * must already be set and be a GestureAdapter.
         */
        public GestureManager build() {
            return new GestureManager(this);
        }
    }
}
