/*
 * Binds a list of hourly DataPoints to hour_item rows, one row per point, formatting each time in
 * the timezone given at construction. Each ViewHolder looks up its four child views once, so
 * binding only sets their contents. The adapter keeps the caller's list without copying it, and
 * getItemCount reads it live.
 */
package com.zalmetra.italy.weather.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.R;
import com.zalmetra.italy.utils.ViewUtil;

import java.util.List;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.ViewHolder> {

    private List<DataPoint> mData;
    private String mTimezone;

    public HourlyAdapter(List<DataPoint> data, String timezone) {
        mData = data;
        mTimezone = timezone;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View hourView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.hour_item, parent, false);

        return new ViewHolder((ViewGroup) hourView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DataPoint hourlyData = mData.get(position);

        viewHolder.time.setText(ViewUtil.getFormattedTime(hourlyData.getTime(), mTimezone));
        // The icon resource is looked up in IC_MAP by the data point's icon name.
        viewHolder.image.setImageResource(
                AppConstants.IC_MAP.get(hourlyData.getIcon()));
        // The probability is shown only when an intensity is present and is not "0"; otherwise the
        // row shows 0% whatever the probability.
        if (hourlyData.getPrecipIntensity() != null && !hourlyData.getPrecipIntensity().equals("0")) {
            viewHolder.chance.setText(
                    ViewUtil.getPercentValue(hourlyData.getPrecipProbability()));
        } else {
            viewHolder.chance.setText("0%");
        }
        // The temperature is rounded and then given the fixed unit suffix from AppConstants.
        viewHolder.temperature.setText(ViewUtil.getRoundedValue(
                hourlyData.getTemperature())
                + AppConstants.TEMPERATURE_UNIT);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public ImageView image;
        public TextView chance;
        public TextView temperature;

        /**
         * The four views are found once here and reused each time the row is rebound.
         */
        public ViewHolder(ViewGroup v) {
            super(v);
            time = v.findViewById(R.id.hour);
            image = v.findViewById(R.id.image);
            chance = v.findViewById(R.id.chance);
            temperature = v.findViewById(R.id.temp);
        }
    }
}
