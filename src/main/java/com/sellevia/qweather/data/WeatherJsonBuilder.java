/*
 * Turns one city's weather JSON response into a Weather object: the current observation, air
 * quality, daily and hourly forecasts, and eight life indices. build walks nested objects keyed by
 * section name, cityid and numeric field codes. It joins the per-day and per-hour values into
 * comma-separated strings on Weather, and getForecastDaily and getForecastHourly later split those
 * strings back into list items, so join order and separators must stay in step on both sides. Any
 * exception inside build is logged and turns into a null result.
 */
package com.sellevia.qweather.data;

import android.text.TextUtils;
import android.util.Log;

import com.sellevia.qweather.app.WeatherApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.WeatherModelHolder;
import unnamed.TemperatureFormatter;

public class WeatherJsonBuilder {
    private static final String TAG = "WeatherJsonBuilder";
    /**
     * Every section ("observe", "air", "forecast" 24h/1h, "index") must contain a cityid key, or
     * getJSONObject throws and the method returns null. nocache only gates the extra AQI fetch at
     * the end.
     */
    public static Weather build(String data, String cityid, boolean nocache) {
        try {
            Weather mWeather = new Weather();
            // If the top-level value is not a JSON object, the cast throws ClassCastException,
            // which is caught below and yields null.
            JSONObject result = (JSONObject) new JSONTokener(data).nextValue();

            mWeather.cityid = cityid;

            // 实时天气
            JSONObject obj = result.getJSONObject("observe").getJSONObject(cityid).getJSONObject("1001002");
            mWeather.img = "" + convertWeatherCode(obj.getString("001"));
            mWeather.temp = obj.getString("002");

            // A missing humidity field falls back to a fixed 70%, but the other observe fields
            // here are required and throw if absent.
            if(obj.has("005"))
                mWeather.sd = obj.getString("005") + "%"; // 湿度
            else
                mWeather.sd = "70" + "%";

            mWeather.wd = convertWd(obj.getString("004"));
            mWeather.ws = obj.getString("003") + "级";
            mWeather.time = obj.getString("000");

            // 实时空气质量
            obj = result.getJSONObject("air").getJSONObject(cityid).getJSONObject("2001006");
            // A non-numeric AQI string falls back to 50, but a missing "002" key still throws
            // JSONException and fails the whole build.
            try {
                mWeather.aqi = Integer.parseInt(obj.getString("002"));
            }catch (NumberFormatException e) {
                mWeather.aqi = 50;
            }

            // Each absent pollutant field is stored as the string "-1", which getAqiData passes
            // through unchanged.
            if(obj.has("001"))
                mWeather.pm25 = obj.getString("001"); // pm2.5
            else
                mWeather.pm25 = -1+"";
            if(obj.has("003"))
                mWeather.no2 = obj.getString("003"); // 二氧化氮
            else
                mWeather.no2 = -1+"";
            if(obj.has("005"))
                mWeather.pm10 = obj.getString("005"); // 可吸入颗粒物
            else
                mWeather.pm10 = -1+"";
            if(obj.has("006"))
                mWeather.so2 = obj.getString("006"); // 二氧化硫
            else
                mWeather.so2 = -1+"";
            if(obj.has("004"))
                mWeather.o3= obj.getString("004"); // 臭氧
            else
                mWeather.o3 = -1+"";
            if(obj.has("007"))
                mWeather.co = obj.getString("007"); // 一氧化碳
            else
                mWeather.co = -1+"";

            // 24小时预报
            JSONObject obj2 = result.getJSONObject("forecast").getJSONObject("24h").getJSONObject(cityid);
            // The date must start with yyyyMMdd digits. Month and day go through
            // convertWeatherCode, so "03" becomes 3, and the month is reduced by 1 because
            // Calendar months are zero-based.
            String date = obj2.getString("000");
            Calendar ca = Calendar.getInstance();
            // set(year, month, day) leaves the current time-of-day in place; only the date fields
            // are read later by printCalendar.
            ca.set(Integer.parseInt(date.substring(0, 4)), convertWeatherCode(date.substring(4, 6)) - 1,
                    convertWeatherCode(date.substring(6, 8)));
            JSONArray ja = obj2.getJSONArray("1001001");
            StringBuilder allweek = new StringBuilder(); // 日期
            StringBuilder datetemp = new StringBuilder(); // 天气温度
            StringBuilder dataweather = new StringBuilder(); // 天气
            StringBuilder datawind = new StringBuilder(); // 天气风力
            int count = ja.length();
            int temp1 = 0, temp2 = 0;
            // Entry 0 is today: it only supplies temp1/temp2 and is left out of the daily strings,
            // so a 7-entry array yields 6 daily items. Each later entry first advances the
            // calendar one day, and the lenient default Calendar rolls a day past month end into
            // the next month.
            for (int j = 0; j < count; j++) {
                if(j == 0) {
                    JSONObject today = ja.getJSONObject(j);
                    temp1 = Integer.parseInt(today.getString("004"));
                    temp2 = Integer.parseInt(today.getString("003"));
                } else {
                    ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH)+1);
                    // The last item gets no trailing comma, so the four strings each hold exactly
                    // count-1 comma-separated items.
                    if(j == count-1) { // 最后一个没有","
                        allweek.append(printCalendar(ca));
                        dataweather.append(convertWeatherCode(ja.getJSONObject(j).getString("001")));
                        // getForecastDaily splits each item on "~" and reads two parts as min and
                        // max, so the formatted range must contain that separator. Here "004" is
                        // passed before "003".
                        datetemp.append(TemperatureFormatter.formatRange(ja.getJSONObject(j).getString("004"), ja.getJSONObject(j).getString("003")));
                        datawind.append(convertWs(ja.getJSONObject(j).getString("005")));
                    } else {
                        allweek.append(printCalendar(ca) + ",");
                        dataweather.append(convertWeatherCode(ja.getJSONObject(j).getString("001")) + ",");
                        datetemp.append(TemperatureFormatter.formatRange(ja.getJSONObject(j).getString("004"), ja.getJSONObject(j).getString("003")) + ",");
                        datawind.append(convertWs(ja.getJSONObject(j).getString("005")) + ",");
                    }

                }
            }

