// Stand-in for the panel vendor's client library (com.studiolivecode.rsslc): reads the panel's
// check_update.php in the background and, where it offers a newer version code than the
// installed one ("version_code", "apk_url"), shows a dialog whose button opens the apk url.
package com.studiolivecode.rsslc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Update {

    public static void showUpdateDialogLogin(final Activity activity, final String url) {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    in.close();
                    return new JSONObject(out.toString("UTF-8"));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                if (json == null || activity.isFinishing()) return;
                int oferta = json.optInt("version_code", 0);
                final String apk = json.optString("apk_url", "");
                int instalada;
                try {
                    instalada = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    return;
                }
                if (oferta <= instalada || apk.isEmpty()) return;
                new AlertDialog.Builder(activity)
                        .setTitle("Atualização disponível")
                        .setMessage("Versão " + json.optString("version_name", String.valueOf(oferta)))
                        .setPositiveButton("Atualizar", (d, w) ->
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk))))
                        .setNegativeButton("Depois", null)
                        .show();
            }
        }.execute();
    }
}
