/*
 * Draws a sandstorm scene: a background color, two scrolling wave bands with a horizontal white
 * gradient along the bottom, and a ground bitmap that tips up into view. Every draw lowers
 * wavePhase, so the waves scroll whenever frames are drawn. The ground tips up by a Camera
 * rotation about its bottom edge. startAnimation runs one 1000 ms value from 0 to 1 that drives
 * both the wave height (up to 32 px) and the ground tilt, and stopAnimation runs the same value
 * back to 0 and reports to the caller's listener. initElements has nothing to prepare.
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

public class SandstormEffect extends BaseWeatherEffect {

	Camera camera;
	private Path frontWave, backWave;
	private Paint paint;
	/**
	 * Lowered by 0.05 radians per frame, so one full wave cycle takes about 126 frames.
	 */
	private float wavePhase;
	private float waveAmplitude;
	private Bitmap groundBitmap;
	private Matrix matrix;
	/**
	 * Sets the ground tilt: at 0 the bitmap is rotated 90 degrees and seen edge-on, and at 1 it
	 * lies flat.
	 */
	private float progress;

	public SandstormEffect(Context context) {
		super(context);
		setBackground(0xFFE99E3C);
		frontWave = new Path();
		backWave = new Path();
		paint = new Paint();
		matrix = new Matrix();
		camera = new Camera();
		groundBitmap = loadBitmap(groundBitmap, R.drawable.ic_sanstorm_ground);
	}

	@Override
	public void draw(Canvas canvas) {
		// Resetting clears the shader and alpha left over from the previous frame before they are
		// set again.
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		beforeDraw(canvas);

		canvas.drawColor(getCurrentColor());
		// Both end points share one y value, so the gradient runs left to right from faint to
		// mostly opaque white.
		LinearGradient frontGradient = new LinearGradient(0, getCanvasHeight(), getCanvasWidth(),
				getCanvasHeight(), 0x33FFFFFF, 0xCCFFFFFF, Shader.TileMode.CLAMP);
		paint.setShader(frontGradient);
		wavePhase -= 0.05f;

		// Scales x so that exactly one wave period spans the canvas width.
		double k = Math.PI * 2 / getCanvasWidth();

		backWave.reset();
		frontWave.reset();
		frontWave.moveTo(0, getCanvasHeight());
		backWave.moveTo(0, getCanvasHeight());

		float step = 20f;

		for (float i = 0; i <= getCanvasWidth(); i += step) {
			float y1 = (float) (waveAmplitude * Math.cos((k * i) + wavePhase) + getCanvasHeight() * 6 / 7);
			// Sine against cosine offsets the back band by a quarter period, and the 8 px lift
			// keeps it showing above the front band.
			float y2 = (float) (waveAmplitude * Math.sin((k * i) + wavePhase) + getCanvasHeight() * 6 / 7 - 8); 
			frontWave.lineTo(i, y1);
			backWave.lineTo(i, y2);
		}
		// Dropping to the bottom-right corner closes each band so the fill covers everything below
		// the wave.
		frontWave.lineTo(getCanvasWidth(), getCanvasHeight());
		backWave.lineTo(getCanvasWidth(), getCanvasHeight());
		paint.setAlpha(60);
		canvas.drawPath(backWave, paint);
		paint.setAlpha(100);
		canvas.drawPath(frontWave, paint);

		canvas.save();
		camera.save();
		// Tilt in degrees is 90 minus progress times 90, so progress 0.5 gives 45 degrees.
		camera.rotateX(90 - progress * 90);
		// Camera rotation pivots on the origin, so the canvas is shifted to the bitmap's
		// bottom-left corner first and shifted back afterwards, making it hinge on its bottom
		// edge.
		canvas.translate((getCanvasWidth() - groundBitmap.getWidth() * 0.3f * 4f / 3), getCanvasHeight());
		camera.applyToCanvas(canvas);
		canvas.translate(-(getCanvasWidth() - groundBitmap.getWidth() * 0.3f * 4f / 3), -getCanvasHeight());
		camera.restore();

		paint.setAlpha(255);
		matrix.reset();
		matrix.postScale(0.3f, 0.3f);
		// The scaled width is 0.3 of the bitmap width but the offset uses 0.4, leaving a gap on
		// the right; a 1000 px bitmap on a 1080 px canvas spans 680 to 980.
		matrix.postTranslate((getCanvasWidth() - groundBitmap.getWidth() * 0.3f * 4f / 3), getCanvasHeight() - groundBitmap.getHeight() * 0.3f + 2);
		canvas.drawBitmap(groundBitmap, matrix, paint);
		canvas.restore();
	}

	@Override
	public void startAnimation(DynamicWeatherView view, int duration) {
		super.startAnimation(view, duration);

		ValueAnimator animatorWave = ValueAnimator.ofFloat(0f, 1f);
		animatorWave.setInterpolator(new OvershootInterpolator());
		animatorWave.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveAmplitude = 32 * (float) animation.getAnimatedValue();
				progress = (float) animation.getAnimatedValue();
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.play(animatorWave);
		// The set's duration is applied to its only child animator.
		set.setDuration(1000);
		set.start();
	}

	@Override
	public void stopAnimation(DynamicWeatherView view, Animator.AnimatorListener animatorListener) {
		super.stopAnimation(view, animatorListener);

		ValueAnimator animatorWave = ValueAnimator.ofFloat(1f, 0f);
		animatorWave.setInterpolator(new AccelerateInterpolator());
		animatorWave.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveAmplitude = 32 * (float) animation.getAnimatedValue();
				progress = (float) animation.getAnimatedValue();
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.play(animatorWave);
		set.setDuration(1000);
		if (animatorListener != null) {
			// The listener is attached to the set, so it fires when the reverse wave animation
			// ends.
			set.addListener(animatorListener);
		}
		set.start();
	}

	@Override
	public void initElements() {

	}
}
