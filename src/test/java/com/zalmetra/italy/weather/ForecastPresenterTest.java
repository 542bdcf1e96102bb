/*
 * Checks when the presenter, given the real forecast screen as its view, shows the rate dialog and
 * when it starts the Pro screen. Each test sets the rule values and moves the install time or the
 * last rate request through the two helpers. It then lets alerts(n) call the presenter n times and
 * spell the outcome as one string. Calls within a test build on each other, so the order of the
 * assertions is part of what is checked.
 */
package com.zalmetra.italy.weather;

import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.zalmetra.italy.Injection;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.pro.ProActivity_;
import com.zalmetra.italy.settings.SettingsFacade;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate and Pro rules, run by a presenter whose view is the real forecast screen. Each call of
 * checkShouldShowAlerts is recorded as R (rate dialog), P (Pro screen), B (both) or - (nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastPresenterTest {

    /**
     * One day in milliseconds, 86,400,000. The helpers scale it by a fractional day count, so 1.9
     * days becomes 164,160,000 ms before now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Rule
    public final StandIns standIns = new StandIns();

    private SettingsFacade settings;
    private ForecastActivity_ screen;
    private ForecastPresenter presenter;

    /**
     * The stored rules are the ones in force: settings were refreshed just now, so the screen does
     * not fetch them. With no saved location the screen only asks for the location permission.
     */
    @Before
    public void openScreen() {
        settings = settingsFacade();
        settings.setPrivacyAccepted(true);
        settings.setTimeUpdatedSettings(System.currentTimeMillis());
        screen = Robolectric.buildActivity(ForecastActivity_.class).setup().get();
        // Pops the activity start made during setup, so the first read in alerts() does not
        // mistake it for a Pro screen.
        shadowOf(screen).getNextStartedActivity();
        // The screen is the presenter's view, and settings is the same object the test keeps
        // changing. Later setter calls therefore take effect on the next check without rebuilding
        // the presenter.
        presenter = new ForecastPresenter(Injection.provideLocationRepository(screen),
                Injection.provideSettingsRepository(screen), screen, Injection.provideSchedulerProvider(),
                settings, new Geocoder(screen));
    }

    @Test
    public void rateAlertWaitsForInstallAgeKeepsItsDailyLimitAndStopsOnceRated() {
        settings.setShowRateAlert(true);
        settings.setDayToStartRate(3);
        settings.setTimesToShowPerDay(2);
        settings.setSkipDays(2);

        // With a start day of 3, the rate rule stays off at 1.9 days since install and is on by
        // 2.1 days; the two values bracket that threshold.
        installedDaysAgo(1.9);
        assertEquals("-", alerts(1));
        installedDaysAgo(2.1);
        // Three calls on the same day give two dialogs and then nothing, as timesToShowPerDay is
        // 2.
        assertEquals("RR-", alerts(3));

        // skipDays is 2, so a last request 1.9 days ago still blocks the dialog, and one 2.1 days
        // ago lets it through.
        askedDaysAgo(1.9);
        assertEquals("-", alerts(1));
        askedDaysAgo(2.1);
        assertEquals("R", alerts(1));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by the click, so the market intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + screen.getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());
        askedDaysAgo(3);
        assertEquals("-", alerts(1));
    }

    @Test
    public void proScreenComesEveryIntervalForFreeUsersAfterItsStartDayUnlessRateIsAsked() {
        settings.setShowRateAlert(false);
        settings.setShowProChangeAnyScreen(true);
        settings.setDayToStartProChangeAnyScreen(3);
        settings.setIntervalProChangeAnyScreen(2);

        installedDaysAgo(1.9);
        assertEquals("--", alerts(2));
        installedDaysAgo(2.1);
        // With an interval of 2, the Pro screen comes on every second call once the start day is
        // reached.
        assertEquals("-P-", alerts(3));

        // The rate alert takes the call on which the Pro screen was due, which does not count.
        settings.setShowRateAlert(true);
        settings.setDayToStartRate(1);
        assertEquals("RP", alerts(2));

        settings.setShowRateAlert(false);
        // A paying user gets no Pro screen on any call, and with the rate alert off nothing shows.
        presenter.setProVersion(true);
        assertEquals("---", alerts(3));
    }

    /**
     * Rewrites the first-install time in Robolectric's package info for this app, which is the
     * install age the rules react to here.
     */
    private void installedDaysAgo(double days) {
        shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - (long) (days * DAY);
    }

    private void askedDaysAgo(double days) {
        settings.setLastTimeAskRate(System.currentTimeMillis() - (long) (days * DAY));
    }

    private String alerts(int calls) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            // A call counts as a rate alert only if it leaves a different dialog as the latest one
            // and that dialog is showing, so a dialog from an earlier call is not counted again.
            Dialog before = ShadowDialog.getLatestDialog();
            presenter.checkShouldShowAlerts(false);
            Dialog after = ShadowDialog.getLatestDialog();
            boolean rate = after != before && after.isShowing();
            // Takes at most one started activity per call. It counts as Pro only if it targets
            // ProActivity_ and carries the opened-from value Foreground.
            Intent next = shadowOf(screen).getNextStartedActivity();
            boolean pro = next != null && ProActivity_.class.getName().equals(next.getComponent().getClassName())
                    && "Foreground".equals(next.getStringExtra("com.zalmetra.italy.OPENED_FROM"));
            shown.append(rate ? (pro ? 'B' : 'R') : (pro ? 'P' : '-'));
        }
        return shown.toString();
    }
}
