/*
 * Tests of crash capture and upload, the banner and QR web views on the main screen, and the
 * hostdns address builders. The crash test runs in three steps. It records a crash, fails an
 * upload to a closed port, then restarts the application so the upload reaches the panel and
 * removes the pending file.
 */
package com.jalbevex.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.jalbevex.play.utils.CrashReporter;
import com.jalbevex.play.utils.CrashUploader;
import com.jalbevex.play.utils.Utils;
import com.raldetra.web.RTXAdsView;
import com.studiolivecode.rsslc.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import standin.PanelServer;
import unnamed.hostdns;

@RunWith(RobolectricTestRunner.class)
public class PanelWebAndCrashTest {

    @Test
    public void crashIsSavedPassedOnAndUploadedAtTheNextStart() throws Exception {
        PanelServer panel = TestSupport.panel();
        Application app = RuntimeEnvironment.getApplication();
        // The application installs CrashReporter as the default handler at start-up.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        Throwable[] previous = new Throwable[1];
        IllegalStateException crash = new IllegalStateException("falhou aqui");
        // The lambda acts as the previously installed handler. The reporter must hand on the same
        // Throwable after saving it.
        new CrashReporter(app, (t, e) -> previous[0] = e).uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, previous[0]);
        File pending = new File(app.getFilesDir(), "crash_pending.txt");
        assertTrue(pending.exists());

        // A port bound then released gives an address that refuses connections, so this upload
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            hostdns.panelurl = "http://localhost:" + closed.getLocalPort() + "/api/";
        }
        new CrashUploader(app).run();
        assertTrue("kept for the next start", pending.exists());

        // Restores the panel address. The panel variable already refers to this server because it
        // is created only once.
        TestSupport.panel();
        int received = panel.crashes.size();
        // Calling onCreate again re-runs the start-up that uploads a pending crash report.
        app.onCreate();
        TestSupport.until(() -> !pending.exists());
        Map<String, String> form = panel.crashes.get(received);
        // The form carries the derived device id as mac, the version name as versao, and the stack
        // trace beginning with the exception's toString as log.
        assertEquals(Utils.getDeviceId(app), form.get("mac"));
        assertEquals("3.8", form.get("versao"));
        assertTrue(form.get("log").startsWith("java.lang.IllegalStateException: falhou aqui"));
    }

    @Test
    public void mainScreenShowsTheBannerAndQrPages() throws Exception {
        String api = TestSupport.panel().base;
        // The banner URL appends Logger.MacAddress as mac. Changing it and calling refresh must
        // reload the page with the new value.
        Logger.MacAddress = "aabbccddeeff";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView ads = a.findViewById(R.id.rtx_ads_view);
        assertEquals(api + "api_banner_studiolivecode.php?mac=aabbccddeeff", shadowOf(ads).getLastLoadedUrl());
        Logger.MacAddress = "112233445566";
        RTXAdsView.refresh();
        assertEquals(api + "api_banner_studiolivecode.php?mac=112233445566", shadowOf(ads).getLastLoadedUrl());
        WebView qr = a.findViewById(R.id.tonny_qr_code_view);
        assertTrue(shadowOf(qr).getLastLoadedUrl().contains("/api_qr_studiolivecode.php?mac="));
    }

    @Test
    public void hostdnsBuildsThePanelAddresses() {
        // api() appends a name to the panel URL, site() drops the trailing api/, and host()
        // returns just the host name.
        hostdns.panelurl = "http://painel.exemplo/api/";
        assertEquals("http://painel.exemplo/api/qr.php", hostdns.api("qr.php"));
        assertEquals("http://painel.exemplo/landing.php", hostdns.site("landing.php"));
        assertEquals("painel.exemplo", hostdns.host());
        assertEquals("http://painel.exemplo/api/playlist.php", hostdns.playlist());
        assertEquals("http://painel.exemplo/api/ApiRestStudioLiveCode.php", hostdns.slc_getappuser());
    }
}
