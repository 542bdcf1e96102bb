/*
 * Shows a location's current conditions, hourly strip and daily list, and asks the host activity
 * to change its background when fresh data arrives. onCreate builds a ForecastDetailsPresenter,
 * which registers itself through setPresenter. onResume has the presenter subscribe and request a
 * forecast, and the presenter answers through updateForecastForLocation, which stores the location
 * and refills every view through populateData. init runs once views are bound: it sizes the top
 * block and fills views from the location passed to newInstance. Two scroll listeners each send
 * one analytics event per fragment instance. The host activity must implement
 * ForecastDetailsFragmentListener.
 */
package com.zalmetra.italy.weather.details;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.network.NetworkUtil;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.ViewUtil;
import com.zalmetra.italy.weather.ForecastActivity;
import com.zalmetra.italy.weather.adapter.DailyAdapter;
import com.zalmetra.italy.weather.adapter.HourlyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The ForecastDetailsFragment_ subclass inflates fragment_main, binds the ViewById fields from it
 * and calls init after the view is created.
 */
@EFragment(R.layout.fragment_main)
public class ForecastDetailsFragment extends Fragment implements ForecastDetailsContract.View, ViewTreeObserver.OnScrollChangedListener {

    @ViewById(R.id.swipe_container)
    protected ScrollView scrollView;

    @ViewById(R.id.summary)
    protected TextView summaryView;

    @ViewById(R.id.topDivider)
    protected View topDividerView;

    @ViewById(R.id.topLayout)
    protected LinearLayout topLayout;

    @ViewById(R.id.date)
    protected TextView dateView;

    /**
     * Injected by the subclass before this class's onCreate runs, so it can already be read there.
     */
    @Bean
    protected SettingsFacade settingsFacade;

    private ForecastDetailsFragmentListener mListener;

    /**
     * Maps the precipitation type strings snow, sleet and rain to localized labels and is filled
     * in onCreate. Any other type yields null, and setText then leaves the label as it was.
     */
    private Map<String, String> precipitationTypeMap = new HashMap<>();
    private ForecastDetailsContract.Presenter mPresenter;
    private Location mLocation;
    /**
     * Neither flag is ever reset, so each scroll event is sent at most once per fragment instance.
     */
    private boolean scrolledBottom;
    private boolean scrolledHourly;
    private RecyclerView hourlyForecast;
    /**
     * Hourly position that was first visible right after the adapter was set, used as the baseline
     * for the hourly scroll event.
     */
    private int firstVisibleInListview;
    private LinearLayoutManager layoutManager;
    /**
     * Unit suffixes that start with a space, computed once in onCreate from the weather unit
     * setting, so this instance does not see later changes to that setting.
     */
    private String speedUnit;
    private String distanceUnit;

    /**
     * onAttach casts the host context to this interface.
     */
    public interface ForecastDetailsFragmentListener {
        void changeBackgroundViewIfNeeded(Location location, int resource);
        boolean shouldShowAds();
    }

