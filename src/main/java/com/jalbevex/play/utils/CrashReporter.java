/*
 * Installed as the process-wide default handler, it writes the stack trace of any uncaught
 * throwable to a fixed file in the app's private files directory, then passes the throwable on to
 * whichever handler was installed before it. Installation also starts a CrashUploader, which sends
 * any report left by an earlier run.
 */
package com.jalbevex.play.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

// Captura qualquer crash não tratado e salva o stack trace num arquivo local, que o
// CrashUploader envia pro servidor.
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Context contexto;
    private final Thread.UncaughtExceptionHandler anterior;

    public CrashReporter(Context contexto, Thread.UncaughtExceptionHandler anterior) {
        this.contexto = contexto;
        this.anterior = anterior;
    }

    // Instala o handler e dispara o uploader pros crashes pendentes.
    public static void instalar(Context contexto) {
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(contexto, anterior));
        new CrashUploader(contexto).start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while writing the trace is swallowed, so the call to the previous handler
        // below still runs.
        try {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            String stack = sw.toString();
            File dir = contexto.getFilesDir();
            // Each crash overwrites this one file, so only the newest unsent trace is kept.
            File out = new File(dir, "crash_pending.txt");
            FileOutputStream fos = new FileOutputStream(out);
            fos.write(stack.getBytes());
            fos.close();
        } catch (Throwable ignored) {}

        // Repassa pro handler anterior, pra app morrer normalmente.
        if (anterior != null) anterior.uncaughtException(thread, throwable);
    }
}
