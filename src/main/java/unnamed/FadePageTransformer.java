/*
 * Fades ViewPager pages by their offset: the centered page is opaque, alpha falls linearly to zero
 * one page away, and stays zero beyond that.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            // Position -0.25 gives alpha 0.75.
            page.setAlpha(1 + position);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
        } else {
            page.setAlpha(0);
        }
        page.setTranslationX(position);
    }
}
