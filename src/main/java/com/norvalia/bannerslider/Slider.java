/*
 * Builds a FrameLayout holding a ViewPager with a row of indicator dots pinned to its bottom.
 * setAdapter wraps the caller's SliderAdapter in a PagerAdapter that creates a centre-cropped
 * ImageView per slide and lets the SliderAdapter bind it. The dot row is rebuilt from scratch
 * whenever the page, adapter, selected slide or style changes, with the current page white and the
 * rest grey.
 */
package com.norvalia.bannerslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvalia.bannerslider.adapter.SliderAdapter;
import com.norvalia.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Banner slider: a pager of image slides with a row of dots under it. Style 0 hides the dots,
 * 1 shows round dots and any other value square ones.
 */
public class Slider extends FrameLayout {

    /**
     * Static and shared by every slider in the process; slides bound before init has been called
     * have no loader and show their placeholder.
     */
    private static ImageLoadingService imageLoadingService;

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Starts at 1, so the dots are round until setIndicatorStyle is called.
     */
    private int indicatorStyle = 1;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Swiping changes the page without going through setSelectedSlide, so the dots are redrawn
        // here as well.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
    }

    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        return imageLoadingService;
    }

    public void setIndicatorStyle(int style) {
        indicatorStyle = style;
        showIndicator();
    }

    public void setAdapter(final SliderAdapter adapter) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adapter.onBindSlide(position, new ImageSlideViewHolder(imageView));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The key is the view added in instantiateItem, so it can be removed directly.
                container.removeView((View) object);
            }
        });
        showIndicator();
    }

    public void setSelectedSlide(int position) {
        pager.setCurrentItem(position);
        showIndicator();
    }

    private void showIndicator() {
        // Cleared before the style check, so switching to style 0 also removes dots already shown.
        indicator.removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (indicatorStyle == 0) {
            return;
        }
        // The dot size is 8 dp converted to pixels: at density 2.0 a dot is 16 px wide, with 8 px
        // side margins and 16 px above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(indicatorStyle == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            // getCurrentItem marks the selected page; for example, with three slides on page 1 the
            // dots are grey, white, grey.
            dot.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(view, params);
        }
    }
}
