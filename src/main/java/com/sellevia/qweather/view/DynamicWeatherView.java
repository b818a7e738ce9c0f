package com.sellevia.qweather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import unnamed.BaseWeatherEffect;

/**
 * Draws the weather effect of the city on screen, frame after frame while started. A new effect
 * takes over once the old one has played its stop animation.
 */
public class DynamicWeatherView extends View {
    private BaseWeatherEffect effect;
    // The effect waiting for the old one's stop animation to end.
    private BaseWeatherEffect nextEffect;
    private BaseWeatherEffect stoppingEffect;
    private boolean effectStarted;
    private boolean running;

    public DynamicWeatherView(Context context) {
        super(context);
    }

    public DynamicWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given effect after the current one's stop animation; null leaves only the
     * view's background.
     */
    public void setEffect(BaseWeatherEffect newEffect) {
        nextEffect = newEffect;
        if (stoppingEffect != null) {
            // The effect being stopped hands over to the latest one when it is done.
            return;
        }
        final BaseWeatherEffect oldEffect = effect;
        if (oldEffect == null || !effectStarted) {
            showNextEffect();
            return;
        }
        stoppingEffect = oldEffect;
        oldEffect.stopAnimation(this, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stoppingEffect == oldEffect) {
                    stoppingEffect = null;
                    showNextEffect();
                }
            }
        });
    }

    private void showNextEffect() {
        effect = nextEffect;
        nextEffect = null;
        effectStarted = false;
        startEffect();
        invalidate();
    }

    // An effect is laid out for the view's size, so it starts once the view has one.
    private void startEffect() {
        if (effect != null && !effectStarted && getWidth() > 0 && getHeight() > 0) {
            effect.configure(getContext(), getWidth(), getHeight());
            effect.startAnimation(this, 0);
            effectStarted = true;
        }
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void pauseAnim() {
        running = false;
    }

    public void releaseAnim() {
        running = false;
        if (effect != null && effectStarted) {
            effect.stopAnimation(this, null);
        }
        effect = null;
        nextEffect = null;
        stoppingEffect = null;
        effectStarted = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (effect != null && effectStarted) {
            effect.configure(getContext(), w, h);
        } else {
            startEffect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effect != null) {
            effect.draw(canvas);
        }
        if (running) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
