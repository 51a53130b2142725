package com.teldazo.loome.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the realtime chat and the social page: the signed-in user's display name, the open
 * chat's id and the app's paid/free switch. The display name is kept apart from SharedPref, which
 * holds the uid.
 */
public class PreferencesManager {
    private static final String PREF_NAME = "loome_preferences";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_CHAT_ID = "chat_id";

    private final SharedPreferences sharedPreferences;

    public PreferencesManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The app's paid/free switch. Nothing sets it, so it always answers "no": paid mode, where ads
     * run and the premium gates stay in force.
     */
    public String getFreeAppUsageStatus() {
        return "no";
    }

    /**
     * A null name is stored as is, removing the previous one.
     */
    public void saveUserName(String userName) {
        sharedPreferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public String getUsername() {
        return sharedPreferences.getString(KEY_USER_NAME, null);
    }

    /**
     * The realtime chat ChatActivity opened last, whose received messages MessageAdapter marks seen.
     */
    public void setChatId(String chatId) {
        sharedPreferences.edit().putString(KEY_CHAT_ID, chatId).apply();
    }

    public String getChatId() {
        return sharedPreferences.getString(KEY_CHAT_ID, null);
    }
}
