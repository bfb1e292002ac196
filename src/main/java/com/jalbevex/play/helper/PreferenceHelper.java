/*
 * Typed wrapper around one private SharedPreferences file that stores plain strings and flags
 * directly and whole models as Gson JSON strings. The string getters return defaults when a key is
 * missing, while the model getters return null. Writes use apply, which returns before the data
 * reaches disk, but later reads through the same preferences see the new value at once.
 */
package com.jalbevex.play.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalbevex.play.models.AppInfoModel;
import com.jalbevex.play.models.LoginModel;

public class PreferenceHelper {
    private static final String PREF_NAME = "jalbevex_play";
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getSharedPreferenceCodigo() {
        return prefs.getString("codigo", "");
    }

    public void setSharedPreferenceCodigo(String codigo) {
        put("codigo", codigo);
    }

    public String getSharedPreferenceUsername() {
        return prefs.getString("username", "");
    }

    public void setSharedPreferenceUsername(String username) {
        put("username", username);
    }

    public String getSharedPreferencePassword() {
        return prefs.getString("password", "");
    }

    public void setSharedPreferencePassword(String password) {
        put("password", password);
    }

    public void setSharedPreferenceISM3U(boolean isM3u) {
        prefs.edit().putBoolean("is_m3u", isM3u).apply();
    }

    public void setSharedPreferenceMacAddress(String macAddress) {
        put("mac_address", macAddress);
    }

    public void setSharedPreferenceDeviceKey(String deviceKey) {
        put("device_key", deviceKey);
    }

    public LoginModel getSharedPreferenceLoginModel() {
        // Gson returns null for a null JSON string, so with no saved login this gives null rather
        // than an empty model.
        return gson.fromJson(prefs.getString("login_model", null), LoginModel.class);
    }

    public void setSharedPreferenceLoginModel(LoginModel loginModel) {
        put("login_model", gson.toJson(loginModel));
    }

    public AppInfoModel getSharedPreferenceAppInfo() {
        return gson.fromJson(prefs.getString("app_info", null), AppInfoModel.class);
    }

    public void setSharedPreferenceAppInfo(AppInfoModel appInfoModel) {
        put("app_info", gson.toJson(appInfoModel));
    }

    public String getSharedPreferenceParentPassword() {
        // Falls back to 0000 when no parent password has been saved.
        return prefs.getString("parent_password", "0000");
    }

    public String getSharedPreferenceDnsProvider() {
        // Falls back to "sistema" when no provider has been chosen.
        return prefs.getString("dns_provider", "sistema");
    }

    public void setSharedPreferenceDnsProvider(String provider) {
        put("dns_provider", provider);
    }
}
