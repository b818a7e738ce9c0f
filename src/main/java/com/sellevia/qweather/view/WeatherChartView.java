/*
 * Builds a vertical daily-forecast chart from a Weather: three horizontal rows of per-day cells
 * (an icon row between two text rows) followed by a ChartView fed the parsed low and high
 * temperatures. setWeather copies the forecast list and calls rebuildChart, which discards every
 * child and recreates them from scratch. Each day's cells start invisible and become visible 200
 * ms apart per column, and the shared LayoutTransition animates them as they appear. After an
 * update, further setWeather calls are ignored for 1400 ms.
 */
package com.sellevia.qweather.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtil;

public class WeatherChartView extends LinearLayout {

    /**
     * One transition instance is shared by this layout and each row; enabling APPEARING lets the
     * delayed switch from INVISIBLE to VISIBLE animate.
     */
    LayoutTransition layoutTransition = new LayoutTransition() ;
    /**
     * Lock that drops setWeather calls while a rebuild's reveal sequence is still running.
     */
    private boolean canUpdate = true ;

    private List<Weather.ForecastDaily> forecasts = new ArrayList() ;

    public WeatherChartView( Context context ) {
        this( context , null ) ;
    }

    public WeatherChartView( Context context , AttributeSet attrs ) {
        this( context , attrs , 0 ) ;
    }

    public WeatherChartView( Context context , AttributeSet attrs , int defStyleAttr ) {
        super( context , attrs , defStyleAttr ) ;
        setOrientation( VERTICAL ) ;

        /**
         * LayoutTransition 做缓冲动画
         */
        layoutTransition.enableTransitionType( LayoutTransition.APPEARING ) ;
        setLayoutTransition( layoutTransition ) ;

    }

    /**
     * Params are created once and kept across rebuilds; a single rowParams object is shared by all
     * three rows and a single cellParams object by every text cell, so changing one changes them
     * all.
     */
    LayoutParams    rowParams ;
    LayoutParams    cellParams ;
    LayoutParams    chartParams ;
    /**
     * 创建图表
     * - 每次数据更新都会重新构造图表
     */
    private void rebuildChart() {
        // Each rebuild starts from an empty layout, so old rows and the old ChartView never stay
        // behind the new ones.
        removeAllViews();



        // 根据 size 创建三个子行
        // 文本行1
        LinearLayout textRow_1 = new LinearLayout( getContext() ) ;
        textRow_1.setLayoutParams( rowParams = rowParams == null ? new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT ) : rowParams ) ;
        textRow_1.setOrientation( HORIZONTAL ) ;
        textRow_1.setLayoutTransition( layoutTransition ) ;
        textRow_1.removeAllViews() ;

