/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package unnamed;

import android.widget.Toast;

import com.sellevia.qweather.app.WeatherApplication;

public class ToastHelper {

    public static void show(CharSequence text) {
        Toast.makeText(WeatherApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
