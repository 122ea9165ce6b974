// Stand-in for the image cropper's (com.vanniktech:android-image-cropper, package
// com.canhub.cropper) CropImageContract: starts CropImageActivity on the image and reads back the
// cropped file's Uri, or why there is none.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {

    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        CropImageOptions options = input.cropImageOptions != null ? input.cropImageOptions : new CropImageOptions();
        // Only the source Uri, the guidelines and the initial window reach the crop screen,
        // whereas the library's contract hands CropImageActivity the whole options object.
        return new Intent(context, CropImageActivity.class)
                .putExtra(CropImageActivity.EXTRA_SOURCE, input.uri)
                .putExtra(CropImageActivity.EXTRA_GUIDELINES, options.guidelines.name())
                .putExtra(CropImageActivity.EXTRA_WINDOW, options.initialCropWindowRectangle);
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        Uri uri = intent == null ? null : (Uri) intent.getParcelableExtra(CropImageActivity.EXTRA_RESULT);
        if (resultCode == Activity.RESULT_OK && uri != null) {
            return new CropImageView.CropResult(uri, null);
        }
        String error = intent == null ? null : intent.getStringExtra(CropImageActivity.EXTRA_ERROR);
        return new CropImageView.CropResult(null, new Exception(error != null ? error : "Crop cancelled"));
    }
}
