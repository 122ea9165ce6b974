/*
 * Turns Base64 image text into a Bitmap in one static call, and returns null instead of throwing
 * when the text is missing or cannot be decoded.
 */
package com.norvalia.ImagePickerNew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns the Base64 image data that the service sends (receipts, QR codes) into a Bitmap.
 */
public class ImageConverter {

    /**
     * Decodes Base64 text (line breaks allowed) into a Bitmap; null when the text is empty, not
     * Base64, or not an image.
     */
    public static Bitmap base64ToBitmap(String encodedImage) {
        if (encodedImage == null || encodedImage.length() == 0) {
            return null;
        }
        try {
            // Base64.DEFAULT accepts the line breaks the text may carry, and text that is not
            // Base64 throws IllegalArgumentException, which the catch turns into null.
            byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            // BitmapFactory returns null itself when the bytes are not a decodable image, so that
            // case needs no separate check.
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
