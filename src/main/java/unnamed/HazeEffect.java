/*
 * Paints haze: a background colour, a ground bitmap that tips up into view through a camera
 * rotation about the X axis, and two translucent waves along the bottom. One animated value, 0 to
 * 1 with overshoot on start and 1 to 0 on stop, feeds both waveAmplitude (times 32 px) and
 * tiltProgress. draw shifts wavePhase every frame, so the waves drift even when no animator runs.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.sellevia.qweather.R;
import com.sellevia.qweather.view.DynamicWeatherView;

/**
 * 浮尘🏜️
 */
public class HazeEffect extends BaseWeatherEffect {
    private Paint paint;            // 主画笔
    private Path wavePathTop;
    private Path wavePathBottom;
    /**
     * Radians, lowered by 0.05 each frame and never wrapped.
     */
    private float wavePhase;
    private float waveAmplitude;    // 波浪动画百分比
    private Matrix matrix;

    /**
     * At 0 the camera turns the ground 90° so it is seen edge-on; at 1 it lies flat.
     */
    private float tiltProgress;            // 地面翻转动画百分比
    Camera camera;
    private Bitmap groundBitmap;

    public HazeEffect(Context context) {
        super(context);

        setBackground(0xFF7F8195);
        wavePathTop = new Path();
        wavePathBottom = new Path();
        paint = new Paint();
        matrix = new Matrix();
        camera = new Camera();
        groundBitmap = loadBitmap(groundBitmap, R.drawable.ic_haze_ground);
    }

    @Override
    public void draw(Canvas canvas) {
        // Cleared each frame since the previous frame left a gradient shader and alpha 100 on the
        // paint.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        beforeDraw(canvas);
        canvas.drawColor(getCurrentColor());

        // 波浪动画过渡
        LinearGradient linearGradient = new LinearGradient(0, getCanvasHeight(),
                getCanvasWidth(), getCanvasHeight(), 0x33FFFFFF, 0xCCFFFFFF, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        wavePhase -= 0.05f;
        // Angle step per pixel so one full wave spans the canvas width: at x equal to the width
        // the angle has grown by 2π.
        double circumference = 2 * Math.PI / getCanvasWidth();

        wavePathBottom.reset();
        wavePathTop.reset();
        // Both paths start and end on the bottom edge so the fill lies under the curve.
        wavePathTop.moveTo(0, getCanvasHeight());
        wavePathBottom.moveTo(0, getCanvasHeight());
        for (float x = 0; x <= getCanvasWidth(); x += 20) {
            // Cosine and sine put the two waves a quarter period apart; on a 1400 px canvas the
            // baseline is 1200 and at full amplitude this wave stays between 1168 and 1232, the
            // other 8 px higher.
            float y = (float) (waveAmplitude * Math.cos(circumference * x + wavePhase) +
                    getCanvasHeight() * 6 / 7);
            float y1 = (float) (waveAmplitude * Math.sin(circumference * x + wavePhase) +
                    getCanvasHeight() * 6 / 7 - 8.0);
            wavePathTop.lineTo(x, y);
            wavePathBottom.lineTo(x, y1);
        }

        wavePathTop.lineTo(getCanvasWidth(), getCanvasHeight());
        wavePathBottom.lineTo(getCanvasWidth(), getCanvasHeight());

        // 矩阵变换
        canvas.save();
        camera.save();
        camera.rotateX(90 - 90 * tiltProgress);
        // Translating to the pivot, applying the camera and translating back makes the tilt hinge
        // on the ground's left edge at the bottom instead of the canvas origin.
        canvas.translate(getCanvasWidth() - groundBitmap.getWidth() * 0.3f *
                4 / 3, getCanvasHeight());
        camera.applyToCanvas(canvas);
        canvas.translate(-(getCanvasWidth() - groundBitmap.getWidth() * 0.3f *
                4 / 3), -getCanvasHeight());
        camera.restore();

        // 绘制地面
        paint.setAlpha(255);
        matrix.reset();
        matrix.postScale(0.30f, 0.30f);
        // The left edge sits at width minus 0.4 bitmap widths, so the 0.3-scaled bitmap ends 0.1
        // bitmap widths in from the right; the extra 2 px push it just below the bottom.
        matrix.postTranslate(getCanvasWidth() - groundBitmap.getWidth() * 0.3f *
                4 / 3, getCanvasHeight() - groundBitmap.getHeight() * 0.3f + 2);
        canvas.drawBitmap(groundBitmap, matrix, paint);

        // Restoring here keeps the camera tilt off the waves.
        canvas.restore();

        // Paint alpha scales the gradient's own alpha, so the back wave is fainter than the front
        // one.
        paint.setAlpha(60);
        canvas.drawPath(wavePathBottom, paint);
        paint.setAlpha(100);
        canvas.drawPath(wavePathTop, paint);
    }

    @Override
    public void startAnimation(DynamicWeatherView view, int skyType) {
        super.startAnimation(view, skyType);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 变化尺寸动画过渡
                waveAmplitude = 32 * (float) animation.getAnimatedValue();
                // 旋转动画过渡
                tiltProgress = (float) animation.getAnimatedValue();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    @Override
    public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener listener) {
        super.stopAnimation(view, listener);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveAmplitude = 32 * (float) animation.getAnimatedValue();
                tiltProgress = (float) animation.getAnimatedValue();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        animatorSet.setDuration(1000);
        // Notified when the shrink ends.
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Nothing is precomputed; draw builds its paths and gradient from the current canvas size each
     * frame.
     */
    @Override
    public void initElements() {}
}
