/*
 * Stores and reads string values under the login keys in one private SharedPreferences file, which
 * LoginActivity and SwitchActivity share for the credentials and the logged-in flag.
 */
package com.lannemex.ssa;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistenceManager {
    private static final String FILE_NAME_FOR_EMAIL_AUTH = "mind_movies_usm_email_address";
    public static final String EMAIL_KEY = "has_email";
    public static final String PASS_KEY = "has_pass";
    public static final String IS_LOGGED_IN = "is_logged_in";

    public static void saveDataWithKeyFromSharePreference(Context context, String dataValue, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_FOR_EMAIL_AUTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, dataValue);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after a save sees the new value.
        editor.apply();
    }

    public static String getDataByKeyFromSharePreference(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_FOR_EMAIL_AUTH, Context.MODE_PRIVATE);
        // Missing keys come back as an empty string, which is why callers compare against "".
        return sharedPreferences.getString(key, "");
    }
}
