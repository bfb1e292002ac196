/*
 * Runs once on its own thread. It reads the pending crash file written by CrashReporter and posts
 * it as a form, along with the device id and app version, to the crash endpoint. The request goes
 * through an OkHttp client that resolves hosts with CustomDns. The file is deleted only when the
 * request finishes without throwing; otherwise it stays for the next start.
 */
package com.jalbevex.play.utils;

import android.content.Context;

import com.jalbevex.play.apps.LTVApp;

import java.io.File;
import java.io.FileInputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.hostdns;

// Lê o crash_pending.txt do CrashReporter em background, manda pro log_crash.php do servidor.
// Em caso de sucesso apaga o arquivo. Em caso de falha, mantém pro próximo startup.
public class CrashUploader extends Thread {

    private final Context contexto;

    public CrashUploader(Context contexto) {
        this.contexto = contexto;
    }

    @Override
    public void run() {
        try {
            File dir = contexto.getFilesDir();
            File pending = new File(dir, "crash_pending.txt");
            if (!pending.exists()) return;

            // The buffer is sized from the file length, so the whole report is sent as one form
            // field.
            byte[] bytes = new byte[(int) pending.length()];
            FileInputStream fis = new FileInputStream(pending);
            fis.read(bytes);
            fis.close();
            String log = new String(bytes);

            String mac = Utils.getDeviceId(contexto);
            FormBody body = new FormBody.Builder()
                    .add("mac", mac)
                    .add("versao", LTVApp.version_name)
                    .add("log", log)
                    .build();
            Request request = new Request.Builder()
                    .url(hostdns.api("log_crash.php"))
                    .post(body)
                    .build();

            Response response = new OkHttpClient.Builder().dns(new CustomDns()).build()
                    .newCall(request).execute();
            // OkHttp's execute throws only on transport failures, not on HTTP error codes. Any
            // response, even a server error, therefore reaches the delete below.
            response.close();

            // Conseguiu chegar no servidor — apaga o arquivo local.
            pending.delete();
        } catch (Throwable ignored) {
            // Falhou: o arquivo fica pro próximo startup.
        }
    }
}
