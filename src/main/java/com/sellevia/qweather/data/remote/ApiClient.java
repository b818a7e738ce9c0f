package com.sellevia.qweather.data.remote;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Access to herein the retrofit(http network service) object
 */

public class ApiClient {

    private static Retrofit retrofit = null;

    private static final String BASE_URL = "http://api.weatherdt.com/";

    // Cannot instantiate the class.
    private ApiClient() {

    }

    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .build();

            // The setting qweather.api.url points the client at another server.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("qweather.api.url", ApiClient.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    // Callbacks run on the main thread, as Retrofit runs them on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
