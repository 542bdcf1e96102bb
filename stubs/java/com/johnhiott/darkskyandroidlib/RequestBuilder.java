/*
 * Stand-in for the Dark Sky Android weather library (com.johnhiott.darkskyandroidlib), which no
 * reachable registry serves: sends a forecast request to the weather service through Retrofit 1.
 */
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The service address is read from the system property "darksky.url" on every request, so it can
 * be pointed at a local service at any time.
 */
public class RequestBuilder {

    private static final String DEFAULT_URL = "https://api.darksky.net";

    interface ForecastService {
        /**
         * A null query value is left out of the URL.
         */
        @GET("/forecast/{lat},{lng}")
        void getForecast(@Path("lat") String lat, @Path("lng") String lng,
                         @Query("units") String units, @Query("lang") String lang,
                         @Query("exclude") String exclude, Callback<WeatherResponse> callback);
    }

    /**
     * Kept between requests because each RestAdapter starts its own HTTP thread pool; rebuilt only
     * when the address changes.
     */
    private static String sUrl;
    private static ForecastService sService;

    private static synchronized ForecastService service() {
        String url = System.getProperty("darksky.url", DEFAULT_URL);
        if (sService == null || !url.equals(sUrl)) {
            sService = new RestAdapter.Builder().setEndpoint(url).build().create(ForecastService.class);
            sUrl = url;
        }
        return sService;
    }

    /**
     * Returns at once; the callback gets the parsed response, or a RetrofitError when the service
     * cannot be reached or answers with an error.
     */
    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        service().getForecast(request.getLat(), request.getLng(), request.getUnits().getText(),
                request.getLanguage().getText(), request.getExcludeBlocks(), callback);
    }
}
