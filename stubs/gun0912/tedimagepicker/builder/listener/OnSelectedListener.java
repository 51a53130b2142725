// Stand-in for TedImagePicker's OnSelectedListener (the library is not served here).
package gun0912.tedimagepicker.builder.listener;

import android.net.Uri;

public interface OnSelectedListener {

    void onSelected(Uri uri);
}
