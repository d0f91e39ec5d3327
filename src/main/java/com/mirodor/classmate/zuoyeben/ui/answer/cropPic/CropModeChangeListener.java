/*
 * Switches the crop screen between crop mode and zoom mode. Entering crop mode first bakes any
 * pending zoom or rotation in imageMatrix into a fresh sourceBitmap, because the crop overlay maps
 * touches onto sourceBitmap shown unscaled by the matrix. Each switch then shows or removes the
 * overlay, picks the matching scale type, sets whether rotate is allowed, redisplays the bitmap
 * and disables the crop button until a new rectangle is drawn.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.cropPic;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class CropModeChangeListener implements RadioGroup.OnCheckedChangeListener {

    final CropPicActivity activity;

    CropModeChangeListener(CropPicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        ViewGroup frameLayout = (ViewGroup) activity.findViewById(R.id.frame);

        if (checkedId == R.id.rb_ac_crop && activity.matrixChanged) {// 剪裁模式
            Bitmap matrixBitmap = activity.createMatrixBitmap();
            // If the baked bitmap would be too large, checking the zoom button fires this listener
            // again for zoom mode. Returning here stops the crop branch from also running.
            if (matrixBitmap == null) {
                activity.zoomModeButton.setChecked(true);
                return;
            }
            // The new bitmap already holds the matrix's effect, so the old one is recycled and the
            // matrix reset to identity to avoid applying it twice.
            activity.sourceBitmap.recycle();// 旧的不需要了
            activity.sourceBitmap = matrixBitmap;
            activity.imageMatrix.reset();
            activity.matrixChanged = false;
        }

        switch (checkedId) {
            case R.id.rb_ac_crop:// 剪裁模式
                // reset clears the drawn rectangle and zeroes the activity's crop parameters, so
                // no stale rectangle from an earlier crop can be used.
                activity.cropOverlay.reset();
                frameLayout.addView(activity.cropOverlay);
                // CENTER_INSIDE is the display rule CropOverlayView assumes when it converts touch
                // points back to bitmap pixels.
                activity.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                activity.rotateButton.setEnabled(false);
                break;

            case R.id.rb_ac_zoom:// 缩放模式
                frameLayout.removeView(activity.cropOverlay);
                activity.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                // In zoom mode the matrix drives the display, so it is reapplied after the scale
                // type changes.
                activity.imageView.setImageMatrix(activity.imageMatrix);
                activity.rotateButton.setEnabled(true);
                break;

            default:
                break;
        }

        // 更新图片显示
        activity.imageView.setImageBitmap(activity.sourceBitmap);
        // 切换模式后剪裁按钮不可用
        activity.cropButton.setEnabled(false);
    }
}
