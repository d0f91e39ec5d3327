/*
 * Has the user take a photo with the camera, then rotate, pan, zoom and crop it, and save the
 * result back to the same file. onCreate starts the camera with imagePath as the output, and
 * onActivityResult loads that file as a grayscale sourceBitmap. CropTouchListener and the rotate
 * button edit imageMatrix in zoom mode. CropModeChangeListener bakes that matrix into the bitmap
 * before crop mode, where CropOverlayView fills in the crop fields that the crop button applies.
 * The finish button shrinks the bitmap to at most 1.2 times the screen and starts
 * SaveBitmapThread, whose message to CropPicHandler returns the path.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.cropPic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.io.File;

/**
 * 剪裁图片的功能。
 */
public class CropPicActivity extends Activity {

    /**
     * The working image, replaced in turn by the baked, cropped and final bitmaps;
     * SaveBitmapThread recycles it after writing the file.
     */
    Bitmap sourceBitmap;
    String imagePath;
    ImageView imageView;
    Button cropButton;
    Button rotateButton;
    /**
     * Set by rotation and pinch zoom, and cleared once the mode listener bakes imageMatrix into
     * sourceBitmap.
     */
    boolean matrixChanged;
    Matrix imageMatrix;
    RadioButton zoomModeButton;
    private Button finishButton;
    CropOverlayView cropOverlay;
    private RadioButton cropModeButton;
    /**
     * The crop rectangle in sourceBitmap pixels, written by CropOverlayView when the finger lifts
     * and zeroed by its reset. The crop button passes these values straight to
     * Bitmap.createBitmap.
     */
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;
    /**
     * Built as a field while the activity is constructed on the main thread, so the worker
     * thread's message is handled on the main thread, where views may be changed.
     */
    Handler handler = new CropPicHandler(this);

    /**
     * 根据裁剪框创建图片用于保存。
     * @return 最终的图片，创建失败则返回 null。
     */
    private Bitmap createFinalBitmap() {

        // Kept outside the try so both catch blocks can recycle a bitmap that was created before
        // the failure.
        Bitmap cropedBitmap = null;

        try {
            // Applies the current pan, zoom and rotation to the whole bitmap. With an identity
            // matrix Android may return sourceBitmap itself, which the finish button checks before
            // recycling.
            cropedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);

            // The limit is 1.2 times the screen on each side. Only oversized results are shrunk.
            if (cropedBitmap.getWidth() > 1.2 * MyApplication.screenWidth ||
                    cropedBitmap.getHeight() > 1.2 * MyApplication.screenHeight) {

                // For example, on a 1080 x 1920 screen the limits are 1296 x 2304. A 2592 x 2304
                // bitmap gives scales 0.5 and 1.0, so it is scaled toward 1296 wide, with the
                // height 1296 x 2304 / 2592 = 1152 keeping the aspect ratio.
                double widthScale = 1.2 * MyApplication.screenWidth / cropedBitmap.getWidth();
                double heightScale = 1.2 * MyApplication.screenHeight / cropedBitmap.getHeight();
                double ratio = Math.min(widthScale, heightScale);

                if (ratio < 1) {// 限制图片大小在一定大小以内
                    double toWidth;
                    double toHeight;

                    if (ratio == widthScale) {
                        toWidth = 1.2 * MyApplication.screenWidth;
                    } else {
                        toWidth = 1.2 * MyApplication.screenHeight * cropedBitmap.getWidth()
                                / cropedBitmap.getHeight();
                    }

                    if (ratio == heightScale) {
                        toHeight = 1.2 * MyApplication.screenHeight;
                    } else {
                        toHeight = 1.2 * MyApplication.screenWidth * cropedBitmap.getHeight()
                                / cropedBitmap.getWidth();
                    }

                    cropedBitmap = AppUtils.scaleBitmap(cropedBitmap, (float) Math.floor(toWidth),
                            (float) Math.floor(toHeight));
                }
            }

            // Checked again after scaling, because the scaled size comes from
            // AppUtils.scaleBitmap.
            if (cropedBitmap.getWidth() > 1.2 * MyApplication.screenWidth ||
                    cropedBitmap.getHeight() > 1.2 * MyApplication.screenHeight) {
                // The thrown error takes the same toast-and-return-null path as a real allocation
                // failure.
                throw new OutOfMemoryError();// 若仍然过大，抛出异常
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.bitmap_too_large), Toast.LENGTH_SHORT).show();

