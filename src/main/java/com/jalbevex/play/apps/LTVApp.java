/*
 * Application entry point that prepares process-wide services before any activity starts. It gives
 * OnlinePing the app context, initializes Realm so that Realm.getDefaultInstance works in the
 * activities, and installs CrashReporter. It also holds static category lists that screens share.
 */
package com.jalbevex.play.apps;

import android.app.Application;

import com.jalbevex.play.BuildConfig;
import com.jalbevex.play.models.CategoryModel;
import com.jalbevex.play.utils.CrashReporter;
import com.studiolivecode.rsslc.OnlinePing;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

public class LTVApp extends Application {
    public static String version_name = BuildConfig.VERSION_NAME;
    public static List live_categories_filter = new ArrayList();
    public static List<CategoryModel> live_categories_playtop_filhos = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        OnlinePing.setAppContext(this);
        Realm.init(this);
        CrashReporter.instalar(this);
    }
}
