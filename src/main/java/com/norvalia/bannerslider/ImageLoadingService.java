/*
 * Pluggable image loader: the slider calls loadImage with a URL, a placeholder and an error
 * drawable for each slide.
 */
package com.norvalia.bannerslider;

import android.widget.ImageView;

/**
 * Loads a slide's image into its view; the slider is handed one through {@link Slider#init}.
 */
public interface ImageLoadingService {

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
