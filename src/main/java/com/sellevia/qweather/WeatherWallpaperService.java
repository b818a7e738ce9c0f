/*
 * Runs a live wallpaper that draws a weather effect built from the located city's weather. A
 * content observer on the city URI calls updateWeather, which reads the weather from the model
 * holder and either reuses or rebuilds the effect kept in cachedRenderer. The service-level
 * renderer and weather fields are read by every WeatherEngine. Each engine redraws on a handler
 * loop while it is visible.
 */
package com.sellevia.qweather;

import android.database.ContentObserver;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sellevia.qweather.data.Weather;

import unnamed.BaseWeatherEffect;
import unnamed.DefaultWeatherEffect;
import unnamed.WeatherEffectFactory;
import unnamed.WeatherModelHolder;

public class WeatherWallpaperService extends WallpaperService {
   private static Uri cityUri = Uri.parse("content://com.sellevia.weather/city");
   private BaseWeatherEffect cachedRenderer;
   /**
    * The Handler is created when the service object is built, so change notifications run on that
    * thread's looper.
    */
   private ContentObserver cityObserver = new ContentObserver(new Handler()) {
      public void onChange(boolean selfChange) {
         super.onChange(selfChange);
         Log.i("WeatherWallpaperService", "onChange: weather changed");
         WeatherWallpaperService.this.updateWeather();
      }
   };
   int renderMode;
   private BaseWeatherEffect renderer;
   private Weather weather;

   private void updateWeather() {
      try {
         this.weather = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();
         if(this.weather == null) {
            // The old effect is kept, but weather is now null, so drawFrame stops drawing.
            return;
         }

         // Rebuild the effect when none exists yet or the cached one is older than 30 minutes
         if(this.cachedRenderer == null || System.currentTimeMillis() - this.cachedRenderer.getTimestamp() > 1800000L) {
            // Example: a change 10 minutes after the last rebuild gives 600000 ms, which is not
            // above 1800000, so the old effect is kept even if the weather differs; at 31 minutes,
            // 1860000 ms exceeds the limit and a new effect is built.
            this.cachedRenderer = WeatherEffectFactory.create(this.getBaseContext(), this.weather);
            this.cachedRenderer.setTimestamp(System.currentTimeMillis());
         }

         this.renderMode = this.cachedRenderer.getRenderMode();
         this.renderer = this.cachedRenderer;
         if(this.renderer != null) {
            // The effect is configured on every update with the fixed values 576 and 1440,
            // independent of any engine's surface.
            this.renderer.configure(this.getBaseContext(), 576, 1440);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public Engine onCreateEngine() {
      return new WeatherEngine();
   }

   public void onCreate() {
      super.onCreate();
      // Passing true also reports changes to URIs below the city URI.
      this.getContentResolver().registerContentObserver(cityUri, true, this.cityObserver);
      this.updateWeather();
      // The default effect draws only when updateWeather chose none.
      if(this.renderer == null) {
         this.renderer = new DefaultWeatherEffect(this.getBaseContext());
      }
   }

   public void onDestroy() {
      super.onDestroy();
      this.getContentResolver().unregisterContentObserver(this.cityObserver);
   }

   class WeatherEngine extends Engine {
      private Handler handler;
      private SurfaceHolder surfaceHolder;
      private boolean visible = false;
      private final int frameDelay = 20;
      private Runnable drawRunnable = new Runnable() {
         public void run() {
            WeatherEngine.this.drawFrame();
         }
      };

      public WeatherEngine() {
         this.handler = new Handler();
      }

      private void drawFrame() {
         if(this.visible && WeatherWallpaperService.this.weather != null) {
            // The canvas is null while the surface is not valid yet; that frame is skipped.
            Canvas canvas = this.surfaceHolder.lockCanvas();
            if(canvas != null) {
               try {
                  // save and restore keep state changes made by the effect off the canvas, and the
                  // finally block releases the surface even if draw throws.
                  canvas.save();
                  WeatherWallpaperService.this.renderer.draw(canvas);
                  canvas.restore();
               } finally {
                  this.surfaceHolder.unlockCanvasAndPost(canvas);
               }
            }
            // Removing first keeps at most one frame pending even if onVisibilityChanged also
            // posted one; the 20 ms delay starts after drawing, so the loop runs at no more than
            // 50 frames a second.
            this.handler.removeCallbacks(this.drawRunnable);
            this.handler.postDelayed(this.drawRunnable, this.frameDelay);
         }

      }

      public void onCreate(SurfaceHolder holder) {
         super.onCreate(holder);
         this.surfaceHolder = holder;
      }

      public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
         super.onDesiredSizeChanged(desiredWidth, desiredHeight);
      }

      public void onDestroy() {
         super.onDestroy();
         this.handler.removeCallbacks(this.drawRunnable);
      }

      public void onVisibilityChanged(boolean visible) {
         this.visible = visible;
         if(visible) {
            // Posting starts the frame loop at once, and hiding removes the pending frame so
            // drawFrame stops rescheduling.
            this.handler.post(this.drawRunnable);
         } else {
            this.handler.removeCallbacks(this.drawRunnable);
         }
      }
   }
}
