/*
 * Holds one lazily created SettingsFacade instance and injects its preferences and context fields.
 */
package com.zalmetra.italy.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFacade_
    extends SettingsFacade
{

    private Context appContext;
    private static SettingsFacade_ instance_;

    private SettingsFacade_(Context context) {
        appContext = context;
    }

    public static SettingsFacade_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view-change notifier during construction and then restores the previous
            // one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's context.
            instance_ = new SettingsFacade_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both inherited fields must be set here before any parent method is used.
        preferences = new MeteoAppSettings_(appContext);
        context = appContext;
    }

}
