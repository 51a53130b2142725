package com.teldazo.loome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;


import com.teldazo.loome.Main.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import gun0912.tedimagepicker.TedImagePickerActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the screen tests of chats, posts, the social feed and calls: the paged lists loaded
 * without a pool thread, and images picked through the picker and crop stand-ins as a user picks them.
 */
public abstract class ScreenTest extends LoomeTest {

    @Before
    public void startScreens() {
        pagingInline();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen any context started, or null. */
    protected Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view of a home tab ("tab_chats", "tab_posts", "tab_social"). */
    protected View home(String tab) {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab_show", tab));
        return main.getSupportFragmentManager().findFragmentByTag(tab).getView();
    }

    /**
     * Taps the button that opens the image picker, picks a new 200x100 photo and hands the picture
     * the crop screen returns back to the host, as the picker and crop screens do.
     */
    protected void pickImage(Activity host, View button) throws IOException {
        button.performClick();
        idle();
        Activity picker = open(TedImagePickerActivity.class, next());
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        Activity cropper = open(UCropActivity.class, crop.intent);
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }
}
