/*
 * Draws the crop rectangle over the image and turns finger drags into a crop rectangle in
 * sourceBitmap pixels. Each touch event first works out where CENTER_INSIDE places the bitmap in
 * the image view: the shown size and the scale factor. It clamps the finger to that area, keeps
 * the rectangle in view coordinates for onDraw, and on lift writes cropX, cropY, cropWidth and
 * cropHeight to the activity. It enables the crop button only when both sides exceed 50 bitmap
 * pixels.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.cropPic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

final class CropOverlayView extends ViewGroup {

    /**
     * The rectangle's corners are in view coordinates. left/top is where the finger went down and
     * right/bottom where it is now, so right may be less than left when dragging up or left.
     */
    private float top;
    private float left;
    private float right;
    private float bottom;
    private Paint paint;

    final CropPicActivity activity;

    public CropOverlayView(CropPicActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // A ViewGroup skips onDraw by default; without this call the rectangle would never be
        // painted.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public final void reset() {
        left = right = top = bottom = 0;
        // The activity's crop parameters are zeroed as well, so a crop cannot reuse a rectangle
        // from an earlier image.
        activity.cropX = activity.cropY = activity.cropWidth = activity.cropHeight = 0;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is given the bounds passed to this view.
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float scaleRatio;
        // These start as the bitmap's own size and are replaced below by its shown size when it
        // has to shrink to fit.
        float newImgWidth = activity.sourceBitmap.getWidth();
        float newImgHeight = activity.sourceBitmap.getHeight();
        float oldImgWidth = activity.imageView.getWidth();
        float oldImgHeight = activity.imageView.getHeight();
        final float widthRatio = oldImgWidth / newImgWidth;
        final float heightRatio = oldImgHeight / newImgHeight;
        float minRatio = Math.min(widthRatio, heightRatio);

        // CENTER_INSIDE only shrinks, so a ratio of 1 or more means the bitmap is shown at full
        // size. For example, a 2000 x 1000 bitmap in a 1000 x 800 view gives ratios 0.5 and 0.8,
        // so it is shown at 1000 x 500 with scaleRatio 0.5.
        if (minRatio < 1) {
            if (minRatio == widthRatio) {
                newImgWidth = oldImgWidth;
            } else {
                // The side that is not the limiting one keeps the bitmap's aspect ratio.
                newImgWidth = oldImgHeight * activity.sourceBitmap.getWidth()
                        / activity.sourceBitmap.getHeight();
            }

            if (minRatio == heightRatio) {
                newImgHeight = oldImgHeight;
            } else {
                newImgHeight = oldImgWidth * activity.sourceBitmap.getHeight()
                        / activity.sourceBitmap.getWidth();
            }
            scaleRatio = minRatio;
        } else {
            scaleRatio = 1;
        }

        float touchX, touchY;

        int touchAction = event.getAction();
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:// 按下准备开始剪裁
                // Touches are clamped to the centred image area. In the example above the image
                // spans x 0 to 1000 and y 150 to 650, so a press at (200, 100) starts the
                // rectangle at (200, 150).
                touchX = Math.max(event.getX(), (oldImgWidth - newImgWidth) / 2);
                left = Math.min(touchX, (oldImgWidth + newImgWidth) / 2);
                touchY = Math.max(event.getY(), (oldImgHeight - newImgHeight) / 2);
                top = Math.min(touchY, (oldImgHeight + newImgHeight) / 2);
                right = left;
                bottom = top;
                break;

            case MotionEvent.ACTION_MOVE:// 手指移动
                touchX = Math.max(event.getX(), (oldImgWidth - newImgWidth) / 2);
                right = Math.min(touchX, (oldImgWidth + newImgWidth) / 2);
                touchY = Math.max(event.getY(), (oldImgHeight - newImgHeight) / 2);
                bottom = Math.min(touchY, (oldImgHeight + newImgHeight) / 2);

                // Only moves trigger a redraw; a fresh press leaves a zero-size rectangle until
                // the finger moves.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:// 获取剪裁参数，如果宽和高均大于 50，则剪裁按钮可用
                // The smaller corner is used so that a rectangle dragged up or left still yields
                // the right origin. Subtracting the margin converts it to coordinates inside the
                // shown image.
                float offsetX = Math.min(left, right) - (oldImgWidth - newImgWidth) / 2;
                float offsetY = Math.min(top, bottom) - (oldImgHeight - newImgHeight) / 2;

                // Dividing by scaleRatio converts shown pixels to bitmap pixels. In the example, a
                // rectangle from (200, 150) to (600, 450) becomes cropX 400, cropY 0, width 800,
                // height 600.
                activity.cropX = (int) (offsetX / scaleRatio);
                activity.cropY = (int) (offsetY / scaleRatio);
                activity.cropWidth = (int) (Math.abs(left - right) / scaleRatio);
                activity.cropHeight = (int) (Math.abs(top - bottom) / scaleRatio);

                activity.cropButton.setEnabled
                        (activity.cropWidth > 50 && activity.cropHeight > 50);
                break;

            default:
                // Returning false for other actions leaves them to other views.
                return false;
        }

        return true;
    }
}
