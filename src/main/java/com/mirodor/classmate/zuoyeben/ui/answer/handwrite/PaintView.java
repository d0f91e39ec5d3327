/*
 * Handwriting surface: finger or stylus gestures become shapes that are previewed on screen while
 * the touch lasts and then painted into an offscreen page bitmap through the shared canvas.
 * onSizeChanged must run first, because it creates the page bitmap that onDraw, exportBitmap and
 * the final stroke draws rely on. Each finished shape goes to StrokeHistory. On undo and redo,
 * StrokeHistory rebuilds the page by replaying shapes, reading this view's canvas, viewWidth,
 * viewHeight and savedBitmap directly. ToolTypeMap turns the selected tool into the shape created
 * on touch down.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.CircleShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.CurveShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.LineShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.OvalShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.PictureShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.RectShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape.SquareShape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.stylus.StylusDetector;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.eraser.EraserStroke;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StateListener;

public class PaintView extends View {
    /**
     * Built in initialize with this view as both of its targets; undo and redo repaint the page
     * bitmap through it.
     */
    private StrokeHistory history;
    /**
     * Number of strokes kept undoable; it is set before initialize, which reads it when building
     * the history.
     */
    private int historySize;
    private boolean touchDisabled;
    private StateListener listener;

    private int tool;
    private boolean touchFilterEnabled;

    /**
     * Offscreen layer holding every finished stroke; the shared canvas draws into it, and onDraw
     * and exportBitmap composite it over the background.
     */
    private Bitmap pageBitmap;
    private Bitmap backgroundBitmap;

    /**
     * Only the first onSizeChanged sizes the page; later size changes keep the original bitmap,
     * bounds and export size.
     */
    private boolean sizeInitialized;
    /**
     * When set, StrokeHistory restores this image before replaying strokes; otherwise it starts
     * from a blank bitmap.
     */
    Bitmap savedBitmap;

    /**
     * Shape of the current touch; it stays set after the touch ends, so the eraser outline still
     * shows afterwards.
     */
    private Shape currentStroke;
    private int strokeWidth;
    /**
     * Eraser diameter in pixels; the outline circle in onDraw uses half of it.
     */
    private int brushSize;

    private int strokeColor;
    private int backgroundColor;

    private float touchX;
    private float touchY;
    /**
     * True once the finger lifts or a second pointer appears; it stops the live preview in onDraw.
     */
    private boolean touchEnded;
    private Paint bitmapPaint;
    private Paint strokePaint;

    private RectF bounds;
    private StylusDetector touchFilter;


    /**
     * Set on a single-pointer ACTION_UP or an inserted picture, and cleared only by clearCanvas.
     */
    private boolean drawn;
    /**
     * Chooses unscaled background drawing in onDraw and bottom trimming in exportBitmap.
     */
    private boolean trimOnSave;

    // width/height of the bitmap that is the actual drawing surface
    int viewWidth;
    int viewHeight;

    // bitmap drawing things
    Canvas canvas;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canvas = null;
        bitmapPaint = null;
        strokePaint = null;
        history = null;
        historySize = 20;
        sizeInitialized = false;
        touchEnded = false;
        pageBitmap = null;
        backgroundBitmap = null;
        currentStroke = null;
        savedBitmap = null;
        trimOnSave = true;

        initialize();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canvas = null;
        bitmapPaint = null;
        strokePaint = null;
        history = null;
        historySize = 20;
        sizeInitialized = false;
        touchEnded = false;
        pageBitmap = null;
        backgroundBitmap = null;
        currentStroke = null;
        savedBitmap = null;
        trimOnSave = true;

        initialize();
    }

    /**
     * Swaps in a blank transparent page of the given size and points the shared canvas at it, so
     * later draws land there; StrokeHistory calls this before replaying strokes.
     */
    final void recreateBitmap(int w, int h) {
        pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(pageBitmap);
    }

    /**
     * Checks for null and for an already recycled bitmap, so callers can pass either layer at any
     * time.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if ((bitmap != null) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void initialize() {
        canvas = new Canvas();
        tool = ShapeType.CURVE;
        strokeWidth = 3;
        strokeColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        touchFilter = new StylusDetector();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        history = new StrokeHistory(this, this, historySize);
    }

    /**
     * Composites, bottom to top, the background color, the background image and the page onto a
     * new bitmap of the first measured size. It needs onSizeChanged to have run, because
     * Bitmap.createBitmap rejects a zero size and pageBitmap is null before then.
     */
    public final Bitmap exportBitmap() {
        Canvas canvas = new Canvas();
        Bitmap saveBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(saveBitmap);
        canvas.drawColor(backgroundColor);

        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }

        canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
        // The copy from AppUtils.trimBottomEdge, computed against the background color, replaces
        // the composite, which is recycled once the copy exists.
        if (trimOnSave) {
            Bitmap tempBitmap = AppUtils.trimBottomEdge(saveBitmap, backgroundColor);
            recycleBitmap(saveBitmap);
            saveBitmap = tempBitmap;
        }

        return saveBitmap;
    }

    public final void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }


    public final void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    /**
     * Draws the picture straight into the page and records it like a finished stroke, so undo can
     * remove it and it counts as a drawing.
     */
    public final void addImageStroke(Bitmap image, int x, int y) {
        Shape is = new PictureShape(image, x, y);
        is.draw(canvas);
        history.addStroke(is);
        drawn = true;
        invalidate();
    }

    // names the answer screen's helpers call
    public final Bitmap getBitmap() {
        return exportBitmap();
    }

    public final boolean hasDrawing() {
        return isDrawn();
    }

    public final void drawBitmap(Bitmap image, int x, int y) {
        addImageStroke(image, x, y);
    }

    public final void setListener(StateListener listener) {
        this.listener = listener;
    }

    public final void setTouchFilterEnabled(boolean filterTouches) {
        touchFilterEnabled = filterTouches;
    }

    /**
     * Replaces the page with a blank one and wipes all history, so nothing can be undone
     * afterwards. Before the first layout a 10x10 page is used, because createBitmap rejects zero
     * sizes.
     */
    public final void clearCanvas() {
        drawn = false;
        recycleBitmap(pageBitmap);

        if (viewWidth != 0 && viewHeight != 0) {
            pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        } else {
            pageBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        canvas.setBitmap(pageBitmap);
        invalidate();

        history.clearAll();
    }

    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * StrokeHistory uses this to restore savedBitmap. The new page comes from
     * AppUtils.fitBitmapToSize at the given bitmap's own size, and a null argument leaves the page
     * untouched.
     */
    protected final void replaceBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            recycleBitmap(pageBitmap);
            pageBitmap = AppUtils.fitBitmapToSize(newBitmap,
                    newBitmap.getWidth(), newBitmap.getHeight());
            if ((pageBitmap != null) && (canvas != null)) {
                canvas.setBitmap(pageBitmap);
                invalidate();
            }
        }
    }

    public final void setTouchDisabled(boolean disableTouch) {
        touchDisabled = disableTouch;
    }

    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public final boolean isDrawn() {
        return drawn;
    }

    /**
     * Frees both layers; drawing or exporting afterwards would use recycled bitmaps, which throws.
     */
    public final void recycleBitmaps() {
        recycleBitmap(backgroundBitmap);
        recycleBitmap(pageBitmap);
    }

    public final void setTool(int tool) {
        this.tool = tool;
    }


    public final void undo() {
        if (history != null) {
            history.undo();
        }
    }

    public final void redo() {
        if (history != null) {
            history.redo();
        }
    }

    public final boolean canUndo() {
        return history.canUndo();
    }

    public final boolean canRedo() {
        return history.canRedo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted back to front: background color, background image, finished page,
        // then tool feedback.
        canvas.drawColor(backgroundColor);

        if (backgroundBitmap != null) {
            // With trimOnSave the image is drawn at its own size from the top-left; otherwise it
            // is scaled to fill the first measured bounds.
            if (trimOnSave) {
                canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
            } else {
                canvas.drawBitmap(backgroundBitmap, null, bounds, bitmapPaint);
            }
        }

        canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);

        // Eraser outline around the finger: black while touching, white once the touch has ended.
        // A brushSize of 15 gives radius 7 through integer division.
        if (currentStroke != null && tool == ShapeType.ERASER) {
            strokePaint.setColor(touchEnded ? Color.WHITE : Color.BLACK);
            canvas.drawCircle(touchX, touchY, brushSize / 2, strokePaint);
        }

        // Non-eraser shapes show only as a live preview until ACTION_UP paints them into the page.
        if (!touchEnded) {
            if (currentStroke != null && tool != ShapeType.ERASER) {
                currentStroke.draw(canvas);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The page bitmap, the export size and the bounds used for a scaled background all follow
        // only the first size reported.
        if (!sizeInitialized) {
            recreateBitmap(w, h);
            viewWidth = w;
            viewHeight = h;
            sizeInitialized = true;

            bounds = new RectF(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two or more fingers abort drawing: the listener is told multi-touch is active, the
        // preview is hidden, and the event is declined so a parent view can take it.
        if (event.getPointerCount() > 1) {
            listener.onStateChanged(true);
            touchEnded = true;
            invalidate();
            return false;
        }

        listener.onStateChanged(false);

        // With the filter on, events that StylusDetector rejects are consumed without drawing.
        if (touchFilterEnabled) {
            if (!touchFilter.isStylus(event)) {
                return true;
            }
        }

        if (touchDisabled) {
            return true;
        }

        if (touchFilterEnabled & !touchFilter.isStylus(event)) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        // The latest position also places the eraser outline in onDraw.
        touchX = x;
        touchY = y;
        touchEnded = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // case values are the ones assigned in ToolTypeMap
                switch (ToolTypeMap.ordinalMap[tool - 1]) {
                    case 2:
                        currentStroke = new CurveShape(x, y, strokeWidth, strokeColor);
                        break;
                    case 7:
                        currentStroke = new EraserStroke(x, y, brushSize);
                        break;
                    case 5:
                        currentStroke = new RectShape(x, y, strokeWidth, strokeColor);
                        break;
                    case 6:
                        currentStroke = new SquareShape(x, y, strokeWidth, strokeColor);
                        break;
                    case 1:
                        currentStroke = new CircleShape(x, y, strokeWidth, strokeColor);
                        break;
                    case 4:
                        currentStroke = new OvalShape(x, y, strokeWidth, strokeColor);
                        break;
                    case 3:
                        currentStroke = new LineShape(x, y, strokeWidth, strokeColor);
                        break;
                    default:
                        break;
                }

                // A new stroke starts a new branch, so strokes undone earlier can no longer be
                // redone.
                history.clearRedo();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    touchEnded = true;
                    invalidate();
                    return false;
                }
                currentStroke.updatePoint(x, y);
                // Erasing is written into the page on every move, so its effect shows at once;
                // other shapes wait for ACTION_UP.
                if (tool == ShapeType.ERASER) {
                    currentStroke.draw(canvas);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    drawn = true;
                }

                // The stroke is recorded before its last point is added. History holds the same
                // object, so a replay still includes that point.
                if (drawn) {
                    history.addStroke(currentStroke);
                }

                currentStroke.updatePoint(x, y);
                // Final paint into the page bitmap; touchEnded then hides the preview so the shape
                // isn't drawn twice.
                currentStroke.draw(canvas);
                invalidate();

                touchEnded = true;
                break;
        }

        return true;
    }
}
