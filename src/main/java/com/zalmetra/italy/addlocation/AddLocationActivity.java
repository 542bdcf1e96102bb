/*
 * Lets the user pick a city, either by typing a search or by using the device position, and
 * returns the chosen name to the caller. Typed text runs the autocomplete adapter's filter, and
 * its predictions fill the RecyclerView. Tapping a row fetches that place's details by id and
 * hands a Location with its coordinates to the presenter. The presenter then drives this screen
 * through the View methods (loading indicator, messages, search text) and finally calls
 * finishViewForResult, which sets the result and closes. Analytics events are sent for opening,
 * scrolling, taps, clearing and leaving.
 */
package com.zalmetra.italy.addlocation;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.googleapi.GoogleApiBaseActivity;
import com.zalmetra.italy.listeners.RecyclerItemClickListener;
import com.zalmetra.italy.network.NetworkUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Screen class; its annotations are wired by the AddLocationActivity_ subclass, which binds views,
 * listeners and the extra before calling into this code.
 */
@EActivity
public class AddLocationActivity extends GoogleApiBaseActivity implements PlaceAutoCompleteAdapter.AutoCompleteListener, AddLocationContract.View {

    protected GeoDataClient mGeoDataClient;
    private PlaceAutoCompleteAdapter mAdapter;
    public static final String TAG = "AddLocationActivity";
    /**
     * First visible list position seen at the last scroll callback, starting at 0, so a scroll
     * event is sent only when that position changes.
     */
    private int firstVisibleInRecyclerView = 0;
    private AddLocationContract.Presenter mPresenter;
    private LinearLayoutManager linearLayoutManager;

    @ViewById(R.id.autocomplete_places)
    protected EditText mAutocompleteView;

    @ViewById(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.img_google)
    protected ImageView imagePoweredByView;

    @ViewById(R.id.clearBtn)
    protected ImageView clearButton;

    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * True when the caller reports an active subscription; together with isSubscriptionActive it
     * stops the pro screen from being launched in init.
     */
    @Extra("com.zalmetra.italy.SUBSCRIPTION_ENABLED")
    protected boolean isProVersionFromParent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The adapter must be built before setContentView, because setting the content view binds
        // the views and runs init, which attaches mAdapter to the list.
        super.onCreate(savedInstanceState);

        // Construct a GeoDataClient
        mGeoDataClient = Places.getGeoDataClient(this);

        // Construct an autocomplete filter
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                .build();

        // Construct the autocomplete adapter
        mAdapter = new PlaceAutoCompleteAdapter(this,
                mGeoDataClient,
                null,
                typeFilter,
                this
        );

        // Setting the layout triggers view binding and init in the subclass, so everything init
        // needs must already exist here.
        setContentView(R.layout.activity_add_location);
        setupToolbar();

        // The presenter's constructor calls setPresenter on this view, which assigns the same
        // instance to mPresenter again.
        mPresenter = new AddLocationPresenter(Injection.provideLocationRepository(getApplicationContext()),
                this, Injection.provideSchedulerProvider(), settingsFacade, new Geocoder(this));

