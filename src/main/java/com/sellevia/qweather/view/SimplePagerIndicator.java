/*
 * Draws a row of page dots with a sliding highlighted dot, and above it a page title that slides
 * and cross-fades, all driven by a bound ViewPager. setViewPager registers this view as a
 * page-change listener and calls loadTitles, which copies every adapter page title into titles.
 * onPageScrolled turns the pager's offset into a signed pageOffset and onPageSelected moves
 * currentIndex; both call invalidate so onDraw repaints from titles, currentIndex and pageOffset.
 * loadTitles reads the pager field, so setViewPager must run first.
 */
package com.sellevia.qweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtil;

public class SimplePagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager        ;
    private float     dotRadius        ;
    private Paint     dotPaint         ;
    private Paint     activeDotPaint   ;
    private Paint     textPaint         ;

    /**
     * Page the dots and titles are anchored on; it follows onPageSelected and is reset by
     * loadTitles.
     */
    private int     currentIndex    = 0 ;
    /**
     * Signed swipe progress in (-1, 1): positive while moving toward the next page, negative while
     * moving toward the previous one.
     */
    private float    pageOffset      = 0 ;

    private List    <String> titles = new ArrayList() ;


    public SimplePagerIndicator ( Context context ) {
        this( context, null ) ;
    }

    public SimplePagerIndicator ( Context context , AttributeSet attrs ) {
        this( context , attrs, 0 ) ;
    }

    public SimplePagerIndicator ( Context context , AttributeSet attrs , int defStyleAttr ) {
        super( context , attrs , defStyleAttr ) ;

        float textSize = ScreenUtil.spToPx( context , 18 ) ;
        // The radius is raw pixels, not scaled by density, as are the 10px dot gap and the 20px
        // gap below the text.
        dotRadius = 5 ;

        dotPaint = new Paint() ;
        dotPaint.setStyle( Paint.Style.FILL_AND_STROKE) ;
        dotPaint.setStrokeWidth( 2 ) ;
        dotPaint.setColor( Color.WHITE ) ;
        dotPaint.setAntiAlias( true ) ;
        // Alpha 100 of 255 makes the background dots translucent, while activeDotPaint stays fully
        // opaque.
        dotPaint.setAlpha( 100 ) ;

        activeDotPaint = new Paint() ;
        activeDotPaint.setStyle( Paint.Style.FILL_AND_STROKE ) ;
        activeDotPaint.setStrokeWidth( 2 ) ;
        activeDotPaint.setColor( Color.WHITE ) ;
        activeDotPaint.setAntiAlias( true ) ;

        textPaint = new Paint() ;
        textPaint.setStrokeWidth( 0 ) ;
        textPaint.setAntiAlias( true ) ;
        textPaint.setColor( Color.WHITE ) ;
        textPaint.setTextSize( textSize ) ;
        // Centre alignment makes each drawText x coordinate the middle of its title, which the
        // slide arithmetic relies on.
        textPaint.setTextAlign( Paint.Align.CENTER ) ;

    }

    /**
     * These are recomputed during onDraw; titleSpan is only set when a neighbouring title exists,
     * so the last-page branch uses the value left by an earlier frame (0 before any).
     */
    float textBaseline , dotY , titleSpan ;

    @Override
    protected void onDraw ( Canvas canvas ) {
        super.onDraw( canvas ) ;

        int len = titles.size() ;
        // With no titles loaded nothing is drawn, and the later titles.get calls cannot run on an
        // empty list.
        if( len == 0 ) { return ; }

        // 文本基线
        textBaseline = getHeight() / 2  - textPaint.getFontMetrics().top / 2 - textPaint.getFontMetrics().bottom / 2 ;
        // 点的基线
        dotY         = textBaseline + dotRadius + 20 ;

        // Total width of the dot row is len diameters plus 10px gaps, e.g. 3 dots of radius 5 give
        // 30 + 20 = 50; startX then becomes the centre of the first dot, w/2 - 25 + 5.
        float dotWidth = dotRadius * 2 * len + ( len - 1 ) * 10 ;
        float startX = getWidth() / 2 - dotWidth / 2 + dotRadius ;
        // 绘制半透明点
        for( int i = 0 ; i < len ; i++ ) {
            canvas.drawCircle(  startX + (dotRadius * 2 * i) + (10 * i) , dotY , dotRadius , dotPaint ) ;
        }

        // 绘制白色活动点
        float activeX = (dotRadius * 2  + 10) * pageOffset  ;
        canvas.drawCircle( startX + dotRadius * 2 * currentIndex + 10 * currentIndex + activeX , dotY , dotRadius , activeDotPaint ) ;

        /**
         * 标题
         * - 文本过渡动画
         */
        if( pageOffset >= 0 ) {
            if( currentIndex < titles.size() - 1) {
                titleSpan = textPaint.measureText( titles.get( currentIndex ) ) + textPaint.measureText( titles.get( currentIndex + 1 ) )  ;
                // 绘制第一个
                textPaint.setAlpha( (int) (  ( 1 - Math.abs( pageOffset ) ) * 255 ) ) ;
                canvas.drawText( titles.get( currentIndex ) , getWidth() / 2 - titleSpan / 2 * pageOffset  , textBaseline , textPaint ) ;
                // 绘制第二个
                textPaint.setAlpha( (int) (  ( Math.abs( pageOffset ) ) * 255 ) ) ;
                canvas.drawText( titles.get( currentIndex + 1 ) , getWidth() / 2 + titleSpan / 2 - titleSpan / 2 * pageOffset  , textBaseline , textPaint ) ;

            } else {
                textPaint.setAlpha( (int) (  ( 1 - Math.abs( pageOffset ) ) * 255 ) ) ;
                canvas.drawText( titles.get( currentIndex ) , getWidth() / 2 - titleSpan / 2 * pageOffset  , textBaseline , textPaint ) ;

            }
        } else {
            // Moving backward, the negative offset shifts the current title right, and the
            // previous title starts titleSpan/2 left of centre and reaches the centre at offset
            // -1.
            if( currentIndex > 0) {
                titleSpan = textPaint.measureText( titles.get( currentIndex ) ) + textPaint.measureText( titles.get( currentIndex - 1 ) )  ;
                // 绘制第一个
                textPaint.setAlpha( (int) (  ( 1 - Math.abs( pageOffset ) ) * 255 ) ) ;
                canvas.drawText( titles.get( currentIndex ) , getWidth() / 2 - titleSpan / 2 * pageOffset  , textBaseline , textPaint ) ;
                // 绘制第二个
                textPaint.setAlpha( (int) (  ( Math.abs( pageOffset ) ) * 255 ) ) ;
                canvas.drawText( titles.get( currentIndex - 1 ) , getWidth() / 2 - titleSpan / 2 - titleSpan / 2 * pageOffset  , textBaseline , textPaint ) ;
            }

        }




    }


    /**
     * 绑定 viewpager
     */
    public void setViewPager ( ViewPager viewPager ) {
        // Binding the same pager twice returns early, so the listener is never registered twice.
        if( this.viewPager == viewPager ) {
            return ;
        }

        if( this.viewPager != null ) {
            this.viewPager.removeOnPageChangeListener( this ) ;
        }

        // The old pager is unhooked before this check, so a pager without an adapter leaves the
        // view bound to nothing but still holding the old reference.
        if( viewPager.getAdapter() == null ) {
            throw new IllegalStateException( "ViewPager does not have adapter instance." ) ;
        }
        this.viewPager = viewPager ;
        viewPager.addOnPageChangeListener( this ) ;

        loadTitles() ;
    }

    /**
     * 加载 titles
     */
    public void loadTitles() {
        // Re-anchors on the pager's current page, so titles and dots match after the adapter's
        // contents change.
        currentIndex  =  viewPager.getCurrentItem() ;         // 每次加载需重置为当前页
        titles.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for( int i = 0 ; i < count ; i++ ) {
            // toString is called on every title, so the adapter must return a non-null title for
            // each page.
            titles.add( adapter.getPageTitle( i ).toString() ) ;
        }

        invalidate();
    }




    @Override
    protected void onMeasure ( int widthMeasureSpec , int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec , heightMeasureSpec ) ;

        // Fallback size of 100dp by 48dp, used whole when unconstrained and capped by the parent
        // under AT_MOST.
        int defaultWidth = ScreenUtil.dpToPx( getContext() , 100 ) ;
        int defaultHeight = ScreenUtil.dpToPx( getContext() , 48 ) ;

        // measureSpec 参数
        int widthMode = MeasureSpec.getMode( widthMeasureSpec ) ;
        int widthSize = MeasureSpec.getSize( widthMeasureSpec ) ;
        int heightMode = MeasureSpec.getMode( heightMeasureSpec ) ;
        int heightSize = MeasureSpec.getSize( heightMeasureSpec ) ;

        int width ;
        int height ;

        // EXACTLY takes the given size; AT_MOST takes the smaller of the default and the limit,
        // e.g. default 300px against a 250px limit gives 250px.
        if( widthMode == MeasureSpec.EXACTLY ) {
            width = widthSize ;
        } else if( widthMode == MeasureSpec.AT_MOST ){
            // 最大是 wrap_content
            width = Math.min( defaultWidth , widthSize) ;
        } else {
            width = defaultWidth ;
        }


        if( heightMode == MeasureSpec.EXACTLY ) {
            height = heightSize ;
        } else if( heightMode == MeasureSpec.AT_MOST ){
            // 最大是 wrap_content
            height = Math.min( defaultHeight , heightSize) ;
        } else {
            height = defaultHeight ;
        }

        setMeasuredDimension( width , height ) ;

    }

    @Override
    public void onPageScrolled ( int position , float positionOffset , int positionOffsetPixels ) {
        // 动画滚动
        if( position >= currentIndex ) {
            pageOffset = positionOffset ;
        } else if( position < currentIndex ) {
            pageOffset = -(1 - positionOffset) ;
        }
        invalidate() ;

    }

    @Override
    public void onPageSelected ( int position ) {
        // Once the new page is selected, later scroll offsets are measured from it.
        currentIndex = position ;
        invalidate() ;
    }

    /**
     * Nothing here depends on the scroll state; the method exists only to satisfy the listener
     * interface.
     */
    @Override
    public void onPageScrollStateChanged ( int state ) {

    }
}
