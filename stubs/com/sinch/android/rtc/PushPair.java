// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here). There is no push
// here, so no PushPair is ever made; the type exists for CallListener.onShouldSendPushNotification.
package com.sinch.android.rtc;

public interface PushPair {
}
