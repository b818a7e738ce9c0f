/*
 * Retrofit endpoints for address lookup, weather and device posting; each returns a raw
 * ResponseBody that the caller parses itself.
 */
package com.sellevia.qweather.data.remote;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Interface to Restful api
 */

public interface ApiInterface {
    /**
     * reverseGeocode calls this with one "location" parameter holding "longitude,latitude".
     */
    @GET("location")
    Call<ResponseBody> getAddress(@QueryMap Map<String, String> params);

    // get weather
    @GET("common/")
    Call<ResponseBody> getWeather(@QueryMap Map<String, String> params);

    // post device info
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("api")
    Call<ResponseBody> postDevice(@Body RequestBody deviceInfo);

}
