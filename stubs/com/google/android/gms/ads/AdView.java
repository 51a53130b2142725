// Stand-in for the Google Mobile Ads (AdMob) banner AdView (play-services-ads is not served here):
// no ad is ever filled, so the view stays empty and takes no space.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Without the ad network there is never a fill: the request ends here and the view stays empty.
    public void loadAd(AdRequest adRequest) {
    }
}
