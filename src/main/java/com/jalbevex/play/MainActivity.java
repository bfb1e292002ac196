/*
 * Startup screen that finds the saved playlist info, asks for a playlist when there is none, and
 * otherwise starts the movie-then-series download inherited from BaseActivity. The app info is
 * read first from shared preferences and, failing that, from a JSON file in the app's files
 * directory. When BaseActivity's callback chain ends, doNextTask shows how many movies and series
 * are now cached in Realm.
 */
package com.jalbevex.play;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalbevex.play.apps.BaseActivity;
import com.jalbevex.play.dlgfragment.AddPlaylistDlgFragment;
import com.jalbevex.play.dlgfragment.DnsDialogFragment;
import com.jalbevex.play.models.AppInfoModel;
import com.jalbevex.play.models.MovieModel;
import com.jalbevex.play.models.SeriesModel;
import com.jalbevex.play.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MainActivity extends BaseActivity {

    public TextView tv_main_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it opens realm and creates preferenceHelper, and
        // both are used below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_main_status = findViewById(R.id.tv_main_status);
        findViewById(R.id.btn_dns).setOnClickListener(v ->
                DnsDialogFragment.newInstance(this).show(getSupportFragmentManager(), "fragment_dns"));

        // appInfoModel is the BaseActivity field, so what is loaded here is what apiService()
        // later reads for the base URL.
        appInfoModel = preferenceHelper.getSharedPreferenceAppInfo();
        if (appInfoModel == null) {
            // Sem info nas preferencias: le o arquivo gravado por Utils.saveToFile
            File file = new File(getFilesDir(), Utils.APP_INFO_FILE);
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    appInfoModel = new Gson().fromJson(reader, new AppInfoTypeToken().getType());
                } catch (Exception e) {
                    // A read or parse failure leaves appInfoModel null, which sends the flow to
                    // the add-playlist dialog below.
                    appInfoModel = null;
                }
            }
        }

        if (!temLista()) {
            AddPlaylistDlgFragment dialog = new AddPlaylistDlgFragment();
            dialog.setSuccessAddedListener(new PlaylistAddedListener(this));
            dialog.show(getSupportFragmentManager(), "fragment_add_playlist");
        } else {
            loadingData();
        }
    }

    /**
     * True only when there is app info whose result list holds at least one entry, and
     * apiService() reads entry 0 without its own check.
     */
    private boolean temLista() {
        return appInfoModel != null && appInfoModel.getResult() != null && !appInfoModel.getResult().isEmpty();
    }

    public void loadingData() {
        // loadingData is public, so it repeats the check and shows a status line instead of
        // starting a request with no URL entry.
        if (!temLista()) {
            tv_main_status.setText("Nenhuma lista salva.");
            return;
        }
        tv_main_status.setText("Carregando filmes e séries...");
        setBusy(true);
        // Resetting the counter gives the VOD request its full two retries.
        error_account = 0;
        getSecondVodStreams();
    }

    @Override
    public void doNextTask(boolean success) {
        // This also runs after requests that failed or gave up, so the counts can reflect the
        // older cached tables.
        setBusy(false);
        tv_main_status.setText("Filmes: " + realm.where(MovieModel.class).findAll().size()
                + " | Séries: " + realm.where(SeriesModel.class).findAll().size());
    }
}
