// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here): the microphone and
// loudspeaker of a call, set on the device's AudioManager.
package com.sinch.android.rtc;

public interface AudioController {

    void mute();

    void unmute();

    void enableSpeaker();

    void disableSpeaker();
}
