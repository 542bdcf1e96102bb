/*
 * Builds the Retrofit client for the settings endpoint. It sets up OkHttp with short timeouts and
 * no cache, body-level logging, and an interceptor that adds a Basic Authorization header from the
 * facade's stored id and key. The base URL comes from the "settings.url" system property, or from
 * the constant if that property is unset. Responses are mapped to entities by a Gson that honours
 * only @Expose fields and are returned as RxJava 2 Observables.
 */
package com.zalmetra.italy.data.settings.source.remote;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmetra.italy.WeatherApplication;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.utils.AESHelper;
import com.zalmetra.italy.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.EBean;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class ApiModule {
    public static final String TAG = "ApiModule";

    private static final String BASE_URL_TEST = " https://settings.example/meteo/";

    private static final boolean ENABLE_LOG = true;
    private static final boolean ENABLE_AUTH = true;

    /**
     * Each call builds a new OkHttpClient and Retrofit proxy; SettingsRemoteDataSource calls it
     * once and keeps the result.
     */
    public static ApiInterface getApiInterface() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, write and read each time out after 5 seconds. The cache is disabled, so every
        // settings request goes to the network.
        builder.followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
        ;

        // Added before the auth interceptor so the Authorization header is never logged
        if (ENABLE_LOG) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }

        // The facade is fetched once, but the interceptor reads the id and key on every request,
        // so stored credentials that change later take effect without rebuilding the client.
        final SettingsFacade settingsFacade = SettingsFacade_.getInstance_(WeatherApplication.getAppContext());
        if (ENABLE_AUTH) {
            builder.interceptors().add(chain -> {
                String credentials;
                try {
                    // Id and key are stored hex-encoded in the settings
                    credentials = Credentials.basic(AESHelper.fromHex(settingsFacade.getId()), AESHelper.fromHex(settingsFacade.getKey()));
                } catch (Exception e) {
                    // If reading or converting the id or key fails, the stack trace is logged and
                    // Basic credentials built from empty strings are used, so the request still
                    // goes out with an Authorization header instead of failing here.
                    LogUtils.LOGE(TAG, Log.getStackTraceString(e));
                    credentials = Credentials.basic("", "");
                }
                Request original = chain.request();
                // header() replaces any Authorization value already on the request instead of
                // adding a second one.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", credentials);

                Request request = requestBuilder.build();
                return chain.proceed(request);
            });
        }

        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("settings.url", BASE_URL_TEST))
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        OkHttpClient client = builder.build();
        retrofit.client(client);
        return retrofit.build().create(ApiInterface.class);
    }

    private static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        // With this setting, Gson reads and writes only @Expose fields, so an entity field added
        // without @Expose is silently left out of parsing.
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }
}
