/*
 * Shared helpers for the Robolectric tests. Servers are created lazily and kept in static fields
 * for the whole JVM, and each call repoints the app's static addresses at them. A polling wait
 * lets background work finish. Because the servers are static, data one test changes stays for the
 * next unless it is restored.
 */
package com.jalbevex.play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalbevex.play.utils.DohResolver;
import com.raldetra.Config;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DnsStandIn;
import standin.PanelServer;
import unnamed.hostdns;

/** Starts the panel stand-in once and points the app at it; waits while background work runs. */
public final class TestSupport {
    private static PanelServer panel;
    private static DnsStandIn dns;

    /** The DNS stand-in (UDP on 127.0.0.1:53), with the app's resolver settings pointed at it. */
    public static DnsStandIn dns() throws Exception {
        if (dns == null) dns = new DnsStandIn(0, 53);
        // Reassigned on every call, even when dns exists, since a test may have changed these
        // statics.
        DohResolver.googleDohUrl = dns.dohUrl;
        DohResolver.cloudflareDohUrl = dns.dohUrl;
        DohResolver.openDnsServer = "127.0.0.1";
        return dns;
    }

    public static PanelServer panel() throws Exception {
        // Port 0 lets the system pick a free port. The stubs/panel path is relative to the working
        // directory the tests run in.
        if (panel == null) panel = new PanelServer(0, new File("stubs/panel"));
        // Both addresses are reset on each call, because Config copied hostdns.panelurl at load
        // time and tests overwrite panelurl.
        hostdns.panelurl = panel.base;
        Config.mConfig.mApiUrl = panel.base;
        return panel;
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s. Each round advances the paused main looper by 50 ms of fake time
        // and sleeps 20 ms of real time so background threads can progress. The test fails with
        // "timed out" past the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
