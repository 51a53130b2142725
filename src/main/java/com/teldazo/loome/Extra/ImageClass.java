/*
 * Lets the banner slider load each image through Picasso, from either a URL or a drawable
 * resource.
 */
package com.teldazo.loome.Extra;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ss.com.bannerslider.ImageLoadingService;

/**
 * Image loader handed to the banner slider (Slider.init); every image is loaded with Picasso.
 */
public class ImageClass implements ImageLoadingService {
    Context context;

    public ImageClass(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }

    @Override
    public void loadImage(int resource, ImageView imageView) {
        Picasso.get().load(resource).into(imageView);
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        // Picasso shows placeHolder while the URL loads and switches to errorDrawable if the load
        // fails.
        Picasso.get().load(url).placeholder(placeHolder).error(errorDrawable).into(imageView);
    }
}
