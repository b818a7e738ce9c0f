/*
 * Animates a sunny scene: a sun climbing an arc, two scrolling filled waves near the bottom with a
 * boat riding one of them, and optionally a bobbing cloud. initElements builds the sun's arc, and
 * startAnimation launches ValueAnimators that only write fields such as waveAmplitude,
 * boatProgress, the cloud offsets and the sun's position. draw reads those fields on each frame
 * and advances the wave phase itself. stopAnimation cancels the endless cloud bob and plays a
 * one-second exit set that reruns the sun arc, sinks the boat back to its path start and pushes
 * the cloud right.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.view.DynamicWeatherView;

public class SunnyWeatherEffect extends BaseWeatherEffect {

    /**
     * Wave the boat rides; it is filled with backShader and drawn after the boat, so it covers the
     * boat's lower part.
     */
    private Path boatWavePath = new Path();
    /**
     * Second wave, a sine curve 8 px above the first, drawn before the boat so it sits behind it.
     */
    private Path frontWavePath = new Path();
    /**
     * 45-degree elliptical arc the sun follows, built in initElements.
     */
    private Path arcPath = new Path();
    private Paint paint = new Paint();

    private Shader frontShader;
    private Shader backShader;
    /**
     * Decremented by 0.05 rad on each draw call, so the waves scroll once per frame rather than by
     * an animator.
     */
    private float wavePhase;
    /**
     * Wave height in pixels, raised from 0 to 32 by the start animation.
     */
    private float waveAmplitude;
    /**
     * Multiplied by 0.618 of the boat path length; it runs from 1.5 to 1 when starting and from 1
     * to 0 when stopping.
     */
    private float boatProgress;

    private float[] boatPosition = new float[2];
    private float[] boatTangent = new float[2];
    private float[] sunPosition;
    private float[] sunTangent;
    private float[] secondPosition;
    private float[] secondTangent;
    /**
     * Multiplier on half the canvas width that gives the cloud's left edge.
     */
    private float cloudOffsetX;
    /**
     * Vertical bob in pixels, swinging between -10 and 10.
     */
    private float cloudOffsetY;
    private boolean showCloud = false;
    private Matrix matrix = new Matrix();
    private PathMeasure wavePathMeasure = new PathMeasure();
    private PathMeasure arcMeasure = new PathMeasure();
    private Bitmap boatBitmap;
    private Bitmap cloudBitmap;
    /**
     * Kept so stopAnimation can cancel the endless bob; only startAnimation sets it, so
     * startAnimation must run first.
     */
    private ValueAnimator cloudBobAnimator;

    public SunnyWeatherEffect(Context context, Weather weather) {
        super(context);
        setBackground(0xFF51C0F8);
        boatBitmap = loadBitmap(boatBitmap, R.drawable.ic_boat_day);
        cloudBitmap = loadBitmap(cloudBitmap, R.drawable.ic_cloud);
    }

    public void setShowCloud(boolean show) {
        showCloud = show;
    }

    @Override
    public void draw(Canvas canvas) {
        // Reset because the previous frame left a shader, an alpha and possibly a mask filter on
        // the shared paint.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        beforeDraw(canvas);
        canvas.drawColor(getCurrentColor());
        // A SOLID blur keeps the disc opaque and adds a 10 px glow outside it; the filter is
        // cleared again below so the waves and bitmaps stay sharp.
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
        // sunPosition stays null until startAnimation runs, so no sun is drawn before that.
        if (sunPosition != null && sunPosition.length > 1) {
            canvas.drawCircle(sunPosition[0], sunPosition[1], 40, paint);
        }
        paint.setMaskFilter(null);
        // Both shaders are built once from the canvas size at the first draw and then reused; each
        // fades horizontally from faint on the left, and backShader ends more opaque than
        // frontShader.
        if (frontShader == null) {
            frontShader = new LinearGradient(0f, getCanvasHeight(), getCanvasWidth(), getCanvasHeight(),
                    0x1AFFFFFF, 0x80FFFFFF, Shader.TileMode.CLAMP);
        }
        if (backShader == null) {
            backShader = new LinearGradient(0f, getCanvasHeight(), getCanvasWidth(), getCanvasHeight(),
                    0x1AFFFFFF, 0xE6FFFFFF, Shader.TileMode.CLAMP);
        }

        wavePhase -= 0.05f;
        // One full wave period spans the canvas width: with a width of 1080, unit is about 0.00582
        // rad/px, so x = 270 adds π/2 to the angle.
        double unit = 2 * Math.PI / getCanvasWidth();
        frontWavePath.reset();
        boatWavePath.reset();
        // Both paths start and end on the canvas bottom, reaching past each side by the scaled
        // boat width, so each fills as a closed band below its curve.
        boatWavePath.moveTo(-(boatBitmap.getWidth() * 0.2f), getCanvasHeight());
        frontWavePath.moveTo(-(boatBitmap.getWidth() * 0.2f), getCanvasHeight());
        for (float x = -(boatBitmap.getWidth() * 0.2f);
             x <= getCanvasWidth() + boatBitmap.getWidth() * 0.2f;
             x += 20) {
            // The baseline sits at 6/7 of the height; cos and sin put the two waves a quarter
            // period apart, and the front curve is lifted 8 px.
            float y = (float) (waveAmplitude * Math.cos(unit * x + wavePhase) + getCanvasHeight() * 6 / 7);
            float y2 = (float) (waveAmplitude * Math.sin(unit * x + wavePhase) + getCanvasHeight() * 6 / 7 - 8);
            boatWavePath.lineTo(x, y);
            frontWavePath.lineTo(x, y2);
        }
        boatWavePath.lineTo(getCanvasWidth() + (boatBitmap.getWidth() * 0.2f), getCanvasHeight());
        frontWavePath.lineTo(getCanvasWidth() + (boatBitmap.getWidth() * 0.2f), getCanvasHeight());

        paint.setShader(frontShader);
        canvas.drawPath(frontWavePath, paint);

        wavePathMeasure.setPath(boatWavePath, false);
        // The measured length includes the vertical segment from the bottom-left start up to the
        // wave, so progress 0 puts the boat at the canvas bottom and progress 1 puts it at 61.8%
        // of the length.
        wavePathMeasure.getPosTan(wavePathMeasure.getLength() * 0.618f * boatProgress, boatPosition, boatTangent);

        matrix.reset();
        // Tangent angle in degrees, clockwise on screen because y grows downward: a tangent of (1,
        // 1) gives 45 and tilts the bitmap clockwise.
        float degrees = (float) (Math.atan2(boatTangent[1], boatTangent[0]) * 180.0 / Math.PI);

        // Order matters: scale to 20%, rotate about the scaled bitmap's center, then move it so
        // its bottom center lands roughly on the wave point, 4 px lower.
        matrix.postScale(0.2f, 0.2f);
        matrix.postRotate(degrees, boatBitmap.getWidth() * 0.2f / 2, boatBitmap.getHeight() * 0.2f / 2f);
        matrix.postTranslate(boatPosition[0] - boatBitmap.getWidth() / 2 * 0.2f, boatPosition[1] - boatBitmap.getHeight() * 0.2f + 4f);

        paint.setAlpha(255);
        canvas.drawBitmap(boatBitmap, matrix, paint);

        paint.setShader(backShader);
        canvas.drawPath(boatWavePath, paint);

        // Without a cloud the frame ends here; the cloud is drawn last so it sits over both waves
        // and the boat.
        if (!showCloud) {
            return;
        }
        paint.setAlpha(200);
        matrix.reset();
        matrix.postScale(0.2f, 0.2f);
        // With a width of 1080, the cloud's left edge moves from -270 px (offset -0.5) to 540 px
        // (offset 1) on start, and on to 1080 px on stop; y is half the height plus the bob.
        matrix.postTranslate(getCanvasWidth() / 2 * cloudOffsetX, getCanvasHeight() / 2 + cloudOffsetY);

        canvas.drawBitmap(cloudBitmap, matrix, paint);

    }

    @Override
    public void initElements() {
        arcPath.reset();
        // Ellipse centered at (width/2, 0.85·height), 100 px in from each side, with a vertical
        // radius of half the width; for a 1080×1920 canvas the rect runs from (100, 1092) to (980,
        // 2172).
        RectF arcrect = new RectF(100, getCanvasHeight() * 0.85f - getCanvasWidth() / 2, getCanvasWidth() - 100, getCanvasHeight() * 0.85f + getCanvasWidth() / 2);
        // In Android angles 180 is the leftmost point and a positive sweep runs clockwise, so in
        // that example the arc climbs from (100, 1632) to about (229, 1250).
        arcPath.arcTo(arcrect, 180, 45);
        // This must be set before the sun animators in startAnimation or stopAnimation read
        // positions from it.
        arcMeasure.setPath(arcPath, false);
    }

    @Override
    public void startAnimation(DynamicWeatherView view, int delay) {
        super.startAnimation(view, delay);
        // New arrays on each start, filled by va4 below.
        sunPosition = new float[2];
        sunTangent = new float[2];
        secondPosition = new float[2];
        secondTangent = new float[2];

        // The waves swell from flat to 32 px over 2 s.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1f);
        va.setDuration(2000);
        va.setRepeatCount(0);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                waveAmplitude = (float) valueAnimator.getAnimatedValue() * 32;
            }
        });
        va.start();

        // The boat glides in from 92.7% of its path length (1.5 × 0.618) back to 61.8%, slowing as
        // it arrives.
        ValueAnimator va2 = ValueAnimator.ofFloat(1.5f, 1f);
        va2.setDuration(3000);
        va2.setRepeatCount(0);
        va2.setInterpolator(new DecelerateInterpolator());
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                boatProgress = (float) valueAnimator.getAnimatedValue();
            }
        });
        va2.start();
        // The cloud's left edge slides from a quarter width left of the canvas to its center.
        ValueAnimator va3 = ValueAnimator.ofFloat(-0.5f, 1f);
        va3.setDuration(3000);
        va3.setRepeatCount(0);
        va3.setInterpolator(new DecelerateInterpolator());
        va3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cloudOffsetX = (float) valueAnimator.getAnimatedValue();
            }
        });
        va3.start();

        ValueAnimator va4 = ValueAnimator.ofFloat(0, 1f);
        va4.setDuration(3000);
        va4.setRepeatCount(0);
        // PathInterpolatorCompat.create(0.5, 1) is a quadratic Bézier easing with control point
        // (0.5, 1), so the sun moves fast at first and settles at the arc's end.
        va4.setInterpolator(PathInterpolatorCompat.create(0.5f, 1f));
        va4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                arcMeasure.getPosTan(arcMeasure.getLength() * 1 * (float) valueAnimator.getAnimatedValue(), sunPosition, sunTangent);
                // secondPosition receives the same point as sunPosition.
                arcMeasure.getPosTan(arcMeasure.getLength() * 1 * (float) valueAnimator.getAnimatedValue(), secondPosition, secondTangent);
            }
        });
        va4.start();

        ValueAnimator va5 = ValueAnimator.ofFloat(-10f, 10f);
        va5.setDuration(2000);
        // This bobbing never ends on its own.
        va5.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE swings the cloud from -10 to 10 and back, 2 s per leg.
        va5.setRepeatMode(ValueAnimator.REVERSE);
        va5.setInterpolator(new DecelerateInterpolator());
        va5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cloudOffsetY = (float) valueAnimator.getAnimatedValue();
            }
        });
        va5.start();
        cloudBobAnimator = va5;
    }

    @Override
    public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener listener) {
        // The caller's listener goes to the exit set below instead of the base class, so it fires
        // when the whole one-second exit ends.
        super.stopAnimation(view, null);
        cloudBobAnimator.cancel();

        // The sun reruns the whole arc from its start within the same second.
        ValueAnimator va4 = ValueAnimator.ofFloat(0, 1f);
        va4.setInterpolator(PathInterpolatorCompat.create(0.5f, 1f));
        va4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                arcMeasure.getPosTan(arcMeasure.getLength() * (float) valueAnimator.getAnimatedValue(), sunPosition, sunTangent);
            }
        });
        // The boat slides from 61.8% of its path back to the start at the canvas bottom,
        // accelerating as it goes.
        ValueAnimator va5 = ValueAnimator.ofFloat(1f, 0f);
        va5.setInterpolator(new AccelerateInterpolator());
        va5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                boatProgress = (float) valueAnimator.getAnimatedValue();
            }
        });
        ValueAnimator va6 = ValueAnimator.ofFloat(0, 1f);
        va6.setInterpolator(PathInterpolatorCompat.create(0.5f, 1f));
        va6.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                arcMeasure.getPosTan(arcMeasure.getLength() * (float) valueAnimator.getAnimatedValue(), secondPosition, secondTangent);
            }
        });
        // The cloud's left edge moves from the center (1 × width/2) to the right edge (2 ×
        // width/2).
        ValueAnimator va7 = ValueAnimator.ofFloat(1, 2);
        va7.setInterpolator(new AccelerateInterpolator());
        va7.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cloudOffsetX = (float) valueAnimator.getAnimatedValue();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(va4).with(va5).with(va6).with(va7);
        // One duration on the set applies to all four animators, which start together.
        set.setDuration(1000);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
