/*
 * Draws a multi-day forecast: one column per day with high and low temperature labels, date,
 * weather text and wind, plus two smoothed curves through the highs and the lows. setData parses
 * the forecasts into ForecastPoint entries whose temperatures are normalised around the midpoint
 * of the overall range, then restarts the animation. onDraw lays everything out in units of one
 * eighteenth of the view height, reveals the curves left to right with a clip, fades the text in,
 * and keeps requesting frames until progress reaches 1. Width and height come from onSizeChanged,
 * and passing the same forecast list again only replays the animation.
 */
package com.sellevia.qweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;

import java.util.ArrayList;

import unnamed.DateTextUtil;

/**
 * 多日预报Text
 */

public class DailyForecastView extends View {

    private int                      viewWidth, viewHeight;
    private ArrayList<Weather.ForecastDaily> forecastList;
    private ForecastPoint[]          points;
    /**
     * Runs from 0 to 1 in steps of 0.025, so one full animation takes 40 frames.
     */
    private float                    progress = 0.00F ;                            //动画进度

    private Path                     highPath = new Path();
    private Path                     lowPath  = new Path();

    /**
     * Scales the initial stroke and text size; onDraw replaces the text size with a height-based
     * one.
     */
    private final float density;
    private final TextPaint          textPaint  = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public DailyForecastView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // In the layout editor no paint setup happens, and onDraw returns early as well.
        if (isInEditMode()) return;
        initPaint(context);
    }

    private void initPaint(Context context) {
        textPaint.setColor(getContext().getResources().getColor(R.color.colorTextDark));
        textPaint.setStrokeWidth(1 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if(isInEditMode()) return;
        textPaint.setStyle(Paint.Style.FILL);

        // Example with a 360px view: textHeight 20, lineTopY 120, lineCenterY 160; normalised
        // values in [-0.5, 0.5] put the curves between y 40 and 200, and the date, text and wind
        // rows at 270, 300 and 330.
        final float textHeight = viewHeight / 18.0f;
        textPaint.setTextSize(textHeight);
        // Offset added to a target y so the text is centred on that y instead of sitting on it.
        final float textCenterY_Offset =  getTextCenterOffset(textPaint);       //为了对中线
        final float lineCenterY        =  textHeight * 8;
        final float lineTopY           =  textHeight * 6;
        // With no data, or a single day, only a horizontal line at lineTopY is drawn, since the
        // curves need at least two points.
        if (points == null || points.length <= 1) {
            canvas.drawLine(0, lineTopY, viewWidth, lineTopY, textPaint);             //画中线
            return;
        }
        // Each day gets an equal column dX wide, and its labels are centred at dX * i + dX / 2.
        float dX = viewWidth * 1.0f / points.length;

        highPath.reset();
        lowPath.reset();
        float[] centerXes = new float[points.length];
        float[] centerHighYs = new float[points.length];
        float[] centerLowYs = new float[points.length];
        int len = points.length;
        // Example: progress 0.3 clips the curves to half the width, and from 0.6 on they are fully
        // shown.
        float use_progress = progress >= 0.6f ? 1.0f : (progress/0.6f);         //动画前3/5一次跑到头，否则是等比例

        // Text stays hidden until progress reaches 0.6, then fades in linearly, e.g. 0.8 gives
        // alpha 127.
        float alpha_progress = progress >= 0.6f ? (progress - 0.6f) / 0.4f: 0;  //文字的alpha值
        textPaint.setAlpha((int) (255 * alpha_progress));

        for(int i  = 0 ; i < len; i++) {
            ForecastPoint point = points[i];
            centerXes[i] = dX * i + dX / 2;
            centerHighYs[i] = lineTopY - point.normMax * lineCenterY;
            centerLowYs[i] = lineTopY - point.normMin * lineCenterY;
            canvas.drawText(point.maxTemp + "°", centerXes[i], centerHighYs[i] - textHeight + textCenterY_Offset, textPaint);
            canvas.drawText(point.minTemp + "°", centerXes[i], centerLowYs[i] + textHeight + textCenterY_Offset, textPaint);
            canvas.drawText(DateTextUtil.formatDate(point.date), centerXes[i], textHeight * 13.5f + textCenterY_Offset, textPaint);
            canvas.drawText(point.text + "",  centerXes[i], textHeight * 15 + textCenterY_Offset, textPaint);
            canvas.drawText(point.wind, centerXes[i], textHeight *(18  - 1.5f) + textCenterY_Offset, textPaint);
        }
        // Full alpha is restored so the curves are drawn opaque whatever the text fade level.
        textPaint.setAlpha(255);
        // Each segment runs from the previous midpoint to the midpoint between day i and day i+1,
        // with both control points at day i, so the curve bends at each day; the first segment
        // starts at x 0 and the last extends to viewWidth at the last day's height.
        for(int i = 0 ; i< len - 1; i++) {
            float gapX = (centerXes[i] + centerXes[i + 1]) /2;
            float gapHighY = (centerHighYs[i] + centerHighYs[i + 1]) / 2;
            float gapLowY = (centerLowYs[i] + centerLowYs[i + 1]) / 2;
            if(i == 0) {
                highPath.moveTo(0, centerHighYs[i]);
                lowPath.moveTo(0, centerLowYs[i]);
            }
            highPath.cubicTo(centerXes[i] - 1, centerHighYs[i], centerXes[i], centerHighYs[i], gapX, gapHighY);
            lowPath.cubicTo(centerXes[i] - 1, centerLowYs[i], centerXes[i], centerLowYs[i], gapX, gapLowY);
            if(i == len - 2) {
                highPath.cubicTo(centerXes[i + 1] - 1, centerHighYs[i + 1], centerXes[i + 1], centerHighYs[i + 1], viewWidth, centerHighYs[i + 1]);
                lowPath.cubicTo(centerXes[i + 1] - 1, centerLowYs[i + 1], centerXes[i + 1], centerLowYs[i + 1], viewWidth, centerLowYs[i + 1]);
            }
        }

        // The same paint is switched to STROKE for the curves; onDraw sets it back to FILL at its
        // start.
        textPaint.setStyle(Paint.Style.STROKE);
        boolean need_clip = use_progress < 1.0f;   //是否需要裁剪path
        // The clip is saved and restored so it affects only the two paths.
        if(need_clip) {
            canvas.save();
            canvas.clipRect(0, 0, viewWidth * use_progress, viewHeight);
        }
        canvas.drawPath(highPath, textPaint);
        canvas.drawPath(lowPath, textPaint);
        if(need_clip) {
            canvas.restore();
        }
        // Each frame adds 0.025 and postInvalidateOnAnimation schedules the next one, so the
        // animation continues without outside calls until progress reaches 1.
        if(progress < 1.0f) {       //没跑完动画则继续跑
            progress += 0.025f;
            progress = Math.min(progress, 1.0f);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setData(final Weather weather) {
        if(weather == null) return;
        // The comparison is by reference, so only the identical list object replays the animation;
        // an equal but new list is parsed again.
        if(forecastList == weather.getForecastDaily()) {    //动画
            progress = 0;
            invalidate();
            return;
        }
        // The cast requires getForecastDaily to return an ArrayList, otherwise it throws
        // ClassCastException.
        forecastList = (ArrayList<Weather.ForecastDaily>) weather.getForecastDaily();
        // An empty or null list returns here and leaves the earlier points in place.
        if(forecastList == null || forecastList.size() == 0) return;
        points = new ForecastPoint[forecastList.size()];
        try {
            // Sentinels that the first day always replaces, giving the overall maximum high and
            // minimum low.
            int highest = Integer.MIN_VALUE;
            int lowest = Integer.MAX_VALUE;
            for(int i = 0 ; i < forecastList.size(); i++) {
                Weather.ForecastDaily forecastDaily = forecastList.get(i);
                int maxTemp = Integer.valueOf(forecastDaily.getMaxTemp());
                int minTemp = Integer.valueOf(forecastDaily.getMinTemp());
                if(highest < maxTemp) highest = maxTemp;
                if(lowest > minTemp) lowest = minTemp;
                ForecastPoint point = new ForecastPoint();
                point.maxTemp = maxTemp;
                point.minTemp = minTemp;
                point.date = forecastDaily.getDate();
                point.wind = forecastDaily.getWind();
                point.text = forecastDaily.getTxt();
                points[i] = point;
            }
            // Example: highs up to 30 and lows down to 10 give dT 20 and centre 20, so 30
            // normalises to 0.5 and 10 to -0.5.
            float dT = Math.abs(highest - lowest);
            float centerT = (highest + lowest) / 2.0f;
            for(ForecastPoint point : points) {         //建立归一化
                point.normMax = (point.maxTemp - centerT) / dT;
                point.normMin = (point.minTemp - centerT) / dT;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A day without whole-number temperatures leaves no curves to draw.
            points = null;
        }
        // Reached on success and after a parse failure, restarting the animation either way.
        progress = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Example: top -30 and bottom 10 give -(40)/2 + 30 = 10, which onDraw adds to a centre y to
     * get the baseline.
     */
    public static float getTextCenterOffset(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return -(fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.top;
    }

    /**
     * Per-day values for onDraw; normMax and normMin lie in [-0.5, 0.5] relative to the midpoint
     * of the whole forecast's temperature range.
     */
    public class ForecastPoint {
        public float normMin;
        public float normMax;
        public int maxTemp;
        public int minTemp;
        public String date;
        public String wind;
        public String text;
    }
}
