/*
 * Stores a string in the default SharedPreferences via the global app context. apply() writes to
 * disk asynchronously.
 */
package com.raldetra;

import android.preference.PreferenceManager;

import com.studiolivecode.rsslc.OnlinePing;

public class Setting {
    public static class Prefs {
        public static void putString(String key, String value) {
            PreferenceManager.getDefaultSharedPreferences(OnlinePing.getAppContext())
                    .edit().putString(key, value).apply();
        }
    }
}
