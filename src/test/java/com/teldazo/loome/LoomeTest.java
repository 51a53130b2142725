/*
 * Base class of the Robolectric job tests. Before each test it captures the application and starts
 * the Firebase and Picasso providers; after each test it clears the paging executor. Its helpers
 * create accounts and users documents, sign in and store a user, and read Firestore and Realtime
 * Database data, each waiting through idle(). newUser leaves the new account signed in, so a test
 * chooses its current user by signing in after its last newUser call.
 */
package com.teldazo.loome;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.teldazo.loome.call.SinchService;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the job tests: Firebase and Picasso started as their providers start them, users made as registration makes them. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoomeTest {

    /**
     * Set by startFirebase before each test.
     */
    protected Application app;

    @Before
    public void startFirebase() {
        app = RuntimeEnvironment.getApplication();
        // Each authority is the application id followed by the provider's suffix, so the provider
        // is set up under the authority the app would register.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.teldazo.loome.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.teldazo.loome.com.squareup.picasso");
    }

    /** Paged lists load on the calling thread and hand their pages to the main looper, so idle() sees them. */
    protected static void pagingInline() {
        // Replaces the Architecture Components executor, so disk IO work runs synchronously on the
        // calling thread.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                // Posted rather than run at once, so main-thread work waits for the test's next
                // idle().
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                return Looper.getMainLooper().isCurrentThread();
            }
        });
    }

    @After
    public void pagingReset() {
        // A null delegate puts back the default executors, so the inline delegate does not carry
        // into the next test.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /** Runs what the main looper has queued, including what those runnables queue. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
    }

    /** Registers an account, writes its users document with the fields registration writes, and leaves it signed in. */
    protected String newUser(String name, String gender, String age) {
        String email = name.toLowerCase() + "@example.com";
        // The task is not awaited; idle() lets it finish, and since account creation signs the
        // account in, getUid then returns the new uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "password1");
        idle();
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("user_uid", uid);
        user.put("user_email", email);
        user.put("user_name", name);
        user.put("user_gender", gender);
        user.put("user_birthage", age);
        user.put("user_birthday", "01-01-2000");
        user.put("user_city", "Sydney");
        user.put("user_state", "NSW");
        user.put("user_country", "Australia");
        user.put("user_location", "Sydney");
        user.put("user_thumb", "thumb");
        user.put("user_image", "image");
        user.put("user_cover", "cover");
        user.put("user_status", "online");
        // "Male" looks for "Woman"; any other gender looks for "Man".
        user.put("user_looking", gender.equals("Male") ? "Woman" : "Man");
        user.put("user_about", "About " + name);
        user.put("user_latitude", "-33.8688");
        user.put("user_longitude", "151.2093");
        user.put("user_online", Timestamp.now());
        user.put("user_joined", Timestamp.now());
        user.put("show_profile", "yes");
        user.put("show_status", "yes");
        user.put("show_location", "Anywhere");
        user.put("share_location", "yes");
        user.put("share_birthage", "yes");
        user.put("share_visits", "yes");
        user.put("user_verified", "no");
        user.put("user_premium", "no");
        // set() replaces the whole document. await idles and then takes the result, and getResult
        // throws if the task has not completed or has failed.
        await(FirebaseFirestore.getInstance().collection("users").document(uid).set(user));
        return uid;
    }

    /** Signs the user in and stores it as the app's start (MainActivity) does, for screens opened directly. */
    protected String signInStored(String name) {
        String uid = signIn(name);
        // The user is saved from the fresh snapshot of its users document.
        CommonUtilities.getInstance().saveUser(doc("users/" + uid), app);
        return uid;
    }

    /** Signs the user in; the call service BaseActivity binds is made for that user, as Android would make it. */
    protected String signIn(String name) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name.toLowerCase() + "@example.com", "password1");
        idle();
        String uid = FirebaseAuth.getInstance().getUid();
        // SinchService takes its user id from this SharedPref value, so the uid is stored before
        // the service is created below.
        SharedPref.getInstance(app).setUserName(uid);
        SinchService service = Robolectric.buildService(SinchService.class).create().get();
        // Binding to SinchService from any component now returns this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class),
                service.onBind(new Intent(app, SinchService.class)));
        return uid;
    }

    /**
     * Every task this class awaits must be finished by a single idle(); otherwise getResult
     * throws.
     */
    protected static <T> T await(Task<T> task) {
        idle();
        return task.getResult();
    }

    /** The document at a path such as "users/{uid}/visits/{other}". */
    protected static DocumentReference ref(String path) {
        // Segments alternate collection and document, so "users/u1/visits/u2" gives users → u1 →
        // visits → u2. The path needs an even number of segments; an odd count makes parts[i + 1]
        // run past the array.
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref;
    }

    protected static DocumentSnapshot doc(String path) {
        return await(ref(path).get());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A Realtime Database node as a client reads it once. */
    protected static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener hand its snapshot out.
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        idle();
        // Null if the read was cancelled or did not complete during idle().
        return snapshot[0];
    }
}
