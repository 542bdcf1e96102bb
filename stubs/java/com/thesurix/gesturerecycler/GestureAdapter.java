/*
 * Stand-in for the gesture-recycler library (com.thesurix.gesturerecycler), which no reachable
 * registry serves: a RecyclerView adapter over its own list that GestureManager reorders by drag.
 */
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the data. While a row is dragged the item moves through the list step by
 * step; when it is dropped the listener hears one onItemReorder with the start and final
 * positions, or nothing when the row ends where it started.
 */
public abstract class GestureAdapter<T, VH extends GestureViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> data = new ArrayList<>();
    private OnDataChangeListener<T> dataChangeListener;
    private GestureManager gestureManager;
    private int dragStart = RecyclerView.NO_POSITION;

    /**
     * Copies the items; a null list leaves the adapter empty.
     */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list, in its current order.
     */
    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void remove(int position) {
        T item = data.remove(position);
        notifyItemRemoved(position);
        if (dataChangeListener != null) {
            dataChangeListener.onItemRemoved(item, position);
        }
    }

    public void setDataChangeListener(OnDataChangeListener<T> listener) {
        dataChangeListener = listener;
    }

    /**
     * Subclasses call this through super: touching the row's draggable view starts a drag while
     * manual drag is on. Other touches are left to the view.
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (holder.getDraggableView() != null) {
            holder.getDraggableView().setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && gestureManager != null
                        && gestureManager.isManualDragEnabled() && holder.canDrag()) {
                    gestureManager.startDrag(holder);
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Called by GestureManager.build(). A manager built earlier for this adapter is detached, so
     * rebuilding the gestures does not stack touch helpers.
     */
    void setGestureManager(GestureManager manager) {
        if (gestureManager != null && gestureManager != manager) {
            gestureManager.detach();
        }
        gestureManager = manager;
    }

    void onDragStarted(int position) {
        dragStart = position;
    }

    /**
     * One step of a drag: the item moves from one position to the next.
     */
    void onItemMoved(int fromPosition, int toPosition) {
        data.add(toPosition, data.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    void onDragEnded(int position) {
        int start = dragStart;
        dragStart = RecyclerView.NO_POSITION;
        if (start != RecyclerView.NO_POSITION && position != RecyclerView.NO_POSITION && start != position
                && dataChangeListener != null) {
            dataChangeListener.onItemReorder(data.get(position), start, position);
        }
    }

    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPos, int toPos);
    }
}
