// Stand-in for the image cropper's (com.vanniktech:android-image-cropper, package
// com.canhub.cropper) CropImageActivity: the crop screen CropImageContract starts. It loads the
// image (scaled down to at most MAX_SIDE pixels a side), shows it in a CropImageView, and on OK
// writes the cropped part as a JPEG to the cache and returns its Uri.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    static final String EXTRA_SOURCE = "com.canhub.cropper.SOURCE";
    static final String EXTRA_GUIDELINES = "com.canhub.cropper.GUIDELINES";
    static final String EXTRA_WINDOW = "com.canhub.cropper.WINDOW";
    static final String EXTRA_RESULT = "com.canhub.cropper.RESULT";
    static final String EXTRA_ERROR = "com.canhub.cropper.ERROR";
    private static final int MAX_SIDE = 2048;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(EXTRA_SOURCE);
        Rect window = intent.getParcelableExtra(EXTRA_WINDOW);
        String guidelines = intent.getStringExtra(EXTRA_GUIDELINES);

        Bitmap bitmap;
        int sampleSize;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(source, bounds);
            sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = decode(source, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + source);
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        if (window != null) {
            window = new Rect(window.left / sampleSize, window.top / sampleSize,
                    window.right / sampleSize, window.bottom / sampleSize);
        }

        cropImageView = new CropImageView(this);
        cropImageView.setImage(bitmap, window,
                guidelines != null ? CropImageView.Guidelines.valueOf(guidelines) : CropImageView.Guidelines.OFF);

        // Only cancel and OK buttons; the library's crop screen also offers rotate and flip menu
        // items.
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void crop() {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception e) {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, String.valueOf(e.getMessage())));
        finish();
    }
}
