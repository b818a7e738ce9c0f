/*
 * Splits the parent's measured height 4:1 between its first two children, once. The split happens
 * in onLayout after the normal layout pass: it rewrites the children's LayoutParams heights, which
 * triggers another layout, and adjusted stops it from running again. onSizeChanged and onMeasure
 * only pass through to LinearLayout.
 */
package com.sellevia.qweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * 仅做两个子项尺寸的控制
 */

public class WeatherLinearLayout extends LinearLayout{

    /**
     * Set once the split is applied, so later layouts keep those heights even if the parent is
     * resized.
     */
    private boolean adjusted = false ;

    //region# constructor

    public WeatherLinearLayout ( Context context ) {
        super( context ) ;
    }

    public WeatherLinearLayout ( Context context , AttributeSet attrs ) {
        super( context , attrs ) ;
    }

    public WeatherLinearLayout ( Context context , AttributeSet attrs , int defStyleAttr ) {
        super( context , attrs , defStyleAttr ) ;
    }

    //endregion

    @Override
    protected void onSizeChanged ( int w , int h , int oldw , int oldh ) {
        super.onSizeChanged( w , h , oldw , oldh ) ;

    }

    @Override
    protected void onLayout ( boolean changed , int l , int t , int r , int b ) {
        super.onLayout( changed , l , t , r , b ) ;

        // The split needs at least two children and an attached parent; the cast below requires
        // that parent to be a ViewGroup.
        if( getChildCount() < 2 ) { return ; }
        ViewParent parent = getParent() ;
        if( parent == null ) { return ; }

        // 根据 parent 的尺寸更新子控件的尺寸
        int parentHeight = (( ViewGroup )parent).getMeasuredHeight() ;

        // The parent's height is zero until it has been measured, so the split waits for a layout
        // where it is positive.
        if( parentHeight > 0 && !adjusted) {
            // 上
            View   child  = getChildAt( 0 ) ;
            LayoutParams params = ( LayoutParams )child.getLayoutParams() ;

            // Integer division can drop a pixel, e.g. a 999px parent gives 799 and 199.
            params.height = (parentHeight * 4 / 5) ;
            child.setLayoutParams( params ) ;

            // 下
            child = getChildAt( 1 ) ;
            params = ( LayoutParams )child.getLayoutParams() ;

            params.height = (parentHeight * 1 / 5) ;
            child.setLayoutParams( params ) ;

            adjusted = true ;

        }

    }

    @Override
    protected void onMeasure ( int widthMeasureSpec , int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec , heightMeasureSpec ) ;

    }
}
