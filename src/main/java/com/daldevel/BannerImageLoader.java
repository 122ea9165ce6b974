/*
 * Gives the banner slider an image loader that hands each URL to Picasso's shared instance, with a
 * placeholder while loading and an error drawable on failure.
 */
package com.daldevel;

import android.content.Context;
import android.widget.ImageView;

import com.norvalia.bannerslider.ImageLoadingService;
import com.squareup.picasso.Picasso;

/**
 * Loads the home banner images with Picasso.
 */
public class BannerImageLoader implements ImageLoadingService {

    Context context;

    public BannerImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        Picasso.get().load(url).placeholder(placeHolder).error(errorDrawable).into(imageView);
    }
}
