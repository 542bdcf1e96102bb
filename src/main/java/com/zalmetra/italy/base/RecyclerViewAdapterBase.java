package com.zalmetra.italy.base;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.italy.views.ViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A RecyclerViewAdapter which implements a pending removal feature and undo option
 * for items in the list.
 *
 *
 * @param <T>
 *          Data type used in this Adapter.
 * @param <V>
 *          Type of the RecycerView item views.
 */

public abstract class RecyclerViewAdapterBase<T,V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {
    /**
     * Delay in milliseconds (3 s) before a pending item is actually removed.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;
    protected List<T> items = new ArrayList<>();
    /**
     * Not initialised here. A subclass must assign it before pendingRemoval, undo, remove or
     * isPendingRemoval is used.
     */
    protected List<T> itemsPendingRemoval;
    /**
     * Created on the constructing thread's looper, so delayed removals run on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Keyed by item, so T's equals and hashCode decide which runnable an undo cancels.
     */
    protected    HashMap<T, Runnable> pendingRunnables = new HashMap<>();

    public void setItems(List<T> items) {
        // Replaces the list reference without notifying, so the caller must call a notify method.
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    /**
     * Override in derived classes to create the actual item view.
     *
     * @param parent
     * @param viewType
     * @return The item view.
     */
    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    /**
     * Called on undo of item pending for removal
     * @param obj
     */
    protected void undoClickListener(T obj) {
        Runnable pendingRemovalRunnable = pendingRunnables.get(obj);
        pendingRunnables.remove(obj);
        if (pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        itemsPendingRemoval.remove(obj);
        // The row is found by value because earlier removals may have shifted its position.
        notifyItemChanged(items.indexOf(obj));
    }

    /**
     * Add item to pending removal queue.
     * @param position
     */
    public void pendingRemoval(int position) {
        final T item = items.get(position);
        // A second swipe on an item already pending does not schedule another removal.
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            notifyItemChanged(position);
            // this will redraw row in "undo" state
            // this will rebind the row in "normal" state after removal is fulfilled

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the runnable fires. If the item is already gone,
                    // indexOf gives -1 and remove ignores it.
                    remove(items.indexOf(item));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Called to remove the item from the adapter.
     * @param position
     */
    public void remove(int position) {
        if (position >= 0 && position < items.size()) {
            T item = items.get(position);
            if (itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.remove(item);
            }
            if (items.contains(item)) {
                // The item is removed from the database before it leaves the list.
                removeItemFromDB(item);
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    protected abstract void removeItemFromDB(T item);

    public boolean isPendingRemoval(int position) {
        if (position >= 0 && position < items.size()) {
            T item = items.get(position);
            return itemsPendingRemoval.contains(item);
        }
        return false;
    }

}
