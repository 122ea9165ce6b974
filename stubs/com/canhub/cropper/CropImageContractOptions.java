// Stand-in for the image cropper's (com.vanniktech:android-image-cropper, package
// com.canhub.cropper) CropImageContractOptions: the image to crop and how.
package com.canhub.cropper;

import android.net.Uri;

public class CropImageContractOptions {

    final Uri uri;
    final CropImageOptions cropImageOptions;

    public CropImageContractOptions(Uri uri, CropImageOptions cropImageOptions) {
        this.uri = uri;
        this.cropImageOptions = cropImageOptions;
    }
}
