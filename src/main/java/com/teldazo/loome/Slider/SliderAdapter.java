/*
 * Supplies ViewPager pages, each a zoomable TouchImageView that Picasso fills from the URL at that
 * list position. The page count comes from the imageSize passed in rather than from the list.
 * instantiateItem inflates and attaches a page and returns that view as its key. isViewFromObject
 * compares against that key, and destroyItem detaches it.
 */
package com.teldazo.loome.Slider;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.R;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images;
    private LayoutInflater layoutInflater;

    private int imageSize;

    public SliderAdapter(Context context, ArrayList<String> images, int imageSize) {
        this.context = context;
        this.images = images;
        this.imageSize = imageSize;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Pages run from 0 to imageSize minus 1, and each position is used directly as an index
        // into the images list.
        return imageSize;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container by hand below and then
        // returned as the page key.
        View view = layoutInflater.inflate(R.layout.slider_item, container, false);

        TouchImageView imageViewSlider = view.findViewById(R.id.imageViewSlider);

        // Picasso loads the image asynchronously, so the page appears before its picture arrives.
        Picasso.get().load(images.get(position)).into(imageViewSlider);

        container.addView(view);

        imageViewSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }
}
