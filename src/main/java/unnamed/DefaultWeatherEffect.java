package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The plain background the wallpaper draws while it has no effect for the located city's
 * weather.
 */
public class DefaultWeatherEffect extends BaseWeatherEffect {

    public DefaultWeatherEffect(Context context) {
        super(context);
        setBackground(0xFF4A90C8);
    }

    @Override
    public void draw(Canvas canvas) {
        beforeDraw(canvas);
    }
}
