package com.zalmetra.italy;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.data.local.LocationLocalDataSource;
import com.zalmetra.italy.data.settings.source.SettingsRepository;
import com.zalmetra.italy.data.settings.source.local.SettingsLocalDataSource;
import com.zalmetra.italy.data.settings.source.remote.ApiModule_;
import com.zalmetra.italy.data.settings.source.remote.SettingsRemoteDataSource;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.settings.SettingsFacade_;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.SettingsService;
import standin.WeatherService;

/**
 * Test rule: starts the weather and settings stand-in servers on this machine and points the app
 * at them through "darksky.url" and "settings.url", as the README's start does. The app's
 * singletons outlive a Robolectric test, so they are dropped before each test to start from a
 * fresh install.
 */
public class StandIns extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private WeatherService weather;
    private SettingsService settings;

    @Override
    protected void before() throws Throwable {
        clear(SettingsFacade_.class, "instance_");
        clear(ApiModule_.class, "instance_");
        clear(SettingsRemoteDataSource.class, "INSTANCE");
        LocationRepository.destroyInstance();
        LocationLocalDataSource.destroyInstance();
        SettingsRepository.destroyInstance();
        SettingsLocalDataSource.destroyInstance();
        BillingClient.OWNED_PURCHASES.clear();

        folder.create();
        Files.copy(new File("stubs/host/settings/settings.json").toPath(),
                new File(folder.getRoot(), "settings.json").toPath());
        weather = WeatherService.start();
        settings = SettingsService.start(folder.getRoot());
        System.setProperty("darksky.url", weather.baseUrl());
        System.setProperty("settings.url", settings.baseUrl());
    }

    @Override
    protected void after() {
        weather.stop();
        settings.stop();
        folder.delete();
        BillingClient.OWNED_PURCHASES.clear();
    }

    /** Replaces the settings.json that the settings server hands out. */
    public void serveSettings(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "settings.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Stops the weather server, so that forecast requests fail. */
    public void stopWeather() {
        weather.stop();
    }

    public static SettingsFacade settingsFacade() {
        return SettingsFacade_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds, so that answers of the servers, which
     * arrive on other threads, reach the screens. Fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
