package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.sellevia.qweather.R;

/**
 * The theme colour chosen in WeatherSettings, and drawables tinted with a colour.
 */
public class ColorUtil {

    /**
     * The colour resource of the theme colour: 0 is the default, 1 to 3 the other themes.
     */
    public static int getThemeColorId(Context context) {
        switch (WeatherSettings.getThemeColor()) {
            case 1:
                return R.color.themeGreen;
            case 2:
                return R.color.themeRed;
            case 3:
                return R.color.themeOrange;
            default:
                return R.color.colorPrimary;
        }
    }

    /**
     * The drawable tinted with the colour resource.
     */
    public static Drawable tintDrawable(int drawableId, Context context, int colorId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
        return drawable;
    }
}
