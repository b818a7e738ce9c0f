package com.sellevia.qweather.data.remote;

import java.util.Map;

import unnamed.qx;
import unnamed.qz;
import unnamed.uq;
import unnamed.vh;
import unnamed.vm;
import unnamed.vr;
import unnamed.vv;
import unnamed.wb;

/**
 * Interface to Restful api
 */

public interface ApiInterface {
    @vm(a = "location")
    uq<qz> getAddress(@wb Map<String, String> url);

    // get weather
    @vm(a = "common/")
    uq<qz> getWeather(@wb Map<String, String> url);

    // post device info
    @vr(a = {
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @vv(a = "api")
    uq<qz> postDevice(@vh qx deviceInfo);

}
