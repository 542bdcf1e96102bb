/*
 * Runs init once the views are bound. It sets up the toolbar with an up arrow and opens or closes
 * each answer from its extra. Tapping a title then flips that answer between shown and gone.
 * FAQActivity_ injects the extras before the layout is set, because init reads them.
 */
package com.zalmetra.italy.faq;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Widget questions: how to add the widget and how to resize it. The extras say which answer is
 * open when the screen starts; tapping a title opens or closes its answer.
 */
@EActivity(R.layout.activity_faq)
public class FAQActivity extends BaseActivity {

    /**
     * When the extra is absent, the flag keeps its default of false.
     */
    @Extra("com.zalmetra.italy.FAQ_QUESTION1")
    protected boolean question1Opened;
    @Extra("com.zalmetra.italy.FAQ_QUESTION2")
    protected boolean question2Opened;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.question1_answer)
    protected TextView question1Answer;
    @ViewById(R.id.question2_answer)
    protected TextView question2Answer;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        // Read after setSupportActionBar, so it wraps the toolbar set just above.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.faq_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // GONE rather than INVISIBLE, so a closed answer takes up no layout space.
        question1Answer.setVisibility(question1Opened ? View.VISIBLE : View.GONE);
        question2Answer.setVisibility(question2Opened ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.question1_title)
    protected void onQuestion1Clicked() {
        toggle(question1Answer);
    }

    @Click(R.id.question2_title)
    protected void onQuestion2Clicked() {
        toggle(question2Answer);
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    private void toggle(View answer) {
        answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Treats the toolbar's up arrow as back and returns true to mark it handled.
     */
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
