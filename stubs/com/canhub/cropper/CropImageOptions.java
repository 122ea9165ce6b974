// Stand-in for the image cropper's (com.vanniktech:android-image-cropper, package
// com.canhub.cropper) CropImageOptions: that library needs androidx parts no registry here serves.
// How the crop screen shows and crops the image.
package com.canhub.cropper;

import android.graphics.Rect;

public class CropImageOptions {

    /** Whether the crop window shows its rule-of-thirds lines. */
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;

    /** The part of the image to keep, in image pixels; null keeps the whole image. */
    public Rect initialCropWindowRectangle;
}
