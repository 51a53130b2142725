/*
 * Base for the call screens. It binds each activity to SinchService and passes the binder to
 * subclasses as a SinchServiceInterface. Binding starts in onCreate only when a Firebase user is
 * signed in, after that user's uid is saved through SharedPref. mSinchServiceInterface is null
 * until onServiceConnected fires and again after a disconnect. Subclasses override the no-argument
 * onServiceConnected and onServiceDisconnected hooks to act once the interface is usable or gone.
 * Binding and unbinding both go through the application context.
 */
package com.teldazo.loome.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.teldazo.loome.util.SharedPref;

public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Null until the service connects, after it disconnects, and for the whole lifetime if no user
     * is signed in; subclasses must check it before use.
     */
    SinchService.SinchServiceInterface mSinchServiceInterface;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            // Unbinds through the application context because the bind was made on it; unbinding a
            // connection that was never bound throws, so the flag guards the call.
            getApplicationContext().unbindService(this);
        }
        super.onDestroy();
    }

    /**
     * Dismiss keyguard, show when locked, turn screen on and keep screen on together let a screen
     * appear over a locked device and stay lit.
     */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The class-name check ignores connections to any other service.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
            onServiceDisconnected();
        }
    }

    protected void onServiceConnected() {
        // for subclasses
    }

    protected void onServiceDisconnected() {
        // for subclasses
    }

    public SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
        }
        if (mSinchServiceInterface != null) {
            // After any permission result, a connected service is asked to retry its start.
            mSinchServiceInterface.retryStartAfterPermissionGranted();
        }
    }

    private Messenger messenger = new Messenger(new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
        }
    });

    private void bindService() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            // The uid is saved as the user name before the bind is made.
            SharedPref.getInstance(this).setUserName(currentUser.getUid());
            Intent intent = new Intent(this, SinchService.class);
            intent.putExtra("MESSENGER",messenger);
            getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            mBound = true;
        }
    }
}