        sendCurrentScreen(this, "ADD_LOCATION_SCREEN", getClass().getSimpleName());
    }

    @UiThread
    @Override
    public void setLoadingIndicator(final boolean active) {
        // Null check covers calls that arrive before the views are bound.
        if (progressBar != null) {
            progressBar.setVisibility((active) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPurchaseUpdated() {
        // Re-runs the ad setup so the banner is shown or hidden to match the new purchase state.
        initAds();
    }

    @Override
    public void onBillingSetupFinished() {

    }

    @TextChange(R.id.autocomplete_places)
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // Each change re-filters with the whole current text, not just the changed part.
        mAdapter.getFilter().filter(text.toString());
    }

    @AfterTextChange(R.id.autocomplete_places)
    protected void onAfterTextChanged() {
        // The clear button is visible only while there is text; clearing to "" hides it again.
        clearButton.setVisibility(mAutocompleteView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @AfterViews
    public void init() {
        initRecyclerView();
        sendEvent("ADDLOCATION_Open");
        sendYandexEvent("ADD_LOCATION_EVENTS", "{\"ADD_LOCATION\":\"OPEN\"}");

        // Counts qualifying opens and launches the pro screen when the count reaches the interval,
        // then resets it. With an interval of 3, the first and second opens only increment, and
        // the third launches the screen and sets the count back to 0.
        if(settingsFacade.shouldShowProAddLocation() && !isProVersionFromParent && !isSubscriptionActive) {
            settingsFacade.setCountShownProAddLocation(settingsFacade.getCountShownProAddLocation()+1);

            if(settingsFacade.getCountShownProAddLocation() >= settingsFacade.getIntervalProAddLocation()){
                ActivityStarter.startProActivity(this, "AddLocations");
                settingsFacade.setCountShownProAddLocation(0);
            }
        }
    }

    private void initRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(onScrollListener);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The tapped position indexes the adapter's current predictions; the
                        // details request is asynchronous and its result goes to
                        // mUpdatePlaceDetailsCallback.
                        final AutocompletePrediction item = mAdapter.getItem(position);
                        final String placeId = item.getPlaceId();
                        Log.i(TAG, "Autocomplete item selected: " + item.getPrimaryText(null));

                    /*
                     Issue a request to the Places Geo Data Client to retrieve a Place object with
                     additional details about the place.
                      */
                        Task<PlaceBufferResponse> placeResult = mGeoDataClient.getPlaceById(placeId);
                        placeResult.addOnCompleteListener(mUpdatePlaceDetailsCallback);

                        Log.i(TAG, "Called getPlaceById to get Place details for " + placeId);
                    }
                })
        );
    }

    /**
     * Sends a scroll event only when the first visible item changes; scrolling within the same top
     * item sends nothing, while moving from item 0 to item 2 sends one event.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != firstVisibleInRecyclerView) {
                sendEvent("ADDLOCATION_ScrollHints");
                sendYandexEvent("ADD_LOCATION_EVENTS", "{\"ADD_LOCATION\":\"SCROLL_SEARCH_RESULT\"}");
            }
            firstVisibleInRecyclerView = firstVisibleItemPosition;
        }
    };

    /**
     * Takes the first place from the response, builds a Location named after the place or after
     * the current-location label when the name is empty, and passes it to the presenter. Remote or
     * execution failures are only logged, so the user sees no message and the screen stays open.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdatePlaceDetailsCallback
            = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            try {
                PlaceBufferResponse places = task.getResult();
                Place place = places.get(0);
                if (place != null) {
                    String locationName = TextUtils.isEmpty(place.getName().toString()) ?
                                    getString(R.string.current_location) : place.getName().toString();

                    final Location location = new Location(locationName);
                    location.setLatitude(place.getLatLng().latitude);
                    location.setLongitude(place.getLatLng().longitude);
                    mPresenter.locationSelected(location);
                    sendEvent("ADDLOCATION_TapHint");
                    sendYandexEvent("ADD_LOCATION_EVENTS", "{\"ADD_LOCATION\":\"TAP_SEARCH_RESULT\"}");
                }

                Log.i(TAG, "Place details received: " + place.getName());

                // The buffer is released only on the success path, after the place has been read.
                places.release();
            } catch (RuntimeRemoteException | RuntimeExecutionException e) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete.", e);
                return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed only if the list view was ever bound.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
        }
    }

    private void initAds() {
        // Shows the banner when shouldShowAds allows it and hides it otherwise; the
        // personalisation flag comes from settings.
        if (shouldShowAds()) {
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY",
                    Appodeal.BANNER, settingsFacade.isPersonalizeAdsEnabled());
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        } else {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed so the back event is also sent.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendEvent("ADDLOCATION_Back");
        sendYandexEvent("ADD_LOCATION_EVENTS", "{\"ADD_LOCATION\":\"BACK\"}");
    }

    @Click(R.id.clearBtn)
    protected void onClearBtnClicked() {
        // Setting empty text fires the text watchers, which re-filter with "" and hide the clear
        // button.
        mAutocompleteView.setText("");
        sendEvent("ADDLOCATION_ClearSearch");
        sendYandexEvent("ADD_LOCATION_EVENTS", "{\"ADD_LOCATION\":\"CLEAR_SEARCH\"}");
    }

    @Click(R.id.gpsBtn)
    protected void onGPSBtnClicked() {
        // Starts the base class's location permission check; the device position comes back
        // through onCurrentLocationDefined.
        locationPermissionCheck();
        sendEvent("ADDLOCATION_TapGeo");
        sendYandexEvent("ADD_LOCATION_EVENTS", "{\"ADD_LOCATION\":\"TAP_GEO\"}");
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar ab = getSupportActionBar();
        // Assumes setSupportActionBar leaves a non-null action bar for the toolbar in this layout.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onCurrentLocationDefined(android.location.Location currentLocation) {
        // The position may be null; the presenter then shows a no-location message instead of
        // geocoding it.
        mPresenter.lastLocationLoaded(currentLocation);
    }

    @Override
    public void showMessage(String message) {
        // Users without a subscription see a short toast; subscribers get a snackbar that stays
        // until they dismiss it.
        if (!isSubscriptionActive) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            showSnackbar(message);
        }
    }

    public void showSnackbar(String message) {
        // Anchored to the list and shown indefinitely, so the action button is the way to close
        // it.
        Snackbar snackBar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(getString(R.string.message_button),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackBar.dismiss();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackBar.show();
    }

    @Override
    public void showMessage(int messageId) {
        showMessage(getString(messageId));
    }

    @Override
    public String getCurrentLocationName() {
        return getString(R.string.current_location);
    }

    @Override
    public void updateCurrentGPSLocationName(String locationName) {
        // An empty name, or one equal to the current-location label, means no locality was found,
        // so a warning is shown. The name is still written into the search field, which triggers a
        // new search for it.
        if (TextUtils.isEmpty(locationName) ||
                (locationName != null && locationName.equalsIgnoreCase(getString(R.string.current_location)))) {
            showMessage(R.string.no_device_location);
        }
        mAutocompleteView.setText(locationName);
    }

    @Override
    public void setPresenter(AddLocationContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onResultsUpdated(int count) {
        // The attribution image is shown only when the result list is empty.
        imagePoweredByView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(this);
    }

    @Override
    public void finishViewForResult(String locationName) {
        // The caller receives RESULT_OK with the chosen name under the LOCATION_NAME extra key.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.zalmetra.italy.LOCATION_NAME", locationName);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
