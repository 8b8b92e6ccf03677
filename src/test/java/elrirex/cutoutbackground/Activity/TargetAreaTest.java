/*
 * Builds a blue picture with a near-blue band on its top ten rows and a red block in the middle,
 * then taps it with the target tool. The blue around the block must clear while the red and the
 * band stay. Raising the threshold to 40 must clear the band too, and a single undo must undo
 * both.
 */
package elrirex.cutoutbackground.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;

import elrirex.cutoutbackground.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TargetAreaTest extends EditorHarness {
    static final int RED = Color.rgb(200, 40, 40);
    // 35 from BLUE in blue: outside the first tolerance (25), inside 40
    static final int NEAR_BLUE = Color.rgb(40, 120, 185);

    @Test
    public void aTapClearsTheConnectedBackgroundAndTheThresholdRedoesIt() {
        Bitmap picture = picture(200, 150, BLUE);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 150; y++) {
            if (y < 10) picture.setPixel(x, y, NEAR_BLUE);
            else if (x >= 60 && x < 140 && y >= 50 && y < 100) picture.setPixel(x, y, RED);
        }
        open(picture);
        click(R.id.targetAreaBtn);
        // 66 matches the factor BrushView uses to raise the target dot.
        float[] finger = finger(100, 130, 66);
        touch(MotionEvent.ACTION_DOWN, finger);
        touch(MotionEvent.ACTION_UP, finger);
        // Lets main-looper work scheduled within 300 ms run before the pixels are checked.
        idle(300);
        for (int y : new int[]{10, 75, 149}) {
            assertEquals(0, Color.alpha(shown().getPixel(0, y)));
            assertEquals(0, Color.alpha(shown().getPixel(199, y)));
        }
        assertEquals(RED, shown().getPixel(100, 75));
        assertEquals(NEAR_BLUE, shown().getPixel(100, 5));

        SeekBar threshold = activity.findViewById(R.id.thresholdSeekBar);
        threshold.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so the test calls it as a lifted finger
        // would.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        idle(300);
        assertEquals(0, Color.alpha(shown().getPixel(100, 5)));
        assertEquals(0, Color.alpha(shown().getPixel(0, 75)));
        assertEquals(RED, shown().getPixel(100, 75));

        // One step: one undo brings everything back
        click(R.id.undoBtn);
        assertFalse(enabled(R.id.undoBtn));
        assertEquals(NEAR_BLUE, shown().getPixel(100, 5));
        assertEquals(BLUE, shown().getPixel(0, 75));
    }
}
