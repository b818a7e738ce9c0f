/*
 * Draws a two-line temperature chart. setTemperatures copies the lows and highs and asks for a
 * redraw. onDraw then finds one minimum and maximum over both lists and the drawing band left
 * after padding and text space, and drawLine plots each list as points joined by a path, with each
 * value's text beside its point. Because both lines share one scale, a day whose high is at least
 * its low plots its high at or above its low.
 */
package com.sellevia.qweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sellevia.qweather.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtil;

/**
 * Two temperature lines, the highs above the lows, one point per column of equal width with its
 * value beside it.
 */
public class ChartView extends View {

    /**
     * Copies of the caller's lists. Only the first min(lows size, highs size) entries of each are
     * drawn.
     */
    private final List<Integer> lows = new ArrayList<>();
    private final List<Integer> highs = new ArrayList<>();

    private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path reused for both lines. drawLine resets it before each line so the two lines are
     * never joined.
     */
    private final Path path = new Path();

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highPaint.setStyle(Paint.Style.STROKE);
        highPaint.setStrokeWidth(ScreenUtil.dpToPx(context, 2));
        highPaint.setColor(Color.rgb(255, 112, 67));
        lowPaint.setStyle(Paint.Style.STROKE);
        lowPaint.setStrokeWidth(ScreenUtil.dpToPx(context, 2));
        lowPaint.setColor(Color.rgb(66, 165, 245));
        textPaint.setColor(getResources().getColor(R.color.colorTextDark));
        textPaint.setTextSize(ScreenUtil.spToPx(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Replaces the contents rather than the list objects, so later changes to the caller's lists
     * don't reach the chart until this is called again.
     */
    public void setTemperatures(List<Integer> lows, List<Integer> highs) {
        this.lows.clear();
        this.lows.addAll(lows);
        this.highs.clear();
        this.highs.addAll(highs);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for 120 dp plus vertical padding. Under an exact height spec the spec wins; under
        // an at-most spec the smaller of the two is used.
        int height = resolveSize(ScreenUtil.dpToPx(getContext(), 120) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty list on either side draws nothing, which also keeps the column width below from
        // dividing by zero.
        int count = Math.min(lows.size(), highs.size());
        if (count == 0) {
            return;
        }
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, Math.max(highs.get(i), lows.get(i)));
            min = Math.min(min, Math.min(highs.get(i), lows.get(i)));
        }
        // The text height is kept free above the highest and below the lowest point.
        float textSpace = textPaint.getTextSize() * 1.5f;
        float top = getPaddingTop() + textSpace;
        float bottom = getHeight() - getPaddingBottom() - textSpace;
        // For example, a 480 px wide view with 6 points gives 80 px columns, with points at x =
        // 40, 120, …, 440.
        float columnWidth = getWidth() * 1.0f / count;
        // The highs' text sits above each point (negative offset) and the lows' text below it. The
        // lows need the larger offset because drawText places the baseline at y, so text hangs
        // above that y.
        drawLine(canvas, highs, count, max, min, top, bottom, columnWidth, highPaint, -textPaint.getTextSize() * 0.8f);
        drawLine(canvas, lows, count, max, min, top, bottom, columnWidth, lowPaint, textPaint.getTextSize() * 1.6f);
    }

    private void drawLine(Canvas canvas, List<Integer> values, int count, int max, int min, float top,
                          float bottom, float columnWidth, Paint paint, float textOffset) {
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = columnWidth * i + columnWidth / 2;
            // Equal values all sit in the middle.
            float y = max == min ? (top + bottom) / 2
                    : bottom - (values.get(i) - min) * (bottom - top) / (max - min);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // The circle's radius is twice the stroke width, and since the paint strokes, each
            // point shows as a ring in the line's colour.
            canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
            canvas.drawText(values.get(i) + "°", x, y + textOffset, textPaint);
        }
        // The joining path is stroked once, after every point of the line is added.
        canvas.drawPath(path, paint);
    }
}
