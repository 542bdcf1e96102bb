/*
 * Tests the main forecast screen: a pager with one page per saved location, reloading after a unit
 * change, messages for offline and failed loads, refreshing only stale forecasts, and adding the
 * device's place through the location manager and geocoder. It also covers the permission dialogs,
 * the rate dialog, and how ads depend on the subscription. Before each test, consent is stored so
 * launches stay on this screen. Tests seed locations through settingsFacade(), launch with open or
 * start, await the stored weather responses, and compare the visible page with those stored
 * responses. Helpers read the stored list by index, read the visible page's views, and search the
 * window for a shown message.
 */
package com.zalmetra.italy.weather;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.sun.net.httpserver.HttpServer;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.addlocation.AddLocationActivity_;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.utils.ViewUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private Application app;

    /**
     * Without stored consent, launching this screen would redirect to the privacy screen, as
     * PrivacyPolicyActivityTest shows.
     */
    @Before
    public void acceptPrivacy() {
        app = RuntimeEnvironment.getApplication();
        settingsFacade().setPrivacyAccepted(true);
    }

    @Test
    public void savedLocationPageShowsTheServiceForecastAndTheExtraOpensIt() throws Exception {
        // The CA unit is chosen because it shows wind in km/h, which is what the wind assertion
        // below expects.
        settingsFacade().setWeatherUnit(Request.Units.CA);
        settingsFacade().saveLocation(place("Rome", 41.9, 12.5));
        settingsFacade().saveLocation(place("Milan", 45.46, 9.19));

        // The extra is lower case, yet the screen opens on Milan's page at index 1, so the name is
        // matched ignoring case.
        ForecastActivity_ screen = open("milan");
        // Both the stored response and the daily list adapter must exist before the page can be
        // compared.
        await(() -> saved(1).getWeatherResponse() != null && list(page(screen), R.id.daily) != null);

        WeatherResponse forecast = saved(1).getWeatherResponse();
        DataPoint now = forecast.getCurrently();
        View page = page(screen);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Milan", screen.getSupportActionBar().getTitle());
        // The expected texts come from the stored response through the same rounding helper, so
        // the test holds whatever weather the service returns.
        assertEquals(ViewUtil.getRoundedValue(now.getTemperature()) + "°", text(page, R.id.temp));
        assertEquals(now.getSummary(), text(page, R.id.summary));
        assertEquals(ViewUtil.getRoundedValue(now.getWindSpeed()) + " km/h", text(page, R.id.wind));
        assertEquals(48, list(page, R.id.hourly).getItemCount());
        // The daily list shows one row fewer than the daily data entries in the response.
        assertEquals(forecast.getDaily().getData().size() - 1, list(page, R.id.daily).getItemCount());
        assertEquals(AppConstants.BG_MAP.get(now.getIcon()).intValue(), shadowOf(
                ((ImageView) screen.findViewById(R.id.background)).getDrawable()).getCreatedFromResId());
    }

    /**
     * After a change of unit every page is reloaded; Rome's reply comes last, and the pages, the
     * title and the stored list still follow the saved order.
     */
    @Test
    public void reloadKeepsTheSavedOrderWhenTheFirstReplyComesLast() throws Exception {
        settingsFacade().saveLocation(place("Rome", 41.9, 12.5));
        settingsFacade().saveLocation(place("Milan", 45.46, 9.19));
        // start rather than open keeps the controller, which is needed to pause and resume around
        // the returned result.
        ActivityController<ForecastActivity_> controller = start(null);
        ForecastActivity_ screen = controller.get();
        await(() -> saved(0).getWeatherResponse() != null && saved(1).getWeatherResponse() != null);

        // The current service address is read first and becomes the forwarder's target; then the
        // property is pointed at the forwarder, so the reload's requests pass through it.
        HttpServer forwarder = delayRome(System.getProperty("darksky.url"));
        System.setProperty("darksky.url", "http://127.0.0.1:" + forwarder.getAddress().getPort());
        // Both updated times must pass this mark, proving that both pages were fetched again after
        // the unit change.
        long reload = System.currentTimeMillis();
        try {
            shadowOf(screen).clickMenuItem(R.id.action_settings);
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            // The unit is stored directly instead of through the settings screen; the RESULT_OK
            // result delivered next is what triggers the reload.
            settingsFacade().setWeatherUnit(Request.Units.US);
            controller.pause();
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
            controller.resume();
            await(() -> saved(0).getUpdatedTime() > reload && saved(1).getUpdatedTime() > reload);
            // Replies are handled off the main thread; idling the main looper lets the resulting
            // UI updates run before the titles are checked.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            forwarder.stop(0);
        }

        PagerAdapter pages = ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter();
        // Rome replied about a second after Milan, yet it stays first in the stored list, in the
        // pager and in the title.
        assertEquals("Rome", saved(0).getName());
        assertEquals("Rome", pages.getPageTitle(0));
        assertEquals("Milan", pages.getPageTitle(1));
        assertEquals("Rome", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void offlineAndFailedLoadsShowTheirMessages() throws Exception {
        settingsFacade().saveLocation(place("Rome", 41.9, 12.5));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back for the second half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ForecastActivity_ offline = open(null);
        await(() -> shows(offline, R.string.no_internet_text));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back but the weather service stopped, the load fails: the no-forecast
        // message shows and nothing is stored.
        standIns.stopWeather();
        ForecastActivity_ failed = open(null);
        await(() -> shows(failed, R.string.no_forecast_text));
        assertNull(saved(0).getWeatherResponse());
    }

    /**
     * Both stored forecasts say "Stored"; only the one older than the update interval is fetched
     * again.
     */
    @Test
    public void onlyStaleForecastsAreLoadedAgain() throws Exception {
        // now is taken before saving, so only a location fetched during the test can have an
        // updated time above it.
        long now = System.currentTimeMillis();
        settingsFacade().saveLocation(stored("Fresh", now - TimeUnit.MINUTES.toMillis(10)));
        settingsFacade().saveLocation(stored("Stale", now - TimeUnit.HOURS.toMillis(2)));

        ForecastActivity_ screen = open(null);
        await(() -> saved(1).getUpdatedTime() > now);

        // The 10-minute-old forecast keeps its exact time and its "Stored" summary on page 0.
        assertEquals(now - TimeUnit.MINUTES.toMillis(10), saved(0).getUpdatedTime());
        assertEquals("Stored", text(page(screen), R.id.summary));
    }

    @Test
    public void currentPlaceIsAddedFirstUnderItsGeocodedName() throws Exception {
        // Fine location is granted and a GPS fix is placed, so the screen can read a last known
        // position at launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setFix(43.77, 11.25);
        // Only create runs here, so the presenter below can be built with the configured geocoder
        // before start, resume and the location lookup.
        ActivityController<ForecastActivity_> controller = Robolectric.buildActivity(ForecastActivity_.class).create();
        ForecastActivity_ screen = controller.get();
        // The geocoder the screen names the place with; its shadow answers with this address.
        Geocoder geocoder = new Geocoder(screen);
        Address address = new Address(Locale.ITALY);
        address.setLocality("Firenze");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        new ForecastPresenter(Injection.provideLocationRepository(screen), Injection.provideSettingsRepository(screen),
                screen, Injection.provideSchedulerProvider(), settingsFacade(), geocoder);
        controller.start().postCreate(null).resume().visible();

        // saved returns null until a location exists, so the await can poll from the start.
        await(() -> saved(0) != null && saved(0).getWeatherResponse() != null);
        assertEquals("Firenze", saved(0).getName());
        assertTrue(saved(0).isCurrent());
        assertEquals(43.77, saved(0).getLatitude(), 0);
        assertEquals("Firenze", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void refusedPermissionMissingFixAndUnnamedPlaceHaveTheirWayOut() throws Exception {
        // Refused: the dialog leads to the app's system settings.
        ForecastActivity_ screen = open(null);
        // The first started intent is the permission request made at launch; denying both
        // permissions then shows a dialog whose positive button opens the app's system settings
        // page.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Granted without a fix: a message and the Add location screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        await(() -> shows(screen, R.string.no_device_location));
        Intent addLocation = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddLocationActivity_.class.getName(), addLocation.getComponent().getClassName());
        assertTrue(settingsFacade().getSavedLocations().isEmpty());

        // A fix the geocoder cannot name is added as the current location.
        setFix(43.77, 11.25);
        // A new screen is opened after the fix is set; its geocoder is not configured, so the
        // place gets the localized current-location name.
        open(null);
        await(() -> saved(0) != null);
        assertEquals(app.getString(R.string.current_location), saved(0).getName());
    }

    @Test
    public void rateDialogLaterKeepsQuietAndRateOpensTheStoreOrTheBrowser() throws Exception {
        settingsFacade().saveLocation(place("Rome", 41.9, 12.5));
        String store = "market://details?id=" + app.getPackageName();
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // With activity checks on, a link can start only if something resolves it. At first only
        // the web address has a viewer, so rating falls back to it. Once the store link also
        // resolves, it is preferred.
        shadowOf(app).checkActivities(true);
        installViewer(web);

        ForecastActivity_ screen = open(null);
        // The rate dialog shows on this launch; the negative button starts nothing and leaves the
        // rated flag unset.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(settingsFacade().wasRatedAlert());

        // The dialog is reopened directly because it was already dismissed once.
        screen.showRateAlert();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(settingsFacade().wasRatedAlert());

        installViewer(store);
        screen.showRateAlert();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(store, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerAndInterstitialsFollowTheSubscription() throws Exception {
        // Two locations are needed so that page changes can be made in the pager.
        settingsFacade().saveLocation(place("Rome", 41.9, 12.5));
        settingsFacade().saveLocation(place("Milan", 45.46, 9.19));

        ActivityController<ForecastActivity_> controller = start(null);
        ForecastActivity_ screen = controller.get();
        View banner = screen.findViewById(R.id.appodealBannerView);
        await(() -> banner.getVisibility() == View.VISIBLE && saved(1).getWeatherResponse() != null);
        // Each page change counts one: two changes give 2, and the third brings the counter back
        // to 0.
        swipe(screen, 1, 0);
        assertEquals(2, settingsFacade().getCounterForInterstitialAds());
        swipe(screen, 1);
        assertEquals(0, settingsFacade().getCounterForInterstitialAds());

        // Bought on another screen: back here the purchases are queried again.
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"12months\"}", ""));
        // The pause and resume make the screen query purchases again; the owned 12-month purchase
        // then hides the banner.
        controller.pause().resume();
        await(() -> banner.getVisibility() == View.GONE);
        // While subscribed, three page changes count up to 3 and the counter is no longer reset to
        // 0.
        swipe(screen, 0, 1, 0);
        assertEquals(3, settingsFacade().getCounterForInterstitialAds());
    }

    private ForecastActivity_ open(String locationName) {
        return start(locationName).get();
    }

    private ActivityController<ForecastActivity_> start(String locationName) {
        Intent intent = new Intent(app, ForecastActivity_.class);
        // The location name extra is only added when a name is given; without it, the screen
        // chooses its own page.
        if (locationName != null) {
            intent.putExtra(ForecastActivity_.LOCATION_NAME_EXTRA, locationName);
        }
        return Robolectric.buildActivity(ForecastActivity_.class, intent).setup();
    }

    /**
     * A forwarder on this machine in front of the weather service that holds Rome's requests back
     * for a second.
     */
    private static HttpServer delayRome(String service) throws IOException {
        // Port 0 on the loopback address takes a free port. The cached thread pool lets Milan's
        // request be served while Rome's handler sleeps, which is what makes Rome's reply arrive
        // last.
        HttpServer forwarder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forwarder.setExecutor(Executors.newCachedThreadPool());
        forwarder.createContext("/", exchange -> {
            try {
                // Rome is recognised by the latitude 41.9 at the start of the forecast path, and
                // only its requests are delayed.
                if (exchange.getRequestURI().getPath().startsWith("/forecast/41.9,")) {
                    Thread.sleep(1000);
                }
                // The full request URI, path and query, is forwarded to the real service; its body
                // and status are returned with a JSON content type.
                HttpURLConnection connection = (HttpURLConnection) new URL(service + exchange.getRequestURI()).openConnection();
                byte[] body = connection.getInputStream().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(connection.getResponseCode(), body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupted sleep is wrapped in
                // one.
                throw new IOException(e);
            } finally {
                // Closing the exchange in finally ends the reply even when forwarding fails, so
                // the caller's request does not hang.
                exchange.close();
            }
        });
        forwarder.start();
        return forwarder;
    }

    private void setFix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current time, so it reads as a recent last known position.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void installViewer(String link) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Main";
        // Registers a viewer for ACTION_VIEW of exactly this link, so with activity checks on,
        // starting that link resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), viewer);
    }

    private static void clickDialog(int button) throws InterruptedException {
        // The dialog may appear after asynchronous work, so the helper waits for one that is
        // showing, clicks it, and idles the looper so the click handler runs before the caller
        // asserts.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(ForecastActivity_ screen, int... pages) {
        for (int page : pages) {
            ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(page);
        }
    }

    private static Location place(String name, double latitude, double longitude) {
        // The coordinates go through the constructor and the name is set afterwards.
        Location location = new Location(latitude, longitude);
        location.setName(name);
        return location;
    }

    private static Location stored(String name, long updatedTime) {
        Location location = place(name, 41.9, 12.5);
        location.setUpdatedTime(updatedTime);
        // A minimal response with only a timezone and a current summary "Stored" with an icon,
        // enough for the page to render without a fetch.
        location.setWeatherResponse(new Gson().fromJson("{\"timezone\":\"Etc/GMT\","
                + "\"currently\":{\"summary\":\"Stored\",\"icon\":\"fog\"}}", WeatherResponse.class));
        return location;
    }

    /**
     * The stored location at that index, null while there is none.
     */
    private static Location saved(int index) {
        List<Location> locations = settingsFacade().getSavedLocations();
        // An index past the end gives null instead of an exception, so await conditions can poll
        // before locations exist.
        return index < locations.size() ? locations.get(index) : null;
    }

    /**
     * The root view of the visible page.
     */
    private static View page(ForecastActivity_ screen) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // instantiateItem returns the fragment the adapter holds for the current position, whose
        // view is the visible page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static RecyclerView.Adapter<?> list(View page, int id) {
        return ((RecyclerView) page.findViewById(id)).getAdapter();
    }

    private static boolean shows(Activity screen, int messageId) {
        return shows(screen.getWindow().getDecorView(), screen.getString(messageId));
    }

    private static boolean shows(View view, String text) {
        // isShown excludes hidden views, so a message counts only when it is actually visible; the
        // search goes depth first through every child.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
