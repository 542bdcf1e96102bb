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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds daily forecast points; weekdays are named in the given timezone, so a day starting at
 * midnight of the forecast place is not shown as the previous day on a device elsewhere.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.ViewHolder> {

    private List<DataPoint> mData;
    private SimpleDateFormat mDayFormat;

    /**
     * The list is held by reference; changes to it need a notify call to reach the screen.
     */
    public DailyAdapter(List<DataPoint> data, String timezone) {
        mData = data;
        // Full weekday name in the device language, for example "Friday".
        mDayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        mDayFormat.setTimeZone(TimeZone.getTimeZone(timezone));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View dayView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.day_item, parent, false);

        // The cast requires the root of day_item to be a ViewGroup.
        return new ViewHolder((ViewGroup) dayView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DataPoint dailyData = mData.get(position);

        // Point times are unix seconds.
        viewHolder.day.setText(mDayFormat.format(new Date(dailyData.getTime() * 1000)));
        viewHolder.image.setImageResource(
                AppConstants.IC_MAP.get(dailyData.getIcon()));
        // Same rule as the hourly list: the probability only counts when an intensity other than
        // "0" is present.
        if (dailyData.getPrecipIntensity() != null && !dailyData.getPrecipIntensity().equals("0")) {
            viewHolder.chance.setText(
                    ViewUtil.getPercentValue(dailyData.getPrecipProbability()));
        } else {
            viewHolder.chance.setText("0%");
        }
        viewHolder.minTemperature.setText(ViewUtil.getRoundedValue(
                dailyData.getTemperatureMin())
                + AppConstants.TEMPERATURE_UNIT);
        viewHolder.maxTemperature.setText(ViewUtil.getRoundedValue(
                dailyData.getTemperatureMax())
                + AppConstants.TEMPERATURE_UNIT);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The row ids are prefixed with "day_" because the rows sit inside fragment_main, whose own
     * fields are looked up by id from the page's root view; a shared id could be found in a row
     * first.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView day;
        public ImageView image;
        public TextView chance;
        public TextView minTemperature;
        public TextView maxTemperature;

        public ViewHolder(ViewGroup v) {
            super(v);
            day = v.findViewById(R.id.day_name);
            image = v.findViewById(R.id.day_image);
            chance = v.findViewById(R.id.day_chance);
            minTemperature = v.findViewById(R.id.day_min_temp);
            maxTemperature = v.findViewById(R.id.day_max_temp);
        }
    }
}
