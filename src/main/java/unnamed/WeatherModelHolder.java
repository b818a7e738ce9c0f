/*
 * Keeps one process-wide WeatherModel created from the application context. getInstance builds the
 * holder on its first call and returns the same instance after that.
 */
package unnamed;

import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.WeatherModel;

public class WeatherModelHolder {
    private static WeatherModelHolder instance;
    private WeatherModel weatherModel;

    public static WeatherModelHolder getInstance() {
        if (instance == null) {
            instance = new WeatherModelHolder();
        }
        return instance;
    }

    private WeatherModelHolder() {
        // WeatherApplication.getAppContext() must return a context before the first getInstance
        // call.
        this.weatherModel = new WeatherModel(WeatherApplication.getAppContext());
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }
}
