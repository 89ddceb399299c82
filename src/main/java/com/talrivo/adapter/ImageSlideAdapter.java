/*
 * Builds each page as an ImageView that Glide loads from urls, with a loading placeholder and disk
 * caching, and removes it again when the pager releases the page.
 */
package com.talrivo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrivo.R;

/** A product's images, one page each. */
public class ImageSlideAdapter extends PagerAdapter {
    private final Context context;
    private final String[] urls;

    public ImageSlideAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's view itself, so identity decides which view belongs
        // to a key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // URLs are trimmed first, so whitespace around them in the array does not reach Glide.
        Glide.with(context).load(urls[position].trim()).placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
