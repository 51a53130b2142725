// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here): builds a SinchClient
// for one user id.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    private Context context;
    private String userId;

    public SinchClientBuilder context(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClient build() {
        return new SinchClient(context, userId);
    }
}
