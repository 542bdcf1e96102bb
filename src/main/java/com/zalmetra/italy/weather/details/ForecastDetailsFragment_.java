/*
 * Binds views and injects settings for ForecastDetailsFragment. onCreate installs its own
 * notifier, registers this fragment and injects settingsFacade before the parent's onCreate, which
 * needs it, then restores the previous notifier. onCreateView inflates fragment_main when the
 * parent returns no view. onViewCreated fires the notifier, which leads to onViewChanged: that
 * method looks up the bound views and calls init. onDestroyView drops all view references.
 */
package com.zalmetra.italy.weather.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForecastDetailsFragment_
    extends ForecastDetailsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only init_, so the registration goes to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made then give null
        // fields.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so that the parent's listener removal still sees
        // scrollView.
        contentView_ = null;
        scrollView = null;
        summaryView = null;
        topDividerView = null;
        topLayout = null;
        dateView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        settingsFacade = SettingsFacade_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before init is called, because init uses scrollView and topLayout.
        scrollView = (ScrollView) hasViews.internalFindViewById(R.id.swipe_container);
        summaryView = (TextView) hasViews.internalFindViewById(R.id.summary);
        topDividerView = hasViews.internalFindViewById(R.id.topDivider);
        topLayout = (LinearLayout) hasViews.internalFindViewById(R.id.topLayout);
        dateView = (TextView) hasViews.internalFindViewById(R.id.date);
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ForecastDetailsFragment>
    {


        /**
         * The builder sets only the arguments Bundle and never calls setLocation, so newInstance
         * is the path that supplies a location.
         */
        @Override
        public ForecastDetailsFragment build() {
            ForecastDetailsFragment_ fragment_ = new ForecastDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
