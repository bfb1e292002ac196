package com.jalbevex.play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldetra.Config;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PanelServer;
import unnamed.hostdns;

/** Starts the panel stand-in once and points the app at it; waits while background work runs. */
public final class TestSupport {
    private static PanelServer panel;

    public static PanelServer panel() throws Exception {
        if (panel == null) panel = new PanelServer(0, new File("stubs/panel"));
        hostdns.panelurl = panel.base;
        Config.mConfig.mApiUrl = panel.base;
        return panel;
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