    /**
     * Builds the subclass so that view binding and injection happen. The location is kept only in
     * a field, not in the arguments Bundle.
     */
    public static ForecastDetailsFragment newInstance(Location location) {
        ForecastDetailsFragment fragment = new ForecastDetailsFragment_();
        fragment.setLocation(location);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rethrows with a message that names the context that failed the cast.
        try {
            mListener = (ForecastDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ForecastDetailsFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor calls setPresenter(this), so mPresenter is set by this
        // statement even though its result is not stored. settingsFacade must already be injected
        // at this point.
        new ForecastDetailsPresenter(Injection.provideLocationRepository(getContext()),
                this, Injection.provideSchedulerProvider(), settingsFacade);
        precipitationTypeMap.put("snow", getContext().getString(R.string.snow));
        precipitationTypeMap.put("sleet", getContext().getString(R.string.sleet));
        precipitationTypeMap.put("rain", getContext().getString(R.string.rain));
        // Speed and distance units both come from the same weather unit setting.
        speedUnit = getSpeedUnit(settingsFacade.getWeatherUnit());
        distanceUnit = getDistanceUnit(settingsFacade.getWeatherUnit());
    }

    @AfterViews
    void init() {
        // setPadding measures topLayout, so it needs the bound views. The scroll listener added
        // here is removed in onDestroyView.
        setPadding();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // When no location or weather response is present yet, nothing is filled until the
        // presenter delivers one.
        populateData();
    }

    @Override
    public void onScrollChanged() {
        // Looks at the last child of the scroll view. diff is how many pixels of that child remain
        // below the viewport: with a bottom of 2000, a height of 1200 and scrollY 795, diff is 5,
        // and since 5 is within 10 it counts as the bottom.
        if (scrollView != null && !scrolledBottom) {
            final View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            final int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

            if (diff <= 10) {
                // The flag is set before the events are sent so that later scroll callbacks skip
                // this block.
                scrolledBottom = true;
                ((BaseActivity) getActivity()).sendEvent("FORECAST_ScrollToBottom");
                ((BaseActivity) getActivity()).sendYandexEvent("FORECAST_EVENTS", "{\"FORECAST\":\"SCROLL_TO_BOTTOM\"}");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scrollView != null) {
            // Listeners are removed here because the subclass nulls scrollView only after this
            // super call returns.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        if (hourlyForecast != null) {
            hourlyForecast.removeOnScrollListener(onScrollListener);
        }
    }

    /**
     * Called from init and from updateForecastForLocation. Each call builds new layout managers
     * and adapters from the current mLocation, and every field that is missing is skipped.
     */
    private void populateData() {
        if (mLocation != null && mLocation.getWeatherResponse() != null) {
            final String timezone = mLocation.getWeatherResponse().getTimezone();

            DataPoint currentDataPoint = mLocation.getWeatherResponse().getCurrently();
            if (currentDataPoint != null) {
                // setText ignores null strings, so a missing value keeps whatever text the view
                // already had.
                setText(R.id.date, ViewUtil.getLocalFormattedDate(currentDataPoint.getTime(), timezone));
                setText(R.id.temp,
                        ViewUtil.getRoundedValue(currentDataPoint.getTemperature()) + AppConstants.TEMPERATURE_UNIT);
                setText(R.id.summary, currentDataPoint.getSummary());
                setText(R.id.humidity, ViewUtil.getPercentValue(currentDataPoint.getHumidity()));
                setText(R.id.wind, ViewUtil.getRoundedValue(currentDataPoint.getWindSpeed()) + speedUnit);
                setText(R.id.feels_like,
                        getString(R.string.feels_like) + ViewUtil.getRoundedValue(currentDataPoint.getApparentTemperature()) + AppConstants.TEMPERATURE_UNIT);
                setText(R.id.pressure, ViewUtil.getRoundedValue(currentDataPoint.getPressure()) + " hPa");
                // Visibility is appended as returned, without rounding.
                setText(R.id.visibility, currentDataPoint.getVisibility() + distanceUnit);

                // Precipitation type and probability are written only when the intensity is
                // non-null and not equal to "0". Otherwise those views keep their earlier text.
                if (currentDataPoint.getPrecipIntensity() != null && !currentDataPoint.getPrecipIntensity().equals("0")) {
                    setText(R.id.precipitation_type, precipitationTypeMap.get(currentDataPoint.getPrecipType()));
                    setText(R.id.precipitation, ViewUtil.getPercentValue(currentDataPoint.getPrecipProbability()));
                }
            }

            DataBlock hourly = mLocation.getWeatherResponse().getHourly();
            if (hourly != null) {
                hourlyForecast = getView().findViewById(R.id.hourly);

                layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                hourlyForecast.setLayoutManager(layoutManager);
                hourlyForecast.setAdapter(new HourlyAdapter(hourly.getData(), timezone));

                // The baseline is read right after the adapter is set, before the user has
                // scrolled.
                firstVisibleInListview = layoutManager.findFirstVisibleItemPosition();

                hourlyForecast.addOnScrollListener(onScrollListener);
            }

            DataBlock daily = mLocation.getWeatherResponse().getDaily();
            // Index 0 is treated as today and supplies sunrise, sunset and min/max. Indices 1 and
            // up fill the daily list, so 8 points give today plus 7 rows.
            if (daily != null && daily.getData().size() > 0) {
                List<DataPoint> dailyList = new ArrayList<>();
                for (int i = 1; i < daily.getData().size(); i++) {
                    dailyList.add(daily.getData().get(i));
                }

                DataPoint todayWeather = daily.getData().get(0);
                setText(R.id.sunrise, ViewUtil.getFormattedTime(todayWeather.getSunriseTime(), timezone));
                setText(R.id.sunset, ViewUtil.getFormattedTime(todayWeather.getSunsetTime(), timezone));

                setText(R.id.min_temp,
                        ViewUtil.getRoundedValue(todayWeather.getTemperatureMin()) + AppConstants.TEMPERATURE_UNIT);
                setText(R.id.max_temp,
                        ViewUtil.getRoundedValue(todayWeather.getTemperatureMax()) + AppConstants.TEMPERATURE_UNIT);

                RecyclerView dailyForecast = getView().findViewById(R.id.daily);
                // This layout manager refuses to scroll in either direction, so the daily rows
                // move only with the outer ScrollView.
                dailyForecast.setLayoutManager(new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }

                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                });

                dailyForecast.setAdapter(new DailyAdapter(dailyList, timezone));
            }
        }
    }

    /**
     * Sends the hourly scroll event once the first visible item is more than 10 positions past the
     * baseline. For example, from a baseline of 0 it fires when item 11 becomes first visible, and
     * the flag keeps it from firing again.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!scrolledHourly) {
                if (layoutManager.findFirstVisibleItemPosition() > firstVisibleInListview + 10) {
                    scrolledHourly = true;
                    ((BaseActivity) getActivity()).sendEvent("FORECAST_ScrollHourly");
                    ((BaseActivity) getActivity()).sendYandexEvent("FORECAST_EVENTS", "{\"FORECAST\":\"SCROLL_HOURLY\"}");
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The presenter loads only when LocationUtil reports that the
        // forecast needs updating.
        mPresenter.subscribe();
        mPresenter.requestForecast(mLocation);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pending load so that no result is delivered while the fragment is paused.
        mPresenter.unsubscribe();
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Looks the view up in the fragment's root each time. A null text or a missing view changes
     * nothing.
     */
    private void setText(int id, String text) {
        if (text != null) {
            TextView weatherTextView = getView().findViewById(id);
            if (weatherTextView != null) {
                weatherTextView.setText(text);
            }
        }
    }

    @Override
    public void setPresenter(ForecastDetailsContract.Presenter presenter) {
        // A null presenter fails here, not later in onResume.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void updateForecastForLocation(@NonNull Location location) {
        // Results that arrive while the fragment is not added are dropped.
        if (isAdded()) {
            setLocation(location);
            populateData();

            if (mListener != null && location != null && location.getWeatherResponse() != null) {
                // The background resource is chosen by the current icon string through
                // AppConstants.BG_MAP and unboxed to an int.
                final String currentIcon = location.getWeatherResponse().getCurrently().getIcon();
                final int resource = AppConstants.BG_MAP.get(currentIcon);
                this.mListener.changeBackgroundViewIfNeeded(location, resource);
            }
        }
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(getContext());
    }

    @Override
    public void showMessage(int messageId) {
        // Only when added, because the activity is cast to ForecastActivity.
        if (isAdded()) {
            ((ForecastActivity) getActivity()).showMessage(messageId);
        }
    }

    /**
     * SI gives m/s, CA gives km/h, US and UK give mph, and AUTO uses the device country. The
     * leading space is there because the unit is appended directly to the number.
     */
    private String getSpeedUnit(Request.Units units) {
        // The " m/s" default also covers any unit value that no case lists.
        String speedUnit = " m/s";
        switch (units) {
            case AUTO:
                speedUnit = getSpeedUnitByLocale();
                break;
            case SI:
                speedUnit = " m/s";
                break;
            case CA:
                speedUnit = " km/h";
                break;
            case US:
            case UK:
                speedUnit = " mph";
                break;
            default:
                break;
        }
        return speedUnit;
    }

    private String getSpeedUnitByLocale() {
        // Under AUTO, the country codes US, LR and MM get mph and every other country gets m/s.
        switch (Locale.getDefault().getCountry().toUpperCase()) {
            case "US":
            case "LR":
            case "MM":
                return " mph";
            default:
                return " m/s";
        }
    }

    /**
     * CA has no case here, so it keeps the " km" default, unlike getSpeedUnit, which gives CA
     * km/h.
     */
    private String getDistanceUnit(Request.Units units) {
        String distanceUnit = " km";
        switch (units) {
            case AUTO:
                distanceUnit = getDistanceUnitByLocale();
                break;
            case SI:
                distanceUnit = " km";
                break;
            case US:
            case UK:
                distanceUnit = " mi";
                break;
            default:
                break;
        }
        return distanceUnit;
    }

    private String getDistanceUnitByLocale() {
        // Uses the same country rule as getSpeedUnitByLocale: US, LR and MM get miles, and all
        // others get kilometres.
        switch (Locale.getDefault().getCountry().toUpperCase()) {
            case "US":
            case "LR":
            case "MM":
                return " mi";
            default:
                return " km";
        }
    }

    /**
     * Computes a bottom padding for topLayout so that the top block and the fixed rows below it
     * fill the screen height exactly. For example, a 1920 px screen whose subtracted heights total
     * 1500 px gets 420 px of padding.
     */
    private void setPadding() {
        final Point screenPoint = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenPoint);

        // dailyItemSecond,dailyItemFirst
        final int dailyItemHeightSecond = (int) getResources().getDimension(R.dimen.height_daily_item);
        // Both daily item heights read the same dimension, and both are subtracted, because two
        // daily rows are counted.
        final int dailyItemHeightFirst = (int) getResources().getDimension(R.dimen.height_daily_item);

        // date view
        final int dateViewHeight = (int) getResources().getDimension(R.dimen.height_date_view);
        // hourlyHeightItem
        final int hourlyHeightItem = (int) getResources().getDimension(R.dimen.height_hourly_item);
        // dividers height
        final int dividerHeight = (int) (getResources().getDimension(R.dimen.height_divider)
                + getResources().getDimension(R.dimen.margin_top_divider)
                + getResources().getDimension(R.dimen.margin_bottom_divider)
                + getResources().getDimension(R.dimen.height_divider));

        // pager indicator
        final int pagerIndicatorHeight = (int) getResources().getDimension(R.dimen.height_view_pager_indicator);
        final int pagerIndicatorMarginBottom = (int) getResources().getDimension(R.dimen.marginBottom_view_pager_indicator);

        int adsHeight = 0;
        // The ads height is subtracted only when the host reports that ads are shown.
        if (mListener != null && mListener.shouldShowAds()) {
            // ads Height
            adsHeight = (int) getResources().getDimension(R.dimen.height_ads);
        }

        // Measures topLayout at the full screen width with no height limit, which gives its
        // natural height before layout has run.
        topLayout.measure(View.MeasureSpec.makeMeasureSpec(screenPoint.x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int topBlockHeight = topLayout.getMeasuredHeight();

        final int verticalMarginTop = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        final int verticalMarginBottom = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        final int appbarPaddingTop = (int) getResources().getDimension(R.dimen.appbar_padding_top);

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize to pixels. If the theme lacks it, the height stays 0.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int statusBarHeight = getStatusBarHeight();

        int padding = screenPoint.y - topBlockHeight - dailyItemHeightFirst
                - dateViewHeight - hourlyHeightItem - dailyItemHeightSecond
                - dividerHeight - pagerIndicatorHeight - pagerIndicatorMarginBottom
                - adsHeight - verticalMarginTop - verticalMarginBottom - actionBarHeight - statusBarHeight
                - appbarPaddingTop;

        // Only the bottom padding is set, and the other sides are reset to 0.
        topLayout.setPadding(0, 0, 0, padding);
    }

    public int getStatusBarHeight() {
        int statusBarHeight;
        // Looks up the platform dimension status_bar_height by name. An identifier of 0 means it
        // was not found, and the height is then 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 0;
        }

        return statusBarHeight;
    }
}