            if (cropedBitmap != null) {
                cropedBitmap.recycle();
                cropedBitmap = null;
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.bitmap_too_large), Toast.LENGTH_SHORT).show();

            if (cropedBitmap != null) {
                cropedBitmap.recycle();
                cropedBitmap = null;
            }
        }

        return cropedBitmap;
    }

    /**
     * Bakes imageMatrix into a new bitmap like createFinalBitmap, but with no shrinking: a result
     * over 1.2 times the screen gives a toast and null, and the mode listener then stays in zoom
     * mode.
     */
    final Bitmap createMatrixBitmap() {

        Bitmap matrixBitmap = null;

        try {
            matrixBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true);

            if (matrixBitmap.getWidth() > 1.2 * MyApplication.screenWidth ||
                    matrixBitmap.getHeight() > 1.2 * MyApplication.screenHeight) {
                throw new OutOfMemoryError();// 若过大，抛出异常
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.bitmap_too_large), Toast.LENGTH_SHORT).show();

            if (matrixBitmap != null) {
                matrixBitmap.recycle();
                matrixBitmap = null;
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.bitmap_too_large), Toast.LENGTH_SHORT).show();

            if (matrixBitmap != null) {
                matrixBitmap.recycle();
                matrixBitmap = null;
            }
        }

        return matrixBitmap;
    }

    public void doBtnAction(View sourceBtn) {
        switch (sourceBtn.getId()) {
            case R.id.btn_crop:// 剪裁操作
                // The coordinates are already in sourceBitmap pixels, and the matrix is reset
                // because the new bitmap is shown from scratch.
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, cropX, cropY, cropWidth, cropHeight);
                imageMatrix.reset();

                // Changing the checked button fires CropModeChangeListener, which redisplays the
                // cropped bitmap, resets or removes the overlay and disables the crop button
                // again.
                if (cropModeButton.isChecked()) {
                    zoomModeButton.setChecked(true);// 切换至缩放模式
                } else {
                    cropModeButton.setChecked(true);// 切换至剪裁模式
                }
                break;

            case R.id.btn_finish:// 完成此次操作，并保存图片
                Bitmap finalBitmap = createFinalBitmap();
                if (finalBitmap == null) {
                    return;
                }

                // sourceBitmap is recycled only when createBitmap returned a different object, so
                // the bitmap about to be saved is never recycled.
                if (finalBitmap != sourceBitmap) {
                    sourceBitmap.recycle();// sourceBitmap 肯定是不需要了
                }
                sourceBitmap = finalBitmap;

                // Dialog id 1 is built in onCreateDialog and dismissed by CropPicHandler when the
                // save message arrives.
                showDialog(1);// 显示加载
                // 新线程发送剪裁完成的消息
                new SaveBitmapThread(this).start();
                break;

            case R.id.btn_rotate:// 旋转图片
                int[] location=new int[2];
                imageView.getLocationOnScreen(location);

                float scaleX = imageView.getScaleX();
                float scaleY = imageView.getScaleY();
                // The pivot is half the bitmap's size times the view's scale, so when the view is
                // unscaled it is the bitmap's centre, for example (500, 400) for a 1000 x 800
                // bitmap.
                float px = sourceBitmap.getWidth() * scaleX / 2;
                float py = sourceBitmap.getHeight() * scaleY / 2;

                // preRotate applies the turn in the bitmap's own coordinates, before the existing
                // pan and zoom, and each press adds a further 90 degrees.
                imageMatrix.preRotate(90, px, py);
                imageView.setImageMatrix(imageMatrix);
                imageView.invalidate();
                // Marks the matrix so that entering crop mode bakes this rotation into the bitmap.
                matrixChanged = true;
                break;

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:// 正在保存图片中
                // The spinner is indeterminate, and the last argument makes it indeterminate
                // rather than cancelable.
                return ProgressDialog.show(this, null, getString(R.string.processing_info), true);

            default:
                return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera is ever started for a result, so requestCode is not checked. A cancel or
        // a failed decode closes the screen.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = AppUtils.decodeSampledBitmap(imagePath);

            if (bitmap != null) {
                // The photo is converted to grayscale before any editing, so the saved file is
                // grayscale too.
                sourceBitmap = AppUtils.toGrayscale(bitmap);// 获取选择的图片
                imageView.setImageBitmap(sourceBitmap);
                return;
            } else {
                Toast.makeText(this, getString(R.string.bitmap_load_failed), Toast.LENGTH_SHORT).show();
            }
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.syncLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageMatrix = new Matrix();
        matrixChanged = false;
        // One path serves as the camera's output, the file decoded after capture, the save target
        // and the path returned to the caller.
        imagePath = AppPaths.cropPicFile;

        // 初始化页面
        setContentView(R.layout.activity_crop_pic);

        cropButton = (Button) findViewById(R.id.btn_crop);
        finishButton = (Button) findViewById(R.id.btn_finish);
        rotateButton = (Button) findViewById(R.id.btn_rotate);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnTouchListener(new CropTouchListener(this));
        // The overlay gets this activity both as its owner, whose crop fields it writes, and as
        // its Context.
        cropOverlay = new CropOverlayView(this, this);

        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.frame);
        frameLayout.addView(cropOverlay);

        RadioGroup operMode = (RadioGroup) findViewById(R.id.rg_ac_operationMode);
        cropModeButton = (RadioButton) findViewById(R.id.rb_ac_crop);
        zoomModeButton = (RadioButton) findViewById(R.id.rb_ac_zoom);
        operMode.setOnCheckedChangeListener(new CropModeChangeListener(this));

        // 选择图片
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size photo to this file, which
        // onActivityResult then decodes instead of reading the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
        startActivityForResult(intent, 1);
    }
}
