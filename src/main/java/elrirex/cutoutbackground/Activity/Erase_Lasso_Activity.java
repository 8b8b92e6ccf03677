/*
 * Lets the user cut the background out of the bitmap taken from Globals.bitmap1: it is scaled to
 * the screen, copied into the editable ARGB_8888 bitmapMaster drawn through canvasMaster, and
 * shown in a zoomable TouchImageView. Touches flow through mainTouchListner into brush strokes
 * (moveTopoint, lineTopoint, drawOnTouchMove), a lasso cut (applyLasso) or a colour flood fill
 * (applyFloodFil, FloodFill). Each finished edit is kept as one entry across the index-aligned
 * lists paths, erasing, brushSizes and targetPointsArray. UpdateCanvas replays those entries over
 * the baseline lastEiditedBitmap; undo and redo move the last entry between the live lists and the
 * redo lists, and past UNDO_LIMIT the oldest entry is baked into the baseline. On share,
 * makeHighResolutionOutput applies the edited alpha to the full-size original, stores it in
 * highResolutionOutput and then opens the editing screen.
 */
package elrirex.cutoutbackground.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import elrirex.cutoutbackground.R;
import elrirex.cutoutbackground.Subfile.Globals;
import elrirex.cutoutbackground.eraser.BrushView;
import elrirex.cutoutbackground.eraser.TouchImageView;

public class Erase_Lasso_Activity extends AppCompatActivity implements View.OnClickListener {
    // 0 = idle, 1 = drawing, 5 = zooming/panning
    int MODE = 0;
    /**
     * Filled by makeHighResolutionOutput just before the save task runs. Because it is static, it
     * stays reachable through the class name after this activity has started Image_Editing.
     */
    public static Bitmap highResolutionOutput;

    /**
     * Display size in pixels, set by setUiSize. It bounds the resized image and gives the starting
     * brush centre in bindview.
     */
    Point mainViewSize;

    //Global variables
    float TARGET_OFFSET;

    /**
     * Copied from the display size. resizeBitmapByCanvas uses them as the box the image is scaled
     * to fit.
     */
    int imageViewWidth, imageViewHeight;

    /**
     * Display density truncated to an int, so 2.75 becomes 2 and TARGET_OFFSET becomes 132 px
     * instead of 181.5.
     */
    int density;
    /**
     * Reset on every ACTION_DOWN. It turns true once any stroke point lands strictly inside the
     * bitmap, and a brush or lasso stroke is applied or recorded only when it is true.
     */
    boolean isTouchOnBitmap;

    // Layout View
    LinearLayout mainLayout, widthContainer, thresholdContainer, bg_buttons_container;
    /**
     * Sits behind the image; the background buttons swap its drawable so the erased areas can be
     * checked against different backdrops.
     */
    RelativeLayout imageViewContainer;

    // ImageView
    TouchImageView drawingImageView;

    // BrushView
    BrushView brush;

    /**
     * The stroke being drawn, in bitmap pixel coordinates. addDrawingPathToArrayList hands this
     * object to paths and puts a new Path here, so later strokes never change a recorded one.
     */
    private Path drawingPath;
    /**
     * For each history entry, the pixels that a fill cleared; brush and lasso entries hold an
     * empty vector. It stays index-aligned with paths, erasing and brushSizes, so every add or
     * remove must touch all four lists.
     */
    private ArrayList<Vector<Point>> targetPointsArray = new ArrayList<>();
    /**
     * Redo side of targetPointsArray, aligned with redoPaths, redoErasing and redoBrushSizes. Undo
     * appends to the end of these lists and redo takes from the end.
     */
    private ArrayList<Vector<Point>> redoTargetPointsArray = new ArrayList<>();
    /**
     * Stroke history that UpdateCanvas replays in order over lastEiditedBitmap.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * Emptied by resetRedoPathArrays as soon as a new stroke starts or a new fill is recorded, so
     * redo only follows a chain of undos.
     */
    private ArrayList<Path> redoPaths = new ArrayList<>();

    /**
     * Collects each pixel that the current fill clears. It is moved into targetPointsArray when
     * the fill is recorded.
     */
    Vector<Point> targetPoints;

    /**
     * Brush widths of the undone entries, kept in step with redoPaths.
     */
    Vector<Integer> redoBrushSizes = new Vector<>();

    // Bitmaps
    Bitmap originalBitmap, resizedBitmap, bitmapMaster, lastEiditedBitmap;

    //Canvas
    Canvas canvasMaster;

    // SeekBar
    SeekBar offsetSeekBar, widthSeekBar, thresholdSeekBar;

    // ProgressBar
    private ProgressBar spinner;

    // ImageButtons and Buttons
    ImageView zoomAndPanBtn, undoBtn, redoBtn, fitBtn, resetBtn, shareBtn, reDrawBtn, targetAreaBtn, eraseBtn, lassoBtn, softedgeButton;

    /**
     * Background swatch buttons: checkerboard, white, black, and the button that shows the swatch
     * row.
     */
    ImageView trans_button, whitebutton, black_button, bg_button;

    // Variables
    int lassoStartX, lassoStartY;
    /**
     * Selects blur radius 10 instead of 1 for every mask filter. UpdateCanvas reads it at replay
     * time, so toggling it also changes how already recorded strokes look on the next replay.
     */
    public boolean softEdge = false;
    /**
     * isBitmapUpdated is true only after a fill from a point on the bitmap, and it gates the
     * tolerance rerun. isAsyncExecuteForThresholdChange tells the delayed fill to undo the
     * previous fill first. isImageResized tells makeHighResolutionOutput whether to scale the
     * result back up.
     */
    boolean wasImageSaved, isAsyncExecuteForThresholdChange, isBitmapUpdated, isImageResized;
    // 1 = erase, 2 = restore, 3 = replace colour, 4 = target area, 7 = lasso
    int DRAWING_MODE = 1;
    /**
     * Incremented once for each save task that finishes.
     */
    int SAVE_COUNT = 0;

    /**
     * Bitmap coordinates of the last fill seed, kept so that a tolerance change can fill again
     * from the same point.
     */
    int targetValueX, targetValueY;
    /**
     * True after the zoom button is pressed. Every touch then goes to the image view until another
     * tool button clears it.
     */
    boolean isPanning = false;
    /**
     * Screen pixels between the finger and the drawing point. moveTopoint and lineTopoint subtract
     * it from y so the stroke lands above the finger. The seek bar gives 0 to 350.
     */
    int OFFSET = 250;
    /**
     * Brush diameter in screen pixels. The seek bar maps progress 0 to 150 onto 20 to 170.
     */
    float BRUSH_SIZE = 70;
    /**
     * Width in bitmap pixels (UPDATED_BRUSH_SIZE) of each history entry, replayed as the stroke
     * width.
     */
    Vector<Integer> brushSizes = new Vector<>();
    // Per-path operation: 1 = erase, 2 = restore, 6 = flood/colour removal, 7 = lasso
    Vector<Integer> erasing = new Vector<>();
    /**
     * Operation codes of the undone entries, aligned with redoPaths.
     */
    Vector<Integer> redoErasing = new Vector<>();

