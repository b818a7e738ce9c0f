/*
 * Paints hail: a background colour, a quarter-scale ground bitmap that slides in and out, and 15
 * white squares rotated 45° falling down the canvas. initElements creates the stones from the
 * canvas size; draw both paints and moves them, so fall speed is in pixels per frame.
 * startAnimation and stopAnimation animate only groundOffsetX.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.sellevia.qweather.R;
import com.sellevia.qweather.view.DynamicWeatherView;

import java.util.ArrayList;

// 冰雹⛈️
public class HailEffect extends BaseWeatherEffect {
    private Paint paint;            // 主画笔
    float groundOffsetX;        // 草地移动
    private ArrayList<Hailstone> hailstones;
    Matrix matrix;
    Bitmap groundBitmap;

    public HailEffect(Context context) {
        super(context);
        setBackground(0xFF0CB399);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        hailstones = new ArrayList<>();
        matrix = new Matrix();
        groundBitmap = loadBitmap(groundBitmap, R.drawable.ic_hail_ground);
    }

    @Override
    public void draw(Canvas canvas) {
        beforeDraw(canvas);
        canvas.drawColor(getCurrentColor());

        // Made opaque again because the stone loop leaves the last stone's alpha on the shared
        // paint, which would otherwise fade the ground.
        paint.setAlpha(255);
        // 草地
        matrix.reset();
        matrix.postScale(0.25f, 0.25f);
        matrix.postTranslate(groundOffsetX, getCanvasHeight() - groundBitmap.getHeight() * 0.25f);
        canvas.drawBitmap(groundBitmap, matrix, paint);

        // 绘制冰雹
        for (int i = 0; i < hailstones.size(); i++) {
            Hailstone hailstone = hailstones.get(i);
            // Alpha grows with depth: a stone at the top is invisible, at mid-height about 127, at
            // the bottom 255.
            paint.setAlpha((int) ((float) hailstone.positionY / getCanvasHeight() * 255));
            canvas.save();
            // Rotates about the square's centre so it turns in place into a diamond; save and
            // restore keep the rotation from carrying over to the next stone.
            canvas.rotate(45, hailstone.positionX + hailstone.size / 2, hailstone.positionY + hailstone.size / 2);
            canvas.drawRect(hailstone.positionX, hailstone.positionY,
                    hailstone.positionX + hailstone.size, hailstone.positionY + hailstone.size, paint);
            canvas.restore();
        }

        // 计算冰雹位置
        for (int i = 0; i < hailstones.size(); i++) {
            Hailstone hailstone = hailstones.get(i);
            hailstone.positionY += hailstone.speed;
            // Once a stone is two sizes below the bottom it moves two sizes above the top at a new
            // random x, so the count stays at 15 and stones re-enter from off screen.
            if (hailstone.positionY > getCanvasHeight() + hailstone.size * 2) {
                hailstone.positionY = -hailstone.size * 2;
                hailstone.positionX = getRandNum(0, getCanvasWidth());
            }
        }
    }

    @Override
    public void initElements() {
        hailstones.clear();
        for (int i = 0; i < 15; i++) {
            // Y is random over the full height so the first frame already shows stones spread out;
            // size is 3 to 8 dp in pixels and speed 8 to 18 pixels per frame.
            Hailstone hailstone = new Hailstone(getRandNum(0, getCanvasWidth()), getRandNum(0,
                    getCanvasHeight()), getRandNum(pxFromDp(3), pxFromDp(8)), getRandNum(8, 18));
            hailstones.add(hailstone);
        }
    }

    @Override
    public void startAnimation(DynamicWeatherView view, int skyType) {
        super.startAnimation(view, skyType);

        // From fully off the left edge to right-aligned, overshooting briefly.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(
                -groundBitmap.getWidth() * 0.25f,
                getCanvasWidth() - groundBitmap.getWidth() * 0.25f);
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                groundOffsetX = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator.start();
    }

    @Override
    public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener listener) {
        super.stopAnimation(view, listener);
        // From right-aligned to fully past the right edge, accelerating; the listener fires when
        // it ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(
                getCanvasWidth() - groundBitmap.getWidth() * 0.25f, getCanvasWidth());
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                groundOffsetX = (float) animation.getAnimatedValue();
            }
        });
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
    }

    // 冰雹
    class Hailstone {
        /**
         * Side length in pixels, also the margin used when recycling the stone.
         */
        int size;
        int positionX;
        int positionY;
        int speed;

        public Hailstone(int positionX, int positionY, int size, int speed) {
            this.positionX = positionX;
            this.positionY = positionY;
            this.size = size;
            this.speed = speed;
        }
    }

}
