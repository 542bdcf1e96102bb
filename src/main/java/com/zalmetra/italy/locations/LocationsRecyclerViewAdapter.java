/*
 * Binds Location items into LocationView rows inflated from view_location_item, on top of
 * GestureAdapter. The edit-mode flag set from outside is handed to each row at bind time, so rows
 * already on screen reflect a change only when they are bound again.
 */
package com.zalmetra.italy.locations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.views.LocationView;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;

import org.androidannotations.annotations.EBean;

@EBean
public class LocationsRecyclerViewAdapter extends GestureAdapter<Location, GestureViewHolder> {
  private boolean isEditMode;

  public void setEditMode(boolean editMode) {
    isEditMode = editMode;
  }

  @Override
  public GestureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_location_item,
        viewGroup,
        false);
    return new LocationView(view);
  }

  @Override
  public void onBindViewHolder(GestureViewHolder gestureViewHolder, int position) {
    // The superclass bind runs first, then the row gets its item and the current flag; the cast
    // holds because onCreateViewHolder only returns LocationView.
    super.onBindViewHolder(gestureViewHolder, position);
    ((LocationView) gestureViewHolder).bind(getItem(position), isEditMode);
  }
}
