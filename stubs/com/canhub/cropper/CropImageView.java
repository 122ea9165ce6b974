// Stand-in for the image cropper's (com.vanniktech:android-image-cropper, package
// com.canhub.cropper) CropImageView: shows the image with the crop window framed (and its
// guidelines), cuts that window out, and names the outcome types the callers read.
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

/**
 * This class extends ImageView and draws a fixed frame that the user cannot move, unlike the
 * library's CropImageView, which is a FrameLayout whose crop window can be dragged and resized.
 */
public class CropImageView extends ImageView {

    /**
     * The library's Guidelines also has ON_TOUCH.
     */
    public enum Guidelines {
        OFF, ON
    }

    /** The outcome of a crop: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {
        /**
         * The library's result also carries the bitmap, the original Uri, the crop points and
         * rect, the rotation and the sample size.
         */
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private Rect cropWindow;
    private Guidelines guidelines = Guidelines.OFF;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
        shadePaint.setColor(0x99000000);
    }

    /** Shows the image; the window is kept only where it overlaps the image, else the whole image. */
    public void setImage(Bitmap bitmap, Rect window, Guidelines guidelines) {
        this.bitmap = bitmap;
        Rect whole = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.cropWindow = window != null && !window.isEmpty() && window.intersect(whole) ? window : whole;
        this.guidelines = guidelines;
        setImageBitmap(bitmap);
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, cropWindow.left, cropWindow.top, cropWindow.width(), cropWindow.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF(cropWindow);
        matrix.mapRect(image);
        matrix.mapRect(frame);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3f;
                float y = frame.top + frame.height() * i / 3f;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }
}