    /**
     * Last ACTION_MOVE position on screen, passed to updateBrush and lineTopoint.
     */
    float currentx = 0.0f;
    float currenty = 0.0f;

    /**
     * Largest difference allowed in each RGB channel by compareColor. Every fill tap resets it to
     * 25, and the slider can set it from 0 to 50.
     */
    int TOLERANCE = 50;

    /**
     * Set once a stroke reaches INITIAL_DRAWING_COUNT_LIMIT move samples. After that, a second
     * finger no longer turns the gesture into pan and zoom.
     */
    boolean IS_MULTIPLE_TOUCH_ERASING;

    /**
     * Brush width converted to bitmap pixels at stroke start: BRUSH_SIZE divided by zoom, so 70 at
     * zoom 2.0 gives 35 and the on-screen width stays the same.
     */
    int UPDATED_BRUSH_SIZE;
    /**
     * Move samples in the current stroke, capped at the limit. Zero at lift means the finger never
     * moved, and nothing is recorded.
     */
    int INITIAL_DRAWING_COUNT;
    int INITIAL_DRAWING_COUNT_LIMIT = 20;
    /**
     * Most history entries kept before the oldest one is merged into lastEiditedBitmap for good.
     */
    int UNDO_LIMIT = 10;

    //TextViews
    TextView tt_area, tt_erase, tt_restore, tt_lasso, tt_bg, tt_softage;
    /**
     * Toolbars found from the layout.
     */
    LinearLayout topBar, bottomBar, bottomBar1;

    /**
     * Inflates the editor layout and leaves all wiring to bindview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase__lasso_);
        bindview();
    }

    /**
     * Order matters here. originalBitmap and setUiSize must be ready before setBitMap, because
     * resizeBitmapByCanvas reads both. setBitMap ends in eraseBtnClicked, which needs the
     * containers and brush view already found, and updateBrush needs mainViewSize.
     */
    private void bindview() {
        originalBitmap = Globals.bitmap1;
        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.INVISIBLE);

        tt_erase      = findViewById(R.id.tt_erase);
        tt_area       = findViewById(R.id.tt_area);
        tt_lasso      = findViewById(R.id.tt_lasso);
        tt_restore    = findViewById(R.id.tt_restore);
        tt_bg         = findViewById(R.id.tt_bg);
        tt_softage    = findViewById(R.id.tt_softage);

        // Creates the first drawing path and point vector before any touch can reach them.
        AllocatrVariable();
        mainLayout = findViewById(R.id.mainLayOut);
        widthContainer = findViewById(R.id.widthcontainer);
        thresholdContainer = findViewById(R.id.thresholdcontainer);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bg_buttons_container = findViewById(R.id.bg_buttons);

        drawingImageView = findViewById(R.id.drawingImageView);
        brush = findViewById(R.id.brushContainingView);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar1 = findViewById(R.id.bottomBar1);


        imageViewContainer = findViewById(R.id.imageViewContainer);
        fitBtn = findViewById(R.id.fitBtn);
        resetBtn = findViewById(R.id.resetBtn);
        shareBtn = findViewById(R.id.shareBtn);

        undoBtn = findViewById(R.id.undoBtn);
        redoBtn = findViewById(R.id.redoBtn);

        lassoBtn = findViewById(R.id.lassoBtn);
        eraseBtn = findViewById(R.id.eraseBtn);

        reDrawBtn = findViewById(R.id.restoreBtn);
        targetAreaBtn = findViewById(R.id.targetAreaBtn);
        softedgeButton = findViewById(R.id.softEdge);

        zoomAndPanBtn = findViewById(R.id.zoomBtn);

        trans_button = findViewById(R.id.trans_button);
        trans_button.setOnClickListener(this);
        whitebutton = findViewById(R.id.white_button);
        whitebutton.setOnClickListener(this);
        black_button = findViewById(R.id.black_button);
        black_button.setOnClickListener(this);

