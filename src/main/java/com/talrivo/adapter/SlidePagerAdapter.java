/*
 * Each slide is a map read through slideName, slideUrl and slideValue. instantiateItem builds a
 * cropped image page from slideUrl, labelled with slideName. A tap on it replaces R.id.container
 * with a ProductsUrlFragment given the slide's name and value, and adds that to the back stack.
 * The context must be a FragmentActivity whose layout holds R.id.container, because the tap
 * handler casts it.
 */
package com.talrivo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrivo.R;
import com.talrivo.fragments.ProductsUrlFragment;

import java.util.ArrayList;
import java.util.HashMap;

/** The home slides: one image (slideUrl) a page; a tap lists the slide's products (slideValue). */
public class SlidePagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Read at every getCount and instantiateItem call, so a change to the list needs
     * notifyDataSetChanged on the adapter.
     */
    private final ArrayList<HashMap<String, String>> slides;

    public SlidePagerAdapter(Context context, ArrayList<HashMap<String, String>> slides) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Declared final so the click listener reads this page's slide rather than whichever page
        // was built last.
        final HashMap<String, String> slide = slides.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(slide.get("slideName"));
        Glide.with(context).load(slide.get("slideUrl")).placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException on a tap when the adapter was built with a context
                // that is not a FragmentActivity.
                FragmentActivity activity = (FragmentActivity) context;
                Bundle bundle = new Bundle();
                bundle.putString("argCategoryName", slide.get("slideName"));
                bundle.putString("argCategoryUrl", slide.get("slideValue"));
                ProductsUrlFragment fragment = new ProductsUrlFragment();
                fragment.setArguments(bundle);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                // The back stack entry lets Back return to the slides.
                ft.addToBackStack(activity.getClass().getName());
                ft.commit();
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
