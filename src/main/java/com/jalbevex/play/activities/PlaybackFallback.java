/*
 * Recovers a video that failed to play by asking the endpoint at hostdns.panelurl for a fallback
 * playlist URL and replaying the video from it. tryFallback keeps static state for the current
 * content URL: its first call for a URL releases the player and starts the background request, and
 * later calls for the same URL replay the cached fallback if there is one. doInBackground fetches
 * and parses the JSON off the main thread, and onPostExecute caches and plays the result or shows
 * the error dialog.
 */
package com.jalbevex.play.activities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.hostdns;

public class PlaybackFallback extends AsyncTask {
  
  private String originalUrl;
  /**
   * Static, so every instance and activity shares one record of the content URL being recovered,
   * its fallback and whether a request has been made.
   */
  private static String currentUrl = null;
  private static String currentFallbackUrl = null;
  private static boolean fallbackTried = false;
  private static MoviePlayerActivity currentActivity = null;
  
  public PlaybackFallback(String originalUrl) {
    this.originalUrl = originalUrl;
  }
  
  public static String getCurrentFallbackUrl() {
    return currentFallbackUrl;
  }
  
  public static void tryFallback(MoviePlayerActivity activity) {
    String contUrl = activity.cont_url;
    Log.e("SLCFallbackDbg", String.valueOf(contUrl));
    
    if (contUrl == null) {
      return;
    }
    
    // A different content URL clears the cached state, so each URL gets one request.
    if (!contUrl.equals(currentUrl)) {
      currentUrl = contUrl;
      fallbackTried = false;
      currentFallbackUrl = null;
    }
    
    currentActivity = activity;
    
    // While a request is still pending, or after it returned nothing, currentFallbackUrl is null
    // and this call does nothing.
    if (fallbackTried) {
      if (currentFallbackUrl != null) {
        activity.playVideo(currentFallbackUrl, 0L);
      }
    } else {
      fallbackTried = true;
      activity.releaseMediaPlayer();
      new PlaybackFallback(contUrl).execute();
    }
  }
  
  @Override
  public Object doInBackground(Object... params) {
    String playlist = null;
    HttpURLConnection conn = null;
    try {
      String apiUrl = hostdns.panelurl + "vod_fallback.php?action=start&url=" + 
          URLEncoder.encode(originalUrl, "UTF-8");
      Log.e("SLCFallbackDbg", apiUrl);
      conn = (HttpURLConnection) new URL(apiUrl).openConnection();
      conn.setConnectTimeout(60000);
      conn.setReadTimeout(60000);
      InputStream inputStream = conn.getInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      reader.close();
      conn.disconnect();
      
      String jsonResponse = sb.toString();
      JSONObject jsonObject = new JSONObject(jsonResponse);
      // A response without "playlist" gives an empty string, while a network or parse failure
      // leaves null; onPostExecute shows the error dialog in both cases.
      playlist = jsonObject.optString("playlist", "");
      Log.e("SLCFallbackDbg", playlist);
    } catch (Exception e) {
      Log.e("SLCFallbackDbg", e.toString());
    } finally {
      if (conn != null) conn.disconnect();
    }
    return playlist;
  }
  
  @Override
  public void onPostExecute(Object result) {
    super.onPostExecute(result);
    String playlist = (String) result;
    Log.e("SLCFallbackDbg", "onPostExecute playlist=" + playlist);
    
    // Uses the activity from the latest tryFallback call. A result for a URL that is no longer
    // the current one is dropped, so it is neither cached nor played under another title.
    MoviePlayerActivity activity = currentActivity;
    if (activity == null || activity.isFinishing() || !originalUrl.equals(currentUrl)) {
      Log.e("SLCFallbackDbg", "onPostExecute abortou: activity nula, finishing ou url antiga");
      return;
    }
    
    if (playlist != null && !playlist.isEmpty()) {
      currentFallbackUrl = playlist;
      activity.playVideo(playlist, 0L);
    } else {
      activity.showPlayErrorDlgFragment();
    }
  }
}
