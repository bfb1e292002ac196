// The device host: Robolectric is the Android device here. It launches the app's launcher
// activity through the package manager's launch intent, against the panel and DNS stand-ins
// (HostApp), then takes commands from standard input, one a line (see README). It checks nothing
// of the app's.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostApp.class, qualifiers = "w800dp-h450dp-land")
public class DeviceHost {
    private final Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<>();
    private Application app;
    private int toasts = 0;
    private int vistos = 0;
    private int dnsVistos = 0;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("panel stand-in: " + HostApp.panel.base + "  DoH stand-in: " + HostApp.dns.dohUrl
                + "  UDP DNS stand-in: 127.0.0.1:53");
        abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        esperar(1500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String linha; (linha = in.readLine()) != null; ) {
            linha = linha.trim();
            if (linha.isEmpty() || linha.startsWith("#")) continue;
            System.out.println("> " + linha);
            String[] p = linha.split("\\s+", 3);
            try {
                switch (p[0]) {
                    case "start": {
                        String cls = p[1].startsWith(".") ? app.getPackageName() + p[1] : p[1];
                        Intent it = new Intent().setClassName(app, cls);
                        if (p.length > 2) {
                            for (String extra : p[2].split("\\s+")) {
                                int i = extra.indexOf('=');
                                it.putExtra(extra.substring(0, i), extra.substring(i + 1));
                            }
                        }
                        abrir(it);
                        break;
                    }
                    case "type":
                        ((TextView) achar(p[1])).setText(p.length > 2 ? p[2] : "");
                        break;
                    case "click":
                        achar(p[1]).performClick();
                        break;
                    case "screen":
                        tela();
                        break;
                    case "png":
                        png(p[1]);
                        break;
                    case "back":
                        voltar();
                        break;
                    case "wait":
                        esperar(Long.parseLong(p[1]));
                        break;
                    case "requests":
                        while (vistos < HostApp.panel.requests.size()) System.out.println("panel: " + HostApp.panel.requests.get(vistos++));
                        while (dnsVistos < HostApp.dns.queries.size()) System.out.println("dns: " + HostApp.dns.queries.get(dnsVistos++));
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("commands: start, type, click, screen, png, back, wait, requests, quit");
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            ocioso();
        }
    }

    private Activity atual() {
        return pilha.isEmpty() ? null : pilha.peek().get();
    }

    private void abrir(Intent it) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        // The screen below is paused and stopped before the new one is even created, whereas on an
        // Android device it is paused first and stopped only after the new screen has resumed.
        if (!pilha.isEmpty()) pilha.peek().pause().stop();
        pilha.push(Robolectric.buildActivity(cls, it).setup());
        System.out.println("activity: " + cls.getName());
    }

    /** Idles the main looper, then opens what the app started and closes what it finished. */
    private void ocioso() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (it.getComponent() != null) {
                abrir(it);
            } else {
                // An intent with no explicit component, such as an ACTION_VIEW on a url, is only
                // printed here, whereas Android would resolve it to a matching app, for example a
                // browser, and start it.
                System.out.println("intent: " + it.getAction() + " " + it.getDataString());
            }
        }
        while (!pilha.isEmpty() && atual().isFinishing()) {
            // The finished screen is stopped and destroyed before the one beneath it restarts, the
            // reverse of an Android device, which resumes the lower screen first and only then
            // stops and destroys the finished one.
            pilha.pop().pause().stop().destroy();
            System.out.println("closed; activity: " + (atual() == null ? "none" : atual().getClass().getName()));
            if (!pilha.isEmpty()) pilha.peek().restart().resume();
        }
        while (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void esperar(long ms) throws Exception {
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            // The main looper's clock moves only here, in 50 ms steps, so posts delayed into the
            // future run only during wait or the start-up wait, unlike a device whose looper runs
            // on its own between commands.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ocioso();
            Thread.sleep(50);
        }
    }

    private List<Dialog> dialogos() {
        List<Dialog> lista = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == atual()) lista.add(0, d);
        }
        return lista;
    }

    private View achar(String nome) {
        boolean android = nome.startsWith("android:");
        int id = app.getResources().getIdentifier(android ? nome.substring(8) : nome, "id",
                android ? "android" : app.getPackageName());
        for (Dialog d : dialogos()) {
            View v = d.getWindow().getDecorView().findViewById(id);
            if (v != null) return v;
        }
        View v = atual().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + nome);
        return v;
    }

    private void tela() {
        System.out.println("activity: " + (atual() == null ? "none" : atual().getClass().getName()));
        if (atual() != null) listar(atual().getWindow().getDecorView(), "  ");
        for (Dialog d : dialogos()) {
            System.out.println("dialog: " + d.getClass().getSimpleName());
            listar(d.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void listar(View v, String margem) {
        if (v.getVisibility() != View.VISIBLE) return;
        String nome = v.getId() <= 0 ? "" : (v.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(v.getId())
                : (v.getId() >>> 24) == 0x01 ? "android:" + app.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof WebView) {
            System.out.println(margem + nome + " [web] " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView) {
            String tipo = v.getClass().getSimpleName();
            System.out.println(margem + (nome.isEmpty() ? "" : nome + " ") + "[" + tipo + (v.isEnabled() ? "" : ", disabled")
                    + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) listar(((ViewGroup) v).getChildAt(i), margem);
        }
    }

    private void png(String arquivo) throws Exception {
        View decor = atual().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (Dialog d : dialogos()) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + arquivo + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    private void voltar() {
        List<Dialog> ds = dialogos();
        if (!ds.isEmpty()) {
            ds.get(0).onBackPressed();
        } else if (atual() != null) {
            atual().onBackPressed();
        }
    }
}
