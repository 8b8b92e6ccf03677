/*
 * One Matrix holds the picture's transform and is handed to the view after each change. resetZoom
 * refits the drawable, centred, whenever a bitmap is set or the view is resized. Every touch goes
 * to a ScaleGestureDetector that scales about the pinch focus, and with pan on a one-finger move
 * adds the distance since the previous event. getCurrentZoom and getTransForm read the scale and
 * the translation back out.
 */
package elrirex.cutoutbackground.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the picture through an image matrix: fitted and centred at first, zoomed by a pinch and,
 * when panning is on, dragged by one finger.
 */
public class TouchImageView extends AppCompatImageView {
    Matrix matrix = new Matrix();
    float[] values = new float[9];
    PointF last = new PointF();
    boolean isPan;
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setPan(boolean pan) {
        isPan = pan;
    }

    // Fits the whole picture into the view, centred
    public void resetZoom() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0 and there is nothing to fit into; onSizeChanged calls this
        // again once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        // For example, a 200x150 picture in a 400x600 view is scaled by 2 to 400x300 and moved
        // down by (600 − 300) / 2 = 150.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    // View pixels per bitmap pixel
    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only a single pointer pans, so during a pinch the detector alone moves the picture.
        if (isPan && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
        }
        // After a finger lifts, the drag goes on from the finger that stays
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Recording last on every event, down and up included, keeps the next move from jumping by
        // the gap since an older finger position.
        last.set(event.getX(index), event.getY(index));
        setImageMatrix(matrix);
        return true;
    }
}
