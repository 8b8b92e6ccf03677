/*
 * Draws the marker for the current tool, raised above the finger. Erasing shows a red line up to a
 * translucent circle whose radius is width, the target tool shows a line up to a fixed 10 px dot,
 * and the lasso shows its outline with a dot at the tip. The touch position, offset and width are
 * public fields set from outside; onDraw only reads them, and mode 0 draws nothing.
 */
package elrirex.cutoutbackground.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brush preview laid over the picture: where a stroke, a tap or a lasso lands, drawn above the
 * finger. It takes no touches.
 */
public class BrushView extends View {
    // 0 = zoom and pan, 1 = erase and restore, 2 = target area, 3 = lasso
    int mode = 1;
    public float width, offset, centerx, centery;
    public Path lessoLineDrawingPath = new Path();
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.argb(120, 255, 0, 0));
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void resetLessoLineDrawingPath(float x, float y) {
        lessoLineDrawingPath.reset();
        // Points are stored already shifted up by offset, so the outline shows where the cut falls
        // rather than what lies under the finger.
        lessoLineDrawingPath.moveTo(x, y - offset);
    }

    public void addLineToLessoLineDrawingPath(float x, float y) {
        lessoLineDrawingPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 1) {
            canvas.drawLine(centerx, centery, centerx, centery - offset, linePaint);
            canvas.drawCircle(centerx, centery - offset, width, fillPaint);
        } else if (mode == 2) {
            // density is truncated to an int before it is scaled, so at density 2.75 the dot sits
            // 2 × 66 = 132 px up; offset plays no part here.
            float targetOffset = (int) getResources().getDisplayMetrics().density * 66;
            canvas.drawLine(centerx, centery, centerx, centery - targetOffset, linePaint);
            canvas.drawCircle(centerx, centery - targetOffset, 10, fillPaint);
        } else if (mode == 3) {
            canvas.drawPath(lessoLineDrawingPath, linePaint);
            canvas.drawCircle(centerx, centery - offset, 10, fillPaint);
        }
    }
}
