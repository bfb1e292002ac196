/*
 * Static helpers used across screens. One sets immersive UI flags on an activity's window, and one
 * turns the device's ANDROID_ID into a stable six-byte hex identifier. The third writes an
 * AppInfoModel as JSON into the app's private files directory, where MainActivity finds it when
 * preferences hold none.
 */
package com.jalbevex.play.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;
import com.jalbevex.play.models.AppInfoModel;
import com.studiolivecode.rsslc.OnlinePing;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class Utils {
    /**
     * Name of the file inside getFilesDir(). Whatever reads the saved playlist back must use the
     * same name.
     */
    public static final String APP_INFO_FILE = "app_info.json";

    // Tela cheia imersiva (esconde barras de status e navegacao)
    public static void FullScreenCall(Activity activity) {
        // IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide again. The
        // LAYOUT flags lay content out as if the bars were absent, so it doesn't jump when they
        // show.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    // Identificador no formato de MAC (aa:bb:cc:dd:ee:ff), derivado do ANDROID_ID
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // String.valueOf turns a null ANDROID_ID into the text "null", so the digest still
            // runs. The same input always yields the same id.
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            StringBuilder mac = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                if (i > 0) mac.append(':');
                // Only the first 6 of MD5's 16 bytes are used. %02x on a byte gives two lowercase
                // hex digits even for negative values, e.g. bytes 0x1f and -96 give "1f:a0".
                mac.append(String.format("%02x", hash[i]));
            }
            return mac.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Grava o AppInfoModel em JSON num arquivo do app
    public static void saveToFile(AppInfoModel appInfoModel) {
        // Takes the application context from OnlinePing rather than a parameter, so callers need
        // not pass a Context.
        Context context = OnlinePing.getAppContext();
        // FileOutputStream(File) truncates, so an existing file is replaced. try-with-resources
        // closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), APP_INFO_FILE))) {
            out.write(new Gson().toJson(appInfoModel).getBytes("UTF-8"));
        } catch (Exception e) {
            // Sem arquivo: fica so nas preferencias
        }
    }
}