            mWeather.w6Date1 = allweek.toString();
            Log.i(TAG, "build: w6Date1 = "+mWeather.w6Date1);
            mWeather.w6Wind = datawind.toString();
            Log.i(TAG, "build: w6Wind = "+mWeather.w6Wind);
            mWeather.w6Weather = dataweather.toString();
            Log.i(TAG, "build: w6Weather = "+mWeather.w6Weather);
            // Both fields hold the same numeric weather codes; getForecastDaily uses w6Img for the
            // icon lookup and w6Weather for the code and description.
            mWeather.w6Img = mWeather.w6Weather;
            mWeather.w6Temp = datetemp.toString();
            Log.i(TAG, "build: w6Temp = "+mWeather.w6Temp);


            // 1小时数据
            StringBuilder images2 = new StringBuilder();
            StringBuilder datatime = new StringBuilder();
            StringBuilder datawind2 = new StringBuilder();

            // Unlike the daily loop, every hourly entry is kept, including index 0.
            obj2 = result.getJSONObject("forecast").getJSONObject("1h").getJSONObject(cityid);
            ja = obj2.getJSONArray("1001001");
            count = ja.length();
            for (int j = 0; j < count; j++) {
                if(j == count-1) { // 最后一个没有","
                    // The timestamp's characters 8–11 become "HH:mm", so a 12-character string
                    // ending in "1430" yields "14:30".
                    datatime.append(convertMin(ja.getJSONObject(j).getString("000")));
                    images2.append(convertWeatherCode(ja.getJSONObject(j).getString("001")));
                    datawind2.append(ja.getJSONObject(j).getString("002"));
                } else {
                    datatime.append(convertMin(ja.getJSONObject(j).getString("000")) + ",");
                    images2.append(convertWeatherCode(ja.getJSONObject(j).getString("001")) + ",");
                    datawind2.append(ja.getJSONObject(j).getString("002") + ",");
                }
            }

            // 逐小时预报
            mWeather.w6WeatherNight = datatime.toString(); // 时间
            // These fields are reused for hourly data: w6WeatherNight holds times, w6WindDirect
            // weather codes and w6WindForce temperatures, and getForecastHourly reads them with
            // exactly these meanings.
            mWeather.w6WindDirect = images2.toString(); // 天气代码
            mWeather.w6WindForce = datawind2.toString(); // 温度

