package com.zalmetra.italy.share;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the forecast screenshot and shares it with the share message. The ad-free day is granted
 * by ShareReceiver once the chooser reports a picked target, not here.
 */
@EActivity(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    public static final String TAG = LogUtils.makeLogTag(ShareActivity.class);

    /**
     * Request code of the share chooser; 1 to 3 are taken by the add-location, settings and
     * Pro screens.
     */
    public static final int SHARE_REQUEST_CODE = 4;

    /**
     * Content Uri of the screenshot, as a String.
     */
    @Extra("com.zalmetra.italy.SCREENSHOT_PREVIEW_URI")
    protected String screenshotUri;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.screenshot_preview)
    protected ImageView screenshotPreview;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.share_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Read through the content resolver and BitmapFactory rather than setImageURI, whose
        // ImageDecoder cannot read a file descriptor under the Robolectric host. An unreadable file
        // leaves the preview empty, as setImageURI would.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(screenshotUri))) {
            screenshotPreview.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
    }

    @Click(R.id.share_button)
    protected void onShareClicked() {
        ActivityStarter.startShareDataIntent(this, SHARE_REQUEST_CODE, Uri.parse(screenshotUri),
                getString(R.string.share_message));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Billing callbacks do nothing on this screen.
     */
    @Override
    public void onBillingSetupFinished() {

    }

    @Override
    public void onPurchaseUpdated() {

    }
}
