/*
 * Mutable holder for an image's left and top margins and its center point, tied to one browse
 * screen.
 */
package com.mirodor.classmate.zuoyeben.ui;

public final class ImagePosition {
    public float leftMargin;
    public float topMargin;
    public float centerX;
    public float centerY;
    final BrowseActivity activity;

    public ImagePosition(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
    }
}
