package com.zalmetra.italy;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zalmetra.italy.addlocation.AddLocationActivity_;
import com.zalmetra.italy.faq.FAQActivity_;
import com.zalmetra.italy.locations.LocationsActivity_;
import com.zalmetra.italy.privacy.PrivacyPolicyActivity_;
import com.zalmetra.italy.pro.ProActivity_;
import com.zalmetra.italy.settingscreen.SettingsActivity_;
import com.zalmetra.italy.share.ShareActivity_;
import com.zalmetra.italy.share.ShareReceiver;
import com.zalmetra.italy.views.WebViewActivity_;
import com.zalmetra.italy.weather.ForecastActivity_;
import com.zalmetra.italy.widget.ConfigWidgetActivity_;
import com.zalmetra.italy.widget.locations.WidgetLocationsActivity_;

public final class ActivityStarter {

    /**
     * Start dark sky external browser activity
     *
     * @param activity activity
     */
    public static void  startPowerByDarkSkyActivity(Activity activity) {
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://darksky.net/poweredby/"));
        activity.startActivity(browserIntent);
    }

    /**
     * Start external browser activity
     *
     * @param activity activity
     */
    public static void  startExternalBrowserActivity(Activity activity,String link) {
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(link));
        activity.startActivity(browserIntent);
    }


    /**
     * Start web view activity
     *
     * @param activity activity
     */
    public static void  startWebViewActivity(Activity activity,String link) {
        WebViewActivity_.intent(activity)
                .extra("com.zalmetra.italy.WEB_LINK",link)
                .start();
    }


    /**
     * Start forecast activity
     *
     * @param activity activity
     */
    public static void  startForecastActivity(Activity activity) {
        // Start before finishing, so the new activity is launched while this one is still alive.
        ForecastActivity_.intent(activity).start();
        // Finishes this activity and those below it with the same affinity, so Back does not
        // return to them.
        activity.finishAffinity();
        // Must follow start/finish; 0 means no enter animation, only the zoom-out exit.
        activity.overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Start forecast activity for a location
     *
     * @param context context
     * @param locationName name of the location
     */
    public static void  startForecastActivityWithBundle(Context context, String locationName) {
        ForecastActivity_.intent(context)
                .extra("com.zalmetra.italy.LOCATION_NAME",locationName)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
    }

    /**
     * Start locations activity
     *
     * @param activity activity
     */
    public static void  startLocationsActivity(Activity activity) {
        LocationsActivity_.intent(activity).start();
    }

    /**
     * Start add location activity
     *
     * @param activity activity
     */
    public static void  startAddLocationActivity(Activity activity,boolean isActivated) {
        AddLocationActivity_.intent(activity)
                .extra("com.zalmetra.italy.SUBSCRIPTION_ENABLED",isActivated)
                .startForResult(1);
    }

    /**
     * Start widget config activity
     *
     * @param activity activity
     */
    public static void  startWidgetConfigActivity(Activity activity,int widgetId,boolean isManual) {
        ConfigWidgetActivity_.intent(activity)
                .extra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId)
                .extra("com.zalmetra.italy.IS_MANUAL_OPENED",isManual)
                .start();
    }

    /**
     * Start settings activity
     *
     * @param activity activity
     */
    public static void  startSettingsActivity(Activity activity) {
        // Request code 2; the caller's onActivityResult must match it.
        SettingsActivity_.intent(activity).startForResult(2);
    }

    /**
     * Start privacy activity
     *
     * @param activity activity
     */
    public static void  startPrivacyActivity(Activity activity) {
        PrivacyPolicyActivity_.intent(activity).start();
        activity.finishAffinity();
        activity.overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Start pro activity
     *
     * @param activity activity
     * @param from name of the opener activity
     */
    public static void  startProActivity(Activity activity,String from) {
        ProActivity_.intent(activity)
                .extra("com.zalmetra.italy.OPENED_FROM", from).start();
    }


    /**
     * Start pro activity
     *
     * @param activity activity
     * @param from name of the opener activity
     */
    public static void  startProActivityWithResult(Activity activity,String from,int value) {
        ProActivity_.intent(activity)
                .extra("com.zalmetra.italy.OPENED_FROM", from)
                .startForResult(value);
    }

    /**
     * Start widget location selection
     *
     * @param activity activity
     * @param from name of the location
     */
    public static void  startWidgetLocationsActivity(Activity activity,String from) {
        WidgetLocationsActivity_.intent(activity)
                .extra("com.zalmetra.italy.LOCATION_NAME", from).start();
    }

    /**
     * Start FAQ activity
     *
     * @param activity activity
     * @param question1 question 1 opened or not
     * @param question2 question 2 opened or not
     */
    public static void  startFAQActivity(Activity activity,boolean question1,boolean question2) {
        FAQActivity_.intent(activity)
                .extra("com.zalmetra.italy.FAQ_QUESTION1", question1)
                .extra("com.zalmetra.italy.FAQ_QUESTION2",question2)
                .start();
    }

    /**
     * Start share intent
     *
     * @param activity activity
     * @param id requestcode
     * @param screenshotUri uri of the screenshot
     * @param shareMessage message to share
     */

    public static void  startShareDataIntent(Activity activity,int id,Uri screenshotUri,String shareMessage){

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shares and
        // replaces its extras each time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(activity, ShareReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent=new Intent(Intent.ACTION_SEND);
        // The chosen share target is cleared when the task is reset from the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Lets the receiving app read the screenshot content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        // Wildcard type because the intent carries both text and a stream.
        intent.setType("*/*");

        // The chooser overload with an IntentSender exists from API 22; ShareReceiver then gets a
        // broadcast naming the chosen component. Older versions give no such report.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity.startActivityForResult(Intent.createChooser(intent,
                    activity.getString(R.string.text_chooser_share),
                    pendingIntent.getIntentSender()),id);
        }else{
            activity.startActivityForResult(Intent.createChooser(intent,
                    activity.getString(R.string.text_chooser_share)),id);
        }
    }
    /**
     * Start share activity
     *
     * @param activity activity
     * @param uri screenshot uri
     */
    public static void  startShareActivity(Activity activity,String uri){
        ShareActivity_.intent(activity).extra("com.zalmetra.italy.SCREENSHOT_PREVIEW_URI", uri).start();
    }

}
