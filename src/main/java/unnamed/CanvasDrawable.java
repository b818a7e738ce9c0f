/*
 * Contract for anything that paints itself onto a given Canvas.
 */
package unnamed;

import android.graphics.Canvas;

public interface CanvasDrawable {
    void draw(Canvas canvas);
}
