/*
 * Opens the editor on a plain blue 200x150 picture with the offset at 40 px and the width bar at
 * 0. It then checks the shown bitmap pixel by pixel after erase and restore strokes, a lasso, undo
 * and redo, reset, soft edges, background swatches and a saved edit loaded on open. Undo and redo
 * are also judged by whether their buttons are enabled.
 */
package elrirex.cutoutbackground.Activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import elrirex.cutoutbackground.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EraseLassoActivityTest extends EditorHarness {
    /**
     * Matches the offset bar's progress, so finger() places each touch where its raised tip hits
     * the wanted bitmap pixel.
     */
    static final int OFFSET = 40;

    @Before
    public void openEditor() {
        open(picture(200, 150, BLUE));
        setProgress(R.id.offsetSeekBar, OFFSET);
        // Width progress 0 is what the soft-edge test treats as a 12 pixel stroke, which keeps
        // rows a little above and below each stroke untouched.
        setProgress(R.id.widthSeekBar, 0);
    }

    @Test
    public void eraseClearsThePixelsAboveTheFingerAndATapRecordsNoStep() {
        float[] point = finger(100, 75, OFFSET);
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        // A tap at a single point changes no pixel and adds no undo step.
        assertFalse(enabled(R.id.undoBtn));
        assertEquals(BLUE, shown().getPixel(100, 75));

        stroke(75, 20, 180, OFFSET);
        assertEquals(0, Color.alpha(shown().getPixel(100, 75)));
        assertEquals(0, Color.alpha(shown().getPixel(30, 75)));
        // The pixel under the finger, OFFSET / zoom bitmap rows lower, stays blue; at zoom 2 that
        // would be row 95.
        assertEquals(BLUE, shown().getPixel(100, (int) (75 + OFFSET / imageView.getCurrentZoom())));
        assertEquals(BLUE, shown().getPixel(100, 50));
        assertTrue(enabled(R.id.undoBtn));
    }

    @Test
    public void restorePaintsThePictureBackAndLeavesNoTint() {
        stroke(75, 20, 180, OFFSET);
        click(R.id.restoreBtn);
        assertNotEquals(BLUE, shown().getPixel(150, 75));
        stroke(75, 20, 80, OFFSET);
        click(R.id.eraseBtn);
        // Back in erase, the restored span from x 20 to 80 is blue again, the erased rest of row
        // 75 stays clear, and rows away from both strokes keep the picture.
        assertEquals(BLUE, shown().getPixel(50, 75));
        assertEquals(0, Color.alpha(shown().getPixel(150, 75)));
        assertEquals(BLUE, shown().getPixel(150, 20));
    }

    @Test
    public void lassoKeepsOnlyTheInside() {
        click(R.id.lassoBtn);
        // A lasso begun around the top left corner, then cancelled by a second finger
        float[] corner = finger(40, 40, OFFSET);
        touch(MotionEvent.ACTION_DOWN, finger(5, 5, OFFSET));
        touch(MotionEvent.ACTION_MOVE, finger(40, 5, OFFSET));
        touch(MotionEvent.ACTION_MOVE, corner);
        touch(POINTER_1_DOWN, corner[0], corner[1], corner[0] + 100, corner[1]);
        touch(POINTER_1_UP, corner[0], corner[1], corner[0] + 100, corner[1]);
        touch(MotionEvent.ACTION_UP, corner);
        // A closed rectangle from bitmap (50, 40) to (150, 110): its centre must survive and
        // pixels outside it must be cleared.
        drag(finger(50, 40, OFFSET), finger(150, 40, OFFSET), finger(150, 110, OFFSET),
                finger(50, 110, OFFSET), finger(50, 40, OFFSET));
        assertEquals(BLUE, shown().getPixel(100, 75));
        assertEquals(0, Color.alpha(shown().getPixel(10, 10)));
        assertEquals(0, Color.alpha(shown().getPixel(190, 140)));
        // (30, 15) lies inside the cancelled triangle but outside the rectangle.
        assertEquals(0, Color.alpha(shown().getPixel(30, 15)));
    }

    @Test
    public void undoAndRedoKeepTenSteps() {
        stroke(75, 20, 180, OFFSET);
        click(R.id.undoBtn);
        assertEquals(BLUE, shown().getPixel(100, 75));
        assertFalse(enabled(R.id.undoBtn));
        click(R.id.redoBtn);
        assertEquals(0, Color.alpha(shown().getPixel(100, 75)));
        assertFalse(enabled(R.id.redoBtn));
        click(R.id.undoBtn);

        // Eleven strokes fall on rows 10, 22, 34 and so on up to 10 + 12 × 10 = 130. Eleven undos
        // then bring back only ten of them, so row 10 stays erased while rows 22 and 130 return to
        // blue.
        for (int i = 0; i < 11; i++) stroke(10 + 12 * i, 20, 180, OFFSET);
        for (int i = 0; i < 11; i++) click(R.id.undoBtn);
        assertFalse(enabled(R.id.undoBtn));
        assertEquals(0, Color.alpha(shown().getPixel(100, 10)));
        assertEquals(BLUE, shown().getPixel(100, 22));
        assertEquals(BLUE, shown().getPixel(100, 130));
    }

    @Test
    public void resetAsksFirst() {
        stroke(75, 20, 180, OFFSET);
        click(R.id.resetBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Progress will be lost. Are you sure?", shadowOf(dialog).getMessage().toString());
        // The neutral button closes the dialog and keeps the edit; the negative button below
        // resets to the picture and leaves nothing to undo or redo.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals(0, Color.alpha(shown().getPixel(100, 75)));

        click(R.id.resetBtn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(BLUE, shown().getPixel(100, 75));
        assertFalse(enabled(R.id.undoBtn));
        assertFalse(enabled(R.id.redoBtn));
    }

    @Test
    public void softEdgeTogglesAndSoftensTheStroke() {
        View softEdge = activity.findViewById(R.id.softEdge);
        // A hard stroke on row 30 comes first; the check on row 40 below belongs to it, and the
        // check on row 120 belongs to the soft stroke on row 110.
        stroke(30, 20, 180, OFFSET);
        click(R.id.softEdge);
        // Full alpha on the toggle marks soft edge on, and 0.55 marks it off.
        assertEquals(1.0f, softEdge.getAlpha(), 0);
        stroke(110, 20, 180, OFFSET);
        // Four pixels past the edge of a 12 pixel stroke
        assertEquals(255, Color.alpha(shown().getPixel(100, 40)));
        int soft = Color.alpha(shown().getPixel(100, 120));
        assertTrue(soft > 0 && soft < 255);
        click(R.id.softEdge);
        assertEquals(0.55f, softEdge.getAlpha(), 0);
    }

    @Test
    public void backgroundSwatchesSetTheBackground() {
        click(R.id.bg_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_buttons).getVisibility());
        // The background button shows the swatches, hides the width controls and turns its own
        // label yellow.
        assertEquals(View.GONE, activity.findViewById(R.id.widthcontainer).getVisibility());
        assertEquals(activity.getColor(R.color.yellow), ((TextView) activity.findViewById(R.id.tt_bg)).getCurrentTextColor());
        View container = activity.findViewById(R.id.imageViewContainer);
        int[][] swatches = {{R.id.white_button, R.drawable.white_pattern}, {R.id.black_button, R.drawable.black_pattern},
                {R.id.trans_button, R.drawable.pattern}};
        for (int[] swatch : swatches) {
            click(swatch[0]);
            assertEquals(swatch[1], shadowOf(container.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void aSavedEditBecomesTheBaseline() throws Exception {
        Bitmap edited = picture(200, 150, BLUE);
        edited.eraseColor(Color.TRANSPARENT);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 150; y++) edited.setPixel(x, y, BLUE);
        // A PNG with its left half clear is saved under the app file name BITMAP_EDITED; the
        // editor is expected to load it in place of the plain picture it is opened with.
        try (FileOutputStream stream = RuntimeEnvironment.getApplication().openFileOutput("BITMAP_EDITED", 0)) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        open(picture(200, 150, BLUE));
        assertEquals(0, Color.alpha(shown().getPixel(50, 75)));
        assertEquals(BLUE, shown().getPixel(150, 75));

        // Restore and back to erase with no step taken leaves no tint
        click(R.id.restoreBtn);
        click(R.id.eraseBtn);
        assertEquals(0, Color.alpha(shown().getPixel(50, 75)));
    }
}
