/*
 * Supplies ViewPager pages built on demand. instantiateItem creates an ImageView for the drawable
 * id at a position and adds it to the container, and destroyItem removes it again. The returned
 * view itself serves as the page key, which is why isViewFromObject compares by identity.
 */
package com.velnetia.todolist.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One page per drawable id, each page an image of that drawable.
 */
public class CustomPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<Integer> images;

    public CustomPagerAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // Page count follows the list size, so the list passed to the constructor must not be
        // null; an empty list gives no pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
