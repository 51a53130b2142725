// Stand-in for the bannerslider library's Slider (not served here): only Slider.init, which keeps
// the image loader for slider views. No slider view is used in this app, so nothing else is here.
package ss.com.bannerslider;

public class Slider {

    static ImageLoadingService imageLoadingService;

    public static void init(ImageLoadingService imageLoadingService) {
        Slider.imageLoadingService = imageLoadingService;
    }
}
