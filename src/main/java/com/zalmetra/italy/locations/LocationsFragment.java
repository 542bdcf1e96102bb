/*
 * Shows the saved locations in a reorderable list and forwards user actions to a
 * LocationsContract.Presenter, which calls back through the View methods. Each updateLocations
 * call rebuilds the list setup and the gesture manager, then asks the presenter to reapply edit
 * mode. Edit mode toggles dragging, padding, the edit menu item, the add button and the title.
 * Deletions and taps arrive as EventBus events while the fragment is started, and the presenter is
 * subscribed only while the fragment is resumed. The host activity must implement Listener, which
 * supplies subscription and ad state and receives widget updates.
 */
package com.zalmetra.italy.locations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.appodeal.ads.Appodeal;
import com.google.common.base.Preconditions;
import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.events.ClickLocationEvent;
import com.zalmetra.italy.events.RemovePositionEvent;
import com.zalmetra.italy.network.NetworkUtil;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.views.CustomRecyclerView;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureManager;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_locations)
@OptionsMenu(R.menu.menu_locations)
public class LocationsFragment extends Fragment implements LocationsContract.View {

    public static final String TAG = "LocationsFragment";


    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @ViewById(R.id.recyclerView)
    protected CustomRecyclerView recyclerView;

    @Bean
    protected LocationsRecyclerViewAdapter adapter;

    @ViewById(R.id.layout_info_empty_list)
    protected View emptyView;

    @Bean
    protected SettingsFacade settingsFacade;

    @OptionsMenuItem(R.id.action_edit)
    protected MenuItem editMenuItem;

    @ViewById(R.id.fab)
    protected FloatingActionButton fabBtn;

    /**
     * Set in onAttach to the host activity. The null checks guard calls made while it is unset.
     */
    private Listener mListener;

    private LocationsContract.Presenter mPresenter;

    /**
     * Created in initRecyclerView. enableEditMode and disableEditMode use it, so a list load must
     * come before them.
     */
    protected GestureManager mGestureManager;


    /**
     * Callbacks that the host activity supplies. onAttach casts the context to this type.
     */
    public interface Listener {

        boolean isSubscriptionActive();

        boolean shouldShowAds();

        void updateWidget(Location location, int appWidgetId);

        void removeWidget(int appWidgetId);
    }

