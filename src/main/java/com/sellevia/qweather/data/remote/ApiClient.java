package com.sellevia.qweather.data.remote;

import unnamed.qt;
import unnamed.vb;
import unnamed.ve;

/**
 * Access to herein the retrofit(http network service) object
 */

public class ApiClient {

    private static vb retrofit = null;

    private static final String BASE_URL = "http://api.weatherdt.com/";

    // Cannot instantiate the class.
    private ApiClient() {

    }

    public static vb getClient(String baseUrl) {
        if (retrofit == null) {
            qt okHttpClient = new qt().z()
                    .a();

            retrofit = new vb.a()
                    .a(ApiClient.BASE_URL)
                    .a(ve.a())
                    .a(okHttpClient)
                    .a();
        }
        return retrofit;
    }
}
