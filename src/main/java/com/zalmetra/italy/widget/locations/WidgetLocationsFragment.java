/*
 * Shows the saved locations after a leading placeholder row and lets the user choose the one a
 * widget should use. Once the views exist, init shows only the placeholder. loadLocationsInBg then
 * reads the saved locations off the main thread, and updateLocations rebuilds the adapter on the
 * main thread. Tapping a row sends an event and hands the chosen location, with the widget id from
 * settings, to the hosting activity through Listener. updateLocationsAndWidget stores a new name
 * and reloads with widget update on, so the matching location is pushed to the widget afterwards.
 */
package com.zalmetra.italy.widget.locations;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;

import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.views.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_widget_locations)
public class WidgetLocationsFragment extends Fragment {

    public static final String TAG = WidgetLocationsFragment.class.getSimpleName();

    @ViewById(R.id.fab)
    protected FloatingActionButton fabBtn;

    @ViewById(R.id.recyclerView)
    protected CustomRecyclerView recyclerView;

    @Bean
    protected WidgetLocationsRecyclerViewAdapter adapter;

    @Bean
    protected SettingsFacade settingsFacade;

    @FragmentArg("com.zalmetra.italy.LOCATION_NAME")
    protected String locationName;

    /**
     * Set in onAttach and only called if non-null; a host that does not implement Listener fails
     * to attach.
     */
    private Listener mListener;

    public interface Listener {
        void updateWidget(Location location, int widgetId);
    }

    /**
     * The key matches the FragmentArg on locationName, so the name is restored from the arguments
     * each time the fragment is created.
     */
    public static Fragment newInstance(String locationName) {
        Fragment fragment = new WidgetLocationsFragment_();
        Bundle args = new Bundle();
        args.putString("com.zalmetra.italy.LOCATION_NAME", locationName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement " + TAG);
        }
    }

    @AfterViews
    public void init() {
        // Starting with an empty list shows just the placeholder row until the saved locations
        // arrive.
        initRecyclerView(new ArrayList<>());
        loadLocationsInBg(false);
    }

    @Background
    protected void loadLocationsInBg(boolean needWidgetUpdate) {
        // getSavedLocations runs on the worker thread; updateLocations carries the result back to
        // the main thread.
        updateLocations(settingsFacade.getSavedLocations(), needWidgetUpdate);
    }

    private void initRecyclerView(List<Location> locations) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The passed list is changed in place so that index 0 is the placeholder; two saved
        // locations become three rows, and the adapter and click handler treat position 0
        // specially.
        locations.add(0, new Location(getString(R.string.first_in_list_location)));
        adapter.setLocations(locations);
        adapter.setCheckedLocationName(locationName);
        // The adapter has already resolved which location to report; a tap on position 0 here
        // sends TAP_FIRST_ON_THE_LIST, and any other position sends TAP_ANY_LOCATION.
        adapter.setClickListener((position, location) -> {
            boolean isSubscriptionActive = ((WidgetLocationsActivity)getActivity()).isSubscriptionActive();
            if (isSubscriptionActive) {
                ((BaseActivity)getActivity()).sendYandexEvent("WIDGET_SETTINGS_EVENTS", position == 0 ?
                        "{\"WIDGET_LOCATION\":\"TAP_FIRST_ON_THE_LIST\"}" : "{\"WIDGET_LOCATION\":\"TAP_ANY_LOCATION\"}");
            } else {
                ((BaseActivity)getActivity()).sendYandexEvent("GET_PRO_EVENTS", position == 0 ?
                        "{\"WIDGET_WIDGET_LOCATION\":\"TAP_FIRST_ON_THE_LIST\"}" : "{\"WIDGET_WIDGET_LOCATION\":\"TAP_ANY_LOCATION\"}");
            }

            updateWidget(location);
        });
        recyclerView.setAdapter(adapter);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void updateLocations(List<Location> locations, boolean needWidgetUpdate) {
        // The adapter is rebuilt rather than updated: the new list gets its own placeholder, and
        // the checked name comes from the current locationName.
        initRecyclerView(locations);
        if (needWidgetUpdate) {
            // The first case-insensitive name match wins, so "rome" matches a saved "Rome". The
            // placeholder at index 0 is searched too. With no match, the widget is left alone.
            for (Location location : locations) {
                if (location.getName().equalsIgnoreCase(locationName)) {
                    updateWidget(location);
                    break;
                }
            }
        }
    }

    public void updateLocationsAndWidget(String locationName) {
        // Set before the reload so both the checked row and the widget match use the new name.
        this.locationName = locationName;
        loadLocationsInBg(true);
    }

    @Click(R.id.fab)
    protected void onFABClicked() {
        boolean isSubscriptionActive = ((WidgetLocationsActivity)getActivity()).isSubscriptionActive();

        if (isSubscriptionActive) {
            ((BaseActivity)getActivity()).sendYandexEvent("WIDGET_SETTINGS_EVENTS", "{\"WIDGET_LOCATION\":\"ADD_LOCATION\"}");
        } else {
            ((BaseActivity)getActivity()).sendYandexEvent("GET_PRO_EVENTS", "{\"WIDGET_WIDGET_LOCATION\":\"ADD_LOCATION\"}");
        }

        // The subscription flag read above is passed on to the add-location screen.
        ActivityStarter.startAddLocationActivity(getActivity(), isSubscriptionActive);
    }

    private void updateWidget(Location location) {
        // The widget id is read from settings at the moment of the call, not stored in the
        // fragment.
        if (mListener != null) {
            mListener.updateWidget(location, settingsFacade.getAppWidgetId());
        }
    }
}
