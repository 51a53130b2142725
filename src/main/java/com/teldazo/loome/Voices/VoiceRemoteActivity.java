/*
 * Shows the voice_remote_activity layout when created and does nothing more; it keeps no state and
 * handles no input.
 */
package com.teldazo.loome.Voices;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teldazo.loome.R;

public class VoiceRemoteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_remote_activity);
    }
}
