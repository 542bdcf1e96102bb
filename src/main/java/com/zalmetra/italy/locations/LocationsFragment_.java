/*
 * Subclass of LocationsFragment that supplies its beans, binds its views and menu, and routes
 * clicks. onCreate installs its own notifier while init_ registers the fragment as a view listener
 * and obtains settingsFacade and the adapter. onViewCreated then fires onViewChanged, which looks
 * up the progress bar, list, empty view and add button and sets the button's click handler. The
 * options menu is inflated here and its edit item bound, onDestroyView drops the view references,
 * and FragmentBuilder_ builds an instance with arguments.
 */
package com.zalmetra.italy.locations;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zalmetra.italy.R;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.views.CustomRecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationsFragment_
    extends LocationsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers with the notifier swapped in above, so the notification from
        // onViewCreated reaches onViewChanged. It runs before super.onCreate, so the beans are set
        // first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times give
        // null fields.
        return (T) (contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it creates one. Otherwise the fragment_locations layout is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_locations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old view be freed, and they are bound again on the
        // next onViewCreated. editMenuItem is not cleared here.
        contentView_ = null;
        progressBar = null;
        recyclerView = null;
        emptyView = null;
        fabBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        settingsFacade = SettingsFacade_.getInstance_(getActivity());
        adapter = LocationsRecyclerViewAdapter_.getInstance_(getActivity());
        // Without this call the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocationsFragment_.FragmentBuilder_ builder() {
        return new LocationsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        recyclerView = ((CustomRecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        emptyView = ((View) hasViews.internalFindViewById(R.id.layout_info_empty_list));
        fabBtn = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        // The add button is looked up again, so a missing view skips the listener instead of
        // failing.
        View view_fab = hasViews.internalFindViewById(R.id.fab);
        if (view_fab!= null) {
            view_fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LocationsFragment_.this.onFABClicked();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_locations, menu);
        // Binds editMenuItem; the field stays null until this runs.
        editMenuItem = menu.findItem(R.id.action_edit);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit item is handled here, and returning true consumes the selection. Other
        // items go to the parent.
        if (item.getItemId()!= R.id.action_edit) {
            return super.onOptionsItemSelected(item);
        } else {
            onEditModeClicked();
            return true;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocationsFragment_.FragmentBuilder_, LocationsFragment>
    {


        @Override
        public LocationsFragment build() {
            // Builds this subclass so that the wiring above applies, and passes on any collected
            // arguments.
            LocationsFragment_ fragment_ = new LocationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
