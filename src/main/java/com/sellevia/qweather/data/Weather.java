/*
 * Holds one saved city's weather as public fields that WeatherModel copies to and from the
 * provider's columns, plus derived values kept in private fields with accessors.
 * WeatherModel.readWeather fills the public fields from a cursor and then sets the private ones
 * through WeatherJsonBuilder. WeatherModel.toValues writes back only the public fields, so the
 * private ones are never stored. The nested types hold one living index, the air values, one day's
 * forecast and one hour's forecast.
 */
package com.sellevia.qweather.data;

import android.net.Uri;

import com.sellevia.qweather.R;

import java.util.List;

/**
 * One city's saved weather: a row of WeatherProvider's table. The fields carry the column names
 * (id is _id, isLocate is is_locate, updatedTime is update_time, the w6 fields are w6_...). The lists
 * are not stored; WeatherJsonBuilder builds them from the fields.
 */
public class Weather {
    /**
     * WeatherModel uses this URI for every saved-city query, insert, update and delete.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.sellevia.weather/city");

    /**
     * save2Database sets this from the insert result only when no row with this cityid existed, so
     * after an update the object keeps whatever id it already had.
     */
    public long id;
    /**
     * save2Database matches on this key, so saving a weather whose cityid is already stored
     * overwrites that row instead of adding one.
     */
    public String cityid;
    public String city;
    /**
     * 1 marks the located city. The lookups search only for is_locate = 1, and toValues writes the
     * column only when it is 1, so saving a 0 never clears an existing mark.
     */
    public int isLocate;
    public String weather;
    public String temp;
    public String temp1;
    public String temp2;
    /**
     * Kept as text. readWeather turns it into nowWeatherString only when it is non-empty and all
     * digits, by looking up that number in WeatherApplication.weatherDescriptions.
     */
    public String img;
    public int img1;
    public int img2;
    public String wd;
    public String ws;
    public String sd;
    /**
     * fetchAqi parses the reply's value into this field and stores 50 when the value is not an
     * integer.
     */
    public int aqi;
    public String pm25;
    public String pm10;
    public String so2;
    public String no2;
    public String o3;
    public String co;
    public String time;
    public String ptime;
    /**
     * Milliseconds since the epoch. save2Database stamps it on every save, just before the values
     * are built.
     */
    public long updatedTime;

    /**
     * Stored under the w6_ columns and passed through readWeather and toValues without conversion.
     */
    public String w6Date1;
    public String w6Weather;
    public String w6WeatherNight;
    public String w6Img;
    public String w6Temp;
    public String w6Wind;
    public String w6WindDirect;
    public String w6WindForce;

    /**
     * Copied to and from columns of the same names without any conversion.
     */
    public String z1_v;
    public String z2_v;
    public String z2_d;
    public String z3_v;
    public String z3_d;
    public String z4_v;
    public String z4_d;
    public String z5_v;
    public String z6_v;
    public String z7_v;
    public String z8_v;

    /**
     * Stays null unless readWeather found a digits-only img with a matching description.
     */
    private String nowWeatherString;
    /**
     * None of the fields below is a column, so changing only these changes nothing that is stored.
     */
    private List<Suggestion> suggestion;
    private Aqi aqiData;
    private List<ForecastDaily> forecastDaily;
    private List<ForecastHourly> forecastHourly;

    public String getNowWeatherString() {
        return nowWeatherString;
    }

    public void setNowWeatherString(String nowWeatherString) {
        this.nowWeatherString = nowWeatherString;
    }

