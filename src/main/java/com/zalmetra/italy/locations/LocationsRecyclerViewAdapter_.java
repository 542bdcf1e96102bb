/*
 * Context-holding subclass of the adapter: getInstance_ builds one from a context and rebind swaps
 * the context, both then calling init_, which has no steps.
 */
package com.zalmetra.italy.locations;

import android.content.Context;

public final class LocationsRecyclerViewAdapter_
    extends LocationsRecyclerViewAdapter {

  private Context context;

  private LocationsRecyclerViewAdapter_(Context context) {
    this.context = context;
    init_();
  }

  public static LocationsRecyclerViewAdapter_ getInstance_(Context context) {
    return new LocationsRecyclerViewAdapter_(context);
  }

  public void rebind(Context context) {
    this.context = context;
    init_();
  }

  private void init_() {
  }

}
