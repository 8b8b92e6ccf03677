/*
 * Checks that Done, the share button, opens Image_Editing with the cut-out at the picked picture's
 * full size, whether it is pressed from erase or from restore mode. done() follows the started
 * intent into a newly built Image_Editing and returns the bitmap it shows.
 */
package elrirex.cutoutbackground.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import elrirex.cutoutbackground.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ImageEditingTest extends EditorHarness {
    Bitmap done() {
        click(R.id.shareBtn);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Image_Editing.class.getName(), next.getComponent().getClassName());
        ImageView view = Robolectric.buildActivity(Image_Editing.class, next).setup().get().findViewById(R.id.editedImageView);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void doneShowsTheFullSizeCutOut() {
        // AsyncTask work runs at once on the calling thread, so the output exists by the time
        // done() reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(picture(800, 600, BLUE));
        setProgress(R.id.offsetSeekBar, 0);
        // The picture is edited at 320x240, 2.5 times smaller
        stroke(120, 60, 260, 0);
        // Scaled by 2.5, the row-120 stroke from x 60 to 260 covers row 300 from x 150 to 650, so
        // (400, 300) is clear while (400, 30) and (30, 300) stay blue.
        for (Bitmap output : new Bitmap[]{done(), doneFromRestoreMode()}) {
            assertEquals(800, output.getWidth());
            assertEquals(600, output.getHeight());
            assertEquals(0, Color.alpha(output.getPixel(400, 300)));
            assertEquals(BLUE, output.getPixel(400, 30));
            assertEquals(BLUE, output.getPixel(30, 300));
        }
    }

    Bitmap doneFromRestoreMode() {
        click(R.id.restoreBtn);
        return done();
    }
}
