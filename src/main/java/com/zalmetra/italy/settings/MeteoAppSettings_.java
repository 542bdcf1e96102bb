/*
 * Gives typed read and write access to the settings declared in MeteoAppSettings, all kept in one
 * private SharedPreferences file named "MeteoAppSettings". Each reader method returns a field
 * bound to a key string and to the same default the interface declares, so get() on an unset key
 * yields that default. edit() returns MeteoAppSettingsEditor_, whose methods return editor fields
 * for the same keys. Writes are chained on one editor and take effect when it is applied, as in
 * edit().weatherUnitIndex().put(2).apply(). Reader and editor name each key only by its string, so
 * both sides must spell it the same.
 */
package com.zalmetra.italy.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MeteoAppSettings_
    extends SharedPreferencesHelper
{


    public MeteoAppSettings_(Context context) {
        // MODE_PRIVATE keeps the file to this app, and any instance built from a context of the
        // app opens the same named file.
        super(context.getSharedPreferences("MeteoAppSettings", Context.MODE_PRIVATE));
    }

    public MeteoAppSettings_.MeteoAppSettingsEditor_ edit() {
        // Each call makes a new editor on the same SharedPreferences as this reader, so values it
        // applies show up in later reads here.
        return new MeteoAppSettings_.MeteoAppSettingsEditor_(getSharedPreferences());
    }

    public IntPrefField weatherUnitIndex() {
        // Example: on a fresh install weatherUnitIndex().get() returns 4; after
        // edit().weatherUnitIndex().put(1).apply() it returns 1.
        return intField("weatherUnitIndex", 4);
    }

    public BooleanPrefField analyticsEnabled() {
        return booleanField("analyticsEnabled", false);
    }

    public BooleanPrefField advEnabled() {
        return booleanField("advEnabled", false);
    }

    public LongPrefField lastTimeUpdatedSettings() {
        // Long fields such as this one read as 0L while unset.
        return longField("lastTimeUpdatedSettings", 0L);
    }

    public BooleanPrefField showRateAlert() {
        // Like showProAddLocation and firstInListLocationWidget, this flag reads true while unset;
        // every other boolean here reads false.
        return booleanField("showRateAlert", true);
    }

    public BooleanPrefField wasRatedAlert() {
        return booleanField("wasRatedAlert", false);
    }

    public IntPrefField dayToStartRate() {
        return intField("dayToStartRate", 2);
    }

    public IntPrefField timesToShowPerDay() {
        return intField("timesToShowPerDay", 1);
    }

    public IntPrefField skipDays() {
        return intField("skipDays", 3);
    }

    public LongPrefField lastTimeAskRate() {
        return longField("lastTimeAskRate", 0L);
    }

    public IntPrefField countRateAlertShowPerDay() {
        return intField("countRateAlertShowPerDay", 0);
    }

    public StringPrefField id() {
        // The id and key defaults are literal strings that a read returns while unset. Storing a
        // value replaces them, and removing the key brings them back.
        return stringField("id", "6d6574656f2d617070");
    }

    public StringPrefField key() {
        return stringField("key", "4338534a6835763368");
    }

    public BooleanPrefField showProOnStart() {
        return booleanField("showProOnStart", false);
    }

    public BooleanPrefField showProAddLocation() {
        return booleanField("showProAddLocation", true);
    }

    public IntPrefField intervalProAddLocation() {
        // The interval and day defaults mirror the interface: 3 here and 5 for both
        // change-any-screen values.
        return intField("intervalProAddLocation", 3);
    }

    public IntPrefField countShownProAddLocation() {
        return intField("countShownProAddLocation", 0);
    }

    public BooleanPrefField showProChangeAnyScreen() {
        return booleanField("showProChangeAnyScreen", false);
    }

    public IntPrefField dayToStartProChangeAnyScreen() {
        return intField("dayToStartProChangeAnyScreen", 5);
    }

    public IntPrefField intervalProChangeAnyScreen() {
        return intField("intervalProChangeAnyScreen", 5);
    }

    public IntPrefField countShownProChangeAnyScreen() {
        return intField("countShownProChangeAnyScreen", 0);
    }

    public BooleanPrefField privacyAccepted() {
        // The false default means a fresh install reads privacy as not accepted until the editor
        // stores true.
        return booleanField("privacyAccepted", false);
    }

    public IntPrefField counterForInterstitialAds() {
        return intField("counterForInterstitialAds", 0);
    }

    public IntPrefField appWidgetId() {
        // Reads as 0 until a widget id is stored; nothing here checks the value.
        return intField("appWidgetId", 0);
    }

    public IntPrefField widgetAlarmRequestCode() {
        return intField("widgetAlarmRequestCode", 0);
    }

    public StringPrefField widgetLocationName() {
        return stringField("widgetLocationName", "");
    }

    public BooleanPrefField firstInListLocationWidget() {
        return booleanField("firstInListLocationWidget", true);
    }

    public BooleanPrefField sharedForProVersion() {
        return booleanField("sharedForProVersion", false);
    }

    public LongPrefField lastTimeSharedForProVersion() {
        return longField("lastTimeSharedForProVersion", 0L);
    }

    public BooleanPrefField shouldShareForRemoveAds() {
        return booleanField("shouldShareForRemoveAds", false);
    }

    public static final class MeteoAppSettingsEditor_
        extends EditorHelper<MeteoAppSettings_.MeteoAppSettingsEditor_>
    {

        /**
         * The constructor is package-private, so code outside this package gets an editor only
         * through edit().
         */
        MeteoAppSettingsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> weatherUnitIndex() {
            // Editor keys repeat the reader keys exactly; a misspelled key here would write a
            // separate entry that the reader never sees.
            return intField("weatherUnitIndex");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> analyticsEnabled() {
            return booleanField("analyticsEnabled");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> advEnabled() {
            return booleanField("advEnabled");
        }

        public LongPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> lastTimeUpdatedSettings() {
            return longField("lastTimeUpdatedSettings");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> showRateAlert() {
            return booleanField("showRateAlert");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> wasRatedAlert() {
            return booleanField("wasRatedAlert");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> dayToStartRate() {
            return intField("dayToStartRate");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> timesToShowPerDay() {
            return intField("timesToShowPerDay");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> skipDays() {
            return intField("skipDays");
        }

        public LongPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> lastTimeAskRate() {
            return longField("lastTimeAskRate");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> countRateAlertShowPerDay() {
            return intField("countRateAlertShowPerDay");
        }

        public StringPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> id() {
            // Writing id or key here overrides the literal default for every later read.
            return stringField("id");
        }

        public StringPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> key() {
            return stringField("key");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> showProOnStart() {
            return booleanField("showProOnStart");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> showProAddLocation() {
            return booleanField("showProAddLocation");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> intervalProAddLocation() {
            return intField("intervalProAddLocation");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> countShownProAddLocation() {
            return intField("countShownProAddLocation");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> showProChangeAnyScreen() {
            return booleanField("showProChangeAnyScreen");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> dayToStartProChangeAnyScreen() {
            return intField("dayToStartProChangeAnyScreen");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> intervalProChangeAnyScreen() {
            return intField("intervalProChangeAnyScreen");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> countShownProChangeAnyScreen() {
            return intField("countShownProChangeAnyScreen");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> privacyAccepted() {
            return booleanField("privacyAccepted");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> counterForInterstitialAds() {
            return intField("counterForInterstitialAds");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> appWidgetId() {
            // A widget id and an alarm request code put on one editor are written together when
            // that editor is applied.
            return intField("appWidgetId");
        }

        public IntPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> widgetAlarmRequestCode() {
            return intField("widgetAlarmRequestCode");
        }

        public StringPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> widgetLocationName() {
            return stringField("widgetLocationName");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> firstInListLocationWidget() {
            return booleanField("firstInListLocationWidget");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> sharedForProVersion() {
            return booleanField("sharedForProVersion");
        }

        public LongPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> lastTimeSharedForProVersion() {
            return longField("lastTimeSharedForProVersion");
        }

        public BooleanPrefEditorField<MeteoAppSettings_.MeteoAppSettingsEditor_> shouldShareForRemoveAds() {
            // This is the last editor field. A new setting needs a declaration in
            // MeteoAppSettings, a matching reader method above and an editor method here.
            return booleanField("shouldShareForRemoveAds");
        }

    }

}
