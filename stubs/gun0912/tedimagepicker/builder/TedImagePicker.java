// Stand-in for the TedImagePicker library (not served here): instead of the library's own gallery
// screen it opens the device's picker (ACTION_GET_CONTENT for image/*) through
// TedImagePickerActivity, and hands the chosen image's Uri to the listener. Nothing is heard when
// the user backs out of the picker.
package gun0912.tedimagepicker.builder;

import android.content.Context;
import android.content.Intent;

import gun0912.tedimagepicker.TedImagePickerActivity;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

public class TedImagePicker {

    private final Context context;

    private TedImagePicker(Context context) {
        this.context = context;
    }

    public static TedImagePicker with(Context context) {
        return new TedImagePicker(context);
    }

    public void start(OnSelectedListener onSelectedListener) {
        TedImagePickerActivity.onSelectedListener = onSelectedListener;
        context.startActivity(new Intent(context, TedImagePickerActivity.class));
    }
}
