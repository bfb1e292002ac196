/*
 * Drives MainActivity's DNS dialog: it opens the dialog, clicks each provider row, and checks the
 * saved preference, the moved selection dot, the status text and the first query the provider
 * received. A cloudflare URL aimed at a closed local port covers the failure message. Recreating
 * the activity then checks that the saved choice is shown again, and closing removes the fragment.
 */
package com.jalbevex.play.dlgfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalbevex.play.MainActivity;
import com.jalbevex.play.R;
import com.jalbevex.play.TestSupport;
import com.jalbevex.play.helper.PreferenceHelper;
import com.jalbevex.play.utils.DohResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import standin.DnsStandIn;
import unnamed.hostdns;

@RunWith(RobolectricTestRunner.class)
public class DnsDialogFragmentTest {

    /**
     * Concatenates the entry names of the dots whose background came from dns_dot_selected.
     * Exactly one selected dot gives, for example, "dot_dns_google", none gives "", and two would
     * run together.
     */
    private static String selected(View root) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.dot_dns_sistema, R.id.dot_dns_google, R.id.dot_dns_cloudflare, R.id.dot_dns_opendns}) {
            boolean on = shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.dns_dot_selected;
            sb.append(on ? root.getResources().getResourceEntryName(id) : "");
        }
        return sb.toString();
    }

    @Test
    public void choosingAProviderSavesItMovesTheDotAndShowsTheResolvedIp() throws Exception {
        DnsStandIn dns = TestSupport.dns();
        hostdns.panelurl = "http://localhost/api/";
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.btn_dns).performClick();
        // Idling lets the dialog's fragment transaction commit before the fragment is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DnsDialogFragment dialog = (DnsDialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_dns");
        View root = dialog.requireView();
        TextView status = root.findViewById(R.id.tv_dns_status);
        assertEquals("dot_dns_sistema", selected(root));
        assertEquals("", status.getText().toString());

        // Each row holds the view id name, the provider value expected in preferences, and the
        // first new query expected (null where none is made).
        String[][] rows = {{"row_dns_google", "google", "doh localhost"}, {"row_dns_opendns", "opendns", "udp localhost"},
                {"row_dns_sistema", "sistema", null}};
        for (String[] row : rows) {
            // Queries are counted before the click so that only those caused by this row are
            // compared.
            int queries = dns.queries.size();
            root.findViewById(a.getResources().getIdentifier(row[0], "id", a.getPackageName())).performClick();
            assertEquals(row[1], new PreferenceHelper(a).getSharedPreferenceDnsProvider());
            assertEquals("dot_dns_" + row[1], selected(root));
            // "Testando..." shows as soon as the click returns. The result arrives later, hence
            // the wait below.
            assertEquals("Testando...", status.getText().toString());
            TestSupport.until(() -> !status.getText().toString().equals("Testando..."));
            assertEquals("IP resolvido: 127.0.0.1", status.getText().toString());
            assertEquals(row[2], dns.queries.size() > queries ? dns.queries.get(queries) : null);
        }

        // Port 0 picks a free port, which closes again when the block ends, so connections to it
        // are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            DohResolver.cloudflareDohUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/resolve?name=";
        }
        root.findViewById(R.id.row_dns_cloudflare).performClick();
        TestSupport.until(() -> !status.getText().toString().equals("Testando..."));
        assertEquals("Não foi possível resolver - usando o sistema", status.getText().toString());

        // Rebuilt with the activity (rotation), the dialog still shows the saved choice
        root = ((DnsDialogFragment) c.recreate().get().getSupportFragmentManager().findFragmentByTag("fragment_dns")).requireView();
        // The click saved cloudflare before the lookup failed, so the recreated dialog must still
        // mark it.
        assertEquals("dot_dns_cloudflare", selected(root));
        root.findViewById(R.id.btn_dns_fechar).performClick();
        // Dismissal is committed on the looper, so the test idles before checking that the
        // fragment is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("fragment_dns"));
    }
}
