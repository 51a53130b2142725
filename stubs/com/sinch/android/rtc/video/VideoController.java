// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here). There is no camera
// and no video stream: the local and remote views are plain Views.
package com.sinch.android.rtc.video;

import android.view.View;

public interface VideoController {

    View getLocalView();

    View getRemoteView();

    void toggleCaptureDevicePosition();

    void setResizeBehaviour(VideoScalingType type);
}
