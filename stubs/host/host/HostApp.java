// Part of the device host (Robolectric stands in for the Android device): the app's own
// Application, started after the panel and DNS stand-ins are up and the app's settings point at
// them, so that the app's start (crash upload included) reaches them.
package host;

import com.jalbevex.play.apps.LTVApp;
import com.jalbevex.play.utils.DohResolver;
import com.raldetra.Config;

import java.io.File;

import standin.DnsStandIn;
import standin.PanelServer;
import unnamed.hostdns;

public class HostApp extends LTVApp {
    static PanelServer panel;
    static DnsStandIn dns;

    @Override
    public void onCreate() {
        try {
            if (panel == null) {
                panel = new PanelServer(80, new File("stubs/panel"));
                dns = new DnsStandIn(0, 53);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins could not start", e);
        }
        hostdns.panelurl = panel.base;
        Config.mConfig.mApiUrl = panel.base;
        DohResolver.googleDohUrl = dns.dohUrl;
        DohResolver.cloudflareDohUrl = dns.dohUrl;
        DohResolver.openDnsServer = "127.0.0.1";
        super.onCreate();
    }
}
