/*
 * Chooses a weather effect from a weather record's numeric img code. create returns null unless
 * WeatherSettings reports source 0. createByWeatherCode then parses img and walks fixed code
 * ranges to pick a SunnyWeatherEffect, WindEffect, RainEffect, HailEffect, SnowEffect, FogEffect,
 * HazeEffect or SandstormEffect with set parameters, and any code not listed falls back to the
 * sunny effect.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sellevia.qweather.data.Weather;

public class WeatherEffectFactory {

    public static BaseWeatherEffect create(Context context, Weather data) {
        // Any other source value yields no effect, so callers must handle null.
        if (WeatherSettings.getWeatherSource() == 0) {
            return createByWeatherCode(context, data);
        } else {
            return null;
        }
    }

    private static BaseWeatherEffect createByWeatherCode(Context context, Weather data) {
        if (data == null) {
            return null;
        }
        // An img that is missing or not numeric (a city saved before its weather came) yields no
        // effect.
        if (TextUtils.isEmpty(data.img) || !TextUtils.isDigitsOnly(data.img)) {
            return null;
        }
        // isDigitsOnly rejects signs, so code is never negative; a digit string past
        // Integer.MAX_VALUE still makes parseInt throw NumberFormatException.
        int code = Integer.parseInt(data.img);
        if (code == 0) {
            return new SunnyWeatherEffect(context, data);
        } else if (code == 1) {
            SunnyWeatherEffect weatherEffect = new SunnyWeatherEffect(context, data);
            weatherEffect.setShowCloud(true);
            return weatherEffect;
        } else if (code == 2) {
            return new WindEffect(context, data);
        } else if (code >= 3 && code <= 5) {
            if (code >= 4 && code <= 5) {
                RainEffect effect = new RainEffect(context, 20, 30);
                effect.setTrailEnabled(true);
                return effect;
            }
            return new RainEffect(context, 20, 30);
        } else if (code == 6) {
            return new HailEffect(context);
        } else if (code >= 7 && code <= 12) {
            // 7, 8 and 9 to 12 step up the rain arguments: (10, 20), (20, 30) and (30, 45).
            if (code == 7) {
                return new RainEffect(context, 10, 20);
            } else if (code == 8) {
                return new RainEffect(context, 20, 30);
            } else {
                return new RainEffect(context, 30, 45);
            }
        } else if (code == 19) {
            return new HailEffect(context);
        } else if (code >= 13 && code <= 17) {
            if (code == 14) {
                return new SnowEffect(context, 20);
            } else if (code == 16) {
                return new SnowEffect(context, 40);
            } else if (code == 17) {
                return new SnowEffect(context, 60);
            } else {
                // Within 13 to 17, code 13 is RainEffect(10, 20) with dots, and code 15 falls
                // through to SnowEffect(context, 40).
                if (code == 13) {
                    RainEffect effect = new RainEffect(context, 10, 20);
                    effect.setDotsEnabled(true);
                    return effect;
                } else {
                    return new SnowEffect(context, 40);
                }
            }
        } else if (code == 18) {
            return new FogEffect(context);
        } else if (code == 53) {
            return new HazeEffect(context);
        } else if (code >= 29 && code <= 31) {
            return new SandstormEffect(context);
        } else if (code == 301) {
            return new RainEffect(context, 20, 30);
        } else if (code == 302) {
            return new SnowEffect(context, 40);
        } else if (code == 49 || code == 32 || code == 57 || code == 58) {
            return new FogEffect(context);
        } else if (code == 54 || code == 55 || code == 56) {
            return new HazeEffect(context);
        } else {
            // Any unmatched code, such as 20 to 28 or 33, gets the sunny effect without a cloud.
            return new SunnyWeatherEffect(context, data);
        }
    }

}
