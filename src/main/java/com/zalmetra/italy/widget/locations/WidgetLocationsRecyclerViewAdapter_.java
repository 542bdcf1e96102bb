/*
 * Creates WidgetLocationsRecyclerViewAdapter objects bound to a context, setting the root context
 * and a settings facade. getInstance_ returns a new adapter on every call, and rebind swaps the
 * context and fetches the facade again.
 */
package com.zalmetra.italy.widget.locations;

import android.content.Context;

import com.zalmetra.italy.settings.SettingsFacade_;

public final class WidgetLocationsRecyclerViewAdapter_
    extends WidgetLocationsRecyclerViewAdapter
{

    private Context context_;

    private WidgetLocationsRecyclerViewAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WidgetLocationsRecyclerViewAdapter_ getInstance_(Context context) {
        return new WidgetLocationsRecyclerViewAdapter_(context);
    }

    private void init_() {
        settingsFacade = SettingsFacade_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
