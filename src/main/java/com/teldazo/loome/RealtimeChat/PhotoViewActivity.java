/*
 * Shows one image full screen in a zoomable PhotoView: onCreate reads the "ImageLink" extra that
 * MessageAdapter puts on the intent and loads it with Glide.
 */
package com.teldazo.loome.RealtimeChat;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.teldazo.loome.R;

@SuppressWarnings("ALL")
public class PhotoViewActivity extends AppCompatActivity {

    private static final String TAG = "TAG";
    String link;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        // Any exception while reading the extra or loading the image is logged, and the activity
        // stays open with the empty photo view.
        try {
            link = getIntent().getStringExtra("ImageLink");
            PhotoView photoView = findViewById(R.id.photo_view);
            Glide.with(this).load(link).into(photoView);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: "+e.toString());
        }


    }
}
