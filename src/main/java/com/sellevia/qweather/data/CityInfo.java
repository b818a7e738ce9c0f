package com.sellevia.qweather.data;

import java.io.Serializable;

// City code and name, with the row id in the city database (-1 if unknown).
public class CityInfo implements Serializable {
    private long idInDb;

    public String code;
    public String city;

    CityInfo(String code, String city) {
        this.code = code;
        this.city = city;
        this.idInDb = -1;
    }

    /**
     * Passing -1 as id gives the same result as the two-argument constructor.
     */
    CityInfo(String code, String city, long id) {
        this.code = code;
        this.city = city;
        this.idInDb = id;
    }
}
