package com.zalmetra.italy.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.thesurix.gesturerecycler.GestureViewHolder;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.events.ClickLocationEvent;
import com.zalmetra.italy.events.RemovePositionEvent;
import com.zalmetra.italy.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Row of the locations list (view_location_item). Taps and deletes are posted on the default
 * EventBus, where LocationsFragment handles them.
 */
public class LocationView extends GestureViewHolder {

    private final TextView nameView;

    private final TextView temperatureView;

    private final TextView timeView;

    private final ImageView weatherIconView;

    private final ImageView dragHandleView;

    private final View deleteView;

    public LocationView(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        temperatureView = itemView.findViewById(R.id.temp);
        timeView = itemView.findViewById(R.id.time);
        weatherIconView = itemView.findViewById(R.id.ic_weather);
        dragHandleView = itemView.findViewById(R.id.drag_handle);
        deleteView = itemView.findViewById(R.id.delete);
    }

    /**
     * Rows are recycled, so every field is set on each bind: the weather fields are cleared while
     * the location has no forecast. The events carry the adapter position at the time of the tap.
     */
    public void bind(final Location location, final boolean editMode) {
        nameView.setText(location.getName());

        WeatherResponse response = location.getWeatherResponse();
        DataPoint currently = response != null ? response.getCurrently() : null;
        if (currently != null) {
            temperatureView.setText(ViewUtil.getRoundedValue(currently.getTemperature())
                    + AppConstants.TEMPERATURE_UNIT);
            timeView.setText(ViewUtil.getFormattedTime(currently.getTime(), response.getTimezone()));
            // An icon name the app has no drawable for leaves the icon empty.
            Integer icon = AppConstants.IC_MAP.get(currently.getIcon());
            if (icon != null) {
                weatherIconView.setImageResource(icon);
            } else {
                weatherIconView.setImageDrawable(null);
            }
        } else {
            temperatureView.setText("");
            timeView.setText("");
            weatherIconView.setImageDrawable(null);
        }

        int editVisibility = editMode ? View.VISIBLE : View.GONE;
        dragHandleView.setVisibility(editVisibility);
        deleteView.setVisibility(editVisibility);

        deleteView.setOnClickListener(v -> EventBus.getDefault().post(new RemovePositionEvent(getAdapterPosition())));
        itemView.setOnClickListener(v -> EventBus.getDefault().post(
                new ClickLocationEvent(getAdapterPosition(), location.getName(), editMode)));
    }

    /**
     * Rows are dragged by their handle, which is shown only in edit mode.
     */
    @Override
    public View getDraggableView() {
        return dragHandleView;
    }

    /**
     * Whether dragging is allowed at all is switched on the GestureManager.
     */
    @Override
    public boolean canDrag() {
        return true;
    }

    @Override
    public boolean canSwipe() {
        return false;
    }
}
