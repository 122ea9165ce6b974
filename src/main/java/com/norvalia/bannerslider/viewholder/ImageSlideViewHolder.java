/*
 * Wraps one slide's ImageView. bindImage uses the loader registered through Slider.init, and when
 * none has been registered it only shows the placeholder resource.
 */
package com.norvalia.bannerslider.viewholder;

import android.widget.ImageView;

import com.norvalia.bannerslider.Slider;

/**
 * One slide: an image view that the slider's image loader fills.
 */
public class ImageSlideViewHolder {

    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImage(String imageUrl, int placeHolder, int errorDrawable) {
        if (Slider.getImageLoadingService() != null) {
            Slider.getImageLoadingService().loadImage(imageUrl, placeHolder, errorDrawable, imageView);
        } else {
            // Without a loader, imageUrl and errorDrawable are not used.
            imageView.setImageResource(placeHolder);
        }
    }
}
