/*
 * Declares the paired subscribe and unsubscribe calls every presenter provides.
 */
package com.zalmetra.italy.base;

public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}
