/*
 * Checks that settings from the local settings server are stored by SettingsRepository and read
 * back, including by a new instance after the singleton is dropped. The served JSON is whatever
 * serveSettings last wrote, and repository() obtains the instance through Injection with the test
 * application.
 */
package com.zalmetra.italy.data.settings.source;

import com.zalmetra.italy.Injection;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.settings.source.entity.ProVersion;
import com.zalmetra.italy.data.settings.source.entity.RateReview;
import com.zalmetra.italy.settings.SettingsFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsRepositoryTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void servedSettingsAreStoredAndReadByTheRulesAfterARestart() throws Exception {
        // Every number differs, such as skipDays 9 and intervalProChangeAnyScreen 11, so a value
        // read from the wrong key fails the list comparisons below.
        standIns.serveSettings("{\"rate review\":{\"showRateAlert\":false,\"dayToStart\":7,\"timesToShowPerDay\":4,"
                + "\"skipDays\":9},\"get pro\":{\"showProOnStart\":true,\"showProAddLocation\":false,"
                + "\"intervalProAddLocation\":6,\"showProChangeAnyScreen\":true,\"dayToStartProChangeAnyScreen\":8,"
                + "\"intervalProChangeAnyScreen\":11},\"share\":{\"showShareToRemoveAds\":true}}");

        // blockingFirst waits for the load's first emission, so the values are stored before
        // anything reads them.
        repository().loadSettings().blockingFirst();

        // Dropping the singleton makes the next repository() call build a new instance, so the
        // values below are read by that fresh instance, not the one that loaded them.
        SettingsRepository.destroyInstance();
        RateReview rate = repository().getRateReviewSettings();
        ProVersion pro = repository().getProSettings();
        assertFalse(rate.getShowRateAlert());
        assertEquals(Arrays.asList(7, 4, 9), Arrays.asList(rate.getDayToStart(), rate.getTimesToShowPerDay(), rate.getSkipDays()));
        assertTrue(pro.getShowProOnStart() && !pro.getShowProAddLocation() && pro.getShowProChangeAnyScreen());
        assertEquals(Arrays.asList(6, 8, 11), Arrays.asList(pro.getIntervalProAddLocation(),
                pro.getDayToStartProChangeAnyScreen(), pro.getIntervalProChangeAnyScreen()));
        assertTrue(settingsFacade().shouldShareForRemoveAds());
    }

    @Test
    public void aSectionMissingFromTheServedSettingsKeepsTheStoredValues() throws Exception {
        SettingsFacade settings = settingsFacade();
        // Values are stored first, then a body with only the share section is served; the load
        // must leave the rate and pro values unchanged while still applying the share flag.
        settings.setSkipDays(9);
        settings.setIntervalProChangeAnyScreen(11);
        standIns.serveSettings("{\"share\":{\"showShareToRemoveAds\":true}}");

        SettingsRepository repository = repository();
        repository.loadSettings().blockingFirst();

        assertEquals(9, (int) repository.getRateReviewSettings().getSkipDays());
        assertEquals(11, (int) repository.getProSettings().getIntervalProChangeAnyScreen());
        assertTrue(settings.shouldShareForRemoveAds());
    }

    private static SettingsRepository repository() {
        return Injection.provideSettingsRepository(RuntimeEnvironment.getApplication());
    }
}
