package elrirex.cutoutbackground.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import elrirex.cutoutbackground.R;
import elrirex.cutoutbackground.Subfile.Globals;
import elrirex.cutoutbackground.eraser.TouchImageView;

import static org.robolectric.Shadows.shadowOf;

/** Opens the editor on a picture and touches it as a finger would. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorHarness {
    static final int BLUE = Color.rgb(40, 120, 220);
    // A second finger, index 1, going down and up
    static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    Erase_Lasso_Activity activity;
    TouchImageView imageView;
    /**
     * Each touch is 20 ms after the last, so event times rise in order.
     */
    long time;

    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    void open(Bitmap picture) {
        // The editor reads its picture from Globals, so this must come before the activity is
        // built.
        Globals.bitmap1 = picture;
        activity = Robolectric.buildActivity(Erase_Lasso_Activity.class).setup().get();
        // Runs what the main looper has queued before the views are read.
        idle(0);
        imageView = activity.findViewById(R.id.drawingImageView);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    Bitmap shown() {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    // Where a bitmap pixel is on the view now
    float[] onView(float x, float y) {
        float[] point = {x, y};
        // Uses the view's current matrix, so the result changes after a zoom or pan.
        imageView.getImageMatrix().mapPoints(point);
        return point;
    }

    // A finger at the view point that lands, offset pixels below it, on bitmap pixel (x, y)
    float[] finger(float x, float y, float offset) {
        float[] point = onView(x, y);
        point[1] += offset;
        return point;
    }

    /** Sends one event; points are x, y pairs, one pair a finger. */
    void touch(int action, float... points) {
        // An odd trailing value is ignored.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow array order, so finger i keeps id i from one event to the next.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // Down time 0 for every event. Precision 1, and meta, buttons, device, edge flags, source
        // and flags all zero.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        imageView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One finger down at the first point, moved through the rest and lifted at the last. */
    void drag(float[]... points) {
        // Needs at least one point.
        touch(MotionEvent.ACTION_DOWN, points[0]);
        for (int i = 1; i < points.length; i++) touch(MotionEvent.ACTION_MOVE, points[i]);
        touch(MotionEvent.ACTION_UP, points[points.length - 1]);
    }

    /** A stroke along bitmap row y from x1 to x2, with the finger offset pixels below it. */
    void stroke(float y, float x1, float x2, float offset) {
        // Three points on one bitmap row: start, middle and end.
        drag(finger(x1, y, offset), finger((x1 + x2) / 2, y, offset), finger(x2, y, offset));
    }

    void setProgress(int seekBarId, int progress) {
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
    }

    boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }
}
