/*
 * Shrinks bitmaps so that the longer side fits a maximum, keeping the aspect ratio.
 */
package com.norvalia.ImagePickerNew;

import android.graphics.Bitmap;

/**
 * Bitmap sizing for pictures that are previewed and sent Base64-encoded.
 */
public class BitmapHelper {

    /**
     * Scales the bitmap down so that its longer side is at most maxSize pixels, keeping the aspect
     * ratio. A bitmap already within the size, or null, is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // A 4000x3000 image with maxSize 1000 has ratio 1.333, so it becomes 1000 wide and
        // round(750) = 750 high; a square or portrait image takes the other branch and fixes the
        // height instead.
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            // max(1) keeps a very thin image from rounding to a zero side, which
            // createScaledBitmap rejects.
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        // Filtering is on for smoother scaling, and the source bitmap is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
