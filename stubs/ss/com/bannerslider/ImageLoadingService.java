// Stand-in for the bannerslider library's ImageLoadingService (the library is not served here):
// the image loader an app hands to Slider.init.
package ss.com.bannerslider;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public interface ImageLoadingService {

    void loadImage(String url, ImageView imageView);

    void loadImage(@DrawableRes int resource, ImageView imageView);

    void loadImage(String url, @DrawableRes int placeHolder, @DrawableRes int errorDrawable, ImageView imageView);
}
