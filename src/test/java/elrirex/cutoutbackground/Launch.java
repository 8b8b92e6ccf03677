/*
 * A single Robolectric test used as a tool. The picker result goes back through
 * ShadowActivity.receiveResult, so the launcher's onActivityResult runs as it would after a real
 * pick. The started class is looked up by name, so whichever screen the launcher opens can be
 * drawn. When nothing starts, it prints a line and ends without failing.
 */
package elrirex.cutoutbackground;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import elrirex.cutoutbackground.Activity.Pick_Image_Activity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: runs the launcher, answers its picker with -Dpicture=FILE, opens
 * the activity that the launcher started and writes what its window shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        Activity launcher = Robolectric.buildActivity(Pick_Image_Activity.class).setup().get();
        // new File(null) throws a NullPointerException, so the picture property must be set.
        Intent picked = new Intent().setData(Uri.fromFile(new File(System.getProperty("picture"))));
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK, picked);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        if (started == null) {
            System.out.println("The launcher opened no screen");
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Idles the main looper so queued work is done before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory; without a target folder, FileOutputStream
        // throws.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }
}
