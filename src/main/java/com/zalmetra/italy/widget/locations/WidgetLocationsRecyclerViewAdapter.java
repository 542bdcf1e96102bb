/*
 * Binds a list of locations to radio-button rows for choosing the widget's location, where row 0
 * stands for the first location in the list. The fragment supplies the list, the checked name and
 * a click listener through setters before it attaches the adapter. Real rows show the update time,
 * rounded temperature and weather icon from the location's weather response when there is one. A
 * tap stores the choice in settings and in checkedLocationName, then redraws every row so one
 * radio stays checked, and reports a location to the listener.
 */
package com.zalmetra.italy.widget.locations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.ViewUtil;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WidgetLocationsRecyclerViewAdapter extends RecyclerView.Adapter<WidgetLocationsRecyclerViewAdapter.ViewHolder> {

    @RootContext
    protected Context context;

    @Bean
    protected SettingsFacade settingsFacade;

    /**
     * When null, taps still update the setting and the checked row but report nothing.
     */
    private ClickListener clickListener;

    /**
     * Held by reference as the fragment passed it; index 0 is the placeholder row.
     */
    private List<Location> locations;
    /**
     * Compared case-insensitively with each row's name; it is emptied when the placeholder is
     * tapped, so no real row matches afterwards.
     */
    private String checkedLocationName;

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public void setCheckedLocationName(String checkedLocationName) {
        this.checkedLocationName = checkedLocationName;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameLocationView;
        public TextView timeUpdateView;
        public TextView tempView;
        public ImageView imgWeatherView;
        public RadioButton checkedView;

        public ViewHolder(ViewGroup v) {
            super(v);
            nameLocationView = itemView.findViewById(R.id.name);
            timeUpdateView = itemView.findViewById(R.id.time);
            tempView = itemView.findViewById(R.id.temp);
            imgWeatherView = itemView.findViewById(R.id.ic_weather);
            checkedView = itemView.findViewById(R.id.checkedView);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_widget_location_item, parent, false);
        return new ViewHolder((ViewGroup) view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Location location = locations.get(position);

        String name = location.getName();

        holder.nameLocationView.setText(name);

        if (position == 0) {
            // The placeholder has no weather data, so its detail views are hidden with GONE
            // instead of left blank.
            updateVisibility(holder, false);
        } else {
            updateVisibility(holder, true);
            // Rows are recycled, so each real row first clears what an earlier binding left; a
            // location with no weather response or no current data point stays blank.
            holder.timeUpdateView.setText("");
            holder.tempView.setText("");
            holder.imgWeatherView.setImageDrawable(null);

            if (location.getWeatherResponse() != null) {
                String timezone = location.getWeatherResponse().getTimezone();
                DataPoint currentlyWeather = location.getWeatherResponse().getCurrently();

                if (currentlyWeather != null) {
                    holder.timeUpdateView.setText(ViewUtil.getFormattedTime(currentlyWeather.getTime(), timezone));
                    holder.tempView.setText(ViewUtil.getRoundedValue(currentlyWeather.getTemperature()) + AppConstants.TEMPERATURE_UNIT);
                    // The icon key of the current data point selects the drawable through
                    // AppConstants.IC_MAP.
                    holder.imgWeatherView.setImageResource(AppConstants.IC_MAP.get(currentlyWeather.getIcon()));
                }
            }
        }

        // The first item stands for "first location in the list" and is checked by its own setting.
        if (position == 0 && settingsFacade.isFirstInListLocationWidget()) {
            holder.checkedView.setChecked(true);
        } else {
            holder.checkedView.setChecked(checkedLocationName.equalsIgnoreCase(location.getName()));
        }

        holder.itemView.setOnClickListener(view -> {
            // The setting and the checked name change together: tapping row 0 turns the setting on
            // and clears the name, and tapping row 2 turns it off and makes row 2's name the
            // checked one.
            settingsFacade.setFirstInListLocationWidget(position == 0);
            checkedLocationName = position == 0 ? "" : location.getName();
            // Every row is redrawn because the radio of the previously checked row must turn off
            // as well.
            notifyDataSetChanged();

            if (clickListener != null && (position != 0 || getItemCount() > 1)) {
                // Tapping the placeholder reports getItem(1), the first real location, as the
                // widget location; with no saved location nothing is reported.
                clickListener.onItemClick(position, position == 0 ? getItem(1) : location);
            }
        });
    }

    private void updateVisibility(ViewHolder holder, boolean active) {
        holder.timeUpdateView.setVisibility(active ? View.VISIBLE : View.GONE);
        holder.tempView.setVisibility(active ? View.VISIBLE : View.GONE);
        holder.imgWeatherView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder, so the count is one more than the number of saved locations.
        return locations.size();
    }

    public Location getItem(int index) {
        return locations.get(index);
    }

    public interface ClickListener {
        void onItemClick(int position, Location location);
    }
}
