/*
 * Subclass of WidgetLocationsFragment that wires its views, arguments and beans and moves the
 * annotated methods onto the right threads. onCreate injects the location name argument, the
 * settings facade and a fresh adapter. onCreateView inflates fragment_widget_locations when the
 * parent supplies no view. onViewCreated marks the view live and fires onViewChanged, which binds
 * the recycler and button and calls init. loadLocationsInBg runs on a background executor.
 * updateLocations is posted to the main thread and dropped while viewDestroyed_ is set.
 */
package com.zalmetra.italy.widget.locations;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.views.CustomRecyclerView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WidgetLocationsFragment_
    extends WidgetLocationsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String LOCATION_NAME_ARG = "com.zalmetra.italy.LOCATION_NAME";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so a task posted before the first view exists touches nothing; cleared in
     * onViewCreated and set again in onDestroyView.
     */
    private boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach this fragment to its own notifier, which
        // onViewCreated later fires.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields
        // null.
        if (view == null) {
            return null;
        }
        return(T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent does not override onCreateView, so Fragment's default null comes back and the
        // layout is inflated here with attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_widget_locations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be released while the fragment
        // instance lives on; a later view binds fresh ones in onViewChanged.
        viewDestroyed_ = true;
        contentView_ = null;
        recyclerView = null;
        fabBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        settingsFacade = SettingsFacade_.getInstance_(getActivity());
        // Each fragment instance gets its own adapter, tied to the activity context present at
        // onCreate.
        adapter = WidgetLocationsRecyclerViewAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is cleared before notifying, because init starts a load whose posted
        // updateLocations would otherwise be dropped.
        viewDestroyed_ = false;
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and the click handler is attached only when the
        // button exists. init runs on every new view, so a recreated view reloads the list.
        recyclerView = (CustomRecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        fabBtn = (FloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        if (fabBtn!= null) {
            fabBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onFABClicked();
                }
            });
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments or the key, locationName keeps its previous value.
        if (args!= null) {
            if (args.containsKey(LOCATION_NAME_ARG)) {
                locationName = args.getString(LOCATION_NAME_ARG);
            }
        }
    }

    @Override
    public void updateLocations(final List<Location> locations, final boolean updateWidget) {
        // The base body runs on the main thread, because loadLocationsInBg calls this from a
        // worker. It is skipped once the view is gone; a new view loads the list again.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return;
                }
                WidgetLocationsFragment_.super.updateLocations(locations, updateWidget);
            }
        }, 0L);
    }

    @Override
    protected void loadLocationsInBg(final boolean updateWidget) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // A throwable from the worker is passed to the default uncaught handler, as it
                    // would be on a plain thread, instead of being lost in the executor.
                    WidgetLocationsFragment_.super.loadLocationsInBg(updateWidget);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WidgetLocationsFragment>
    {


        @Override
        public WidgetLocationsFragment build() {
            // The arguments collected by the builder, including locationName, are attached before
            // the fragment is returned.
            WidgetLocationsFragment_ fragment_ = new WidgetLocationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ locationName(String locationName) {
            args.putString(LOCATION_NAME_ARG, locationName);
            return this;
        }

    }

}
