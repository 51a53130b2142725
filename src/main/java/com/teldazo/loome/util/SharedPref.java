package com.teldazo.loome.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key-value store (the saved user, the users filter, the new match/like/visitor flags,
 * the Sinch user name). It has its own preferences file: registration clears the default one when
 * it ends, and that must not wipe these values.
 */
public class SharedPref {
    private static final String PREF_NAME = "loome_shared_pref";
    private static final String KEY_USER_NAME = "user_name";
    private static SharedPref mInstance = null;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context, made on the first call and reused after that.
     */
    public static SharedPref getInstance(Context context) {
        if (mInstance == null || mInstance.context != context.getApplicationContext())
            mInstance = new SharedPref(context.getApplicationContext());
        return mInstance;
    }

    /**
     * The instance the last getInstance(Context) made; null if none was made yet.
     */
    public static SharedPref getInstance() {
        return mInstance;
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * The signed-in user's uid, which SinchService uses as the calling client's user id.
     */
    public void setUserName(String userName) {
        put(KEY_USER_NAME, userName);
    }

    public String getUserName() {
        return getString(KEY_USER_NAME);
    }
}
