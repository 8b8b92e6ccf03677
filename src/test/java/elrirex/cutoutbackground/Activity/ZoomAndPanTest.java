/*
 * Checks the zoom tool and how strokes follow the image matrix. With zoom on, a drag moves the
 * picture by exactly its distance without rescaling, a pinch multiplies the zoom by 1.5, and Fit
 * brings back the matrix saved at open. Without zoom, a second finger soon after a stroke starts
 * cancels that stroke but still zooms. A later stroke then lands where the new matrix, not the
 * fitted one, puts the brush tip.
 */
package elrirex.cutoutbackground.Activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

import elrirex.cutoutbackground.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZoomAndPanTest extends EditorHarness {
    Matrix fitted;

    @Before
    public void openEditor() {
        open(picture(200, 150, BLUE));
        fitted = new Matrix(imageView.getImageMatrix());
    }

    // A second finger 180 px from the first on row y; the pinch starts at 240 px and spreads to 360
    void pinch(float y) {
        touch(POINTER_1_DOWN, 70, y, 250, y);
        touch(MotionEvent.ACTION_MOVE, 40, y, 280, y);
        touch(MotionEvent.ACTION_MOVE, -20, y, 340, y);
        touch(POINTER_1_UP, -20, y, 340, y);
        touch(MotionEvent.ACTION_UP, -20, y);
    }

    @Test
    public void zoomToolPansAndPinchesAndFitGoesBack() {
        float zoom = imageView.getCurrentZoom();
        float[] start = onView(100, 75);
        click(R.id.zoomBtn);
        drag(new float[]{100, 100}, new float[]{115, 110}, new float[]{130, 120});
        float[] moved = onView(100, 75);
        assertEquals(start[0] + 30, moved[0], 0.01);
        assertEquals(start[1] + 20, moved[1], 0.01);
        assertEquals(zoom, imageView.getCurrentZoom(), 0.001);

        // The pinch only adds the second finger, so the first one goes down here.
        touch(MotionEvent.ACTION_DOWN, 70, 150);
        pinch(150);
        assertEquals(zoom * 1.5, imageView.getCurrentZoom(), 0.01);

        click(R.id.fitBtn);
        assertEquals(fitted, imageView.getImageMatrix());
    }

    @Test
    public void aSecondFingerEarlyCancelsTheStrokeAndStrokesLandWhereTheBrushIsAfterZooming() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 160, 300);
        pinch(300);
        assertTrue(imageView.getCurrentZoom() > 2.3);
        assertFalse(enabled(R.id.undoBtn));
        // Every fifth pixel is still blue, so the cancelled stroke erased nothing.
        for (int x = 0; x < 200; x += 5) for (int y = 0; y < 150; y += 5) assertEquals(BLUE, shown().getPixel(x, y));

        float[] oldPlace = new float[2];
        float[] tip = {160, 150};
        Matrix inverse = new Matrix();
        fitted.invert(inverse);
        // The tip (160, 150) is the middle finger point (160, 400) raised 250 px. Mapping it back
        // through the fitted inverse and then through the current inverse gives the pixel each
        // matrix would hit.
        inverse.mapPoints(oldPlace, tip);
        float[] newPlace = new float[2];
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(newPlace, tip);

        // The default offset: the stroke lands 250 px above the finger
        drag(new float[]{150, 400}, new float[]{160, 400}, new float[]{170, 400});
        assertEquals(0, Color.alpha(shown().getPixel((int) newPlace[0], (int) newPlace[1])));
        assertEquals(BLUE, shown().getPixel((int) oldPlace[0], (int) oldPlace[1]));
    }
}
