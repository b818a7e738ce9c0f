/*
 * Reads the weather source and theme color as integers from the shared preferences store, each
 * defaulting to 0 when unset.
 */
package unnamed;

import com.sellevia.qweather.app.WeatherApplication;

public class WeatherSettings {
    /**
     * 获取天气信息源
     */
    public static int getWeatherSource() {
        return (int) PreferenceUtils.getPreference(WeatherApplication.getAppContext(),
                "weather_src", 0);
    }

    public static int getThemeColor() {
        return (int) PreferenceUtils.getPreference(WeatherApplication.getAppContext(),
                "theme_color", 0);
    }

}
