/*
 * Robolectric tests of MainActivity's start-up flow. They cover the add-playlist dialog when
 * nothing is saved, and loading the playlist from preferences or from the file Utils writes. They
 * also cover reloading movies then series into Realm while keeping favourite and resume data,
 * retrying when the server is unreachable, and ending the chain once the activity stops. Progress
 * is read from tv_main_status, whose final text has the form "Filmes: N | Séries: M".
 */
package com.jalbevex.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalbevex.play.helper.PreferenceHelper;
import com.jalbevex.play.models.AppInfoModel;
import com.jalbevex.play.models.LoginModel;
import com.jalbevex.play.models.MovieModel;
import com.jalbevex.play.models.SeriesModel;
import com.jalbevex.play.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String status(MainActivity a) {
        return a.tv_main_status.getText().toString();
    }

    /**
     * Builds an AppInfoModel holding a single URL entry, the shape from which MainActivity reads
     * its playlist.
     */
    private static AppInfoModel playlist(String url) {
        AppInfoModel.UrlModel u = new AppInfoModel.UrlModel();
        u.setUrl(url);
        AppInfoModel info = new AppInfoModel();
        info.setResult(Arrays.asList(u));
        return info;
    }

    /**
     * Saves the login ana/1234 in default preferences. It returns the helper so a test can also
     * store the playlist.
     */
    private static PreferenceHelper login() {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        LoginModel login = new LoginModel();
        login.setUsername("ana");
        login.setPassword("1234");
        prefs.setSharedPreferenceLoginModel(login);
        return prefs;
    }

    private static String contentUrl() throws Exception {
        return TestSupport.panel().base.replace("api/", "");
    }

    @Test
    public void addPlaylistSavesItAndLoadsMoviesThenSeries() throws Exception {
        String url = contentUrl();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idle so the add-playlist dialog fragment is committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View dlg = ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("fragment_add_playlist")).requireView();
        // With empty fields the click only shows a toast and saves nothing.
        dlg.findViewById(R.id.btn_add).performClick();
        assertEquals("Informe a url da lista", ShadowToast.getTextOfLatestToast());
        assertNull(a.preferenceHelper.getSharedPreferenceAppInfo());
        ((EditText) dlg.findViewById(R.id.et_name)).setText("Local");
        ((EditText) dlg.findViewById(R.id.et_url)).setText(url);
        ((EditText) dlg.findViewById(R.id.et_user)).setText("ana");
        ((EditText) dlg.findViewById(R.id.et_pass)).setText("1234");
        // A filled form saves the URL as the first playlist entry and the user as the login, then
        // starts loading.
        dlg.findViewById(R.id.btn_add).performClick();
        assertEquals(url, a.preferenceHelper.getSharedPreferenceAppInfo().getResult().get(0).getUrl());
        assertEquals("ana", a.preferenceHelper.getSharedPreferenceLoginModel().getUsername());
        TestSupport.until(() -> status(a).startsWith("Filmes"));
        // The panel's content data holds three movies and three series.
        assertEquals("Filmes: 3 | Séries: 3", status(a));
    }

    @Test
    public void skipWithNothingSavedSaysSo() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_add_playlist"))
                .requireView().findViewById(R.id.btn_skip).performClick();
        // Skipping with no saved list ends in this status instead of loading anything.
        assertEquals("Nenhuma lista salva.", status(a));
    }

    @Test
    public void appInfoFromTheSavedFileWhenPreferencesHaveNone() throws Exception {
        // Only the login and the file are set and preferences hold no app info, so the playlist
        // must come from app_info.json and no add dialog appears.
        login();
        Utils.saveToFile(playlist(contentUrl()));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_add_playlist"));
        TestSupport.until(() -> status(a).startsWith("Filmes"));
        assertEquals("Filmes: 3 | Séries: 3", status(a));
    }

    @Test
    public void reloadKeepsFavouritesAndResumeMarks() throws Exception {
        login().setSharedPreferenceAppInfo(playlist(contentUrl()));
        Gson gson = new Gson();
        Realm realm = Realm.getDefaultInstance();
        // Pre-existing rows give one favourite and one recent entry per type, with resume fields.
        // These values must survive the fresh download.
        realm.insertOrUpdate(Arrays.asList(
                gson.fromJson("{name:'Filme Um',is_favorite:true}", MovieModel.class),
                gson.fromJson("{name:'Filme Dois',is_recent:true,pro:40,time:90000,tmdb_id:'t2'}", MovieModel.class)));
        realm.insertOrUpdate(Arrays.asList(
                gson.fromJson("{name:'Serie Um',is_favorite:true}", SeriesModel.class),
                gson.fromJson("{name:'Serie Dois',is_recent:true,season_pos:2,episode_pos:5}", SeriesModel.class)));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.until(() -> status(a).startsWith("Filmes"));
        // An extra idle after the status appears lets remaining main-thread work finish before
        // Realm is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Filmes: 3 | Séries: 3", status(a));
        assertEquals("Filme Um", realm.where(MovieModel.class).equalTo("is_favorite", true).findFirst().getName());
        List<MovieModel> recent = realm.where(MovieModel.class).equalTo("is_recent", true).findAll();
        assertEquals(1, recent.size());
        MovieModel m = recent.get(0);
        // Resume fields are checked in one string: pro 40, time 90000 and tmdb_id t2 must be
        // unchanged.
        assertEquals("Filme Dois 40 90000 t2", m.getName() + " " + m.getPro() + " " + m.getTime() + " " + m.getTmdb_id());
        assertEquals("Serie Um", realm.where(SeriesModel.class).equalTo("is_favorite", true).findFirst().getName());
        SeriesModel s = realm.where(SeriesModel.class).equalTo("is_recent", true).findFirst();
        assertEquals("Serie Dois 2 5", s.getName() + " " + s.getSeason_pos() + " " + s.getEpisode_pos());
    }

    /**
     * Binds an ephemeral port and releases it at once, so connections to that address are refused.
     */
    private static String downServer() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    public void serverDownRetriesMoviesTwiceThenSeriesThenFinishes() throws Exception {
        login().setSharedPreferenceAppInfo(playlist(downServer()));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.until(() -> status(a).startsWith("Filmes"));
        // With every request failing, error_account ends at 2 from the two movie attempts. Both
        // counts read 0, so the chain still reaches series and finishes.
        assertEquals(2, a.error_account);
        assertEquals("Filmes: 0 | Séries: 0", status(a));
    }

    @Test
    public void stoppedActivityEndsTheChain() throws Exception {
        // A server that drops each connection after 300 ms, so the failure comes after the stop
        ServerSocket slow = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (true) {
                try (java.net.Socket c = slow.accept()) {
                    Thread.sleep(300);
                } catch (Exception e) {
                    return;
                }
            }
        });
        // The thread is a daemon so the accept loop cannot keep the JVM alive. Closing slow at the
        // end makes accept throw, and the loop returns.
        t.setDaemon(true);
        t.start();
        login().setSharedPreferenceAppInfo(playlist("http://127.0.0.1:" + slow.getLocalPort() + "/"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is paused and stopped before the first connection is dropped at about 300
        // ms.
        c.pause().stop();
        // After 1.5 s, long enough for several dropped attempts, error_account is still 0 and the
        // loading text remains, so no failure was handled after the stop.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.until(() -> System.currentTimeMillis() > end);
        assertEquals(0, c.get().error_account);
        assertEquals("Carregando filmes e séries...", status(c.get()));
        slow.close();
    }
}
