// Stand-in for the Facebook Audience Network SDK's banner AdView (the SDK is not served here):
// no ad is ever filled, so the view stays empty and takes no space.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // Without the ad network there is never a fill: the request ends here and the view stays empty.
    public void loadAd() {
    }

    public void destroy() {
    }
}
