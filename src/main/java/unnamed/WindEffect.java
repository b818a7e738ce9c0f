/*
 * Paints wind: two hills along the bottom that rise with swingProgress, a pinwheel on each hill
 * spinning at a rate parsed from the weather's wind text, and a four-circle cloud drifting across.
 * initElements builds the gradient, blade and stem paths from the canvas height; draw rebuilds
 * hill and cloud paths every frame and calls drawFan twice. startAnimation starts a looping 30 s
 * cloud animator and a 1 s rise; stopAnimation cancels that cloud animator, so it needs
 * startAnimation first, then drives swingProgress from 1 to −1 before the listener fires.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.view.DynamicWeatherView;

/**
 * 风🎏
 */
public class WindEffect extends BaseWeatherEffect {
    private Paint paint;            // 主画笔
    private Path leftPath;
    private Path rightPath;
    /**
     * Scales both hills' rise and bend; below 0, as during stopAnimation, the hills start below
     * the bottom edge.
     */
    private float swingProgress;    // 大风过渡百分比
    private Shader shader;            // 背景渐变

    /**
     * Cloud centre x as a fraction of width, from −0.2 to 1.2 so the cloud enters and leaves off
     * screen.
     */
    private float cycleProgress;    // 过渡百分比
    private Path cloudPath;
    private String windLevelText;

    /**
     * Used as the stem length; drawFan lifts each fan by it so the stem's foot rests on the hill.
     */
    private float bladeLength;          // 扇柄长度
    private Path stemPath = new Path();        // 扇柄
    private Path bladePath = new Path();            // 扇叶
    /**
     * Fraction of a turn, 0 to 1, shared by both fans.
     */
    private float fanRotation;            // 风扇旋转角度
    /**
     * Reused output arrays for getPosTan.
     */
    private float[] position;
    private float[] tangent;
    private float circleSpacing;

    PathMeasure pathMeasure;
    private ValueAnimator cloudAnimator;

    public WindEffect(Context context, Weather weather) {
        super(context);

        setBackground(0xFF6D8DB1);
        leftPath = new Path();
        rightPath = new Path();
        paint = new Paint();
        position = new float[2];
        tangent = new float[2];
        pathMeasure = new PathMeasure();

        // When the text contains 级, only the text before it is kept, e.g. "12级" becomes "12".
        // drawFan parses this as the fan speed.
        windLevelText = weather.ws;
        if (windLevelText.contains("级")) {
            windLevelText = windLevelText.substring(0, windLevelText.indexOf("级"));
        }
        cloudPath = new Path();

        circleSpacing = ScreenUtil.dpToPx(context, 32);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.reset();
        paint.setColor(0xFF59789D);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        beforeDraw(canvas);
        canvas.drawColor(getCurrentColor());

        // 尾部阴影
        paint.setAlpha(100);
        // Back hill, drawn first at alpha 100 from the right edge; with height 1400 and
        // swingProgress 1 it starts at y 1200, bends through a control point 20 px up and ends at
        // the left edge at y 1340.
        rightPath.reset();
        rightPath.moveTo(getCanvasWidth(), getCanvasHeight() - getCanvasHeight() * 1 / 7 *
                swingProgress);
        rightPath.rQuadTo(-getCanvasWidth() / 2, swingProgress * (-20),
                -getCanvasWidth(), getCanvasHeight() / 10 * swingProgress);
        rightPath.lineTo(0, getCanvasHeight());
        rightPath.lineTo(getCanvasWidth(), getCanvasHeight());
        rightPath.close();
        canvas.drawPath(rightPath, paint);

        // 平滑移动
        paint.setAlpha(255);
        leftPath.reset();
        // Mirrors the back hill from the left edge, but is filled only after the fans.
        leftPath.moveTo(0, getCanvasHeight() - getCanvasHeight() * 1 / 7 * swingProgress);
        leftPath.rQuadTo(getCanvasWidth() / 2, swingProgress * (-20),
                getCanvasWidth(), getCanvasHeight() / 10 * swingProgress);
        leftPath.lineTo(getCanvasWidth(), getCanvasHeight());
        leftPath.lineTo(0, getCanvasHeight());
        leftPath.close();

        // Fans are drawn before the front hill is filled, so the hill hides the front stem's foot;
        // each sits at arc length width times percent, which slides along as swingProgress grows.
        drawFan(canvas, leftPath, swingProgress * 0.618f, 1);
        drawFan(canvas, rightPath, swingProgress * 0.15f, 0.4f);

        // reset
        paint.reset();
        paint.setColor(0xFF59789D);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawPath(leftPath, paint);

        // The cloud fades from white at the top to transparent at 0.618 of the height.
        paint.setShader(shader);

        cloudPath.reset();
        cloudPath.addCircle(getCanvasWidth() * cycleProgress,
                getCanvasHeight() * 0.618f - circleSpacing, getCanvasHeight() / 22,
                Path.Direction.CW);
        cloudPath.addCircle(getCanvasWidth() * cycleProgress, getCanvasHeight() * 0.618f,
                getCanvasHeight() / 22, Path.Direction.CW);
        cloudPath.addCircle(getCanvasWidth() * cycleProgress - getCanvasHeight() / 19,
                getCanvasHeight() * 0.618f - circleSpacing * 2 / 3,
                getCanvasHeight() / 26, Path.Direction.CW);
        cloudPath.addCircle(getCanvasWidth() * cycleProgress + getCanvasHeight() / 20,
                getCanvasHeight() * 0.618f - circleSpacing * 2 / 3,
                getCanvasHeight() / 30, Path.Direction.CW);

        canvas.drawPath(cloudPath, paint);
    }

