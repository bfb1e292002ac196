/*
 * Runs the login screen. On creation it wires the views, fills in saved credentials, opens an
 * activation QR page, checks for an update and starts two background fetches: one for branding and
 * one for the device's MAC and key. Both buttons start a background request to the same activation
 * endpoint keyed by mac_address. Conectar posts the typed codigo, username and password, while the
 * site-lists button sends only the MAC. On success both write a LoginModel and an AppInfoModel
 * holding one playlist URL to preferences, then replace the task with MainActivity. Errors come
 * back as strings prefixed "ERROR:" and are shown in tv_status.
 */
package com.jalbevex.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalbevex.play.apps.BaseActivity;
import com.jalbevex.play.apps.BaseTVActivity;
import com.jalbevex.play.dlgfragment.DescriptionDlgFragment;
import com.jalbevex.play.helper.PreferenceHelper;
import com.jalbevex.play.models.AppInfoModel;
import com.jalbevex.play.models.LanguageModel;
import com.jalbevex.play.models.LoginModel;
import com.jalbevex.play.utils.Utils;
import com.studiolivecode.rsslc.Logger;
import com.studiolivecode.rsslc.Update;
import com.raldetra.Setting.Prefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.hostdns;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView iv_logo;
    public ImageView iv_toggle_senha;
    public EditText et_codigo, et_username, et_password;
    public Button btn_conectar;
    public Button btn_listas_site;
    public TextView tv_status;
    public TextView tv_app_name;
    public TextView tv_legal;
    public ImageView iv_login_bg;
    /**
     * Created in onCreate and written from the background threads of both login paths.
     */
    public PreferenceHelper preferenceHelper;
    /**
     * Set from Utils.getDeviceId in onCreate before any task starts, and appended unencoded to
     * every activation request URL.
     */
    public String mac_address;
    public TextView tv_mac_dispositivo;
    public TextView tv_chave_dispositivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forçar landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Resets the static busy flags on both base activity classes each time the login screen
        // opens.
        BaseActivity.setBusy(false);
        BaseTVActivity.setBusy(false);

        setContentView(R.layout.login_activity);
        Utils.FullScreenCall(this);

        preferenceHelper = new PreferenceHelper(this);

        // Identificador do dispositivo
        mac_address = Utils.getDeviceId(this);

        iv_logo = findViewById(R.id.iv_logo);

        // Views do login (codigo + user + senha + CONECTAR)
        et_codigo = findViewById(R.id.et_codigo);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        btn_conectar = findViewById(R.id.btn_conectar);

        // Torna mutaveis os backgrounds dos EditTexts/Button
        Drawable bgCodigo = et_codigo.getBackground();
        // Mutating gives each view its own drawable state, so a later change to one background
        // does not show on other views that share the same drawable resource.
        if (bgCodigo != null) bgCodigo.mutate();
        Drawable bgUser = et_username.getBackground();
        if (bgUser != null) bgUser.mutate();
        Drawable bgPwd = et_password.getBackground();
        if (bgPwd != null) bgPwd.mutate();
        Drawable bgBtn = btn_conectar.getBackground();
        if (bgBtn != null) bgBtn.mutate();
        tv_status = findViewById(R.id.tv_status);

        // Botão Conectar
        btn_conectar.setOnClickListener(this);

        // Botão Listas no Site
        btn_listas_site = findViewById(getResources().getIdentifier("btn_listas_site_login", "id", getPackageName()));
        btn_listas_site.setOnClickListener(this);

        // Se tem codigo/credenciais salvos, preenche campos
        String codigoSalvo = preferenceHelper.getSharedPreferenceCodigo();
        // Fields are filled only when a non-empty codigo is saved. The site-lists path stores an
        // empty codigo, so after logging in that way nothing is filled in here.
        if (codigoSalvo != null && !codigoSalvo.isEmpty()) {
            et_codigo.setText(codigoSalvo);
            et_username.setText(preferenceHelper.getSharedPreferenceUsername());
            et_password.setText(preferenceHelper.getSharedPreferencePassword());
        }

        // Mostra erro recebido pelo intent
        String errorMsg = getIntent().getStringExtra("error_message");
        // The optional error_message extra is shown as-is; without it the status stays at its
        // layout default.
        if (errorMsg != null) {
            tv_status.setText(errorMsg);
        }

        // Carregar branding (nome + logo + legal + bg) do painel
        tv_app_name = findViewById(getResources().getIdentifier("tv_app_name_login", "id", getPackageName()));
        tv_legal = findViewById(getResources().getIdentifier("tv_legal_login", "id", getPackageName()));
        iv_login_bg = findViewById(getResources().getIdentifier("iv_login_bg", "id", getPackageName()));

        // Makes up to 3 attempts, each with 5 s connect and read timeouts. Any exception, from the
        // network or from JSON parsing, moves on to the next attempt; if all fail, four empty
        // strings come back and the screen keeps its defaults.
        new AsyncTask<Object, Object, String[]>() {
            @Override
            protected String[] doInBackground(Object... objects) {
                // [0]=app_name, [1]=logo_url, [2]=login_bg_url, [3]=legal_text
                String[] result = new String[]{"", "", "", ""};
                int MAX_RETRIES = 3;
                int TIMEOUT_MS = 5000; // 5s por tentativa
                for (int attempt = 0; attempt < MAX_RETRIES; attempt++) {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(hostdns.panelurl.concat("check_update.php"));
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.114 Mobile Safari/537.36");

                        // HttpURLConnection throws here on HTTP error statuses, so a 4xx or 5xx
                        // reply counts as a failed attempt and is retried.
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        connection.disconnect();

                        // Lines are joined without separators, which does not change how the JSON
                        // parses.
                        JSONObject json = new JSONObject(response.toString());
                        // A reply without a branding object still counts as success: it returns
                        // all-empty strings and is not retried.
                        JSONObject branding = json.optJSONObject("branding");
                        if (branding != null) {
                            result[0] = branding.optString("app_name", "");
                            result[1] = branding.optString("logo_url", "");
                            result[3] = branding.optString("legal_text", "");
                            result[2] = branding.optString("login_bg_url", "");
                        }
                        return result;
                    } catch (Exception e) {
                        // Tenta de novo ate MAX_RETRIES
                    } finally {
                        // Covers the attempts that throw before the disconnect above is reached.
                        if (connection != null) connection.disconnect();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String[] result) {
                super.onPostExecute(result);
                // The activity may already be finishing when the fetch ends, for example after a
                // login succeeded, so no views are touched then.
                if (isFinishing()) return;
                // An empty value leaves the layout's default text or image in place.
                if (result[0] != null && !result[0].isEmpty() && tv_app_name != null) {
                    tv_app_name.setText(result[0]);
                }
                if (result[1] != null && !result[1].isEmpty() && iv_logo != null) {
                    // Glide is given the application context, so the load follows the
                    // application's lifecycle rather than this activity's.
                    Glide.with(getApplicationContext()).load(result[1]).into(iv_logo);
                }
                if (result[3] != null && !result[3].isEmpty() && tv_legal != null) {
                    tv_legal.setText(result[3]);
                }
                if (result[2] != null && !result[2].isEmpty() && iv_login_bg != null) {
                    Glide.with(getApplicationContext()).load(result[2]).into(iv_login_bg);
                }
            }
        }.execute();

        // Toggle mostrar/ocultar senha
        iv_toggle_senha = findViewById(getResources().getIdentifier("iv_toggle_senha_login", "id", getPackageName()));
        // Only the variation bits are compared. TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD
        // matches and becomes visible text with the closed-eye icon; any other variation,
        // including visible password, goes back to hidden with the open-eye icon.
        iv_toggle_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tipo = et_password.getInputType();
                if ((tipo & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_toggle_senha.setImageResource(R.drawable.ic_eye_closed);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_toggle_senha.setImageResource(R.drawable.ic_eye_open);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                et_password.setSelection(et_password.length());
            }
        });

        // Checar atualizacao do APK no painel
        Update.showUpdateDialogLogin(this, hostdns.panelurl.concat("check_update.php"));

        // Mac + chave de atrelamento do dispositivo
        tv_mac_dispositivo = findViewById(getResources().getIdentifier("tv_mac_dispositivo", "id", getPackageName()));
        tv_chave_dispositivo = findViewById(getResources().getIdentifier("tv_chave_dispositivo", "id", getPackageName()));

        // QR de ativacao carregado num WebView
        View wv = findViewById(getResources().getIdentifier("webview_qr_ativacao", "id", getPackageName()));
        // The QR WebView is optional; without it no page is loaded.
        if (wv != null) {
            WebView webView = (WebView) wv;
            // Codifica a URL do site (inclusive o `#`) antes de passar como parametro GET
            String rawSiteUrl = hostdns.site("landing.php#teste");
            String encoded;
            try {
                encoded = URLEncoder.encode(rawSiteUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The JVM must support UTF-8, so this branch does not run in practice; sneakyThrow
                // lets the checked exception pass without a throws clause.
                throw sneakyThrow(e);
            }
            webView.loadUrl(hostdns.api("qr_ativacao.php?url=") + encoded);
        }

        // Sends the same MAC-only GET as the site-lists button, but only shows the returned MAC
        // and device key and writes no preferences. Any failure is silent and leaves both views
        // unchanged.
        new AsyncTask<Object, Object, String[]>() {
            @Override
            protected String[] doInBackground(Object... objects) {
                // [0]=mac_address, [1]=device_key
                String[] result = new String[]{"", ""};
                try {
                    String url = hostdns.api("api_login_ativar.php?mac=") + mac_address;

                    final OkHttpClient okHttpClient = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    String responseString = response.body().string();

                    JSONObject jsonObject = new JSONObject(responseString);
                    // A reply with success false or missing keeps both values empty, so the views
                    // are not updated.
                    if (jsonObject.optBoolean("success", false)) {
                        result[0] = jsonObject.optString("mac_address", "");
                        result[1] = jsonObject.optString("device_key", "");
                    }
                } catch (Exception e) {
                    // Silenciosa (decorativo)
                }
                return result;
            }

            @Override
            protected void onPostExecute(String[] result) {
                super.onPostExecute(result);
                if (isFinishing()) return;
                if (result[0] != null && !result[0].isEmpty() && tv_mac_dispositivo != null) {
                    tv_mac_dispositivo.setText(result[0]);
                }
                if (result[1] != null && !result[1].isEmpty() && tv_chave_dispositivo != null) {
                    tv_chave_dispositivo.setText(result[1]);
                }
            }
        }.execute();
    }

    // Relanca a excecao sem declara-la
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shown by the site-lists path when the server returns no playlist URL. Continue opens the
     * landing page in a browser, and cancel leaves the user on the login screen.
     */
    public void mostrarSemListaDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DescriptionDlgFragment dialogFragment = DescriptionDlgFragment.newInstance(
                getApplicationContext(),
                "Escaneie o código para gerenciar listas pelo site:",
                "",
                -1
        );
        dialogFragment.setButtonClickListener(new DescriptionDlgFragment.ButtonClickListener() {
            @Override
            public void onCancelClick() {
                // Nenhum
            }

            @Override
            public void onContinueClick() {
                // Abre landing page no site
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hostdns.site("landing.php#teste")));
                startActivity(browserIntent);
            }
        });
        dialogFragment.show(fm, "fragment_description");
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields set in onCreate.
        if (v == btn_conectar) {
            // Pega dados dos campos
            String username = et_username.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            String codigo = et_codigo.getText().toString().trim();

            // Values are trimmed before the check, so whitespace-only input counts as empty. The
            // trimmed values are what get sent and saved.
            if (username.isEmpty() || password.isEmpty() || codigo.isEmpty()) {
                tv_status.setText("Preencha codigo, usuario e senha.");
                return;
            }

            tv_status.setText("Conectando...");
            // Disabled to block duplicate submissions and re-enabled only on error, since success
            // finishes the activity.
            btn_conectar.setEnabled(false);

            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... objects) {
                    try {
                        // The MAC goes in the query string and the credentials go in the POST form
                        // body.
                        String url = hostdns.api("api_login_ativar.php?mac=") + mac_address;
                        FormBody body = new FormBody.Builder()
                                .add("username", username)
                                .add("password", password)
                                .add("codigo", codigo)
                                .build();

                        final OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .post(body)
                                .build();

                        Response response = okHttpClient.newCall(request).execute();
                        String responseString = response.body().string();

                        JSONObject jsonObject = new JSONObject(responseString);
                        boolean success = jsonObject.optBoolean("success", false);

                        // The server's message, or "Erro no servidor" when it has none, goes back
                        // to the UI thread behind the "ERROR:" prefix.
                        if (!success) {
                            String msg = jsonObject.optString("message", "Erro no servidor");
                            return "ERROR:" + msg;
                        }

                        // A missing exp_date_ts becomes 0 and is returned as "0", which
                        // onPostExecute still treats as success because it checks only for the
                        // "ERROR:" prefix.
                        long expDateTs = jsonObject.optLong("exp_date_ts", 0);
                        String urlStr = jsonObject.optString("url", "");
                        String expireDate = jsonObject.optString("expire_date", "");
                        String deviceKey = jsonObject.optString("device_key", "");
                        String macAddress = jsonObject.optString("mac_address", "");
                        String languagesStr = jsonObject.optString("languages", "");
                        // A theme absent from the reply defaults to "theme_d" and is stored under
                        // the "mLayout" key.
                        String theme = jsonObject.optString("theme", "theme_d");
                        Prefs.putString("mLayout", theme);

                        preferenceHelper.setSharedPreferenceMacAddress(macAddress);
                        preferenceHelper.setSharedPreferenceDeviceKey(deviceKey);

                        // Colons are removed, so "AA:BB:CC" becomes "AABBCC".
                        Logger.MacAddress = macAddress.replace(":", "");

                        // optString returns the JSON text of a languages array, which Gson parses
                        // into LanguageModel[]. An empty field leaves null, and that null replaces
                        // any earlier list on the AppInfoModel. Malformed JSON throws and is
                        // reported through the catch below.
                        List<LanguageModel> languageModels = null;
                        if (!languagesStr.isEmpty()) {
                            languageModels = Arrays.asList(new Gson().fromJson(languagesStr, LanguageModel[].class));
                        }

                        // Salva credenciais no preferenceHelper
                        preferenceHelper.setSharedPreferenceUsername(username);
                        preferenceHelper.setSharedPreferencePassword(password);
                        preferenceHelper.setSharedPreferenceCodigo(codigo);
                        preferenceHelper.setSharedPreferenceISM3U(false);

                        // Salva LoginModel
                        LoginModel loginModel = new LoginModel();
                        loginModel.setAuth("1");
                        loginModel.setUsername(username);
                        loginModel.setPassword(password);
                        loginModel.setExp_date(expDateTs);
                        preferenceHelper.setSharedPreferenceLoginModel(loginModel);

                        // Cria AppInfoModel com a url retornada
                        AppInfoModel.UrlModel urlModelObj = new AppInfoModel.UrlModel();
                        // A single entry with id "1", named after the username, replaces the whole
                        // result list.
                        urlModelObj.setId("1");
                        urlModelObj.setName(username);
                        urlModelObj.setUrl(urlStr);

                        ArrayList<AppInfoModel.UrlModel> urlModelList = new ArrayList<>();
                        urlModelList.add(urlModelObj);

                        // Reuses the stored AppInfoModel so that fields not set here keep their
                        // saved values.
                        AppInfoModel appInfoModel = preferenceHelper.getSharedPreferenceAppInfo();
                        if (appInfoModel == null) {
                            appInfoModel = new AppInfoModel();
                        }
                        appInfoModel.setResult(urlModelList);
                        appInfoModel.setExpiredDate(expireDate);
                        appInfoModel.setLanguageModels(languageModels);

                        preferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                        // The model is persisted twice: to preferences and, through
                        // Utils.saveToFile, to a file.
                        Utils.saveToFile(appInfoModel);

                        // Only the absence of the error prefix matters to onPostExecute; the
                        // timestamp text itself is not read there.
                        return Long.toString(expDateTs);

                    } catch (Exception e) {
                        String msg = e.getMessage();
                        // An exception with no message is reported as "Erro de conexao".
                        return "ERROR:" + (msg != null ? msg : "Erro de conexao");
                    }
                }

                @Override
                protected void onPostExecute(String expDateTs) {
                    super.onPostExecute(expDateTs);

                    if (expDateTs != null && !expDateTs.startsWith("ERROR:")) {
                        // Sucesso - vai pra MainActivity
                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the task, so pressing back from
                        // MainActivity does not return to this screen.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainIntent.putExtra("from_login", true);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        btn_conectar.setEnabled(true);
                        // substring(6) drops the six-character "ERROR:" prefix, so "ERROR:Erro no
                        // servidor" shows "Erro no servidor".
                        String errMsg = expDateTs != null ? expDateTs.substring(6) : "Erro desconhecido";
                        tv_status.setText(errMsg);
                    }
                }
            }.execute();
        } else if (v == btn_listas_site) {
            // Botão Listas no Site - busca dados direto da api pelo MAC
            tv_status.setText("Verificando...");
            // Sets an opaque status colour for this path only; the Conectar path does not change
            // the colour.
            tv_status.setTextColor(0xFF8FA0BD);

            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... objects) {
                    try {
                        // Consulta api pelo MAC
                        String url = hostdns.api("api_login_ativar.php?mac=") + mac_address;

                        final OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        Response response = okHttpClient.newCall(request).execute();
                        String responseString = response.body().string();

                        JSONObject jsonObject = new JSONObject(responseString);
                        boolean success = jsonObject.optBoolean("success", false);

                        if (!success) {
                            String msg = jsonObject.optString("message", "Erro no servidor");
                            return "ERROR:" + msg;
                        }

                        // The device key and MAC are saved before the playlist URL is checked, so
                        // they persist even when NOLIST is returned.
                        String deviceKey = jsonObject.optString("device_key", "");
                        String macAddress = jsonObject.optString("mac_address", "");
                        preferenceHelper.setSharedPreferenceMacAddress(macAddress);
                        preferenceHelper.setSharedPreferenceDeviceKey(deviceKey);

                        String urlStr = jsonObject.optString("url", "");
                        long expDateTs = jsonObject.optLong("exp_date_ts", 0);
                        // Credentials here come from the server reply, not from the input fields.
                        String username = jsonObject.optString("username", "");
                        String password = jsonObject.optString("password", "");
                        String expireDate = jsonObject.optString("expire_date", "");
                        String languagesStr = jsonObject.optString("languages", "");
                        String theme = jsonObject.optString("theme", "theme_d");
                        Prefs.putString("mLayout", theme);

                        Logger.MacAddress = macAddress.replace(":", "");

                        List<LanguageModel> languageModels = null;
                        if (!languagesStr.isEmpty()) {
                            languageModels = Arrays.asList(new Gson().fromJson(languagesStr, LanguageModel[].class));
                        }

                        // Pega appInfo existente
                        AppInfoModel appInfoModel = preferenceHelper.getSharedPreferenceAppInfo();
                        if (appInfoModel == null) {
                            appInfoModel = new AppInfoModel();
                        }
                        // Expiry and languages are updated whether or not a playlist URL is
                        // present.
                        appInfoModel.setExpiredDate(expireDate);
                        appInfoModel.setLanguageModels(languageModels);

                        // Se nao tem lista configurada no site
                        if (urlStr.isEmpty()) {
                            preferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                            Utils.saveToFile(appInfoModel);
                            return "NOLIST";
                        }

                        // Tem url - salva credenciais e configura
                        preferenceHelper.setSharedPreferenceUsername(username);
                        preferenceHelper.setSharedPreferencePassword(password);
                        // Clearing codigo means onCreate will not fill in the fields on the next
                        // launch.
                        preferenceHelper.setSharedPreferenceCodigo("");
                        preferenceHelper.setSharedPreferenceISM3U(false);

                        LoginModel loginModel = new LoginModel();
                        loginModel.setAuth("1");
                        loginModel.setUsername(username);
                        loginModel.setPassword(password);
                        loginModel.setExp_date(expDateTs);
                        preferenceHelper.setSharedPreferenceLoginModel(loginModel);

                        AppInfoModel.UrlModel urlModelObj = new AppInfoModel.UrlModel();
                        urlModelObj.setId("1");
                        urlModelObj.setName(username);
                        urlModelObj.setUrl(urlStr);

                        ArrayList<AppInfoModel.UrlModel> urlModelList = new ArrayList<>();
                        urlModelList.add(urlModelObj);
                        appInfoModel.setResult(urlModelList);

                        preferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                        Utils.saveToFile(appInfoModel);

                        return Long.toString(expDateTs);

                    } catch (Exception e) {
                        String msg = e.getMessage();
                        return "ERROR:" + (msg != null ? msg : "Erro de conexao");
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // Checks the error prefix first, then the NOLIST sentinel; any other value is
                    // the expiry timestamp and counts as success.
                    if (result != null && !result.startsWith("ERROR:")) {
                        if (result.equals("NOLIST")) {
                            // Sem listas — mostra dialog
                            tv_status.setText("");
                            mostrarSemListaDialog();
                        } else {
                            // Tem lista — vai pro MainActivity
                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mainIntent.putExtra("from_login", true);
                            startActivity(mainIntent);
                            finish();
                        }
                    } else {
                        // No button is re-enabled here, because this path never disables one.
                        String errMsg = result != null ? result.substring(6) : "Erro desconhecido";
                        tv_status.setText(errMsg);
                    }
                }
            }.execute();
        }
    }
}
