/*
 * Commits an image the user placed on a floating overlay into the paint view. It reads where the
 * overlay's image view sits and converts that position to coordinates inside the paint view. Next
 * it scales the bitmap to the overlay's size and adds it as an image stroke. Images larger than
 * the limit are refused with a toast. In both outcomes the source bitmap is recycled and the
 * overlay view is removed from the window manager.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;

final class InsertBitmapClickListener implements View.OnClickListener {
    final BrowseActivity activity;
    final Bitmap bitmap;
    final ImageView imageView;
    final View view;
    final WindowManager windowManager;

    InsertBitmapClickListener(BrowseActivity activity, ImageView imageView, Bitmap bitmap, WindowManager windowManager, View view) {
        this.activity = activity;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.windowManager = windowManager;
        this.view = view;
    }

    public final void onClick(View v) {
        this.activity.paintView.getLayoutParams();
        new ImagePosition(this.activity);
        ImagePosition localImagePosition = BrowseActivity.getImagePosition(this.activity, this.imageView);
        LinearLayout.LayoutParams localLayoutParams2 = (LinearLayout.LayoutParams) this.activity.paintView.getLayoutParams();
        int i = this.activity.dragLayout.getBottom();
        int j = (int) localImagePosition.leftMargin;
        // Turns the window-relative top into a position within the scrolled paint content.
        // Example: topMargin 500, drag bar bottom 100 and scrollY 300 give k = 700, and the paint
        // view's own margins are then subtracted for m and n.
        int k = (int) (localImagePosition.topMargin - i + this.activity.paintScrollView.getScrollY());
        int m = j - localLayoutParams2.leftMargin;
        int n = k - localLayoutParams2.topMargin;
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
        int i1 = localDisplayMetrics.widthPixels;
        int i2 = localDisplayMetrics.heightPixels;
        // Width and height are centerX and centerY minus the left and top margins. The same
        // differences are the target size of the scaled bitmap below.
        int i3 = (int) (localImagePosition.centerX - localImagePosition.leftMargin);
        int i4 = (int) (localImagePosition.centerY - localImagePosition.topMargin);
        // Refuses images more than 1.2 times the screen in either direction. On a 1080-pixel-wide
        // screen, a width of 1297 is rejected and 1296 is accepted.
        if ((i3 > 1.2D * i1) || (i4 > 1.2D * i2)) {
            BrowseActivity.recycleBitmap(this.bitmap);
            this.windowManager.removeView(this.view);
            Toast.makeText(this.activity, this.activity.getString(R.string.bitmap_too_large), Toast.LENGTH_SHORT).show();
            return;
        }
        // createScaledBitmap throws IllegalArgumentException if either size is zero or negative.
        Bitmap localBitmap = Bitmap.createScaledBitmap(this.bitmap, (int) (localImagePosition.centerX - localImagePosition.leftMargin), (int) (localImagePosition.centerY - localImagePosition.topMargin), true);

        this.activity.paintView.addImageStroke(localBitmap, m, n);
        // Both the source and the scaled bitmap are recycled as soon as addImageStroke returns.
        BrowseActivity.recycleBitmap(this.bitmap);
        BrowseActivity.recycleBitmap(localBitmap);
        this.windowManager.removeView(this.view);
    }
}
