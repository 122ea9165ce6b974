/*
 * Abstract data source for Slider: getItemCount sets the page count and onBindSlide fills each
 * newly created slide.
 */
package com.norvalia.bannerslider.adapter;

import com.norvalia.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Tells the slider how many slides there are and binds the image of each.
 */
public abstract class SliderAdapter {

    public abstract int getItemCount();

    public abstract void onBindSlide(int position, ImageSlideViewHolder imageSlide);
}