        bg_button = findViewById(R.id.bg_button);
        bg_button.setOnClickListener(this);

        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);

        // Must run before setBitMap: it sets the bounds that resizing uses and the TARGET_OFFSET
        // used by fills.
        setUiSize();

        setOnClickActionsMethods();
        // Makes setBitMap try to load the saved edit file as its baseline before it falls back to
        // the plain resized image.
        wasImageSaved = true;
        setBitMap();

        // Puts the brush preview in the middle of the screen until the first touch.
        updateBrush(mainViewSize.x / 2, mainViewSize.y / 2);
        drawingImageView.setOnTouchListener(new mainTouchListner());

        widthSeekBar.setMax(150);
        // Progress 50 here means a 70 px brush, since the listener adds 20.
        widthSeekBar.setProgress((int) (BRUSH_SIZE - 20.0f));
        widthSeekBar.setOnSeekBarChangeListener(new brushSizeChangeListner());

        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(OFFSET);
        offsetSeekBar.setOnSeekBarChangeListener(new offsetChangeListner());

        thresholdSeekBar.setMax(50);
        // The listener acts only in onStopTrackingTouch, so setting the progress here reruns
        // nothing.
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new tolerenceSeekbarListner());
    }

    /**
     * Sends every tool and action button to onClick.
     */
    private void setOnClickActionsMethods() {
        fitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        lassoBtn.setOnClickListener(this);
        eraseBtn.setOnClickListener(this);
        reDrawBtn.setOnClickListener(this);
        targetAreaBtn.setOnClickListener(this);
        softedgeButton.setOnClickListener(this);
        zoomAndPanBtn.setOnClickListener(this);
    }

    /**
     * Reads the display size and derives TARGET_OFFSET, the finger offset for fill taps: with
     * density 3 it is 198 px.
     */
    private void setUiSize() {

        Display display = getWindowManager().getDefaultDisplay();
        mainViewSize = new Point();
        display.getSize(mainViewSize);
        density = (int) getResources().getDisplayMetrics().density;
        TARGET_OFFSET = density * 66;

        imageViewWidth = mainViewSize.x;
        imageViewHeight = mainViewSize.y;
    }


    /**
     * Fresh path and point vector for the first edit.
     */
    private void AllocatrVariable() {
        drawingPath = new Path();
        targetPoints = new Vector<>();
    }

    /**
     * Each tool case first resets every label and icon to white through callcolor, then highlights
     * its own. The swatch cases only change the backdrop.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Buttons
            case R.id.zoomBtn:
                callcolor();
                zoomAndPanBtnClicked();
                break;
            case R.id.lassoBtn:
                callcolor();
                tt_lasso.setTextColor(getResources().getColor(R.color.yellow));
                lassoBtn.setColorFilter(getResources().getColor(R.color.yellow));

                lassoBtnClicked();
                break;
            case R.id.eraseBtn:
                callcolor();
                tt_erase.setTextColor(getResources().getColor(R.color.yellow));
                eraseBtn.setColorFilter(getResources().getColor(R.color.yellow));

                eraseBtnClicked();
                break;
            case R.id.restoreBtn:
                callcolor();
                tt_restore.setTextColor(getResources().getColor(R.color.yellow));
                reDrawBtn.setColorFilter(getResources().getColor(R.color.yellow));

                reDrawBtnClicked();
                break;
            case R.id.targetAreaBtn:
                callcolor();
                tt_area.setTextColor(getResources().getColor(R.color.yellow));
                targetAreaBtn.setColorFilter(getResources().getColor(R.color.yellow));

                targetAreaBtnClicked();
                break;
            case R.id.fitBtn:
                callcolor();
                fitBtnClicked();
                break;
            case R.id.softEdge:
                callcolor();
                tt_softage.setTextColor(getResources().getColor(R.color.yellow));
                softedgeButton.setColorFilter(getResources().getColor(R.color.yellow));

                softEdgeBtnClicked();
                break;
            case R.id.resetBtn:
                callcolor();
                resetBtnClicked();
                break;
            case R.id.shareBtn:
                callcolor();
                shareBtnClicked();
                break;
            case R.id.undoBtn:
                callcolor();
                undoBtnClicked();
                break;
            case R.id.redoBtn:
                callcolor();
                redoBtnClicked();
                break;

            //bgbutton

            case R.id.trans_button:
                imageViewContainer.setBackgroundResource(R.drawable.pattern);
                break;
            case R.id.white_button:
                imageViewContainer.setBackgroundResource(R.drawable.white_pattern);
                break;
            case R.id.black_button:
                imageViewContainer.setBackgroundResource(R.drawable.black_pattern);
                break;
            case R.id.bg_button:
                // Shows the swatch row and hides the width and threshold controls; the drawing
                // mode stays as it was.
                tt_bg.setTextColor(getResources().getColor(R.color.yellow));

                bg_buttons_container.setVisibility(View.VISIBLE);
                thresholdContainer.setVisibility(View.GONE);
                widthContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Leaves DRAWING_MODE unchanged, so the next tool button decides what drawing resumes as.
     * Brush mode 0 is what the brush view gets while panning.
     */
    private void zoomAndPanBtnClicked() {
        drawingImageView.setPan(true);
        isPanning = true;

        brush.setMode(0);
        brush.invalidate();
    }

    /**
     * Only flips the flag and dims the icon to 0.55 alpha when off. Nothing is redrawn until the
     * next stroke or replay.
     */
    private void softEdgeBtnClicked() {
        if (softEdge) {
            softEdge = false;
            softedgeButton.setAlpha(0.55f);
        } else {
            softEdge = true;
            softedgeButton.setAlpha(1.0f);
        }
    }

    /**
     * Entering from another mode clears isBitmapUpdated, so the tolerance slider cannot rerun a
     * fill made earlier. When coming from restore, DRAWING_MODE is set to 4 before UpdateCanvas so
     * the replay leaves out the green restore overlay.
     */
    private void targetAreaBtnClicked() {
        if (DRAWING_MODE != 4) {
            isBitmapUpdated = false;
        }
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.VISIBLE);
        bg_buttons_container.setVisibility(View.GONE);

        if (DRAWING_MODE == 2) {
            DRAWING_MODE = 4;
            UpdateCanvas(false);
        }
        brush.setMode(2);
        DRAWING_MODE = 4;
        drawingImageView.setPan(false);
        isPanning = false;
        brush.invalidate();
    }

    /**
     * On entering restore, it composites onto bitmapMaster a copy of the current edit, then the
     * full resized original, a green tint of alpha 150, and the copy again on top. Erased areas
     * therefore show as tinted original that the brush can paint back. The copy is needed because
     * canvasMaster draws into bitmapMaster itself. Leaving restore replays the history to remove
     * the overlay.
     */
    private void reDrawBtnClicked() {
        if (DRAWING_MODE != 2) {
            Bitmap bmap = bitmapMaster.copy(bitmapMaster.getConfig(), false);
            canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
            canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
            canvasMaster.drawBitmap(bmap, 0, 0, null);
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        bg_buttons_container.setVisibility(View.GONE);
        drawingImageView.setPan(false);

        isPanning = false;
        DRAWING_MODE = 2;
        brush.setMode(1);
        brush.invalidate();
    }

    /**
     * Switches to the erase brush; coming from restore, it first replays without the overlay.
     */
    private void eraseBtnClicked() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        bg_buttons_container.setVisibility(View.GONE);

        if (DRAWING_MODE == 2) {
            DRAWING_MODE = 1;
            UpdateCanvas(false);
        }
        drawingImageView.setPan(false);

        isPanning = false;
        DRAWING_MODE = 1;
        brush.setMode(1);
        brush.invalidate();

    }

    /**
     * Switches to lasso, which draws only an outline in the brush view until the finger lifts.
     */
    private void lassoBtnClicked() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        bg_buttons_container.setVisibility(View.GONE);

        if (DRAWING_MODE == 2) {
            DRAWING_MODE = 7;
            UpdateCanvas(false);
        }
        drawingImageView.setPan(false);

        isPanning = false;
        DRAWING_MODE = 7;
        brush.setMode(3);
        brush.invalidate();
    }


    /**
     * Acts only when no gesture is running. In restore mode, the history is replayed with
     * isForHighUpdate true so the green overlay is not part of the output, then the overlay is put
     * back for display.
     */
    private void shareBtnClicked() {

        if (MODE == 0) {
            if (DRAWING_MODE == 2) {
                UpdateCanvas(true);
                makeHighResolutionOutput();

                Bitmap bmap = bitmapMaster.copy(bitmapMaster.getConfig(), false);
                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
                canvasMaster.drawBitmap(bmap, 0, 0, null);

            } else {
                makeHighResolutionOutput();
            }

            new imageSaveByAsync().execute();
        }
    }

    /**
     * When the image was downscaled, it builds a full-size white mask, punches out the scaled-up
     * edit with DST_OUT so the mask is opaque where the edit is transparent, then removes that
     * mask from a copy of the original. A pixel erased in the edit (alpha 0) leaves the mask
     * white, so the original pixel is cleared there. The blur softens the scaled edge. When the
     * image was not resized, the edit already has the original's size and is copied.
     */
    private void makeHighResolutionOutput() {

        if (isImageResized) {
            Bitmap transparentBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas transparentCanvas = new Canvas(transparentBitmap);
            Paint maskPaint = new Paint();
            if (softEdge) maskPaint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
            else maskPaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));

            maskPaint.setColor(Color.WHITE);

            Rect masterRect = new Rect(0, 0, bitmapMaster.getWidth(), bitmapMaster.getHeight());
            Rect transparentRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            transparentCanvas.drawRect(transparentRect, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            transparentCanvas.drawBitmap(bitmapMaster, masterRect, transparentRect, maskPaint);


            highResolutionOutput = null;
            highResolutionOutput = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(highResolutionOutput);
            canvas.drawBitmap(originalBitmap, 0, 0, null);
            Paint dstOutPaint = new Paint();
            dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(transparentBitmap, 0, 0, dstOutPaint);

        } else {
            highResolutionOutput = null;
            highResolutionOutput = bitmapMaster.copy(bitmapMaster.getConfig(), true);
        }
    }

    /**
     * Opens the Image_Editing screen once the save task reports success.
     */
    public void savePhoto(Bitmap bitmap, int save_image_on) {
        startActivity(new Intent(Erase_Lasso_Activity.this, Image_Editing.class));

    }

    /**
     * Moves the newest redo entry back into all four live lists and replays. Redo is disabled when
     * the last one leaves, and undo is enabled again.
     */
    private void redoBtnClicked() {
        if (MODE == 0) {
            isBitmapUpdated = false;
            int redoMove = redoPaths.size();

            if (redoMove != 0) {
                if (redoMove == 1) {
                    redoBtn.setEnabled(false);
                }
                targetPointsArray.add(redoTargetPointsArray.remove(redoMove - 1));
                paths.add(redoPaths.remove(redoMove - 1));

                erasing.add(redoErasing.remove(redoMove - 1));
                brushSizes.add(redoBrushSizes.remove(redoMove - 1));

                if (!undoBtn.isEnabled()) {
                    undoBtn.setEnabled(true);
                }

                UpdateCanvas(false);
            }
        }
    }

    /**
     * Moves the newest entry of each live list onto the redo lists and replays from
     * lastEiditedBitmap. Entries already merged because of UNDO_LIMIT cannot be undone this way.
     */
    private void undoBtnClicked() {
        if (MODE == 0) {
            isBitmapUpdated = false;
            int p = paths.size();

            if (p != 0) {
                if (p == 1) {
                    undoBtn.setEnabled(false);
                }

                redoTargetPointsArray.add(targetPointsArray.remove(p - 1));
                redoPaths.add(paths.remove(p - 1));

                redoErasing.add(erasing.remove(p - 1));
                redoBrushSizes.add(brushSizes.remove(p - 1));

                if (!redoBtn.isEnabled()) {
                    redoBtn.setEnabled(true);
                }
                UpdateCanvas(false);
            }
        }
    }


    /**
     * Rebuilds bitmapMaster from scratch: clear, draw the baseline, then apply each entry by its
     * operation code. With isForHighUpdate true, the restore overlay and the invalidate are both
     * skipped.
     */
    public void UpdateCanvas(boolean isForHighUpdate) {

        // The clear is needed because erase entries write transparency. Without it, pixels from an
        // undone entry would stay on the canvas.
        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasMaster.drawBitmap(lastEiditedBitmap, 0, 0, null);

        for (int i = 0; i < paths.size(); i++) {

            int brushSize = brushSizes.get(i);
            int erase = erasing.get(i);

            Paint paint = new Paint();
            if (softEdge) paint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
            else paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));
            // SRC with a transparent colour writes alpha 0 along the stroke; a normal blend of a
            // transparent colour would change nothing.
            if (erase == 1) {

                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(brushSize);
                canvasMaster.drawPath(paths.get(i), paint);
            } else if (erase == 2) {
                paint.setStrokeWidth(brushSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                BitmapShader shader = new BitmapShader(resizedBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                canvasMaster.drawPath(paths.get(i), paint);
            } else if (erase == 7) {
                // Lasso replay: snapshot the current image, clear it, draw the closed path as a
                // mask, then draw the snapshot with SRC_IN so that only pixels inside the lasso
                // survive. The mask takes the same blur and anti-alias as the live applyLasso.
                Bitmap backupBitmap = bitmapMaster.copy(bitmapMaster.getConfig(), true);
                Canvas srcCanvas = new Canvas(backupBitmap);
                srcCanvas.drawBitmap(bitmapMaster, 0, 0, null);

                Canvas dstCanvas = new Canvas(bitmapMaster);
                dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint srcPaint = new Paint();
                srcPaint.setMaskFilter(paint.getMaskFilter());
                srcPaint.setAntiAlias(true);
                dstCanvas.drawPath(paths.get(i), srcPaint);
                srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                dstCanvas.drawBitmap(backupBitmap, 0, 0, srcPaint);
            } else if (erase == 6) {
                Vector<Point> tempTargetPoints = targetPointsArray.get(i);
                for (int k = 0; k < tempTargetPoints.size(); k++) {
                    Point px = tempTargetPoints.get(k);
                    bitmapMaster.setPixel(px.x, px.y, Color.TRANSPARENT);
                }
            }
        }

        // In restore mode, the tinted-original overlay is composited again after each replay.
        if (!isForHighUpdate) {
            if (DRAWING_MODE == 2) {
                Bitmap bmap = bitmapMaster.copy(bitmapMaster.getConfig(), false);
                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
                canvasMaster.drawBitmap(bmap, 0, 0, null);
            }
            drawingImageView.invalidate();
        }
    }

    /**
     * Resets zoom only when no drawing gesture is in progress.
     */
    private void fitBtnClicked() {
        if (MODE == 0) {
            drawingImageView.resetZoom();
        }
    }

    /**
     * Asks for confirmation first. "No" is the neutral button and "Yes" the negative one.
     */
    private void resetBtnClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!");
        builder.setMessage("Progress will be lost. Are you sure?");

        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the history, redraws the resized original, and takes a new baseline copy,
                // which also drops any entries merged in because of UNDO_LIMIT.
                resetPathArrays();
                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                if (lastEiditedBitmap != null) lastEiditedBitmap = null;
                lastEiditedBitmap = resizedBitmap.copy(resizedBitmap.getConfig(), true);
                drawingImageView.invalidate();
                undoBtn.setEnabled(false);
                redoBtn.setEnabled(false);
                isBitmapUpdated = false;
            }
        });
        builder.show();
    }

    /**
     * Empties both the live and the redo lists together, keeping them aligned, and disables both
     * buttons.
     */
    public void resetPathArrays() {
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);

        targetPointsArray.clear();
        redoTargetPointsArray.clear();
        paths.clear();

        brushSizes.clear();
        erasing.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
        redoErasing.clear();
    }

    /**
     * Rebuilds every working bitmap: the resized base, the baseline (the saved edit if one can be
     * read), and bitmapMaster with its canvas. It then clears the history and selects the erase
     * tool.
     */
    public void setBitMap() {
        isImageResized = false;
        if (resizedBitmap != null ) resizedBitmap = null;
        if (bitmapMaster != null) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }
        canvasMaster = null;

        resizedBitmap = resizeBitmapByCanvas(true);

        if (wasImageSaved) {
            Bitmap editedBitmap = getBmEditedfromInternalStorage();
            // Copied as mutable ARGB_8888, because a decoded bitmap is immutable by default and
            // the baseline is drawn into when the undo limit is reached.
            if (editedBitmap != null)
                lastEiditedBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            else lastEiditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else
            lastEiditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);


        // A separate master bitmap lets UpdateCanvas redraw the baseline underneath each replay.
        bitmapMaster = Bitmap.createBitmap(lastEiditedBitmap.getWidth(), lastEiditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvasMaster = new Canvas(bitmapMaster);
        canvasMaster.drawBitmap(lastEiditedBitmap, 0, 0, null);

        drawingImageView.setImageBitmap(bitmapMaster);
        resetPathArrays();
        eraseBtnClicked();
    }


    /**
     * Scales the long side to the view: landscape fits the width, anything else fits the height.
     * If the result would be larger than the original in either dimension, the original object
     * itself is returned and isImageResized stays false. For example, 4000x3000 in a 1080 px wide
     * view gives 1080x810 at scale 0.27; 500x800 in a 1920 px tall view would grow, so the
     * original is kept.
     */
    public Bitmap resizeBitmapByCanvas(boolean isCenterImage) {

        int canvasBoundWidth = imageViewWidth;
        int canvasBoundHeight = imageViewHeight;

        float originalBitmapWidth = originalBitmap.getWidth();
        float originalBitmapHeight = originalBitmap.getHeight();

        float scaleX;
        float scaleY;

        float finalBitmapWidth;
        float finalBitmapHeight;

        if (originalBitmapWidth > originalBitmapHeight) {
            scaleX = canvasBoundWidth;
            scaleY = (scaleX * originalBitmapHeight) / originalBitmapWidth;
            finalBitmapWidth = canvasBoundWidth;
            finalBitmapHeight = scaleY;
        } else {
            scaleY = canvasBoundHeight;
            scaleX = (scaleY * originalBitmapWidth) / originalBitmapHeight;
            finalBitmapHeight = canvasBoundHeight;
            finalBitmapWidth = scaleX;
        }

        if (finalBitmapWidth > originalBitmapWidth || finalBitmapHeight > originalBitmapHeight) {
            return originalBitmap;
        }


        Bitmap backgroundBitmap = Bitmap.createBitmap((int) finalBitmapWidth, (int) finalBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        float scale;
        Matrix matrix = new Matrix();
        scale = (finalBitmapWidth / originalBitmapWidth);
        // The vertical offset comes to about zero, because finalBitmapHeight already equals scale
        // times the original height.
        matrix.postTranslate(0, (finalBitmapHeight - scale * originalBitmapHeight) / 2);
        matrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(originalBitmap, matrix, paint);
        isImageResized = true;
        return backgroundBitmap;
    }


    /**
     * Reads the app-private file "BITMAP_EDITED". A missing file or an I/O error gives null, and
     * decodeStream also gives null for data it cannot decode.
     */
    public Bitmap getBmEditedfromInternalStorage() {
        try {
            FileInputStream fileInputStream = openFileInput("BITMAP_EDITED");
            Bitmap editedBitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            return editedBitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Moves the brush preview to the finger in screen coordinates. The preview's width field takes
     * half the brush size.
     */
    public void updateBrush(float mx, float my) {
        brush.offset = OFFSET;
        brush.centerx = mx;
        brush.centery = my;
        brush.width = BRUSH_SIZE / 2.0f;
        brush.invalidate();
    }


    /**
     * Screen to bitmap coordinates: subtract OFFSET from y, subtract the view translation, divide
     * by zoom. With x 540, y 900, OFFSET 250, translation (40, 100) and zoom 2, the point is (250,
     * 275). Starting a stroke also empties the redo lists.
     */
    private void moveTopoint(TouchImageView myImageView, Bitmap drawingBitmap, float x, float y) {
        float zoom = getImageViewZoom();
        y -= OFFSET;
        if (redoPaths.size() > 0) resetRedoPathArrays();


        PointF trans = getImageViewTranslation();

        int xc = (int) ((x - trans.x) / zoom);
        int yc = (int) ((y - trans.y) / zoom);
        drawingPath.moveTo(xc, yc);

        if (DRAWING_MODE == 7) {
            lassoStartX = xc;
            lassoStartY = yc;
        }

        // Fixed for the whole stroke, so zooming mid-stroke does not change its width.
        UPDATED_BRUSH_SIZE = (int) ((BRUSH_SIZE) / zoom);
    }

    public float getImageViewZoom() {
        return drawingImageView.getCurrentZoom();
    }

    /**
     * Clears only the redo side, keeping its four lists aligned.
     */
    public void resetRedoPathArrays() {
        redoBtn.setEnabled(false);

        redoTargetPointsArray.clear();
        redoPaths.clear();

        redoBrushSizes.clear();
        redoErasing.clear();
    }


    public PointF getImageViewTranslation() {
        return drawingImageView.getTransForm();
    }


    /**
     * Adds one point to the current stroke using the same conversion as moveTopoint. The first 20
     * samples also count toward allowing multi-touch.
     */
    private void lineTopoint(TouchImageView myImageView, Bitmap drawingBitmap, float x, float y) {

        if (INITIAL_DRAWING_COUNT < INITIAL_DRAWING_COUNT_LIMIT) {
            INITIAL_DRAWING_COUNT++;
            if (INITIAL_DRAWING_COUNT == INITIAL_DRAWING_COUNT_LIMIT) {
                IS_MULTIPLE_TOUCH_ERASING = true;
            }
        }
        float zoom = getImageViewZoom();
        y -= OFFSET;
        PointF trans = getImageViewTranslation();

        int xc = (int) ((x - trans.x) / zoom);
        int yc = (int) ((y - trans.y) / zoom);

        // The bounds are strict, so a stroke that touches only column or row 0 does not count as
        // on the bitmap.
        if (!isTouchOnBitmap && xc > 0 && xc < drawingBitmap.getWidth() && yc > 0 && yc < drawingBitmap.getHeight()) {
            isTouchOnBitmap = true;
        }
        drawingPath.lineTo(xc, yc);
    }

    // Draw on touch move coordinates
    private void drawOnTouchMove() {
        // Draws the whole path so far on every move, not just the newest segment. Lasso never
        // reaches here; it cuts only on lift.
        Paint paint = new Paint();
        if (softEdge) paint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
        else paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));
        if (DRAWING_MODE == 1) {
            paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (DRAWING_MODE == 2) {
            paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader erasepointsShader = new BitmapShader(resizedBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(erasepointsShader);
        }
        canvasMaster.drawPath(drawingPath, paint);
        drawingImageView.invalidate();
    }

    // This is flood fill method which is targetting colours.
    private void applyFloodFil(float x, float y) {
        // Fill taps use TARGET_OFFSET rather than the brush OFFSET. A tap outside the bitmap
        // returns with isBitmapUpdated false, so the slider has nothing to rerun.
        isBitmapUpdated = false;
        float zoom = getImageViewZoom();
        y -= TARGET_OFFSET;
        PointF trans = getImageViewTranslation();

        int targetX = (int) ((x - trans.x) / zoom);
        int targetY = (int) ((y - trans.y) / zoom);
        if (targetX < 0 || targetX >= (bitmapMaster.getWidth()) || targetY < 0 || targetY >= (bitmapMaster.getHeight())) {
            return;
        }
        // Set before the fill; FloodFill clears it again if the seed pixel is transparent.
        isBitmapUpdated = true;
        targetValueX = targetX;
        targetValueY = targetY;

        isAsyncExecuteForThresholdChange = false;
        applyFloodFillWithProgressBar();
    }


    // Runs the flood fill while the progress spinner is shown and touches are blocked

    private void applyFloodFillWithProgressBar() {
        thresholdContainer.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        thresholdSeekBar.setEnabled(false);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For a tolerance change, the previous fill is removed first, so the new fill
                // starts again from the same seed.
                if (isAsyncExecuteForThresholdChange) undoForThresholdChange();

                // The seed colour is read after any undo, so it is the restored colour and not
                // transparent.
                FloodFill(bitmapMaster, new Point(targetValueX, targetValueY), bitmapMaster.getPixel(targetValueX, targetValueY), Color.TRANSPARENT);
                if (isBitmapUpdated) {
                    addDrawingPathToArrayList();
                    resetRedoPathArrays();
                    undoBtn.setEnabled(true);
                    redoBtn.setEnabled(false);
                }
                handler.postDelayed(new autoRunabble(), 100);
            }

            class autoRunabble implements Runnable {
                @Override
                public void run() {
                    spinner.setVisibility(View.INVISIBLE);
                    // The threshold row comes back only if the user is still in target-area mode.
                    if (DRAWING_MODE == 4)
                        thresholdContainer.setVisibility(View.VISIBLE);
                    thresholdSeekBar.setEnabled(true);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, 100);
    }

    /**
     * Puts back the pixels of the newest entry from resizedBitmap and drops that entry from all
     * four lists, but only when it is a fill (code 6). It needs at least one entry; with none, the
     * index is -1.
     */
    public void undoForThresholdChange() {
        int i = paths.size() - 1;
        if (erasing.get(i) == 6) {
            Vector<Point> tempTargetPoints = targetPointsArray.get(i);
            for (int k = 0; k < tempTargetPoints.size(); k++) {
                Point px = tempTargetPoints.get(k);
                bitmapMaster.setPixel(px.x, px.y, resizedBitmap.getPixel(px.x, px.y));
            }
            targetPointsArray.remove(i);
            paths.remove(i);
            erasing.remove(i);
            brushSizes.remove(i);
        }
    }


    // This is main floodFill mathod which is finds out the targeted colours.
    private void FloodFill(Bitmap bmp, Point pt, int targetColor, int replacementColor) {

        // A transparent seed has nothing to remove; clearing the flag keeps the empty result out
        // of the history.
        if (targetColor == Color.TRANSPARENT) {
            isBitmapUpdated = false;
            return;
        }

        Queue<Point> q = new LinkedList<>();
        q.add(pt);
        Point p;
        while (q.size() > 0) {
            p = q.poll();
            if (compareColor(bmp.getPixel(p.x, p.y), targetColor)) {
                // Taken one column to the right before p.x moves left, so the right walk starts
                // just past the seed column.
                Point temp = new Point(p.x + 1, p.y);
                // The left walk runs down to column 0 and the right walk up to the last column.
                while (p.x >= 0 && compareColor(bmp.getPixel(p.x, p.y), targetColor)) {
                    bmp.setPixel(p.x, p.y, replacementColor);
                    targetPoints.add(new Point(p.x, p.y));
                    if (p.y > 0 && compareColor(bmp.getPixel(p.x, p.y - 1), targetColor)) {
                        q.add(new Point(p.x, p.y - 1));
                    }
                    if (p.y < (bmp.getHeight() - 1) && compareColor(bmp.getPixel(p.x, p.y + 1), targetColor)) {
                        q.add(new Point(p.x, p.y + 1));
                    }
                    p.x--;
                }
                while (temp.x < bmp.getWidth() && compareColor(bmp.getPixel(temp.x, temp.y), targetColor)) {
                    bmp.setPixel(temp.x, temp.y, replacementColor);
                    targetPoints.add(new Point(temp.x, temp.y));
                    if (temp.y > 0 && compareColor(bmp.getPixel(temp.x, temp.y - 1), targetColor)) {
                        q.add(new Point(temp.x, temp.y - 1));
                    }
                    if (temp.y < (bmp.getHeight() - 1) && compareColor(bmp.getPixel(temp.x, temp.y + 1), targetColor)) {
                        q.add(new Point(temp.x, temp.y + 1));
                    }
                    temp.x++;
                }
            }
        }
    }

    // This is color comparing checking
    public boolean compareColor(int color1, int color2) {
        if (color1 == Color.TRANSPARENT || color2 == Color.TRANSPARENT) return false;
        if (color1 == color2) return true;
        int rDiff = Math.abs(Color.red(color1) - Color.red(color2));
        int gDiff = Math.abs(Color.green(color1) - Color.green(color2));
        int bDiff = Math.abs(Color.blue(color1) - Color.blue(color2));
        return (rDiff <= TOLERANCE && gDiff <= TOLERANCE && bDiff <= TOLERANCE);
    }

    /**
     * Appends the finished edit as one entry across the four lists. When UNDO_LIMIT entries exist,
     * the oldest is merged into lastEiditedBitmap and dropped from index 0 of each list. The mode
     * maps to a code: 1 erase, 2 restore, 3 or 4 fill (6), 7 lasso. Fresh path and point objects
     * replace the ones handed over.
     */
    private void addDrawingPathToArrayList() {

        if (paths.size() >= UNDO_LIMIT) {
            UpdateLastEiditedBitmapForUndoLimit();
            targetPointsArray.remove(0);
            paths.remove(0);
            erasing.remove(0);
            brushSizes.remove(0);
        }

        if (paths.size() == 0) {
            undoBtn.setEnabled(true);
            redoBtn.setEnabled(false);
        }

        if (DRAWING_MODE == 1) erasing.add(1);
        else if (DRAWING_MODE == 2) {
            erasing.add(2);
        } else if (DRAWING_MODE == 4 || DRAWING_MODE == 3) {
            erasing.add(6);
        } else if (DRAWING_MODE == 7) {
            erasing.add(7);
        }

        brushSizes.add(UPDATED_BRUSH_SIZE);
        paths.add(drawingPath);
        drawingPath = new Path();

        targetPointsArray.add(targetPoints);

        targetPoints = new Vector<>();
    }

    /**
     * Applies history entry 0 to lastEiditedBitmap, mirroring the matching branches of
     * UpdateCanvas, so the entry can be dropped without changing the replayed result. The loop
     * bounds cover only index 0.
     */
    public void UpdateLastEiditedBitmapForUndoLimit() {

        Canvas masterCanvas = new Canvas(lastEiditedBitmap);

        int startIndexRefBrushSize = 0, endIndexRefBrushSize = 1;

        for (int i = startIndexRefBrushSize; i < endIndexRefBrushSize; i++) {
            int brushSize = brushSizes.get(i);
            int erase = erasing.get(i);
            Paint paint = new Paint();
            if (softEdge) paint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
            else paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));
            if (erase == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(brushSize);
                masterCanvas.drawPath(paths.get(i), paint);
            } else if (erase == 2) {
                paint.setStrokeWidth(brushSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                BitmapShader shader = new BitmapShader(resizedBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                masterCanvas.drawPath(paths.get(i), paint);
            } else if (erase == 7) {
                // Same mask-then-SRC_IN cut as the live lasso, applied to the baseline.
                Bitmap backupBitmap = lastEiditedBitmap.copy(lastEiditedBitmap.getConfig(), true);
                Canvas srcCanvas = new Canvas(backupBitmap);
                srcCanvas.drawBitmap(lastEiditedBitmap, 0, 0, null);

                //draw PATH
                Canvas dstCanvas = new Canvas(lastEiditedBitmap);
                dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint srcPaint = new Paint();
                srcPaint.setMaskFilter(paint.getMaskFilter());
                srcPaint.setAntiAlias(true);
                dstCanvas.drawPath(paths.get(i), srcPaint);

                srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                dstCanvas.drawBitmap(backupBitmap, 0, 0, srcPaint);
            } else if (erase == 6) {
                // Clears the recorded fill pixels in the baseline for good.
                Vector<Point> tempTargetPoints = targetPointsArray.get(i);
                for (int k = 0; k < tempTargetPoints.size(); k++) {
                    Point px = tempTargetPoints.get(k);
                    lastEiditedBitmap.setPixel(px.x, px.y, Color.TRANSPARENT);
                }
            }
        }
    }

    // Apply re place colour
    private void applyRePlaceColor(float x, float y) {
        isBitmapUpdated = false;
        float zoom = getImageViewZoom();
        y -= TARGET_OFFSET;
        PointF trans = getImageViewTranslation();
        int targetX = (int) ((x - trans.x) / zoom);
        int targetY = (int) ((y - trans.y) / zoom);
        if (targetX < 0 || targetX >= (bitmapMaster.getWidth()) || targetY < 0 || targetY >= (bitmapMaster.getHeight())) {
            return;
        }
        if (bitmapMaster.getPixel(targetX, targetY) == Color.TRANSPARENT) return;
        targetValueX = targetX;
        targetValueY = targetY;

        rePlaceAcolorOfBitmap(bitmapMaster, bitmapMaster.getPixel(targetX, targetY), Color.TRANSPARENT);
        if (targetPoints.size() != 0) {
            isBitmapUpdated = true;
            if (redoPaths.size() > 0) resetRedoPathArrays();
            addDrawingPathToArrayList();
        }

    }

    public void rePlaceAcolorOfBitmap(Bitmap image, int targetColor, int replacementColor) {
        int width = image.getWidth();
        int height = image.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (compareColor(image.getPixel(x, y), targetColor)) {
                    image.setPixel(x, y, replacementColor);
                    targetPoints.add(new Point(x, y));
                }
            }
        }
        drawingImageView.invalidate();
    }

    // Apply Lasso Functionality
    private void applyLasso() {

        Bitmap backupBitmap = bitmapMaster.copy(bitmapMaster.getConfig(), true);
        //Intialise
        Canvas srcCanvas = new Canvas(backupBitmap);
        srcCanvas.drawBitmap(bitmapMaster, 0, 0, null);

        //draw PATH
        Canvas dstCanvas = new Canvas(bitmapMaster);
        dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint dstPaint = new Paint();
        if (softEdge) dstPaint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
        else dstPaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));

        dstPaint.setAntiAlias(true);
        dstCanvas.drawPath(drawingPath, dstPaint);

        dstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        dstCanvas.drawBitmap(backupBitmap, 0, 0, dstPaint);
        drawingImageView.invalidate();
    }

    /**
     * Routes each touch either to pan and zoom or to the active tool, and tracks the gesture in
     * MODE.
     */
    class mainTouchListner implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Pan wins when the zoom tool is active or a second finger arrives before the stroke
            // reaches the sample limit. A stroke already started is thrown away: brush modes
            // replay the history to wipe the live strokes drawn so far, and lasso clears its
            // outline.
            if (isPanning || (event.getPointerCount() != 1 && !IS_MULTIPLE_TOUCH_ERASING)) {

                if (INITIAL_DRAWING_COUNT > 0) {
                    if (DRAWING_MODE == 1 || DRAWING_MODE == 2) {
                        UpdateCanvas(false);
                        drawingPath.reset();
                    } else if (DRAWING_MODE == 7) {
                        drawingPath.reset();
                        brush.lessoLineDrawingPath.reset();
                        brush.invalidate();
                    }
                    INITIAL_DRAWING_COUNT = 0;
                }
                drawingImageView.onTouchEvent(event);
                MODE = 5;
            } else {

                if (action == MotionEvent.ACTION_DOWN) {
                    isTouchOnBitmap = false;
                    // Also passed to the image view, so the view has the start of the gesture if
                    // it becomes a pinch.
                    drawingImageView.onTouchEvent(event);
                    MODE = 1;
                    INITIAL_DRAWING_COUNT = 0;
                    IS_MULTIPLE_TOUCH_ERASING = false;
                    if (DRAWING_MODE == 1 || DRAWING_MODE == 2 || DRAWING_MODE == 7) {
                        moveTopoint((TouchImageView) v, bitmapMaster, event.getX(), event.getY());
                    }

                    if (DRAWING_MODE == 7) {
                        brush.resetLessoLineDrawingPath(event.getX(), event.getY());
                    }
                    updateBrush(event.getX(), event.getY());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (MODE == 1) {
                        currentx = event.getX();
                        currenty = event.getY();

                        if (DRAWING_MODE == 7)
                            brush.addLineToLessoLineDrawingPath(event.getX(), event.getY());

                        updateBrush(currentx, currenty);
                        if (DRAWING_MODE == 1 || DRAWING_MODE == 2 || DRAWING_MODE == 7) {
                            lineTopoint((TouchImageView) v, bitmapMaster, currentx, currenty);
                            // Lasso adds points but draws nothing into the bitmap while moving;
                            // only its outline is shown.
                            if (DRAWING_MODE != 7) drawOnTouchMove();
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    if (MODE == 1) {
                        // Fills act on lift. TOLERANCE is reset to 25 and the slider is synced;
                        // setProgress does not call onStopTrackingTouch, so no second fill runs.
                        if (DRAWING_MODE == 4) {
                            TOLERANCE = 25;
                            thresholdSeekBar.setProgress(TOLERANCE);
                            applyFloodFil(event.getX(), event.getY());
                        } else if (DRAWING_MODE == 3) {
                            applyRePlaceColor(event.getX(), event.getY());
                        } else if (DRAWING_MODE == 1 || DRAWING_MODE == 2 || DRAWING_MODE == 7) {
                            // A tap with no movement records nothing. A lasso is cut and recorded
                            // only if some point fell on the bitmap.
                            if (INITIAL_DRAWING_COUNT > 0) {
                                if (DRAWING_MODE == 7) {
                                    brush.lessoLineDrawingPath.reset();
                                    brush.invalidate();
                                    if (isTouchOnBitmap) applyLasso();
                                }
                                if (isTouchOnBitmap) addDrawingPathToArrayList();
                            }
                        }

                    }

                    IS_MULTIPLE_TOUCH_ERASING = false;
                    INITIAL_DRAWING_COUNT = 0;
                    MODE = 0;
                }
            }
            // Ends the gesture for the pan branch as well, so undo, redo, fit and share work again
            // after a pinch.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                MODE = 0;
            }
            return true;
        }
    }

    /**
     * The preview takes half of BRUSH_SIZE, matching updateBrush.
     */
    public void updateBrushWidth() {
        brush.width = BRUSH_SIZE / 2.0f;
        brush.invalidate();
    }

    /**
     * Shifts the preview by the change in offset: moving from 250 to 300 adds 50 to centery, so it
     * stays in line with where strokes will land.
     */
    public void updateBrushOffset() {
        float diff = OFFSET - brush.offset;
        brush.centery += diff;
        brush.offset = OFFSET;
        brush.invalidate();
    }

    /**
     * Maps progress to a diameter of progress plus 20 px and resizes the preview right away.
     */
    class brushSizeChangeListner implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BRUSH_SIZE = progress + 20.0f;
            updateBrushWidth();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The new offset affects the next converted touch point; the preview is moved to match.
     */
    class offsetChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
            OFFSET = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Acts only when the slider is released. In fill mode, it reruns the last fill at the new
     * tolerance if one was recorded since entering the mode.
     */
    class tolerenceSeekbarListner implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (DRAWING_MODE == 3 || DRAWING_MODE == 4) {
                TOLERANCE = seekBar.getProgress();
                // Nothing to redo when no fill has been recorded since entering the mode, or when
                // the last tap was off the bitmap.
                if (!isBitmapUpdated) return;
                if (DRAWING_MODE == 4) {
                    isAsyncExecuteForThresholdChange = true;
                    applyFloodFillWithProgressBar();
                } else if (DRAWING_MODE == 3) {
                    rePlaceAcolorOfBitmap(bitmapMaster, bitmapMaster.getPixel(targetValueX, targetValueY), Color.TRANSPARENT);
                }
            }
        }


    }


    /**
     * Blocks window touches before it runs. onPostExecute runs on the UI thread, where it hides
     * the spinner, counts the save, restores touch, and opens the next screen when success is
     * true.
     */
    private class imageSaveByAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                return true;
            } catch (Exception ioe) {
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean success) {
            spinner.setVisibility(View.INVISIBLE);
            SAVE_COUNT++;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (success) {
                savePhoto(highResolutionOutput, 1);
            }

        }

    }


    /**
     * Resets every tool label and icon to white before the chosen tool is highlighted in yellow.
     */
    public void callcolor() {
        tt_erase.setTextColor(getResources().getColor(R.color.white));
        tt_area.setTextColor(getResources().getColor(R.color.white));
        tt_lasso.setTextColor(getResources().getColor(R.color.white));
        tt_restore.setTextColor(getResources().getColor(R.color.white));
        tt_bg.setTextColor(getResources().getColor(R.color.white));
        tt_softage.setTextColor(getResources().getColor(R.color.white));

        eraseBtn.setColorFilter(getResources().getColor(R.color.white));
        reDrawBtn.setColorFilter(getResources().getColor(R.color.white));
        targetAreaBtn.setColorFilter(getResources().getColor(R.color.white));
        lassoBtn.setColorFilter(getResources().getColor(R.color.white));
        softedgeButton.setColorFilter(getResources().getColor(R.color.white));
        zoomAndPanBtn.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * Leaves the screen with the default behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