        // 图片行
        LinearLayout imageRow = new LinearLayout( getContext() ) ;
        imageRow.setLayoutParams( rowParams = rowParams == null ? new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT ) : rowParams ) ;
        imageRow.setOrientation( HORIZONTAL ) ;
        imageRow.setLayoutTransition( layoutTransition ) ;
        imageRow.removeAllViews() ;

        // 文本行2
        LinearLayout textRow_2 = new LinearLayout( getContext() ) ;
        textRow_2.setLayoutParams( rowParams = rowParams == null ? new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT ) : rowParams ) ;
        textRow_2.setOrientation( HORIZONTAL ) ;
        textRow_2.setLayoutTransition( layoutTransition ) ;
        textRow_2.removeAllViews() ;

        // 缓存 low  hight 数据
        List<Integer> lows = new ArrayList() ;
        List<Integer> highs = new ArrayList() ;


        for( int i = 0 ; i < forecasts.size() ; i++ ) {

            final TextView upper = new TextView( getContext() ) ;
            upper.setGravity( Gravity.CENTER ) ;
            upper.setTextSize( TypedValue.COMPLEX_UNIT_SP , 10 ) ;
            upper.setTextColor( getResources().getColor( R.color.colorTextDark ) ) ;
            upper.setVisibility( INVISIBLE ) ;


            final TextView lower = new TextView( getContext() ) ;
            lower.setGravity( Gravity.CENTER ) ;
            lower.setTextSize( TypedValue.COMPLEX_UNIT_SP , 10 ) ;
            lower.setTextColor( getResources().getColor( R.color.colorTextDark ) ) ;
            lower.setVisibility( INVISIBLE ) ;

            final ImageView cellImageView = new ImageView( getContext() ) ;
            cellImageView.setAdjustViewBounds( true ) ;
            cellImageView.setScaleType( ImageView.ScaleType.FIT_CENTER ) ;
            int padding = ScreenUtil.dpToPx( getContext() , 10 ) ;
            // Each icon cell is a square one screen-width divided by the day count wide, e.g.
            // 1080px over 7 days gives 154px; weight 1 spreads the leftover width. The loop body
            // only runs when forecasts is non-empty, so the division never sees zero.
            int cellWidth = ( ScreenUtil.getScreenWidth( getContext() ) / forecasts.size() ) ;
            LayoutParams layoutParams = new LayoutParams( cellWidth , cellWidth  ) ;
            layoutParams.weight = 1 ;
            cellImageView.setLayoutParams( layoutParams ) ;
            cellImageView.setPadding( padding , padding , padding  , padding ) ;
            cellImageView.setVisibility( INVISIBLE ) ;


            cellImageView.setImageResource( forecasts.get( i ).getImg() ) ;
            lower.setText( forecasts.get( i ).getTxt() ) ;

            // lows and highs are filled in forecast order, so ChartView receives index-aligned
            // pairs.
            lows.add( Integer.valueOf( forecasts.get( i ).getMinTemp() ) ) ;
            highs.add( Integer.valueOf( forecasts.get( i ).getMaxTemp() ) ) ;

            // Zero-width, weight-1 cells split each text row into equal columns that line up with
            // the icon cells.
            textRow_2.addView( lower , cellParams = cellParams == null ? new LayoutParams( 0 , LayoutParams.WRAP_CONTENT , 1 ) : cellParams ) ;
            textRow_1.addView( upper , cellParams ) ;
            imageRow.addView( cellImageView ) ;

            // Column i appears after i * 200 ms, e.g. column 0 at once and column 6 at 1200 ms,
            // inside the 1400 ms lock set by setWeather.
            postDelayed( new Runnable() {
                @Override public void run( ) {
                    upper.setVisibility( VISIBLE );
                    lower.setVisibility( VISIBLE );
                    cellImageView.setVisibility( VISIBLE );
                }
            } ,i  * 200 );

        }

        // The rows are attached after they are filled, top to bottom: first text row, icons,
        // second text row, then the chart.
        addView( textRow_1 ) ;
        addView( imageRow ) ;
        addView( textRow_2 ) ;

        // chart Line
        ChartView chartView = new ChartView( getContext() ) ;
        chartView.setTemperatures( lows , highs ) ;
        // Adds 16dp of vertical padding above and below the temperature lines.
        chartView.setPadding( 0 , ScreenUtil.dpToPx( getContext() , 16 ) , 0 , ScreenUtil.dpToPx( getContext() , 16 ) );
        addView( chartView , chartParams = chartParams == null ? new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT ) : chartParams ) ;



    }

    public void setWeather( Weather weather ) {
        // A null weather or a call during the lock is dropped, not queued, so the chart keeps its
        // previous data.
        if( weather == null || !canUpdate ) { return ; }
        forecasts.clear() ;
        forecasts.addAll( weather.getForecastDaily() ) ;
        rebuildChart() ;
        // The lock is set after the rebuild and released by the delayed task below.
        canUpdate = false ;

        postDelayed( new Runnable() {
            @Override public void run( ) {
                canUpdate = true ;
            }
        } , 1400 );

    }

}
