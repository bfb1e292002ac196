// Stand-in for the panel (hostdns.panelurl) and for the content server whose url the panel hands
// out (player_api.php): a small HTTP server on 127.0.0.1 that serves, from stubs/panel/panel.json
// and the images beside it, every endpoint the app calls. api_login_ativar.php stands in for the
// device activation (licence) server and always refuses. What log_crash.php receives is kept in
// target/panel-crash-log.txt.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Requests are dispatched on the last path segment only, with query and body fields merged into
 * one map and the body winning on a repeated key. Names not handled by the switch are looked up in
 * the pages object, then served as a .png from dir, and otherwise get a 404.
 */
public class PanelServer {
    public final String base;
    /** Method and uri of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The forms log_crash.php received. */
    public final List<Map<String, String>> crashes = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dir;
    /** The served data (panel.json with {base} filled in). */
    public final JsonObject data;
    private final File crashLog = new File("target/panel-crash-log.txt");

    public PanelServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int p = server.getAddress().getPort();
        base = "http://localhost" + (p == 80 ? "" : ":" + p) + "/api/";
        String text = new String(Files.readAllBytes(new File(dir, "panel.json").toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** How many requests so far contain part. */
    public long count(String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject pages = data.getAsJsonObject("pages");
        switch (name) {
            case "check_update.php":
                send(ex, 200, "application/json", data.get("check_update").toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "api_login_ativar.php": {
                JsonObject o = new JsonObject();
                o.addProperty("success", false);
                o.addProperty("message", data.get("activation_message").getAsString());
                json(ex, o);
                return;
            }
            case "vod_fallback.php": {
                JsonElement fb = data.getAsJsonObject("vod_fallback").get(q.getOrDefault("url", ""));
                JsonObject o = new JsonObject();
                o.addProperty("playlist", fb == null ? "" : fb.getAsString());
                json(ex, o);
                return;
            }
            case "log_crash.php": {
                crashes.add(q);
                try (OutputStream out = new FileOutputStream(crashLog, true)) {
                    out.write(("mac=" + q.get("mac") + " versao=" + q.get("versao") + "\n" + q.get("log") + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                json(ex, o);
                return;
            }
            case "player_api.php": {
                if (q.getOrDefault("username", "").isEmpty() || q.getOrDefault("password", "").isEmpty()) {
                    send(ex, 401, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonElement lista = data.get(q.getOrDefault("action", ""));
                send(ex, 200, "application/json", (lista == null ? new JsonArray() : lista).toString()
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                if (pages.has(name)) {
                    String body = pages.get(name).getAsString()
                            .replace("{url}", html(q.getOrDefault("url", "")))
                            .replace("{mac}", html(q.getOrDefault("mac", "")));
                    send(ex, 200, "text/html; charset=utf-8",
                            ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                File f = new File(dir, name);
                if (name.endsWith(".png") && f.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                    return;
                }
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
