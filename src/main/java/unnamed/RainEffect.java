/*
 * Renders an animated rain scene on each draw call, in this order: the background color, up to
 * three branching trail strokes, a ground bitmap, slanted drop lines and, when enabled, fading
 * dots. The same draw call then moves every drop and dot, so positions advance once per frame.
 * initElements builds the drops, dots and trail paths from the current canvas size. startAnimation
 * slides the ground in and starts a self-reposting runnable that replays the trail growth every
 * 5000 ms. stopAnimation cancels that runnable before sliding the ground out.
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
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.sellevia.qweather.R;
import com.sellevia.qweather.view.DynamicWeatherView;

import java.util.ArrayList;
import java.util.Arrays;

public class RainEffect extends BaseWeatherEffect {
	/**
	 * Each drop is drawn and then moved in the same draw call, and is reused by respawning rather
	 * than being replaced.
	 */
	private ArrayList<Raindrop> drops;
	/**
	 * Reuses the snowflake holder for small falling dots, which are drawn and moved only while
	 * dotsEnabled is set.
	 */
	private ArrayList<SnowEffect.Snowflake> flakes;
	private int dropCount;
	/**
	 * Angle in degrees from straight down: the sine drives x and the cosine drives y, so 0 gives
	 * vertical drops and 30 moves x by half the step length.
	 */
	private int windAngle;
	private Paint paint;
	Bitmap groundBitmap;
	/**
	 * Left edge of the scaled ground bitmap, written only by the animators in startAnimation and
	 * stopAnimation.
	 */
	float groundX;
	Matrix matrix;
	/**
	 * Fraction from 0 to 1 of each trail path that is visible; the trail is drawn only while this
	 * stays below 1, so it vanishes when each growth animation ends.
	 */
	private float progress;

	/**
	 * Scratch paths that are cleared and refilled each frame with the visible segment; the
	 * matching measures hold the full paths set in buildPaths.
	 */
	private Path trailPath1, trailPath2, trailPath3;
	private PathMeasure trailMeasure1, trailMeasure2, trailMeasure3;
	Path linePathA;
	Path linePathB;
	Path linePathC;
	private float pathLength1;
	private float pathLength2;
	private float pathLength3;
	DynamicWeatherView view;
	/**
	 * Held in a field so that stopAnimation can remove the exact instance that keeps reposting
	 * itself.
	 */
	Runnable repeatRunnable;
	boolean trailEnabled = false;
	boolean dotsEnabled = false;

	public RainEffect(Context context, int dropCount, int windAngle) {
		super(context);
		setBackground(0xFF6188DA);
		this.dropCount = dropCount;
		this.windAngle = windAngle;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		drops = new ArrayList<>();
		flakes = new ArrayList<>();
		matrix = new Matrix();
		// The field is still unassigned at this point, so loadBitmap receives its default value.
		groundBitmap = loadBitmap(groundBitmap, R.drawable.ic_rain_ground);
		trailPath1 = new Path();
		trailMeasure1 = new PathMeasure();
		trailPath2 = new Path();
		trailMeasure2 = new PathMeasure();
		trailPath3 = new Path();
		trailMeasure3 = new PathMeasure();
	}

	@Override
	public void draw(Canvas canvas) {
		beforeDraw(canvas);
		canvas.drawColor(getCurrentColor());
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);

		// The stroke thins as the segment grows, for example progress 0.5 draws half of each path
		// at width 7, and width nears 0 as progress nears 1.
		if (trailEnabled && progress < 1) {
			float pathEndPos1 = pathLength1 * progress;
			trailPath1.reset();
			// Passing true makes each extracted segment start with a moveTo at its first point.
			trailMeasure1.getSegment(0, pathEndPos1, trailPath1, true);
			paint.setStrokeWidth((1 - progress) * 14);
			canvas.drawPath(trailPath1, paint);

			float pathEndPos2 = pathLength2 * progress;
			trailPath2.reset();
			trailMeasure2.getSegment(0, pathEndPos2, trailPath2, true);
			paint.setStrokeWidth((1 - progress) * 14);
			canvas.drawPath(trailPath2, paint);

			float pathEndPos3 = pathLength3 * progress;
			trailPath3.reset();
			trailMeasure3.getSegment(0, pathEndPos3, trailPath3, true);
			paint.setStrokeWidth((1 - progress) * 14);
			canvas.drawPath(trailPath3, paint);
		}

		// Resets the width that the trail drawing above changed, because the drops below are
		// stroked with the same paint.
		paint.setStrokeWidth(5);
		matrix.reset();
		matrix.postScale(0.2f, 0.2f);
		// After scaling to 20%, this puts the bitmap's bottom edge 2 px below the canvas bottom.
		matrix.postTranslate(groundX, getCanvasHeight() - groundBitmap.getHeight() * 0.2f + 2);
		canvas.drawBitmap(groundBitmap, matrix, paint);

		for (int i = 0; i < drops.size(); i++) {
			Raindrop rp = drops.get(i);
			paint.setAlpha(rp.alpha);
			// Each drop is a line of rp.length pixels from its head, pointing along the wind
			// direction.
			canvas.drawLine(rp.x, rp.y, (float) (rp.x + rp.length * Math.sin(windAngle * Math.PI / 180)),
					(float) (rp.y + rp.length * Math.cos(windAngle * Math.PI / 180)), paint);
		}

		for (int i = 0; i < drops.size(); i++) {
			Raindrop rp = drops.get(i);
			// The compound assignment casts the double step back to int, so any fraction is
			// dropped; with angle 30 and length plus speed 41, x gains 20.5 before truncation.
			rp.x += (rp.length + rp.speed) * Math.sin(windAngle * Math.PI / 180);
			rp.y += (rp.length + rp.speed) * Math.cos(windAngle * Math.PI / 180);

			// A drop that passes the right or bottom edge is respawned between a third and four
			// fifths of the width, and in the lower half above the bottom fifth.
			if (rp.x > getCanvasWidth() || rp.y > getCanvasHeight()) {
				rp.x = getRandNum(getCanvasWidth() / 3, getCanvasWidth() - getCanvasWidth() / 5);
				rp.y = getRandNum(getCanvasHeight() / 2, getCanvasHeight() - getCanvasHeight() / 5);
			}
		}

		if (dotsEnabled) {
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < flakes.size(); i++) {
				SnowEffect.Snowflake snowflake = flakes.get(i);
				// Alpha grows with distance below mid-height: at half the canvas height it is 0,
				// and at the bottom it is 255.
				paint.setAlpha((int) ((snowflake.y - getCanvasHeight() / 2) / (float) getCanvasHeight() * 255));
				canvas.drawCircle(snowflake.x, snowflake.y, snowflake.radius, paint);
			}

			for (int i = 0; i < flakes.size(); i++) {
				SnowEffect.Snowflake snowflake = flakes.get(i);
				// Dots drift 1 px right per frame and fall by their speed; once more than two
				// radii below the bottom, they restart at mid-height.
				snowflake.x += 1;
				snowflake.y += snowflake.speed;
				if (snowflake.y > getCanvasHeight() + snowflake.radius * 2) {
					snowflake.x = getRandNum(getCanvasWidth() / 4, getCanvasWidth());
					snowflake.y = getCanvasHeight() / 2;
				}
			}
		}
	}

	// Builds a main path and two branches sharing its start, all beginning at (x, y).
	private void buildPaths(int x, int y) {
		linePathA = new Path();
		linePathB = new Path();
		linePathC = new Path();
		linePathA.moveTo(x, y);
		linePathB.moveTo(x, y);
		linePathC.moveTo(x, y);

		// Sorting the vertical offsets makes the path always descend, and the horizontal offset
		// tracks the vertical one ±16, giving a zigzag at roughly 45°.
		int[] pathAYPositions = getDistinctRandomNumbers(0, 400, 50);
		Arrays.sort(pathAYPositions);
		int[] pathAXPositions = new int[pathAYPositions.length];
		for (int i = 0; i < pathAYPositions.length; i++) {
			pathAXPositions[i] = (int) (pathAYPositions[i] + (16 - Math.random() * 32));
			linePathA.lineTo(pathAXPositions[i] + x, pathAYPositions[i] + y);
		}
		// forceClosed false keeps the measured length to the open zigzag only.
		trailMeasure1.setPath(linePathA, false);
		pathLength1 = trailMeasure1.getLength();

		// Branch B takes 20 new depths between A's 21st and 41st sorted depths, and is later
		// prefixed with A's first 11 points, so it follows A and then splits off.
		int[] pathBYPositionsShort = getDistinctRandomNumbers(pathAYPositions[20], pathAYPositions[40], 20);
		Arrays.sort(pathBYPositionsShort);
		int[] pathBXPositionsShort = new int[pathBYPositionsShort.length];
		for (int i = 0; i < pathBYPositionsShort.length; i++) {
			// With x near half of y, B falls more steeply than A: at y 200, x lands between 84 and
			// 116.
			pathBXPositionsShort[i] = (int) (pathBYPositionsShort[i] * 0.5f + (16 - Math.random() * 32));
		}
		int[] pathBXPositions = new int[pathBXPositionsShort.length + 11];
		System.arraycopy(pathAXPositions, 0, pathBXPositions, 0, 11);
		System.arraycopy(pathBXPositionsShort, 0, pathBXPositions, 11, pathBXPositionsShort.length);

		int[] pathBYPositions = new int[pathBYPositionsShort.length + 11];
		System.arraycopy(pathAYPositions, 0, pathBYPositions, 0, 11);
		System.arraycopy(pathBYPositionsShort, 0, pathBYPositions, 11, pathBYPositionsShort.length);

		int[] pathCYPositionsShort = getDistinctRandomNumbers(pathAYPositions[25], pathAYPositions[45], 20);
		Arrays.sort(pathCYPositionsShort);
		int[] pathCXPositionsShort = new int[pathCYPositionsShort.length];
		for (int i = 0; i < pathCYPositionsShort.length; i++) {
			// With x near 1.5 times y, C runs flatter than A: at y 300, x lands between 434 and
			// 466, and it shares A's first 26 points.
			pathCXPositionsShort[i] = (int) (pathCYPositionsShort[i] * 1.5f + (16 - Math.random() * 32));
		}
		int[] pathCXPositions = new int[pathCXPositionsShort.length + 26];
		System.arraycopy(pathAXPositions, 0, pathCXPositions, 0, 26);
		System.arraycopy(pathCXPositionsShort, 0, pathCXPositions, 26, pathCXPositionsShort.length);
		int[] pathCYPositions = new int[pathCYPositionsShort.length + 26];
		System.arraycopy(pathAYPositions, 0, pathCYPositions, 0, 26);
		System.arraycopy(pathCYPositionsShort, 0, pathCYPositions, 26, pathCYPositionsShort.length);

		for (int i = 0; i < pathBXPositions.length; i++) {
			linePathB.lineTo(pathBXPositions[i] + x, pathBYPositions[i] + y);
		}
		for (int i = 0; i < pathCXPositions.length; i++) {
			linePathC.lineTo(pathCXPositions[i] + x, pathCYPositions[i] + y);
		}

		trailMeasure2.setPath(linePathB, false);
		pathLength2 = trailMeasure2.getLength();
		trailMeasure3.setPath(linePathC, false);
		pathLength3 = trailMeasure3.getLength();
	}

	// Picks count distinct random values from [min, max); null if the range is too small.
	private int[] getDistinctRandomNumbers(int min, int max, int count) {
		// Rejection sampling: each candidate in [min, max) is compared against the whole result
		// array and is kept only if it is not already present.
		int range = max - min;
		if (count > range + 1 || max < min) {
			return null;
		}

		int[] result = new int[count];
		int resultCount = 0;
		while (resultCount < count) {
			int candidate = (int) (Math.random() * range) + min;
			boolean isDuplicate = false;
			for (int j = 0; j < count; j++) {
				if (candidate == result[j]) {
					isDuplicate = true;
					break;
				}
			}
			if (!isDuplicate) {
				result[resultCount] = candidate;
				resultCount++;
			}
		}
		return result;
	}

	@Override
	public void initElements() {
		drops.clear();
		for (int i = 0; i < dropCount; i++) {
			// The constructor order is x, y, length, speed, alpha, so the last argument gives each
			// drop an alpha from 20 to 100.
			Raindrop rp = new Raindrop(getRandNum(getCanvasWidth() / 4, getCanvasWidth() - getCanvasWidth() / 5),
					getRandNum(getCanvasHeight() / 2, getCanvasHeight() - getCanvasHeight() / 5),
					getRandNum(pxFromDp(10), pxFromDp(20)),
					getRandNum(1, 3),
					getRandNum(20, 100));
			drops.add(rp);
		}

		// Roots all three trail paths at one third of the width and half the height, so the paths
		// must be rebuilt whenever the canvas size changes.
		buildPaths(getCanvasWidth() / 3, getCanvasHeight() / 2);

		flakes.clear();
		// The dot count follows dropCount; dots start in the same region as the drops and have
		// radii of 1 to 6 dp.
		for (int i = 0; i < dropCount; i++) {
			SnowEffect.Snowflake flake = new SnowEffect.Snowflake(getRandNum(getCanvasWidth() / 4, getCanvasWidth() - getCanvasWidth() / 5),
					getRandNum(getCanvasHeight() / 2, getCanvasHeight() - getCanvasHeight() / 5),
					getRandNum(pxFromDp(1), pxFromDp(6)),
					getRandNum(1, 5));
			flakes.add(flake);
		}
	}

	public void setTrailEnabled(boolean enabled) {
		this.trailEnabled = enabled;
		// Replaces the background color whatever value is passed; setDotsEnabled does the same
		// with its own color.
		setBackground(0xFF7187DB);
	}

	public void setDotsEnabled(boolean enabled) {
		this.dotsEnabled = enabled;
		setBackground(0xFF5697D8);
	}

	@Override
	public void startAnimation(DynamicWeatherView view, int duration) {
		super.startAnimation(view, duration);
		this.view = view;
		// Slides the ground from fully off the left edge to where its right edge meets the canvas
		// edge, overshooting slightly over 1000 ms.
		ValueAnimator animator = ValueAnimator.ofFloat(-groundBitmap.getWidth() * 0.2f, getCanvasWidth() - groundBitmap.getWidth() * 0.2f);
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

		// Each run replays a 500 ms progress animation from 0 to 1 and then reposts itself for
		// 5000 ms later; the first run happens on the next post.
		repeatRunnable = new Runnable() {
			@Override
			public void run() {
				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
				animator.setDuration(500);
				animator.setRepeatCount(0);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						progress = (float) animation.getAnimatedValue();
					}
				});
				animator.start();

				view.postDelayed(repeatRunnable, 5000);
			}
		};
		view.post(repeatRunnable);
	}

	@Override
	public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener animatorListener) {
		super.stopAnimation(view, animatorListener);
		// Stops the trail repeats before the exit animation starts, so no new trail begins while
		// the ground leaves.
		view.removeCallbacks(repeatRunnable);

		// Moves the ground from its resting position until its left edge reaches the canvas width,
		// which takes it fully off screen while accelerating.
		ValueAnimator animator = ValueAnimator.ofFloat(getCanvasWidth() - groundBitmap.getWidth() * 0.2f, getCanvasWidth());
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
			// The caller's listener is attached to this exit animator, so it learns when the
			// slide-out finishes.
			animator.addListener(animatorListener);
		}
		animator.start();
	}

	/**
	 * Represents a single raindrop.
	 */
	class Raindrop {
		int x;
		int y;
		int alpha;
		int length;
		int speed;

		public Raindrop(int x, int y, int length, int speed, int alpha) {
			this.x = x;
			this.y = y;
			this.length = length;
			this.speed = speed;
			this.alpha = alpha;
		}
	}
}
