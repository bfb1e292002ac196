/*
 * Checks the DNS path. CustomDns must send only the panel host to the provider chosen in
 * preferences, and must fall back to the system resolver when that provider fails. DohResolver
 * must take the first type 1 record from a DoH JSON answer or from a UDP reply. Local HTTP and UDP
 * servers on 127.0.0.x answer the lookups, and the static resolver URLs are pointed at them.
 */
package com.jalbevex.play.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalbevex.play.TestSupport;
import com.jalbevex.play.helper.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;
import standin.DnsStandIn;
import unnamed.hostdns;

@RunWith(RobolectricTestRunner.class)
public class DnsResolutionTest {

    @Test
    public void customDnsResolvesOnlyThePanelHostThroughTheChosenProvider() throws Exception {
        String base = TestSupport.panel().base;
        DnsStandIn dns = TestSupport.dns();
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // With google chosen, the panel host should go through DoH, so the first query recorded
        // after this point must say "doh".
        prefs.setSharedPreferenceDnsProvider("google");
        int before = dns.queries.size();
        try (Response r = UnsafeOkHttpClient.getUnsafeOkHttpClient().newCall(
                new Request.Builder().url(base + "check_update.php").build()).execute()) {
            assertEquals(200, r.code());
        }
        assertEquals("doh localhost", dns.queries.get(before));

        // Another host, or the system choice: no query reaches the provider
        hostdns.panelurl = "http://painel.invalid/api/";
        assertEquals("127.0.0.1", new CustomDns().lookup("localhost").get(0).getHostAddress());
        hostdns.panelurl = base;
        prefs.setSharedPreferenceDnsProvider("sistema");
        new CustomDns().lookup("localhost");
        // Only the first request reached the provider: neither the other host nor the sistema
        // choice added a query.
        assertEquals(before + 1, dns.queries.size());

        // A resolver that cannot be reached falls back to the system
        prefs.setSharedPreferenceDnsProvider("cloudflare");
        // Port 0 takes a free port that closes when the block ends, so the cloudflare URL points
        // at nothing that accepts connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            DohResolver.cloudflareDohUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/resolve?name=";
        }
        assertEquals("127.0.0.1", new CustomDns().lookup("localhost").get(0).getHostAddress());
    }

    @Test
    public void dohTakesTheFirstARecordPastOtherTypes() throws Exception {
        HttpServer doh = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Names containing "vazio" get a reply with no Answer array. Every other name gets a type
        // 5 entry ahead of two type 1 entries.
        doh.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getQuery().contains("name=vazio")
                    ? "{\"Status\":3}"
                    : "{\"Answer\":[{\"type\":5,\"data\":\"cdn.exemplo.\"},{\"type\":1,\"data\":\"127.0.0.7\"},"
                    + "{\"type\":1,\"data\":\"127.0.0.8\"}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        doh.start();
        DohResolver.googleDohUrl = "http://127.0.0.1:" + doh.getAddress().getPort() + "/resolve?name=";
        assertEquals("127.0.0.7", DohResolver.resolveIp("google", "painel.exemplo"));
        // With no Answer array there is no address, so the result is null rather than an
        // exception.
        assertNull(DohResolver.resolveIp("google", "vazio"));
        doh.stop(0);
    }

    @Test
    public void udpTakesTheFirstARecordPastOtherTypes() throws Exception {
        // Answers a CNAME, then an A record; "vazio" gets no answer
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.2", 53))) {
            Thread t = new Thread(() -> {
                try {
                    // Serves exactly two queries, one for each resolveUdp call below. Any error,
                    // including the socket closing, ends the thread quietly.
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket p = new DatagramPacket(new byte[512], 512);
                        server.receive(p);
                        boolean vazio = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).contains("vazio");
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The reply echoes the query's first two bytes and, further down,
                        // everything after its 12-byte header, so the resolver can pair it with
                        // its query.
                        out.write(p.getData(), 0, 2);
                        out.write(new byte[]{(byte) 0x81, (byte) 0x80, 0, 1, 0, (byte) (vazio ? 0 : 2), 0, 0, 0, 0});
                        out.write(p.getData(), 12, p.getLength() - 12);
                        if (!vazio) {
                            out.write(new byte[]{(byte) 0xC0, 12, 0, 5, 0, 1, 0, 0, 0, 60, 0, 5, 3, 'c', 'd', 'n', 0});
                            out.write(new byte[]{(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 9});
                        }
                        server.send(new DatagramPacket(out.toByteArray(), out.size(), p.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            t.start();
            assertEquals("127.0.0.9", DohResolver.resolveUdp("127.0.0.2", "painel.exemplo"));
            // The vazio reply gets neither added record, so null.
            assertNull(DohResolver.resolveUdp("127.0.0.2", "vazio.exemplo"));
            // The join is bounded so a server thread still waiting in receive cannot hang the
            // test.
            t.join(5000);
        }
    }
}
