package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.sellevia.qweather.view.DynamicWeatherView;

import java.util.Random;

/**
 * Base of the animated weather backgrounds: the canvas size, the background colour, bitmaps,
 * helpers for sizes and random numbers, and the start and stop animations that
 * DynamicWeatherView plays.
 */
public abstract class BaseWeatherEffect implements CanvasDrawable {
    private Context context;
    private int canvasWidth;
    private int canvasHeight;
    private int backgroundColor;
    private long timestamp;
    private Random random = new Random();

    public BaseWeatherEffect(Context context) {
        this.context = context;
    }

    /**
     * Sets the size to draw in, then lets the effect lay out its elements for it.
     */
    public void configure(Context context, int width, int height) {
        this.context = context;
        this.canvasWidth = width;
        this.canvasHeight = height;
        initElements();
    }

    /**
     * Lays out the effect's elements for the current size.
     */
    public void initElements() {
    }

    public void setBackground(int color) {
        backgroundColor = color;
    }

    public int getCurrentColor() {
        return backgroundColor;
    }

    /**
     * Fills the canvas with the background colour.
     */
    public void beforeDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    /**
     * Decodes the drawable when the given bitmap is not loaded yet.
     */
    public Bitmap loadBitmap(Bitmap bitmap, int resId) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int pxFromDp(float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    /**
     * A random number from min to max, both included.
     */
    public int getRandNum(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Starts the effect's animations when the view shows it.
     */
    public void startAnimation(DynamicWeatherView view, int skyType) {
    }

    /**
     * Plays the effect's leaving animation; the effects tell the listener when it ends.
     */
    public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener listener) {
    }

    /**
     * Every effect is drawn again frame after frame.
     */
    public int getRenderMode() {
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