    public List<Suggestion> getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(List<Suggestion> suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Returns the air values object, which is separate from the integer aqi field. fetchAqi
     * rebuilds it after it rewrites the pollutant strings.
     */
    public Aqi getAqi() {
        return aqiData;
    }

    public void setAqi(Aqi aqi) {
        this.aqiData = aqi;
    }

    public List<ForecastDaily> getForecastDaily() {
        return forecastDaily;
    }

    public void setForecastDaily(List<ForecastDaily> forecastDaily) {
        this.forecastDaily = forecastDaily;
    }

    public List<ForecastHourly> getForecastHourly() {
        return forecastHourly;
    }

    public void setForecastHourly(List<ForecastHourly> forecastHourly) {
        this.forecastHourly = forecastHourly;
    }

    /**
     * One living index, e.g. 紫外线 with its advice. Each of the eight titles has its own icon and
     * icon colour.
     */
    public static class Suggestion {
        private String title;
        private String msg;
        private String cityId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        /**
         * title must not be null, because a switch on a null String throws NullPointerException.
         * Only the seven listed titles, matched exactly, get their own drawable, and every other
         * title falls to ic_suggestion_traffic.
         */
        public int getIcon() {
            switch (title) {
                case "紫外线":
                    return R.drawable.ic_suggestion_uv;
                case "感冒":
                    return R.drawable.ic_suggestion_cold;
                case "穿衣":
                    return R.drawable.ic_suggestion_dress;
                case "洗车":
                    return R.drawable.ic_suggestion_carwash;
                case "空气":
                    return R.drawable.ic_suggestion_air;
                case "旅游":
                    return R.drawable.ic_suggestion_travel;
                case "过敏":
                    return R.drawable.ic_suggestion_allergy;
                default:
                    return R.drawable.ic_suggestion_traffic;
            }
        }

        /**
         * Opaque ARGB colours (alpha FF), chosen by the same title cases as getIcon and with the
         * same fallback case.
         */
        public int getIconBackgroundColor() {
            switch (title) {
                case "紫外线":
                    return 0xFFFFA000;
                case "感冒":
                    return 0xFF42A5F5;
                case "穿衣":
                    return 0xFFAB47BC;
                case "洗车":
                    return 0xFF26C6DA;
                case "空气":
                    return 0xFF66BB6A;
                case "旅游":
                    return 0xFFFF7043;
                case "过敏":
                    return 0xFFEC407A;
                default:
                    return 0xFF8D6E63;
            }
        }
    }

    /**
     * Air values as strings, mirroring the pollutant fields of Weather. readWeather and fetchAqi
     * build it through WeatherJsonBuilder.getAqiData.
     */
    public static class Aqi {
        private String pm25;
        private String pm10;
        private String so2;
        private String no2;
        private String co;
        private String o3;

        public String getPm25() {
            return pm25;
        }

        public void setPm25(String pm25) {
            this.pm25 = pm25;
        }

        public String getPm10() {
            return pm10;
        }

        public void setPm10(String pm10) {
            this.pm10 = pm10;
        }

        public String getSo2() {
            return so2;
        }

        public void setSo2(String so2) {
            this.so2 = so2;
        }

        public String getNo2() {
            return no2;
        }

        public void setNo2(String no2) {
            this.no2 = no2;
        }

        public String getCo() {
            return co;
        }

        public void setCo(String co) {
            this.co = co;
        }

        public String getO3() {
            return o3;
        }

        public void setO3(String o3) {
            this.o3 = o3;
        }
    }

    /**
     * One day's forecast: temperatures, wind, date and text as strings, with img as an int. code
     * can be set but has no getter here.
     */
    public static class ForecastDaily {
        private String code;
        private String minTemp;
        private String maxTemp;
        private String wind;
        private String date;
        private String txt;
        private int img;

        public void setCode(String code) {
            this.code = code;
        }

        public String getMinTemp() {
            return minTemp;
        }

        public void setMinTemp(String minTemp) {
            this.minTemp = minTemp;
        }

        public String getMaxTemp() {
            return maxTemp;
        }

        public void setMaxTemp(String maxTemp) {
            this.maxTemp = maxTemp;
        }

        public String getWind() {
            return wind;
        }

        public void setWind(String wind) {
            this.wind = wind;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }
    }

    /**
     * One hour's forecast, with every value kept as a string.
     */
    public static class ForecastHourly {
        private String code;
        private String temp;
        private String time;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
