/*
 * Paints fog: a background colour, a quarter-scale ground bitmap that slides in from the left, and
 * two white rings that grow from a point on the bottom edge while fading. startAnimation starts
 * three ValueAnimators whose listeners write pulseFirst, pulseSecond and fogOffsetX, and draw
 * reads those fields each frame. stopAnimation cancels the looping pulse animators stored by
 * startAnimation, so it needs startAnimation to have run first; it then shrinks both rings to zero
 * and slides the ground off to the right, calling the listener once all three finish.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.sellevia.qweather.R;
import com.sellevia.qweather.view.DynamicWeatherView;

/**
 * 雾天🌫️
 */
public class FogEffect extends BaseWeatherEffect {
    /**
     * Built in initElements because it depends on the canvas size. Its centre and radius must
     * match the pulse circles drawn in draw.
     */
    private Shader gradientShader;// 背景渐变
    /**
     * Progress 0 to 1 of the first ring: draw uses half the canvas width times this as radius and
     * 255 times one minus this as alpha, so at 0.5 the ring spans a quarter width at alpha 127.
     */
    private float pulseFirst;        // 扩散动画百分比
    private float pulseSecond;
    /**
     * X in pixels of the ground bitmap's left edge.
     */
    private float fogOffsetX;        // 雾移动

    private Paint paint;
    private Matrix matrix;
    private Bitmap groundBitmap;
    private ValueAnimator pulseFirstAnimator;
    private ValueAnimator pulseSecondAnimator;

    public FogEffect(Context context) {
        super(context);
        setBackground(0xFF8CADD3);
        paint = new Paint();
        matrix = new Matrix();
        groundBitmap = loadBitmap(groundBitmap, R.drawable.ic_fog_ground);
    }

    @Override
    public void draw(Canvas canvas) {
        // Reset each frame because the previous frame left the gradient shader and a ring alpha on
        // the paint, which would otherwise apply to the ground bitmap.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        beforeDraw(canvas);
        canvas.drawColor(getCurrentColor());

        // 草地
        matrix.reset();
        matrix.postScale(0.25f, 0.25f);
        // Scale runs before translate, so the offset is in canvas pixels and the scaled bitmap's
        // bottom meets the canvas bottom; an 800 px tall bitmap is drawn 200 px tall with its top
        // at height minus 200.
        matrix.postTranslate(fogOffsetX, getCanvasHeight() - groundBitmap.getHeight() * 0.25f);
        canvas.drawBitmap(groundBitmap, matrix, paint);

        // 信号扩散动画
        paint.setShader(gradientShader);
        paint.setAlpha((int) (255 * (1 - pulseFirst)));
        // The gradient is fixed to the canvas, so a small ring shows only its faint centre and
        // reaches the white rim only at full size, by which point its alpha has fallen to zero.
        canvas.drawCircle(getCanvasWidth()/2 + getCanvasWidth()/6, getCanvasHeight(), getCanvasWidth()/2 * pulseFirst, paint);
        paint.setAlpha((int) (255 * (1 - pulseSecond)));
        canvas.drawCircle(getCanvasWidth()/2 + getCanvasWidth()/6, getCanvasHeight(), getCanvasWidth() /2 * pulseSecond, paint);
    }

    @Override
    public void initElements() {
        // Transparent white at the centre to opaque white at half the width; no ring is drawn
        // larger, so the CLAMP region is never used.
        gradientShader = new RadialGradient(getCanvasWidth() / 2 + getCanvasWidth() / 6, getCanvasHeight(),
                getCanvasWidth() / 2, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP);
    }

    /**
     * 草地与信号传播同时动画完成
     */
    @Override
    public void startAnimation(DynamicWeatherView view, int skyType) {
        super.startAnimation(view, skyType);

        ValueAnimator valueAnimator0 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator0.setDuration(5000 + 1000);
        valueAnimator0.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator0.setInterpolator(new LinearInterpolator());
        valueAnimator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseFirst = (float) animation.getAnimatedValue();
            }
        });
        // Delays only the first start by half a 6000 ms cycle, so after 3 s the first ring is at 0
        // while the second is at 0.5, keeping them evenly staggered.
        valueAnimator0.setStartDelay(3000);
        valueAnimator0.start();
        pulseFirstAnimator = valueAnimator0;

        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.setDuration(5000 + 1000);
        valueAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator1.setInterpolator(new LinearInterpolator());
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseSecond = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator1.start();
        pulseSecondAnimator = valueAnimator1;

        // From fully off the left edge to right-aligned; OvershootInterpolator briefly carries it
        // past the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(
                -groundBitmap.getWidth() * 0.25f,
                getCanvasWidth() - groundBitmap.getWidth() * 0.25f);
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fogOffsetX = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator.start();
    }

    @Override
    public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener listener) {
        super.stopAnimation(view, listener);
        pulseFirstAnimator.cancel();
        pulseSecondAnimator.cancel();
        // Starts from the current progress so the rings shrink from where they were instead of
        // jumping.
        ValueAnimator valueAnimator0 = ValueAnimator.ofFloat(pulseFirst, 0f);
        valueAnimator0.setInterpolator(new LinearInterpolator());
        valueAnimator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseFirst = (float) animation.getAnimatedValue();
            }
        });

        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(pulseSecond, 0f);
        valueAnimator1.setInterpolator(new LinearInterpolator());
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseSecond = (float) animation.getAnimatedValue();
            }
        });

        // Ends at x equal to the canvas width, fully past the right edge.
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(
                getCanvasWidth() - groundBitmap.getWidth() * 0.25f, getCanvasWidth());
        valueAnimator2.setInterpolator(new AccelerateInterpolator());
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fogOffsetX = (float) animation.getAnimatedValue();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator0).with(valueAnimator1).with(valueAnimator2);
        // The set's duration overrides each child's, so all three run 1000 ms together.
        animatorSet.setDuration(1000);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }
}
