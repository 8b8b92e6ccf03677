/*
 * Starts Pick_Image_Activity, checks the picker intent it sends and answers it with a file URI. A
 * real 800x600 PNG must start the editor, which the test then opens on Globals.bitmap1. A text
 * file, or any cancelled pick, must start nothing and raise one toast each time.
 */
package elrirex.cutoutbackground.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import elrirex.cutoutbackground.R;
import elrirex.cutoutbackground.Subfile.Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PickImageActivityTest extends EditorHarness {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ShadowActivity pick(int resultCode, File file) {
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(Pick_Image_Activity.class).setup().get());
        Intent picker = launcher.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // This file URI is what getContentResolver().openInputStream reads in the activity.
        launcher.receiveResult(picker, resultCode, new Intent().setData(Uri.fromFile(file)));
        return launcher;
    }

    @Test
    public void aPickedPictureOpensTheEditorFittedToTheScreen() throws Exception {
        File file = folder.newFile("picture.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture(800, 600, BLUE).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        Intent editor = pick(Activity.RESULT_OK, file).getNextStartedActivity();
        assertEquals(Erase_Lasso_Activity.class.getName(), editor.getComponent().getClassName());

        open(Globals.bitmap1);
        // 800x600 is shrunk 2.5 times to 320x240, which keeps the 4:3 shape, and the centre pixel
        // stays blue.
        assertEquals(320, shown().getWidth());
        assertEquals(240, shown().getHeight());
        assertEquals(BLUE, shown().getPixel(160, 120));
        // A yellow erase label means erase is the starting tool.
        assertEquals(activity.getColor(R.color.yellow), ((TextView) activity.findViewById(R.id.tt_erase)).getCurrentTextColor());
    }

    @Test
    public void noPictureOpensNoEditor() throws Exception {
        File text = folder.newFile("notes.txt");
        // Bytes that are no image make decodeStream return null.
        Files.write(text.toPath(), "not a picture".getBytes());
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertNull(pick(resultCode, text).getNextStartedActivity());
        }
        // One toast for each pick: OK with the text file, then cancel.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
