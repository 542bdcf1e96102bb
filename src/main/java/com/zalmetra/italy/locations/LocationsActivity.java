/*
 * Runs the locations list screen. onCreate inflates the layout, sets up the toolbar, keeps or adds
 * a LocationsFragment in the content frame, and builds a LocationsPresenter from the location
 * repository, the scheduler provider, that fragment and the settings facade. Back and Up both go
 * to the presenter, and the activity asks the presenter for edit mode to choose its analytics
 * event names. The activity is also the fragment's Listener: it answers subscription and ads
 * queries and passes widget updates on to BaseActivity.
 */
package com.zalmetra.italy.locations;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.ActivityUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class LocationsActivity extends BaseActivity implements LocationsFragment.Listener {

    public static final String TAG = "LocationsActivity";

    /**
     * Set before this class's onCreate body runs, because it is passed into the presenter there.
     */
    @Bean
    protected SettingsFacade settingsFacade;

    private LocationsContract.Presenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);

        // Set up the toolbar.
        setupToolbar();

        // Set up the fragment.
        LocationsFragment locationsFragment = (LocationsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment already in the frame, for example after the activity is recreated, is kept so
        // that a second copy is not stacked on it. Only a missing fragment is created and added.
        if (locationsFragment == null) {
            locationsFragment = LocationsFragment_.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), locationsFragment, R.id.contentFrame);
        }

        // Create the presenter
        mPresenter = new LocationsPresenter(
                Injection.provideLocationRepository(this), locationsFragment, Injection.provideSchedulerProvider(), settingsFacade);

        sendCurrentScreen(this, "LOCATIONS_SCREEN", getClass().getSimpleName());
        sendEvent("LOCATIONS_Open");

        sendYandexEvent("MY_LOCATIONS_EVENTS", "{\"LOCATIONS\":\"OPEN\"}");
    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the same presenter path as Back but sends no analytics events. Returning true
        // marks the navigation as handled.
        mPresenter.onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back is not passed to super, so the activity does not finish here and the presenter
        // decides what happens. Edit mode picks the Edit event names, so a back press while
        // editing sends LOCATIONS_Edit_Back.
        String event = mPresenter.isEditMode() ?
                "LOCATIONS_Edit_Back" : "LOCATIONS_Back";

        sendEvent(event);

        String yandexEvent = mPresenter.isEditMode() ?
                "{\"LOCATIONS_EDIT\":\"BACK\"}" : "{\"LOCATIONS\":\"BACK\"}";

        sendYandexEvent("MY_LOCATIONS_EVENTS", yandexEvent);

        mPresenter.onBackPressed();
    }

    @Override
    public boolean isSubscriptionActive() {
        // Returns the subscription flag inherited from BaseActivity.
        return isSubscriptionActive;
    }

    @Override
    public boolean shouldShowAds() {
        return super.shouldShowAds();
    }

    @Override
    public void updateWidget(Location location, int appWidgetId) {
        super.updateWidget(location, appWidgetId);
    }

    @Override
    public void removeWidget(int appWidgetId) {
        super.removeWidget(appWidgetId);
    }

    @Override
    public void onPurchaseUpdated() {
        // The fragment is looked up again instead of being kept in a field, so the one now in the
        // frame re-runs its ad setup. Nothing happens if no fragment is attached.
        LocationsFragment locationsFragment = (LocationsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (locationsFragment != null) {
            locationsFragment.onPurchaseUpdated();
        }
    }

    @Override
    public void onBillingSetupFinished() {

    }
}
