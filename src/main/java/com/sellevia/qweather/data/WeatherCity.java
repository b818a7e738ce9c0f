/*
 * Holds what a card or page shows about one saved city. Because equality and hashing use only
 * cityId, a list or set treats two entries with the same id as one city, even when their names,
 * weather or index differ.
 */
package com.sellevia.qweather.data;

import java.util.Objects;

/**
 * A saved city as a card or page shows it. Two are equal when their city ids are.
 */
public class WeatherCity {
    private int cityIndex;
    private String cityName;
    private String cityId;
    private String weatherCode;
    private String weatherTemp;
    private String weatherText;
    private int locate;

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getWeatherTemp() {
        return weatherTemp;
    }

    public void setWeatherTemp(String weatherTemp) {
        this.weatherTemp = weatherTemp;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    /**
     * Returns an int, not a boolean, where 1 marks the located city as in Weather.isLocate.
     */
    public int isLocate() {
        return locate;
    }

    public void setLocate(int locate) {
        this.locate = locate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeatherCity)) return false;
        // Two null ids compare equal, so all cities without an id match each other.
        return Objects.equals(cityId, ((WeatherCity) o).cityId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, and a null cityId hashes to 0.
        return Objects.hashCode(cityId);
    }
}
