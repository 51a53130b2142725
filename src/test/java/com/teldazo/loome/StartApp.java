/*
 * Launches the manifest's launcher activity under Robolectric and follows one redirect when that
 * activity finishes itself after starting another. It then lays the resulting window out at 1080
 * by 1920, prints every visible non-empty text and writes the rendered window as a PNG. The start
 * helper loads an intent's component class by name, builds and sets up the activity and then
 * drains pending work with idle. printTexts walks the view tree depth first.
 */
package com.teldazo.loome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the MAIN/LAUNCHER activity of the manifest, under Robolectric.
 * Prints the texts the screen shows and saves a PNG of it (target/screen.png).
 * With -Dloome.signedIn=true a user is registered and signed in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends LoomeTest {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so the signed-in path runs only when the
        // property equals "true", ignoring case; otherwise the launcher starts with no user.
        if (Boolean.getBoolean("loome.signedIn")) {
            newUser("Ana", "Female", "25");
            signIn("Ana");
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        Activity activity = start(intent);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed: if the second activity also finishes after starting a third,
        // the second is still the screen captured.
        if (activity.isFinishing() && next != null && next.getComponent() != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            activity = start(next);
        }
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the tree to 1080 by 1920, the same size as the bitmap below, so the
        // draw fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // directory exists there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named component is not an Activity, before
        // buildActivity is reached.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so texts inside a hidden group are not
        // printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
