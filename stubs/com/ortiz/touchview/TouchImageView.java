// Stand-in for MikeOrtiz' TouchImageView library (not served here): an ImageView that the user
// zooms with two fingers, as the PhotoView stand-in does; while it zooms, the parent (a ViewPager)
// does not take the gesture for a page swipe.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

public class TouchImageView extends PhotoView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
