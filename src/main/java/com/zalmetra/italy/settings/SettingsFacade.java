/*
 * Stores the app's user settings and the saved location list, so callers never touch storage keys
 * directly. The saved locations are kept as one Gson-serialised JSON array in the default
 * SharedPreferences under SAVED_LOCATIONS. Each add, update or remove reads that whole array,
 * changes it in memory and writes it all back with a synchronous commit. The other settings are
 * typed getter and setter pairs over the generated preferences object, and each setter persists
 * asynchronously with apply. The widget methods combine both stores: a stored widget location name
 * is matched against the saved list.
 */
package com.zalmetra.italy.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.data.Location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton bean, so every injection point shares one instance and its preferences and context
 * fields.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SettingsFacade {

    /**
     * Key of the JSON array of saved locations in the default SharedPreferences.
     */
    public static final String SAVED_LOCATIONS = "savedLocations";
    public static final String WIDGET_LOCATION = "WIDGET_LOCATION";

    /**
     * Generated typed-preferences accessor behind every setting except the location list; it must
     * be set before any getter or setter runs.
     */
    @Pref
    protected MeteoAppSettings_ preferences;

    /**
     * Context used to open the default SharedPreferences for the location list.
     */
    @RootContext
    protected Context context;

    public ArrayList<Location> getSavedLocations() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        // An anonymous TypeToken subclass keeps the generic ArrayList<Location> type, so Gson
        // builds Location objects rather than untyped maps.
        Type type = new TypeToken<ArrayList<Location>>() {
        }.getType();

        ArrayList<Location> savedLocationsList = new ArrayList<Location>();

        try {
            // If the key is absent, the fallback is the JSON of an empty list ("[]"), which parses
            // back to an empty list, so a first run needs no special case.
            savedLocationsList = gson.fromJson(
                    prefs.getString(
                            SAVED_LOCATIONS, gson.toJson(savedLocationsList, type)), type);
        } catch (Exception e) {
            // Stored text that cannot be parsed as a location list gives an empty list instead of
            // an exception.
            savedLocationsList = new ArrayList<Location>();
        }
        return savedLocationsList;
    }

    public void saveLocations(List<Location> locations) {

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Location>>() {
        }.getType();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Replaces the whole stored array with exactly the given list, in the given order.
        editor.putString(SAVED_LOCATIONS, gson.toJson(locations, type));
        // commit writes synchronously, so a getSavedLocations call right after this sees the new
        // list.
        editor.commit();
    }

    public void saveLocation(Location location) {

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Location>>() {
        }.getType();
        // Works on a fresh copy read from storage, so edits are only kept by the write below.
        ArrayList<Location> locations = getSavedLocations();
        // Membership uses Location's equals. If the location is already present, only its weather
        // data is refreshed and no duplicate is added.
        if (locations.contains(location)) {
            for (Location localLocation : locations) {
                // Entries with an empty name on either side are skipped, and so is any incoming
                // location without a weather response. If no entry qualifies, the list is written
                // back unchanged.
                if (!TextUtils.isEmpty(localLocation.getName()) && !TextUtils.isEmpty(location.getName())) {
                    // Names are compared ignoring case, so "Roma" matches a stored "ROMA". Only
                    // the first match is updated.
                    if (localLocation.getName().equalsIgnoreCase(location.getName()) && location.getWeatherResponse() != null) {
                        localLocation.setWeatherResponse(location.getWeatherResponse());
                        localLocation.setUpdatedTime(location.getUpdatedTime());
                        break;
                    }
                }
            }
        } else {
            // New locations go at the end, so the list keeps insertion order, and
            // getWidgetLocation's fallback stays the oldest entry.
            locations.add(location);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_LOCATIONS, gson.toJson(locations, type));
        editor.commit();
    }

    public void removeLocation(Location location) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Location>>() {
        }.getType();
        ArrayList<Location> locations = getSavedLocations();
        // List.remove drops only the first element that equals the argument. A location not in the
        // list leaves it unchanged, but it is still written back.
        locations.remove(location);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_LOCATIONS, gson.toJson(locations, type));
        editor.commit();
    }

    public void setWeatherUnitIndex(int value) {
        preferences.edit().weatherUnitIndex().put(value).apply();
    }

    public void setWeatherUnit(Request.Units unit) {
        // Stores the enum ordinal, the same integer setWeatherUnitIndex stores.
        preferences.edit().weatherUnitIndex().put(unit.ordinal()).apply();
    }

    public int getWeatherUnitIndex() {
        return preferences.weatherUnitIndex().get();
    }

    public Request.Units getWeatherUnit() {
        // Turns the stored index back into the enum by position. A value saved by
        // setWeatherUnit(unit) returns that same unit. The stored index must be within the range
        // of Request.Units values.
        return Request.Units.values()[preferences.weatherUnitIndex().get()];
    }

    public String getId() {
        return preferences.id().get();
    }

    public String getKey() {
        return preferences.key().get();
    }

    public void setAnalyticsEnabled(boolean value) {
        preferences.edit().analyticsEnabled().put(value).apply();
    }

    public boolean isAnalyticsEnabled() {
        return preferences.analyticsEnabled().get();
    }

    public void setPersonalizeAdsEnabled(boolean value) {
        preferences.edit().advEnabled().put(value).apply();
    }

    public boolean isPersonalizeAdsEnabled() {
        return preferences.advEnabled().get();
    }

    public void setTimeUpdatedSettings(long value) {
        preferences.edit().lastTimeUpdatedSettings().put(value).apply();
    }

    public long getLastTimeUpdatedSettings() {
        return preferences.lastTimeUpdatedSettings().get();
    }

    public void setRatedAlert(boolean value) {
        preferences.edit().wasRatedAlert().put(value).apply();
    }

    public boolean wasRatedAlert() {
        return preferences.wasRatedAlert().get();
    }

    public void setShowRateAlert(boolean value) {
        preferences.edit().showRateAlert().put(value).apply();
    }

    public boolean shouldShowRateAlert() {
        return preferences.showRateAlert().get();
    }

    public void setDayToStartRate(int value) {
        preferences.edit().dayToStartRate().put(value).apply();
    }

    public int getDayToStartRate() {
        return preferences.dayToStartRate().get();
    }

    public void setTimesToShowPerDay(int value) {
        preferences.edit().timesToShowPerDay().put(value).apply();
    }

    public int getTimesToShowPerDay() {
        return preferences.timesToShowPerDay().get();
    }

    public void setSkipDays(int value) {
        preferences.edit().skipDays().put(value).apply();
    }

    public int getSkipDays() {
        return preferences.skipDays().get();
    }

    public void setLastTimeAskRate(long value) {
        preferences.edit().lastTimeAskRate().put(value).apply();
    }

    public long getLastTimeAskRate() {
        return preferences.lastTimeAskRate().get();
    }

    public void setCountRateAlertShownPerDay(int value) {
        preferences.edit().countRateAlertShowPerDay().put(value).apply();
    }

    public int getCountRateAlertShowPerDay() {
        return preferences.countRateAlertShowPerDay().get();
    }

    public void setShowProOnStart(boolean value) {
        preferences.edit().showProOnStart().put(value).apply();
    }

    public boolean shouldShowProOnStart() {
        return preferences.showProOnStart().get();
    }

    public void setShowProAddLocation(boolean value) {
        preferences.edit().showProAddLocation().put(value).apply();
    }

    public boolean shouldShowProAddLocation() {
        return preferences.showProAddLocation().get();
    }

    public void setShowProChangeAnyScreen(boolean value) {
        preferences.edit().showProChangeAnyScreen().put(value).apply();
    }

    public boolean shouldShowProChangeAnyScreen() {
        return preferences.showProChangeAnyScreen().get();
    }

    public void setIntervalProAddLocation(int value) {
        preferences.edit().intervalProAddLocation().put(value).apply();
    }

    public int getIntervalProAddLocation() {
        return preferences.intervalProAddLocation().get();
    }

    public void setIntervalProChangeAnyScreen(int value) {
        preferences.edit().intervalProChangeAnyScreen().put(value).apply();
    }

    public int getIntervalProChangeAnyScreen() {
        return preferences.intervalProChangeAnyScreen().get();
    }

    public void setDayToStartProChangeAnyScreen(int value) {
        preferences.edit().dayToStartProChangeAnyScreen().put(value).apply();
    }

    public int getDayToStartProChangeAnyScreen() {
        return preferences.dayToStartProChangeAnyScreen().get();
    }

    public void setPrivacyAccepted(boolean value) {
        preferences.edit().privacyAccepted().put(value).apply();
    }

    public boolean isPrivacyAccepted() {
        return preferences.privacyAccepted().get();
    }

    public void increaseCounterForInterstitialAds() {
        // Read-modify-write: reads the current count and stores it plus one, for example 3 becomes
        // 4.
        preferences.edit().counterForInterstitialAds().put(getCounterForInterstitialAds() + 1).apply();
    }

    public void clearCounterForInterstitialAds() {
        preferences.edit().counterForInterstitialAds().put(0).apply();
    }

    public int getCounterForInterstitialAds() {
        return preferences.counterForInterstitialAds().get();
    }

    public void setCountShownProAddLocation(int value) {
        preferences.edit().countShownProAddLocation().put(value).apply();
    }

    public int getCountShownProAddLocation() {
        return preferences.countShownProAddLocation().get();
    }

    public void setCountShownProChangeAnyScreen(int value) {
        preferences.edit().countShownProChangeAnyScreen().put(value).apply();
    }

    public int getCountShownProChangeAnyScreen() {
        return preferences.countShownProChangeAnyScreen().get();
    }

    public void setAppWidgetId(int appWidgetId) {
        preferences.edit().appWidgetId().put(appWidgetId).apply();
    }

    public int getAppWidgetId() {
        return preferences.appWidgetId().get();
    }

    public void setWidgetAlarmRequestCode(int requestCode) {
        preferences.edit().widgetAlarmRequestCode().put(requestCode).apply();
    }

    public int getWidgetAlarmRequestCode() {
        return preferences.widgetAlarmRequestCode().get();
    }

    public void setWidgetLocationNameIfNeeded(String widgetLocationName) {
        String locationName;
        // While the widget follows the first listed location, an empty name is stored instead of
        // the given one, so no specific name is remembered.
        if (isFirstInListLocationWidget()) {
            locationName = "";
        } else {
            locationName = widgetLocationName;
        }
        preferences.edit().widgetLocationName().put(locationName).apply();
    }

    public String getWidgetLocationName() {
        return preferences.widgetLocationName().get();
    }

    /**
     * Resolves the widget's location from the current saved list. It first looks for a
     * case-insensitive name match, then falls back to the first saved location, and returns null
     * only when the list is empty.
     */
    public Location getWidgetLocation() {
        Location widgetLocation = null;
        String widgetLocationName = getWidgetLocationName();
        List<Location> locations = getSavedLocations();
        for (Location location : locations) {
            if (location.getName().equalsIgnoreCase(widgetLocationName)) {
                widgetLocation = location;
                break;
            }
        }
        // For example, with saved ["Milano", "Roma"] and a stored name of "Napoli", there is no
        // match, so "Milano" is returned.
        if (widgetLocation == null && locations.size() > 0) {
            widgetLocation = locations.get(0);
        }
        return widgetLocation;
    }

    public void setFirstInListLocationWidget(boolean firstInListLocationWidget) {
        preferences.edit().firstInListLocationWidget().put(firstInListLocationWidget).apply();
    }

    public boolean isFirstInListLocationWidget() {
        return preferences.firstInListLocationWidget().get();
    }

    public void setSharedForProVersion(boolean shared) {
        preferences.edit().sharedForProVersion().put(shared).apply();
    }

    public boolean isSharedForProVersion() {
        return preferences.sharedForProVersion().get();
    }

    public void setShouldShareForRemoveAds(boolean value) {
        preferences.edit().shouldShareForRemoveAds().put(value).apply();
    }

    public boolean shouldShareForRemoveAds() {
        return preferences.shouldShareForRemoveAds().get();
    }

    public void setLastTimeSharedForProVersion(long time) {
        preferences.edit().lastTimeSharedForProVersion().put(time).apply();
    }

    public long getLastTimeSharedForProVersion() {
        return preferences.lastTimeSharedForProVersion().get();
    }

}
