// Stand-in for the panel vendor's client library (com.studiolivecode.rsslc): holds the
// application context that the app hands it at start, for code that has no context of its own.
package com.studiolivecode.rsslc;

import android.content.Context;

public class OnlinePing {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