    public static LocationsFragment newInstance() {
        return new LocationsFragment_();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            // A host that does not implement Listener fails at attach time rather than on a later
            // callback.
            throw new ClassCastException(context.toString() + " must implement LocationsFragment");
        }
    }


    /**
     * Runs on every list load and replaces the layout manager, the adapter data and the gesture
     * manager. The new gesture manager has swipe and long-press drag off, manual drag off until
     * edit mode, and movement limited to up and down.
     */
    private void initRecyclerView(List<Location> locations) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter.setData(locations);
        recyclerView.setAdapter(adapter);

        recyclerView.setEmptyView(emptyView);


        //Setup GestureManager
        mGestureManager = new GestureManager.Builder(recyclerView)
                .setSwipeEnabled(false)
                .setLongPressDragEnabled(false)
                .setManualDragEnabled(false)
                .setDragFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN)
                .build();


        adapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<Location>() {
            @Override
            public void onItemRemoved(Location data, int index) {



            }

            @Override
            public void onItemReorder(Location data, int fromPosition, int toPosition) {

                // Every reorder hands the whole current adapter order to the presenter.
                mPresenter.saveSequenceLocations(adapter.getData());

                ((BaseActivity) getActivity()).sendEvent("LOCATIONS_Edit_Move");

                ((BaseActivity) getActivity()).sendYandexEvent("MY_LOCATIONS_EVENTS", "{\"LOCATIONS_EDIT\":\"MOVE\"}");

                // The widget is refreshed only when the first-in-list setting is on and the move
                // touched index 0. Moving an item from 3 to 0, or from 0 to 2, changes which
                // location is first, and the new first item is sent with the stored widget id.
                if(settingsFacade.isFirstInListLocationWidget() && (fromPosition == 0 || toPosition == 0)) {

                    if(mListener != null) {
                        Location location = adapter.getData().get(0);

                        mListener.updateWidget(location, settingsFacade.getAppWidgetId());
                    }
                }
            }
        });

        // Reapplies the presenter's edit state to the newly built gesture manager and adapter.
        mPresenter.updateUIByEditMode();
    }

    /**
     * Shows the banner only when the host says ads apply and hides it otherwise. It runs again
     * after a purchase change, so the banner follows the new state.
     */
    private void initAds() {
        if (mListener != null && mListener.shouldShowAds()) {
            Appodeal.setBannerViewId(R.id.appodealBannerViewLocations);
            Appodeal.initialize(getActivity(), "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, settingsFacade.isPersonalizeAdsEnabled());
            Appodeal.show(getActivity(), Appodeal.BANNER_VIEW);
        } else {
            Appodeal.hide(getActivity(), Appodeal.BANNER_VIEW);
        }
    }


    @Override
    public void setPresenter(@NonNull LocationsContract.Presenter presenter) {
        // A null presenter throws here, so later mPresenter calls can rely on one being set.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is active only while the fragment is resumed; onPause unsubscribes it.
        mPresenter.subscribe();
    }


    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so deletion and tap events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }





    @Override
    public void setLoadingIndicator(final boolean active) {
        // Calls made while the fragment is not added are ignored.
        if(isAdded()) {
            progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void updateLocations(List<Location> locations) {
        initRecyclerView(locations);
    }

    @OptionsItem(R.id.action_edit)
    protected void onEditModeClicked() {
        // The mode change itself is left to the presenter; this method only adds the analytics
        // events.
        mPresenter.onEditModeClicked();

        ((BaseActivity) getActivity()).sendEvent("LOCATIONS_Edit");

        ((BaseActivity) getActivity()).sendYandexEvent("MY_LOCATIONS_EVENTS", "{\"LOCATIONS_EDIT\":\"OPEN\"}");
    }

    @Override
    public void enableEditMode() {

        // Turns on manual dragging only; swipe and long-press drag stay off as the builder set
        // them.
        mGestureManager.setManualDragEnabled(true);

        // Extra bottom padding applies while the add button is visible, and disableEditMode sets
        // it back to zero.
        int paddingBottom = (int) getResources().getDimension(R.dimen.padding_bottom_locations);

        recyclerView.setPadding(0, 0, 0, paddingBottom);

        adapter.setEditMode(true);
        // A full refresh, so every row redraws in the new mode.
        adapter.notifyDataSetChanged();

        editMenuItem.setVisible(false);

        fabBtn.setVisibility(View.VISIBLE);

        getActivity().setTitle(R.string.edit_locations);
    }

    @Override
    public void disableEditMode() {
        mGestureManager.setManualDragEnabled(false);

        recyclerView.setPadding(0, 0, 0, 0);

        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();

        // The first list load reaches this before the options menu exists.
        if (editMenuItem != null) {
            editMenuItem.setVisible(true);
        }

        // Hidden outside edit mode, so a location can only be added while editing.
        fabBtn.setVisibility(View.GONE);

        getActivity().setTitle(R.string.locations);
    }

    @Override
    public void closeLocationsScreen() {
        getActivity().finish();
    }


    @Click(R.id.fab)
    protected void onFABClicked() {

        // Treated as not subscribed when no listener is attached.
        boolean isSubscribe = false;

        if(mListener != null) {
            isSubscribe = mListener.isSubscriptionActive();
        }

        ActivityStarter.startAddLocationActivity(getActivity(), isSubscribe);

        ((BaseActivity) getActivity()).sendEvent("LOCATIONS_Edit_Add");

        ((BaseActivity) getActivity()).sendYandexEvent("MY_LOCATIONS_EVENTS", "{\"LOCATIONS_EDIT\":\"ADD\"}");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteLocation(RemovePositionEvent event) {
        // The presenter and the adapter get the same index. The presenter is called before the
        // adapter removes the row and shifts the positions after it.
        int position = event.getPosition();

        mPresenter.removeLocation(position);

        adapter.remove(position);

        ((BaseActivity) getActivity()).sendEvent("LOCATIONS_Edit_Remove");

        ((BaseActivity) getActivity()).sendYandexEvent("MY_LOCATIONS_EVENTS", "{\"LOCATIONS_EDIT\":\"DELETE\"}");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickLocation(ClickLocationEvent event) {
        ((BaseActivity) getActivity()).sendEvent("LOCATIONS_TapOnForecast");

        ((BaseActivity) getActivity()).sendYandexEvent("MY_LOCATIONS_EVENTS", "{\"LOCATIONS\":\"TAP_ON_FORECAST\"}");

        // The tap is logged even in edit mode, but the forecast opens only outside it.
        if(!event.isEditMode()) {
            ActivityStarter.startForecastActivityWithBundle(getActivity(), event.getName());
        }
    }


    public void onPurchaseUpdated() {
        initAds();
    }

    @Override
    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(String message) {
        // LENGTH_INDEFINITE keeps the message on screen until its action button dismisses it.
        final Snackbar snackBar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(getString(R.string.message_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackBar.dismiss();
            }
        }).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        snackBar.show();
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(getActivity());
    }


    @Override
    public void updateWidget(Location location, int appWidgetId) {
        // Widget changes from the presenter go to the host activity and are dropped when no host
        // is attached.
        if(mListener != null) {
            mListener.updateWidget(location, appWidgetId);
        }
    }

    @Override
    public void removeWidget(int appWidgetId) {
        if(mListener != null) {
            mListener.removeWidget(appWidgetId);
        }
    }
}
