/*
 * Shows one page image that can be handled by touch. onCreate takes the "resourceFile" extra and
 * looks it up in DataRepository. It decodes the file at the resource path when the row is marked
 * loaded, and otherwise the save path, where ImageLoadTask stores the downloaded thumbnail. The
 * image is scaled down to fit, centred through a matrix and given to an ImageView in MATRIX mode.
 * A LoadEndReceiver registered for the load-end action swaps in the loaded file when it arrives,
 * and onDestroy recycles the bitmap and unregisters the receiver.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.FileInfo;

public class ShowPageActivity extends Activity {
    /**
     * Owned by this activity. LoadEndReceiver replaces and recycles it, and onDestroy recycles it.
     */
    Bitmap bitmap;
    ImageView imageView;
    DataRepository repository;
    FileInfo resourceFile;
    /**
     * Current display matrix; LoadEndReceiver replaces it with a fresh one.
     */
    Matrix matrix;
    String filePath;
    private BroadcastReceiver loadEndReceiver = new LoadEndReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repository = new DataRepository(this);
        matrix = new Matrix();
        resourceFile = (FileInfo) getIntent().getSerializableExtra("resourceFile");
        // After finish() execution still continues: bitmap stays null, so the later branch shows
        // the toast and calls finish() again.
        if (resourceFile == null) {
            Toast.makeText(this, "打开错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            FileInfo file = repository.findResourceFile(resourceFile.getUserId(), resourceFile.getFileId());
            if (file != null) {
                // An isLoaded value of 1 selects the downloaded resource path; any other value
                // falls back to the save path.
                if (file.getIsLoaded() == 1) {
                    filePath = AppUtils.getResourcePath(resourceFile);
                } else {
                    filePath = AppUtils.getResourceSavePath(resourceFile);
                }
                bitmap = BitmapFactory.decodeFile(filePath);
            } else {
                Toast.makeText(this, "打开错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        setContentView(R.layout.activity_crop_pic_notebook);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnTouchListener(new ImageTouchListener(this));

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // The MATRIX scale type is needed for setImageMatrix to take effect.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            int screenWidth = MyApplication.screenWidth;
            int screenHeight = MyApplication.screenHeight;
            int bitmap_w = bitmap.getWidth();
            int bitmap_h = bitmap.getHeight();
            float sx = 1.0f;
            if (bitmap_w > screenWidth || bitmap_h > screenHeight) {
                // A 3000x2000 bitmap on a 1080x1920 screen gives ratios about 2.78 and 1.04, so sx
                // is about 0.36 and the bitmap is drawn at 1080x720.
                sx = 1 / Math.max(bitmap_w / (screenWidth * 1.0f), bitmap_h / (screenHeight * 1.0f));
                matrix.postScale(sx, sx);
            }

            // The scaled size is truncated to int before centring. In the example above, top
            // padding is (1920 - 720) / 2 = 600.
            float paddingLeft = (screenWidth - (int) (bitmap_w * sx)) / 2.0f;
            float paddingTop = (screenHeight - (int) (bitmap_h * sx)) / 2.0f;
            matrix.postTranslate(paddingLeft, paddingTop);
            // 将图片显示到imageview里
            imageView.setImageMatrix(matrix);
        } else {
            Toast.makeText(this, "打开错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirodor.classmate.zuoyeben.intent.loadend");
        // The receiver is registered on every path, even after finish(), so the unconditional
        // unregisterReceiver in onDestroy always has a matching registration.
        registerReceiver(loadEndReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled to free its pixel memory, and the field is nulled so it is not
        // used again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        unregisterReceiver(loadEndReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.syncLanguage(this);
    }
}
