/*
 * Checks where BrushView draws. With the offset bar at 100, the brush circle centres 100 px above
 * a finger at (100, 250). With the lasso, the recorded outline follows the finger raised by the
 * same 100 px and is emptied when the finger lifts.
 */
package elrirex.cutoutbackground.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;

import elrirex.cutoutbackground.eraser.BrushView;
import elrirex.cutoutbackground.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class BrushViewTest extends EditorHarness {
    @Test
    public void theBrushAndTheLassoOutlineAreDrawnAboveTheFinger() {
        open(picture(200, 150, BLUE));
        BrushView brush = activity.findViewById(R.id.brushContainingView);
        setProgress(R.id.offsetSeekBar, 100);
        touch(MotionEvent.ACTION_DOWN, 100, 250);
        Bitmap drawn = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(drawn));
        // The brush is 70 px wide: drawn 20 px right of the line at the tip, nothing there at the finger
        assertNotEquals(0, Color.alpha(drawn.getPixel(120, 150)));
        assertEquals(0, Color.alpha(drawn.getPixel(120, 250)));
        touch(MotionEvent.ACTION_UP, 100, 250);

        click(R.id.lassoBtn);
        touch(MotionEvent.ACTION_DOWN, 50, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 300);
        RectF outline = new RectF();
        brush.lessoLineDrawingPath.computeBounds(outline, true);
        // The points (50, 200), (150, 200) and (150, 300) each rise 100 px, so the bounds run from
        // x 50 to 150 and from y 100 to 200.
        assertEquals(new RectF(50, 100, 150, 200), outline);
        touch(MotionEvent.ACTION_UP, 150, 300);
        assertTrue(brush.lessoLineDrawingPath.isEmpty());
    }
}
