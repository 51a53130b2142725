// Stand-in for the CarouselView library's ImageClickListener (not served here).
package com.synnapps.carouselview;

public interface ImageClickListener {

    void onClick(int position);
}
