/*
 * Robolectric tests of LoginActivity against the local PanelServer. They cover prefilled fields
 * with panel branding, the update offer and its absence, the password visibility toggle, field
 * validation with the panel's activation refusal, and the no-list dialog that opens the site. The
 * panel is shared across tests, so panel.count is read before and after an action, and only
 * requests made by that action are compared. TestSupport.until polls while background requests
 * finish.
 */
package com.jalbevex.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalbevex.play.helper.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

import standin.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PanelServer panel;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so hostdns and Config point at the shared server even if another
        // test changed them.
        panel = TestSupport.panel();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void openingFillsSavedFieldsShowsBrandingQrAndUpdateOffer() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setSharedPreferenceCodigo("c1");
        prefs.setSharedPreferenceUsername("ana");
        prefs.setSharedPreferencePassword("pw");
        // Baseline of image requests. Earlier tests have already hit the shared server, so
        // absolute counts can't be asserted.
        long images = panel.count("logo.png") + panel.count("login_bg.png");
        // LoginActivity shows the error_message extra in tv_status on opening, as the first
        // assertion checks.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("error_message", "Sessao expirada")).setup().get();
        assertEquals("c1|ana|pw|Sessao expirada",
                text(a.et_codigo) + "|" + text(a.et_username) + "|" + text(a.et_password) + "|" + text(a.tv_status));
        // Waits for three asynchronous results together: the legal text loaded, the update dialog
        // shown, and both images fetched once more (images + 2).
        TestSupport.until(() -> a.tv_legal.length() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null
                && panel.count("logo.png") + panel.count("login_bg.png") >= images + 2);
        assertEquals("Play Painel Local", text(a.tv_app_name));
        assertEquals("Conteudo de teste servido pelo painel local.", text(a.tv_legal));
        String landing = panel.base.replace("api/", "") + "landing.php#teste";
        assertEquals(panel.base + "qr_ativacao.php?url=" + URLEncoder.encode(landing, "UTF-8"),
                shadowOf((android.webkit.WebView) a.findViewById(R.id.webview_qr_ativacao)).getLastLoadedUrl());
        // Presses the update dialog's positive button. Idling the main looper lets the resulting
        // activity start run before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The download intent's data is the apk under the API base.
        assertEquals(panel.base + "play-3.9.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void noUpdateDialogWhenPanelOffersNoNewerVersion() throws Exception {
        // Lowering the offered version_code to 38 means nothing newer is offered. The finally
        // block restores 39 because the JSON data is shared with later tests.
        panel.data.getAsJsonObject("check_update").addProperty("version_code", 38);
        try {
            long checks = panel.count("check_update.php");
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Waiting for two check_update requests and the legal text means the responses that
            // could raise a dialog have arrived.
            TestSupport.until(() -> panel.count("check_update.php") >= checks + 2 && a.tv_legal.length() > 0);
            // A further second of polling gives a late dialog time to appear, so the null check
            // doesn't pass merely because it ran too early.
            long end = System.currentTimeMillis() + 1000;
            TestSupport.until(() -> System.currentTimeMillis() > end);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNull(dialog);
        } finally {
            panel.data.getAsJsonObject("check_update").addProperty("version_code", 39);
        }
    }

    @Test
    public void eyeTogglesPasswordAndItsIcon() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] variations = new int[3];
        int[] icons = new int[2];
        // Only the variation bits are compared, since the text class bits stay the same across
        // toggles.
        variations[0] = a.et_password.getInputType() & InputType.TYPE_MASK_VARIATION;
        a.iv_toggle_senha.performClick();
        variations[1] = a.et_password.getInputType() & InputType.TYPE_MASK_VARIATION;
        // After the first click the password is visible and the icon is the closed eye. After the
        // second click the password is hidden and the icon is the open eye.
        icons[0] = shadowOf(a.iv_toggle_senha.getDrawable()).getCreatedFromResId();
        a.iv_toggle_senha.performClick();
        variations[2] = a.et_password.getInputType() & InputType.TYPE_MASK_VARIATION;
        icons[1] = shadowOf(a.iv_toggle_senha.getDrawable()).getCreatedFromResId();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, variations[0]);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, variations[1]);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, variations[2]);
        assertEquals(R.drawable.ic_eye_closed, icons[0]);
        assertEquals(R.drawable.ic_eye_open, icons[1]);
    }

    @Test
    public void conectarNeedsAllThreeFieldsAndShowsTheActivationRefusal() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Baseline of login POSTs. It proves the incomplete attempt below sends nothing and the
        // complete one sends exactly one.
        long logins = panel.count("POST /api/api_login_ativar.php");
        a.et_username.setText("ana");
        // With only the username filled, the click is rejected locally with a status message.
        a.btn_conectar.performClick();
        assertEquals("Preencha codigo, usuario e senha.", text(a.tv_status));
        a.et_codigo.setText("c1");
        a.et_password.setText("pw");
        a.btn_conectar.performClick();
        // The button is disabled right after the click, while the request is in flight, and
        // enabled again once the refusal arrives.
        assertFalse(a.btn_conectar.isEnabled());
        String refusal = panel.data.get("activation_message").getAsString();
        TestSupport.until(() -> text(a.tv_status).equals(refusal));
        assertTrue(a.btn_conectar.isEnabled());
        assertEquals(logins + 1, panel.count("POST /api/api_login_ativar.php"));
        assertEquals(0, panel.count("codigo="));
        // A refused activation leaves no saved login and starts no activity.
        assertNull(new PreferenceHelper(a).getSharedPreferenceLoginModel());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void listasNoSiteShowsTheRefusalAndTheNoListDialogOpensTheSite() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The site-lists button goes through the same activation call and shows the same refusal.
        a.btn_listas_site.performClick();
        String refusal = panel.data.get("activation_message").getAsString();
        TestSupport.until(() -> text(a.tv_status).equals(refusal));

        // The dialog is opened once per button. Cancel must close it without starting anything.
        // Continue must close it and open the landing page with ACTION_VIEW.
        for (int button : new int[]{R.id.btn_cancel, R.id.btn_continue}) {
            a.mostrarSemListaDialog();
            // Idling commits the fragment transaction so findFragmentByTag can see the dialog.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_description");
            assertEquals("Escaneie o código para gerenciar listas pelo site:",
                    text(d.requireView().findViewById(R.id.tv_title)));
            d.requireView().findViewById(button).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_description"));
            Intent opened = shadowOf(a).getNextStartedActivity();
            if (button == R.id.btn_cancel) {
                assertNull(opened);
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(panel.base.replace("api/", "") + "landing.php#teste", opened.getDataString());
            }
        }
    }
}
