/*
 * Shows the page at webLink in a WebView under a toolbar whose up arrow acts as back.
 * WebViewActivity_ injects the link and binds the views before calling init(). init() then sets up
 * the action bar, installs a WebViewClient and loads the link. Neither billing callback does
 * anything here.
 */
package com.zalmetra.italy.views;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one web page inside the app, opened by ActivityStarter.startWebViewActivity.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @Extra("com.zalmetra.italy.WEB_LINK")
    protected String webLink;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.web_view)
    protected WebView webView;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Without a client, tapped links would leave the app for the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webLink);
    }

    /**
     * Up goes through onBackPressed, so it returns to whichever screen opened this page.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBillingSetupFinished() {

    }

    @Override
    public void onPurchaseUpdated() {

    }
}
