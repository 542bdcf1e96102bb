package com.zalmetra.italy.base;

/**
 * Base interface that any class that wants to act as a View must implement.
 * The generic typename is used to set the Type of the presenter that needs to
 * be used.
 */
public interface BaseView<T> {

    /**
     * Receives the presenter instance this view delegates its actions to.
     */
    void setPresenter(T presenter);
}
