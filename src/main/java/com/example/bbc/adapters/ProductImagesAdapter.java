/*
 * Builds one full-size ImageView per page from the shared image list, adding it to the pager's
 * container when the page is created and removing it when the page is destroyed.
 */
package com.example.bbc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.bbc.modules.State;

/**
 * Pager adapter showing each image of State.Instance.productImages as one page.
 */
public class ProductImagesAdapter extends PagerAdapter {

    private final Context context;

    public ProductImagesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return State.Instance.productImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its ImageView, which is exactly what instantiateItem returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // position comes from the pager and has to be below getCount.
        imageView.setImageBitmap(State.Instance.productImages.get(position).ProductImage);
        // The adapter adds the page view itself; the pager only keeps the returned key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The list is replaced in place, so every page is rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