            // These come from today's entry and stay "0" if the daily array is empty.
            mWeather.temp1 = "" + temp1;
            mWeather.temp2 = "" + temp2;

            // 生活指数
            obj2 = result.getJSONObject("index").getJSONObject("24h").getJSONObject(cityid).getJSONArray("1001004").getJSONObject(0);

            // All eight index objects must exist or getJSONObject throws. Only the inner value may
            // be absent, and then it falls back to "无数据".
            JSONObject zs1 = obj2.getJSONObject("009"); // 紫外线
            JSONObject zs2 = obj2.getJSONObject("004"); // 感冒
            JSONObject zs3 = obj2.getJSONObject("002"); // 穿衣
            JSONObject zs4 = obj2.getJSONObject("010"); // 洗车
            JSONObject zs5 = obj2.getJSONObject("007"); // 空气
            JSONObject zs6 = obj2.getJSONObject("015"); // 旅游
            JSONObject zs7 = obj2.getJSONObject("001"); // 过敏
            JSONObject zs8 = obj2.getJSONObject("005"); // 交通

            if(zs1.has("009002"))
                mWeather.z1_v = dataStrMaker(zs1, "009002");
            else
                mWeather.z1_v = "无数据";
            if(zs2.has("004002"))
                mWeather.z2_v = dataStrMaker(zs2, "004002");
            else
                mWeather.z2_v = "无数据";
            if(zs3.has("002002"))
                mWeather.z3_v = dataStrMaker(zs3, "002002");
            else
                mWeather.z3_v = "无数据";
            if(zs4.has("010002"))
                mWeather.z4_v = dataStrMaker(zs4, "010002");
            else
                mWeather.z4_v = "无数据";
            if(zs5.has("007002"))
                mWeather.z5_v = dataStrMaker(zs5, "007002");
            else
                mWeather.z5_v = "无数据";
            if(zs6.has("015002"))
                mWeather.z6_v = dataStrMaker(zs6, "015002");
            else
                mWeather.z6_v = "无数据";
            if(zs7.has("001002"))
                mWeather.z7_v = dataStrMaker(zs7, "001002");
            else
                mWeather.z7_v = "无数据";
            if(zs8.has("005002"))
                mWeather.z8_v = dataStrMaker(zs8, "005002");
            else
                mWeather.z8_v = "无数据";

