// Stand-in for the DNS resolvers the app can choose (Google's and Cloudflare's DNS over HTTPS,
// OpenDNS over UDP): a DoH JSON endpoint and a UDP DNS server on 127.0.0.1, each answering the A
// record that it resolves through this machine's system resolver.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The HTTP endpoint answers any path the same way, reading only the name parameter, while the UDP
 * server reads only the question name and answers every query.
 */
public class DnsStandIn {
    /** Base of the DoH endpoint; the name to resolve follows it. */
    public final String dohUrl;
    /** "doh name" or "udp name" for every query received. */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final DatagramSocket udp;

    public DnsStandIn(int httpPort, int udpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", ex -> {
            String name = "";
            String query = ex.getRequestURI().getRawQuery();
            for (String par : query == null ? new String[0] : query.split("&")) {
                if (par.startsWith("name=")) name = URLDecoder.decode(par.substring(5), StandardCharsets.UTF_8);
            }
            queries.add("doh " + name);
            // The type parameter is ignored, so every DoH query gets at most one A record with a
            // fixed TTL of 60, unlike Google's and Cloudflare's JSON APIs, which answer the record
            // type asked for with the record's own TTL.
            String ip = resolve(name);
            JsonObject o = new JsonObject();
            o.addProperty("Status", ip == null ? 3 : 0);
            if (ip != null) {
                JsonObject a = new JsonObject();
                a.addProperty("name", name);
                a.addProperty("type", 1);
                a.addProperty("TTL", 60);
                a.addProperty("data", ip);
                JsonArray answer = new JsonArray();
                answer.add(a);
                o.add("Answer", answer);
            }
            byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/dns-json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        dohUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/resolve?name=";
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        Thread t = new Thread(this::serveUdp, "dns-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    static String resolve(String name) {
        try {
            // Only the first IPv4 address is answered, where a real resolver returns every A
            // record of the name.
            for (InetAddress a : InetAddress.getAllByName(name)) {
                if (a instanceof Inet4Address) return a.getHostAddress();
            }
        } catch (IOException e) {
            // nome desconhecido
        }
        return null;
    }

    private void serveUdp() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] q = p.getData();
                // Question name: labels from offset 12 up to the zero byte, then QTYPE and QCLASS
                StringBuilder name = new StringBuilder();
                int off = 12;
                while (q[off] != 0) {
                    if (name.length() > 0) name.append('.');
                    name.append(new String(q, off + 1, q[off], StandardCharsets.US_ASCII));
                    off += q[off] + 1;
                }
                int end = off + 5;
                queries.add("udp " + name);
                String ip = resolve(name.toString());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(q, 0, 2);
                out.write(0x81);
                out.write(ip == null ? 0x83 : 0x80);
                out.write(new byte[]{0, 1, 0, (byte) (ip == null ? 0 : 1), 0, 0, 0, 0});
                out.write(q, 12, end - 12);
                // The answer is always an A record, whatever QTYPE the query carried.
                if (ip != null) {
                    out.write(new byte[]{(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4});
                    out.write(InetAddress.getByName(ip).getAddress());
                }
                byte[] resp = out.toByteArray();
                udp.send(new DatagramPacket(resp, resp.length, p.getSocketAddress()));
            } catch (Exception e) {
                if (udp.isClosed()) return;
            }
        }
    }
}
