// Stand-in for the image-zoom-view library's ImageViewZoom (not served here): it shows the image
// like a plain ImageView, without the library's zoom.
package ozaydin.serkan.com.image_zoom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewZoom extends ImageView {

    public ImageViewZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
