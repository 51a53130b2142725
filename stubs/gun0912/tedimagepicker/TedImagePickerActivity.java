// Part of the TedImagePicker stand-in (the library is not served here): an invisible activity
// that asks the device's picker for one image and passes the result to the waiting listener.
package gun0912.tedimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

public class TedImagePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    // Set by TedImagePicker.start just before this activity opens.
    public static OnSelectedListener onSelectedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When re-created, the picker is already open.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is gone if the app was stopped while the picker was open.
        if (resultCode == RESULT_OK && data != null && data.getData() != null && onSelectedListener != null) {
            onSelectedListener.onSelected(data.getData());
        }
        onSelectedListener = null;
        finish();
    }
}
