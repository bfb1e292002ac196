/*
 * Opens a channel in SlcdvSportsActivity when its direct source contains "/sb_embed.php", passing
 * that URL as the "url" extra. Returns true only after starting the activity; null arguments,
 * other sources or any throwable give false.
 */
package com.jalbevex.play.apps;

import android.app.Activity;
import android.content.Intent;

import com.jalbevex.play.activities.SlcdvSportsActivity;
import com.jalbevex.play.models.EPGChannel;

public class SbEmbedHelper {
    public static boolean abrir(Activity activity, EPGChannel channel) {
        if (activity == null || channel == null) return false;
        try {
            String ds = channel.realmGet$direct_source();
            if (ds != null && ds.contains("/sb_embed.php")) {
                Intent it = new Intent(activity, SlcdvSportsActivity.class);
                it.putExtra("url", ds);
                activity.startActivity(it);
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
