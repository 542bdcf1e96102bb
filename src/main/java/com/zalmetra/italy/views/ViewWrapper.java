package com.zalmetra.italy.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for RecyclerViewAdapterBase, whose rows are views that bind themselves.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    private final V view;

    public ViewWrapper(V view) {
        super(view);
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
