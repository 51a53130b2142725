// Stand-in for jaeger's StatusBarUtil library (not served here): only setDarkMode, which gives a
// dark status bar its light icons.
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    public static void setDarkMode(Activity activity) {
        // Icon colours can be chosen from API 23; before that they are always light.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
