/*
 * Lets the user turn push notifications on or off. onCreate takes the user id from
 * CommonUtilities.getUser and asks arePushNotificationsAllowed for the current value. The callback
 * shows that value on the switch, attaches the change listener and enables the switch. After that,
 * each toggle passes the new state to updateAllowPushNotification.
 */
package com.teldazo.loome.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

/**
 * Profile settings: the push-notification switch, read and saved through CommonUtilities for the
 * user stored at start-up.
 */
public class SettingsActivity extends AppCompatActivity {

    Toolbar toolbarSettings;
    SwitchCompat switchSettingsPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        toolbarSettings = findViewById(R.id.toolbarSettings);
        switchSettingsPush = findViewById(R.id.switchSettingsPush);

        setSupportActionBar(toolbarSettings);
        getSupportActionBar().setTitle(R.string.toolbar_title_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarSettings.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The switch stays disabled until the stored value is shown; its listener is set after
        // that, so showing the value writes nothing.
        String userId = CommonUtilities.getInstance().getUser(this).getUserId();
        CommonUtilities.getInstance().arePushNotificationsAllowed(userId, new CommonUtilities.CheckPushNotificationAllowedListener() {
            @Override
            public void onNotificationAllowedCheck(boolean isAllowed, String to) {
                // Must come before the listener is attached below. Otherwise showing the stored
                // value would call updateAllowPushNotification for a change the user never made.
                switchSettingsPush.setChecked(isAllowed);
                switchSettingsPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle writes at once. There is no batching, so flipping the switch
                        // twice sends two updates.
                        CommonUtilities.getInstance().updateAllowPushNotification(isChecked, SettingsActivity.this);
                    }
                });
                switchSettingsPush.setEnabled(true);
            }
        });
    }
}