    // 绘制风扇
    private void drawFan(Canvas canvas, Path hillPath,
                               float percent, float scale) {
        // restoreToCount at the end undoes the translate, scale and rotations together.
        int checkPoint = canvas.save();

        pathMeasure.setPath(hillPath, false);
        // Distance counts from the path's first point, so the back fan's starts at the right edge;
        // getPosTan pins it to the path length. Only position is used.
        pathMeasure.getPosTan(getCanvasWidth() * percent,
                position, tangent);
        canvas.translate(position[0], position[1] - bladeLength * scale);
        canvas.scale(scale, scale);
        // 绘制扇柄
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(stemPath, paint);

        // Blades turn about the stem's top, the local origin.
        canvas.rotate(fanRotation * 360);
        float windLevel = 0;
        try {
            // Parsed each call; non-numeric text throws and leaves windLevel at 0, which the floor
            // below raises to 0.75.
            windLevel = Float.valueOf(windLevelText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        windLevel = Math.max(windLevel, 0.75f);
        // Text "12" adds 0.0024 per call, about 417 calls per turn; at the 0.75 floor a turn takes
        // about 6667. Both fans add to it each frame.
        fanRotation += windLevel * 0.0002f;
        if (fanRotation > 1) {
            fanRotation = 0;
        }
        // 绘制扇叶
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(bladePath, paint);
        canvas.rotate(120);
        canvas.drawPath(bladePath, paint);
        canvas.rotate(120);
        canvas.drawPath(bladePath, paint);


        canvas.restoreToCount(checkPoint);
    }

    @Override
    public void initElements() {
        shader = new LinearGradient(getCanvasWidth() / 2, 0,
                getCanvasWidth() / 2, getCanvasHeight() * 0.618f, Color.WHITE,
                0x00FFFFFF, Shader.TileMode.CLAMP);

        // 扇叶坐标点
        float radius = getCanvasHeight() / 32f;
        bladePath.reset();
        // 上弧
        float width = 0.2f * radius;
        float height = 1.6f * width;
        // A lower half-circle from the right point to the left one, then two curves up to the tip
        // and back, close the blade.
        bladePath.addArc(new RectF(-width, -width - height,
                width, width - height), 0, 180);
        // 左叶
        bladePath.quadTo(-width * 1, -2 * radius * 0.5f - height,
                0, -2 * radius - height);
        // 右叶
        bladePath.quadTo(width * 1, -2 * radius * 0.5f - height,
                width, -height);
        bladePath.close();
        // 扇柄
        width = 0.2f * radius;        // 保持叶片宽度一致
        bladeLength = 4f * radius;
        stemPath.reset();
        // Stem widens from 4 px at the hub to twice the blade half-width at its foot.
        stemPath.moveTo(0, 0);
        stemPath.lineTo(2, 0);
        stemPath.lineTo(width, bladeLength);
        stemPath.lineTo(-width, bladeLength);
        stemPath.lineTo(-2, 0);
        stemPath.close();
    }

    @Override
    public void startAnimation(DynamicWeatherView view, int skyType) {
        super.startAnimation(view, skyType);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-0.2f, 1.2f);
        valueAnimator.setDuration(30000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cycleProgress = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator.start();
        cloudAnimator = valueAnimator;

        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.setDuration(1000);
        valueAnimator1.setRepeatCount(0);
        valueAnimator1.setInterpolator(new OvershootInterpolator());
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swingProgress = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator1.start();
    }

    @Override
    public void stopAnimation(DynamicWeatherView view,
                              Animator.AnimatorListener listener) {
        super.stopAnimation(view, listener);
        cloudAnimator.cancel();
        // Starts from 1 whatever the current value and ends at −1, sinking the hills below the
        // bottom edge.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, -1f);
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swingProgress = (float) animation.getAnimatedValue();
            }
        });
        if (null != listener) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
    }
}
