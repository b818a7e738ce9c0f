/*
 * Exposes a Weather as LiveData and refreshes it from a remote API. refreshWeather looks for a
 * matching record among the locally stored weathers, either the located one or the one whose
 * cityid equals the code, and only then calls fetchWeather. fetchWeather resolves the city, sends
 * an asynchronous Retrofit request and, when the reply parses, stamps the city fields, saves the
 * record, updates the wallpaper and publishes the record to liveWeather. getWeather, loadWeather
 * and fetchWeather each create liveWeather lazily, so any of them may run first.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sellevia.qweather.data.CityInfo;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.data.WeatherJsonBuilder;
import com.sellevia.qweather.data.remote.ApiClient;
import com.sellevia.qweather.data.remote.ApiInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherViewModel extends AndroidViewModel {
    private MutableLiveData<Weather> liveWeather;

    public WeatherViewModel(Application app) {
        super(app);
    }

    /**
     * Returns the same instance on every call, so observers attached here see later fetches.
     */
    public LiveData<Weather> getWeather() {
        if (liveWeather == null) {
            liveWeather = new MutableLiveData<>();
        }
        return liveWeather;
    }


    /**
     * Starts a refresh and returns at once; the value arrives later through the returned LiveData.
     */
    public LiveData<Weather> loadWeather(String cityName, String code) {
        if (liveWeather == null) {
            liveWeather = new MutableLiveData<>();
        }
        refreshWeather(cityName, code);
        return liveWeather;
    }

    public void refreshWeather(String cityName, String code) {
        Log.i("Weather.ViewModel", "loadWeather: city = " + cityName + ", code = " + code);
        boolean locate = false;
        // A missing name or code switches to locate mode, which fetches for the record flagged
        // isLocate = 1 instead of matching by code.
        if (cityName == null || cityName.isEmpty() || code == null || code.isEmpty()) {
            locate = true;
        }
        List<Weather> localWeathers = WeatherModelHolder.getInstance().getWeatherModel().getWeathers();

        // Only the first match sends a request; with no stored weathers or no match, nothing is
        // fetched and liveWeather keeps its value.
        if (localWeathers != null && !localWeathers.isEmpty()) {
            for (int i = 0; i < localWeathers.size(); i++) {
                Weather weather = localWeathers.get(i);
                if (locate) {
                    if (weather.isLocate == 1) {
                        fetchWeather("", "");
                        return;
                    }
                } else {
                    if (weather.cityid.equals(code)) {
                        fetchWeather(cityName, code);
                        return;
                    }
                }
            }
        }
    }

    private void fetchWeather(String city, String cityCode) {
        if (liveWeather == null) {
            liveWeather = new MutableLiveData<>();
        }
        // Empty city and code are passed through unchanged; the code that getCityInfo returns
        // picks the client and the area parameter.
        CityInfo cityInfo = WeatherModelHolder.getInstance().getWeatherModel().getCityInfo(city, cityCode);
        Log.i("Weather.ViewModel", "fetchWeather: cityCode = " + cityInfo.code);
        ApiInterface apiInterface = ApiClient.getClient(cityInfo.code).create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("area", cityInfo.code);
        params.put("key", "YOUR_API_KEY");
        // Five sections are requested in one call, joined by |.
        params.put("type", "forecast|observe|alarm|air|index");
        Call<ResponseBody> call = apiInterface.getWeather(params);

        // enqueue runs the call off the calling thread and reports through exactly one of the two
        // callbacks.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Reader charStream = null;
                BufferedReader reader = null;
                try {
                    // Retrofit gives a null body for non-2xx responses, so error replies end here
                    // without an update.
                    ResponseBody body = response.body();
                    if (body != null) {
                        charStream = body.charStream();
                    }
                    if (charStream != null) {
                        reader = new BufferedReader(charStream);
                        String line = null;
                        StringBuilder stringBuilder = new StringBuilder();
                        // readLine drops line breaks, so the lines are joined without them before
                        // parsing.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        Log.i("Weather.ViewModel", "onResponse: " + stringBuilder.toString());
                        Weather weather = WeatherJsonBuilder.build(stringBuilder.toString(), cityInfo.code, false);
                        // A null parse result leaves the database and the LiveData untouched.
                        if (weather != null) {
                            Log.i("Weather.ViewModel", "onResponse: weather = " + weather.toString());
                            // The request's city info overrides whatever city fields the parser
                            // set.
                            weather.cityid = cityInfo.code;
                            weather.city = cityInfo.city;
                            // This is the same empty test as in refreshWeather, so a locate-mode
                            // fetch is stored flagged as the located record.
                            if (city == null || city.isEmpty() || cityCode == null || cityCode.isEmpty()) {
                                weather.isLocate = 1;
                            } else {
                                weather.isLocate = 0;
                            }
                            // The record is saved and the wallpaper refreshed before observers are
                            // notified.
                            WeatherModelHolder.getInstance().getWeatherModel().save2Database(weather);
                            WeatherModelHolder.getInstance().getWeatherModel().setupWallpaper(getApplication());
                            liveWeather.setValue(weather);
                        }
                    }
                } catch (IOException e) {
                    // A read failure is only printed; nothing is saved or published.
                    e.printStackTrace();
                } finally {
                    // Each close has its own try, so a failure in one still lets the other run.
                    try {
                        if (charStream != null) {
                            charStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged, and observers keep the previous value.
                Log.e("Weather.ViewModel", t.toString());
            }
        });
    }
}
