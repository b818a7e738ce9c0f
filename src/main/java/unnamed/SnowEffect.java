/*
 * Draws snow over a background color: a ground bitmap that slides in and out horizontally, and
 * circles that fade in as they fall. Each draw call renders every flake and then moves it down by
 * its speed. A flake that leaves the bottom is respawned above the top at a random x. initElements
 * scatters the flakes over the whole canvas, and startAnimation and stopAnimation move only the
 * ground. Snowflake is public and static so other effects can reuse it as a plain position holder.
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

public class SnowEffect extends BaseWeatherEffect {
	private int particleCount;
	private Paint paint;
	private ArrayList<Snowflake> flakes;
	Bitmap groundBitmap;
	Matrix matrix;
	float groundX;

	public SnowEffect(Context context, int particleCount) {
		super(context);
		setBackground(0xFF62B1FF);
		this.particleCount = particleCount;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		flakes = new ArrayList<>();
		matrix = new Matrix();
		groundBitmap = loadBitmap(groundBitmap, R.drawable.ic_snow_ground);
	}

	@Override
	public void draw(Canvas canvas) {
		beforeDraw(canvas);

		canvas.drawColor(getCurrentColor());
		paint.setAlpha(255);
		matrix.reset();
		matrix.postScale(0.25f, 0.25f);
		// The bitmap is scaled by 0.25 but lifted by only 0.23 of its height, so its bottom 2%
		// falls below the canvas.
		matrix.postTranslate(groundX, getCanvasHeight() - groundBitmap.getHeight() * 0.23f);
		canvas.drawBitmap(groundBitmap, matrix, paint);
		for (int i = 0; i < flakes.size(); i++) {
			Snowflake flake = flakes.get(i);
			// Alpha equals depth: a flake at the top is invisible, and one at the bottom is fully
			// opaque.
			paint.setAlpha((int) ((float) flake.y / getCanvasHeight() * 255));
			canvas.drawCircle(flake.x, flake.y, flake.radius, paint);
		}

		for (int i = 0; i < flakes.size(); i++) {
			Snowflake flake = flakes.get(i);
			flake.y += flake.speed;
			// Respawns once more than two radii below the bottom, and restarts two radii above the
			// top so it enters from off screen.
			if (flake.y > getCanvasHeight() + flake.radius * 2) {
				flake.y = 0 - flake.radius * 2;
				flake.x = getRandNum(0, getCanvasWidth());
			}
		}
	}

	@Override
	public void initElements() {
		flakes.clear();
		for (int i = 0; i < particleCount; i++) {
			Snowflake flake = new Snowflake(getRandNum(0, getCanvasWidth()), getRandNum(0, getCanvasHeight()),
					getRandNum(pxFromDp(1), pxFromDp(6)), getRandNum(1, particleCount / 12));
			flakes.add(flake);
		}
	}
	
	@Override
	public void startAnimation(DynamicWeatherView view, int duration) {
		super.startAnimation(view, duration);
		// Slides the ground from fully off the left edge to rest against the right edge,
		// overshooting slightly over 1000 ms.
		ValueAnimator animator = ValueAnimator.ofFloat(-groundBitmap.getWidth() * 0.25f, getCanvasWidth() - groundBitmap.getWidth() * 0.25f);
		animator.setDuration(1000);
		animator.setRepeatCount(0);
		animator.setInterpolator(new OvershootInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				groundX = (float) animation.getAnimatedValue();
			}
		});
		animator.start();
	}

	@Override
	public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener animatorListener) {
		super.stopAnimation(view, animatorListener);
		// Accelerates the ground from its resting spot until its left edge reaches the canvas
		// width, then notifies the caller's listener.
		ValueAnimator animator = ValueAnimator.ofFloat(getCanvasWidth() - groundBitmap.getWidth() * 0.25f, getCanvasWidth());
		animator.setDuration(1000);
		animator.setRepeatCount(0);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				groundX = (float) animation.getAnimatedValue();
			}
		});
		if (animatorListener != null) {
			animator.addListener(animatorListener);
		}
		animator.start();
	}

	/**
	 * Mutable int position, radius and speed, changed in place by the draw loops of each effect
	 * that holds these objects.
	 */
	public static class Snowflake {
		int x;
		int y;
		int radius;
		int speed;

		public Snowflake(int x, int y, int radius, int speed) {
			this.x = x;
			this.y = y;
			this.radius = radius;
			this.speed = speed;
		}
	}
}
