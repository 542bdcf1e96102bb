/*
 * Declares the key, type and default of each stored app setting. Each method name becomes a key in
 * a private preferences file named after the interface. The annotation value is what a read
 * returns while that key is unset; defaults are never written to storage.
 */
package com.zalmetra.italy.settings;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
interface MeteoAppSettings {

    @DefaultInt(4)
    int weatherUnitIndex();
    @DefaultBoolean(false)
    boolean analyticsEnabled();

    @DefaultBoolean(false)
    boolean advEnabled();
    @DefaultLong(0L)
    long lastTimeUpdatedSettings();
    @DefaultBoolean(true)
    boolean showRateAlert();

    @DefaultBoolean(false)
    boolean wasRatedAlert();

    /**
     * dayToStartRate, timesToShowPerDay and skipDays read as 2, 1 and 3 until overwritten; the
     * code that reads them decides their units.
     */
    @DefaultInt(2)
    int dayToStartRate();

    @DefaultInt(1)
    int timesToShowPerDay();

    @DefaultInt(3)
    int skipDays();

    @DefaultLong(0L)
    long lastTimeAskRate();

    @DefaultInt(0)
    int countRateAlertShowPerDay();

    /**
     * id and key default to fixed literal strings, which a read returns until other values are
     * stored.
     */
    @DefaultString("6d6574656f2d617070")
    String id();

    @DefaultString("4338534a6835763368")
    String key();

    @DefaultBoolean(false)
    boolean showProOnStart();

    @DefaultBoolean(true)
    boolean showProAddLocation();
    @DefaultInt(3)
    int intervalProAddLocation();

    /**
     * The count fields read as 0 until first written.
     */
    @DefaultInt(0)
    int countShownProAddLocation();

    @DefaultBoolean(false)
    boolean showProChangeAnyScreen();

    @DefaultInt(5)
    int dayToStartProChangeAnyScreen();

    @DefaultInt(5)
    int intervalProChangeAnyScreen();

    @DefaultInt(0)
    int countShownProChangeAnyScreen();

    @DefaultBoolean(false)
    boolean privacyAccepted();

    @DefaultInt(0)
    int counterForInterstitialAds();

    @DefaultInt(0)
    int appWidgetId();
    @DefaultInt(0)
    int widgetAlarmRequestCode();
    @DefaultString("")
    String widgetLocationName();

    @DefaultBoolean(true)
    boolean firstInListLocationWidget();

    @DefaultBoolean(false)
    boolean sharedForProVersion();

    @DefaultLong(0L)
    long lastTimeSharedForProVersion();

    @DefaultBoolean(false)
    boolean shouldShareForRemoveAds();

}
