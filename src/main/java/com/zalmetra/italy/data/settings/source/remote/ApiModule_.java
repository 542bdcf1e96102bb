/*
 * Provides a single application-wide ApiModule instance tied to the application context. It is
 * created lazily on first request and reused on every later call.
 */
package com.zalmetra.italy.data.settings.source.remote;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiModule_
    extends ApiModule
{

    private static ApiModule_ instance_;
    private Context context_;

    private ApiModule_(Context context) {
        context_ = context;
    }

    public static ApiModule_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the instance is built and then
            // restored, so building the bean does not register with whatever notifier the caller
            // had active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApiModule_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