            // The derived lists are built only after every raw field above is set, because each
            // helper reads those fields.
            mWeather.setSuggestion(getSuggestionData(mWeather));
            mWeather.setAqi(getAqiData(mWeather));
            mWeather.setNowWeatherString(WeatherApplication.weatherDescriptions.get(Integer.parseInt(mWeather.img)).toString());
            mWeather.setForecastDaily(getForecastDaily(mWeather));
            mWeather.setForecastHourly(getForecastHourly(mWeather));
            // Only the literal "?" as the PM2.5 value triggers a separate AQI fetch, which
            // receives this same Weather instance; with nocache true it is skipped.
            if("?".equals(mWeather.pm25) && !nocache){
                WeatherModelHolder.getInstance().getWeatherModel().fetchAqi(cityid, mWeather);
            }
            return mWeather;
        } catch (Exception e) {
            // Every failure, whether a missing key, a bad number, a short substring or a bad
            // index, ends up here, so callers only see null.
            e.printStackTrace();
            Log.e("WeatherBuilder", "build: "+e.toString());
        }
        return null;
    }

    /**
     * Needs at least 12 characters, or substring throws StringIndexOutOfBoundsException, which
     * build catches.
     */
    private static String convertMin(String min) {
        return min.substring(8, 10) + ":" + min.substring(10, 12);
    }

    /**
     * Builds eight suggestions in a fixed order from z1_v to z8_v. Only the 感冒 and 穿衣 entries also
     * carry the city id.
     */
    public static List<Weather.Suggestion> getSuggestionData(Weather mWeather) {
        List<Weather.Suggestion> list = new ArrayList<>();
        Weather.Suggestion sg = new Weather.Suggestion();
        sg.setTitle("紫外线");
        sg.setMsg(mWeather.z1_v);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("感冒");
        sg.setMsg(mWeather.z2_v);
        sg.setCityId(mWeather.cityid);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("穿衣");
        sg.setMsg(mWeather.z3_v);
        sg.setCityId(mWeather.cityid);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("洗车");
        sg.setMsg(mWeather.z4_v);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("空气");
        sg.setMsg(mWeather.z5_v);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("旅游");
        sg.setMsg(mWeather.z6_v);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("过敏");
        sg.setMsg(mWeather.z7_v);
        list.add(sg);

        sg = new Weather.Suggestion();
        sg.setTitle("交通");
        sg.setMsg(mWeather.z8_v);
        list.add(sg);

        return list;
    }

    /**
     * Copies the six pollutant strings as they are, so values missing from the response show up as
     * "-1".
     */
    public static Weather.Aqi getAqiData(Weather mWeather) {
        Weather.Aqi aqi = new Weather.Aqi();
        aqi.setPm25(mWeather.pm25);
        aqi.setPm10(mWeather.pm10);
        aqi.setSo2(mWeather.so2);
        aqi.setNo2(mWeather.no2);
        aqi.setCo(mWeather.co);
        aqi.setO3(mWeather.o3);
        return aqi;
    }

    /**
     * Returns null if any of the three hourly strings is empty. The loop runs over the temperature
     * items and indexes the other two arrays with the same i, so all three need equal counts.
     * build guarantees this by appending to each string once per array entry.
     */
    public static List<Weather.ForecastHourly> getForecastHourly(Weather mWeather) {
        if(mWeather == null ||
                TextUtils.isEmpty(mWeather.w6WindForce) ||
                TextUtils.isEmpty(mWeather.w6WindDirect) ||
                TextUtils.isEmpty(mWeather.w6WeatherNight)) return null;
        List<Weather.ForecastHourly> list = new ArrayList<>();
        String[] force = mWeather.w6WindForce.split(",");
        String[] direct = mWeather.w6WindDirect.split(",");
        String[] night = mWeather.w6WeatherNight.split(",");
        // A comma inside any value would shift the items and misalign time, code and temperature.
        for (int i = 0; i < force.length; i++) {
            Weather.ForecastHourly forecastHourly = new Weather.ForecastHourly();
            forecastHourly.setCode(direct[i]);
            forecastHourly.setTemp(force[i]);
            forecastHourly.setTime(night[i]);
            list.add(forecastHourly);
        }
        return list;
    }

    /**
     * Same pattern as the hourly method: null when any source string is empty, with all five
     * arrays indexed by position in the temperature array.
     */
    public static List<Weather.ForecastDaily> getForecastDaily(Weather mWeather) {
        if(mWeather == null ||
                TextUtils.isEmpty(mWeather.w6Temp) ||
                TextUtils.isEmpty(mWeather.w6Img) ||
                TextUtils.isEmpty(mWeather.w6Weather) ||
                TextUtils.isEmpty(mWeather.w6Date1) ||
                TextUtils.isEmpty(mWeather.w6Wind)) return null;
        List<Weather.ForecastDaily> list = new ArrayList<>();
        String[] temp = mWeather.w6Temp.split(",");
        String[] img = mWeather.w6Img.split(",");
        String[] weather = mWeather.w6Weather.split(",");
        String[] date = mWeather.w6Date1.split(",");
        String[] wind = mWeather.w6Wind.split(",");
        for (int i = 0; i < temp.length; i++) {
            Weather.ForecastDaily forecastDaily = new Weather.ForecastDaily();
            forecastDaily.setCode(weather[i]);
            // Each temperature item must split into at least two parts on "~", or t[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] t = temp[i].split("~");
            forecastDaily.setMinTemp(t[0]);
            forecastDaily.setMaxTemp(t[1]);
            forecastDaily.setWind(wind[i]);
            forecastDaily.setDate(date[i]);
            // An empty code skips the icon and description lookups and leaves those fields unset
            // instead of failing parseInt.
            if(!TextUtils.isEmpty(img[i]))
                forecastDaily.setImg(WeatherApplication.weatherIcons.get(Integer.parseInt(img[i])));
            if(!TextUtils.isEmpty(weather[i]))
                forecastDaily.setTxt(WeatherApplication.weatherDescriptions.get(Integer.parseInt(weather[i])).toString());
            list.add(forecastDaily);
        }
        return list;
    }

    /**
     * Builds two five-item comma strings, from the "d4" and "d5" fields of the five objects in
     * argument order, and writes them into the same fields the hourly list reads.
     */
    private static void getWind(Weather mWeather, JSONObject obj, JSONObject obj1, JSONObject obj2, JSONObject obj3,
                                JSONObject obj4)
            throws JSONException {
        mWeather.w6WindDirect = numberStrMaker(obj, "d4") + "," + numberStrMaker(obj1, "d4") + ","
                + numberStrMaker(obj2, "d4") + "," + numberStrMaker(obj3, "d4") + "," + numberStrMaker(obj4, "d4");

        mWeather.w6WindForce = numberStrMaker(obj, "d5") + "," + numberStrMaker(obj1, "d5") + ","
                + numberStrMaker(obj2, "d5") + "," + numberStrMaker(obj3, "d5") + "," + numberStrMaker(obj4, "d5");

    }

    /**
     * A missing key throws JSONException, and an empty value becomes "--".
     */
    private static String numberStrMaker(JSONObject obj, String item) throws JSONException {
        String result = obj.getString(item);
        if (TextUtils.isEmpty(result))
            return "--";
        return result;

    }

    /**
     * Like numberStrMaker, but an empty value becomes "无数据", the same text build uses when the key
     * is absent.
     */
    private static String dataStrMaker(JSONObject obj, String item) throws JSONException {
        String result = obj.getString(item);
        if (TextUtils.isEmpty(result))
            return "无数据";
        return result;
    }

    /**
     * Removes every non-digit and parses what is left, so "d07" gives 7 and a string with no
     * digits gives 0. A digit run too large for int throws NumberFormatException.
     */
    private static int convertWeatherCode(String code) {
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(code);
        code = m.replaceAll("").trim();
        if(code.length()>0){
            return Integer.parseInt(code);
        }else {
            return 0;
        }
    }

    /**
     * Formats as year-month-day without zero padding and with the month shifted back to 1-based,
     * so index 2 prints as 3.
     */
    private static String printCalendar(Calendar ca) {
        return ca.get(Calendar.YEAR) + "-" + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Codes "1" to "9" map to eight compass directions plus rotating wind. Any other string,
     * including "0", keeps the 无持续风向 default.
     */
    private static String convertWd(String wd) {
        Log.i(TAG, "convertWd: wd = "+wd);
        String result = "无持续风向";
        switch (wd) {
            case "1": {
                result = "东北风";
                break;
            }
            case "2": {
                result = "东风";
                break;
            }
            case "3":{
                result = "东南风";
                break;
            }
            case "4":{
                result = "南风";
                break;
            }
            case "5":{
                result = "西南风";
                break;
            }
            case "6":{
                result = "西风";
                break;
            }
            case "7":{
                result = "西北风";
                break;
            }
            case "8":{
                result = "北风";
                break;
            }
            case "9":{
                result = "旋转风";
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Codes "1" to "9" map to force ranges from 3-4级 up to 11-12级. Any other value, including "0",
     * stays 微风.
     */
    private static String convertWs(String ws) {
        Log.i(TAG, "convertWs: ws = "+ws);
        String result = "微风";
        switch (ws) {
            case "1": {
                result = "3-4级";
                break;
            }
            case "2": {
                result = "4-5级";
                break;
            }
            case "3":{
                result = "5-6级";
                break;
            }
            case "4":{
                result = "6-7级";
                break;
            }
            case "5":{
                result = "7-8级";
                break;
            }
            case "6":{
                result = "8-9级";
                break;
            }
            case "7":{
                result = "9-10级";
                break;
            }
            case "8":{
                result = "10-11级";
                break;
            }
            case "9":{
                result = "11-12级";
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * "00" becomes "0". Otherwise only one leading zero is removed, because indexOf("0") is 0
     * whenever startsWith("0") holds, so "07" gives "7" and "007" gives "07".
     */
    private static String getWeatherCode(String code) {
        if ("00".equals(code))
            return "0";
        if (code.startsWith("0")) {
            return code.substring(code.indexOf("0") + 1, code.length());
        } else {
            return code;
        }
    }

}
