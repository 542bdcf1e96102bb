/*
 * Defines the privacy screen's view, which reports connectivity and shows string-resource
 * messages, and a presenter with no members beyond BasePresenter's.
 */
package com.zalmetra.italy.privacy;

import com.zalmetra.italy.base.BasePresenter;
import com.zalmetra.italy.base.BaseView;

public interface PrivacyContract {

  interface View extends BaseView<Presenter> {
    boolean isNetworkConnected();

    void showMessage(int messageRes);
  }

  interface Presenter extends BasePresenter {

  }
}
