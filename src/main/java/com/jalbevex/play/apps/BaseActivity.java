/*
 * Shared base for screens that refresh the cached catalog: it opens the default Realm and the
 * preference store on create and tracks whether the activity is stopped. Loading is a callback
 * chain on the main thread. getSecondVodStreams snapshots movie favorites and resume data and
 * fetches the VOD list; its callback swaps the movie table, restores the marks and calls
 * getSecondSeriesStreams. That step does the same for series and ends in the subclass's
 * doNextTask. error_account counts retries for both steps, and is_stop halts the chain once the
 * screen is stopped.
 */
package com.jalbevex.play.apps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalbevex.play.helper.PreferenceHelper;
import com.jalbevex.play.models.AppInfoModel;
import com.jalbevex.play.models.LoginModel;
import com.jalbevex.play.models.MovieModel;
import com.jalbevex.play.models.ResumeModel;
import com.jalbevex.play.models.ResumeSeriesModel;
import com.jalbevex.play.models.SeriesModel;
import com.jalbevex.play.utils.UnsafeOkHttpClient;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Base das telas que carregam conteudo.
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one flag is shared by every BaseActivity screen.
     */
    private static boolean busy = false;

    public Realm realm;
    /**
     * Retry counter for the current load: a VOD success resets it, and each failed request raises
     * it by one while it is below 2.
     */
    public int error_account = 0;
    /**
     * Set in onStop and cleared in onStart; the callbacks check it, so a stopped screen neither
     * continues the chain nor gets doNextTask.
     */
    public boolean is_stop = false;
    public AppInfoModel appInfoModel;
    public PreferenceHelper preferenceHelper;

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        preferenceHelper = new PreferenceHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        is_stop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        is_stop = true;
    }

    /**
     * Called once at the end of a load chain, on the main thread; the chain passes true even when
     * the series request gave up.
     */
    public abstract void doNextTask(boolean success);

    private ApiService apiService() {
        // A new service is built for every request, always from the first URL entry, even when the
        // list holds several.
        String baseUrl = appInfoModel.getResult().get(0).getUrl();
        // Retrofit rejects a base URL without a trailing slash and resolves player_api.php against
        // it, so the slash is added here.
        if (!baseUrl.endsWith("/")) baseUrl = baseUrl + "/";
        Handler main = new Handler(Looper.getMainLooper());
        // Callbacks are posted to the main looper, so they can touch the UI and the realm instance
        // that onCreate opened on that thread.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public void getSecondVodStreams() {
        // Guarda favoritos e progresso antes de trocar a tabela
        List<String> favoritos = new ArrayList<>();
        for (MovieModel movie : realm.where(MovieModel.class).equalTo("is_favorite", true).findAll()) {
            // Names are kept rather than managed objects because the callback deletes these rows,
            // and the name is the key used to find the new rows.
            favoritos.add(movie.getName());
        }
        List<ResumeModel> resumos = new ArrayList<>();
        for (MovieModel movie : realm.where(MovieModel.class).equalTo("is_recent", true).findAll()) {
            // ResumeModel keeps progress, last position and TMDB id as plain values that outlive
            // the deleted rows.
            resumos.add(new ResumeModel(movie.getName(), movie.getPro(), movie.getTime(), movie.getTmdb_id()));
        }
        // A saved login is required; with none, Gson returns null for the missing preference.
        LoginModel login = preferenceHelper.getSharedPreferenceLoginModel();
        apiService().getVodStreams(login.getUsername(), login.getPassword(), "get_vod_streams")
                .enqueue(new VodStreamsCallback(this, favoritos, resumos));
    }

    /**
     * Series retries come through here. It only forwards, so every retry takes a fresh snapshot of
     * favorites and recents.
     */
    public void getSeriesStreams() {
        getSecondSeriesStreams();
    }

    /**
     * Reached from the VOD callback after a reply, or after VOD retries are used up. It snapshots
     * series flags the same way the movie step does.
     */
    public void getSecondSeriesStreams() {
        List<String> favoritos = new ArrayList<>();
        for (SeriesModel series : realm.where(SeriesModel.class).equalTo("is_favorite", true).findAll()) {
            favoritos.add(series.getName());
        }
        List<ResumeSeriesModel> recentes = new ArrayList<>();
        for (SeriesModel series : realm.where(SeriesModel.class).equalTo("is_recent", true).findAll()) {
            // Season and episode positions are kept by name so the new rows can get them back.
            recentes.add(new ResumeSeriesModel(series.getName(), series.getSeason_pos(), series.getEpisode_pos()));
        }
        LoginModel login = preferenceHelper.getSharedPreferenceLoginModel();
        apiService().getSeries(login.getUsername(), login.getPassword(), "get_series")
                .enqueue(new SeriesStreamsCallback(this, favoritos, recentes));
    }

    /**
     * Callback for the second VOD request. When a body arrives, it replaces the cached movies and then
     * reapplies the favorite and resume marks that were captured before the call.
     */
    static class VodStreamsCallback implements Callback<List<MovieModel>> {
        private final BaseActivity activity;
        /**
         * Movie names that were favorites before the request, matched again by name after the
         * swap.
         */
        private final List<String> vod_favorites;
        /**
         * Progress records taken before the request, matched to the new rows by name.
         */
        private final List<ResumeModel> resumeModels;

        VodStreamsCallback(BaseActivity activity, List<String> vod_favorites, List<ResumeModel> resumeModels) {
            this.activity = activity;
            this.vod_favorites = vod_favorites;
            this.resumeModels = resumeModels;
        }

        @Override
        public void onResponse(@NonNull Call<List<MovieModel>> call, @NonNull final Response<List<MovieModel>> response) {
            // Retrofit leaves body null on non-2xx responses. In that case the cache is kept and the
            // chain still moves on below.
            if (response.body() != null) {
                // A successful load clears the retry counter that the series callback also reads.
                this.activity.error_account = 0;
                // Delete and insert share one transaction, so the movie table is swapped in a single
                // commit.
                this.activity.realm.executeTransaction(realm -> {
                    realm.where(MovieModel.class).findAll().deleteAllFromRealm();
                    // insertOrUpdate copies the unmanaged objects Gson built into Realm,
                    // overwriting by primary key if MovieModel defines one.
                    realm.insertOrUpdate(response.body());
                });
                // Deleting the table dropped the user flags. Each stored id is matched against the
                // name field, and ids with no movie are skipped.
                if (this.vod_favorites.size() > 0) {
                    for (String favorite_id : this.vod_favorites) {
                        // One transaction per name, so N favorites cost N commits.
                        this.activity.realm.executeTransaction(realm -> {
                            // findFirst gives null when no row has that name, so a movie that was
                            // renamed or removed loses its mark without notice.
                            MovieModel movie = realm.where(MovieModel.class).equalTo("name", favorite_id).findFirst();
                            if (movie != null) {
                                movie.setIs_favorite(true);
                            }
                        });
                    }
                }
                // Only the first movie whose name matches gets the recent flag, progress, position and
                // TMDB id.
                if (this.resumeModels.size() > 0) {
                    for (final ResumeModel resume : this.resumeModels) {
                        this.activity.realm.executeTransaction(realm -> {
                            MovieModel movie = realm.where(MovieModel.class).equalTo("name", resume.getName()).findFirst();
                            if (movie != null) {
                                movie.setIs_recent(true);
                                movie.setPro(resume.getPro());
                                movie.setTime(resume.getLast_position());
                                movie.setTmdb_id(resume.getTmdb_id());
                            }
                        });
                    }
                }
            }
            // is_stop ends the chain once the activity has stopped; otherwise series loading follows.
            if (!this.activity.is_stop) {
                // This runs after a success and after a null body alike; a null body does not
                // raise error_account.
                this.activity.getSecondSeriesStreams();
            }
        }

        @Override
        public void onFailure(@NonNull Call<List<MovieModel>> call, @NonNull Throwable error) {
            // The request is retried while error_account is 0 or 1. That allows two retries, and the
            // third failure moves on to series.
            if (!this.activity.is_stop) {
                if (this.activity.error_account < 2) {
                    this.activity.error_account = this.activity.error_account + 1;
                    // A retry goes back through getSecondVodStreams, so the flags are snapshotted
                    // again from the table, which has not changed yet.
                    this.activity.getSecondVodStreams();
                    return;
                }
                // From here the series request starts with error_account at 2, so a series failure
                // goes straight to doNextTask with no retry.
                this.activity.getSecondSeriesStreams();
            }
        }
    }

    /**
     * Callback for the series request. It does the same table swap and flag restore as the VOD
     * callback, then calls doNextTask(true).
     */
    static class SeriesStreamsCallback implements Callback<List<SeriesModel>> {
        private final BaseActivity activity;
        /**
         * Series names that were favorites before the request.
         */
        private final List<String> series_favorites;
        /**
         * Season and episode positions captured before the request, keyed by series name.
         */
        private final List<ResumeSeriesModel> series_recent;

        SeriesStreamsCallback(BaseActivity activity, List<String> series_favorites, List<ResumeSeriesModel> series_recent) {
            this.activity = activity;
            this.series_favorites = series_favorites;
            this.series_recent = series_recent;
        }

        @Override
        public void onResponse(@NonNull Call<List<SeriesModel>> call, @NonNull final Response<List<SeriesModel>> response) {
            if (response.body() != null) {
                // The whole series table is replaced inside one transaction.
                this.activity.realm.executeTransaction(realm -> {
                    realm.where(SeriesModel.class).findAll().deleteAllFromRealm();
                    realm.insertOrUpdate(response.body());
                });
                // Favorites are restored by matching the name field against stored ids; ids with no
                // matching series are skipped.
                if (this.series_favorites.size() > 0) {
                    for (String favorite_id : this.series_favorites) {
                        this.activity.realm.executeTransaction(realm -> {
                            SeriesModel series = realm.where(SeriesModel.class).equalTo("name", favorite_id).findFirst();
                            if (series != null) {
                                series.setIs_favorite(true);
                            }
                        });
                    }
                }
                // These writes go through executeTransactionAsync, so doNextTask below can run before
                // the recent flags and season/episode positions are stored.
                if (this.series_recent.size() > 0) {
                    for (final ResumeSeriesModel resume : this.series_recent) {
                        this.activity.realm.executeTransactionAsync(realm -> {
                            // Async transactions run on a background Realm, so the row is looked
                            // up inside the lambda instead of reusing a main-thread object.
                            SeriesModel series = realm.where(SeriesModel.class).equalTo("name", resume.getName()).findFirst();
                            if (series != null) {
                                series.setIs_recent(true);
                                series.setSeason_pos(resume.getSeason_pos());
                                series.setEpisode_pos(resume.getEpisode_pos());
                            }
                        });
                    }
                }
            }
            if (!this.activity.is_stop) {
                this.activity.doNextTask(true);
            }
        }

        @Override
        public void onFailure(@NonNull Call<List<SeriesModel>> call, @NonNull Throwable error) {
            if (!this.activity.is_stop) {
                // error_account is not reset on success here, so the retries left depend on its value
                // when this request began.
                if (this.activity.error_account < 2) {
                    this.activity.error_account = this.activity.error_account + 1;
                    // The retry goes through getSeriesStreams, which reads favorites and recents
                    // again before the new request.
                    this.activity.getSeriesStreams();
                    return;
                }
                // Giving up still ends the chain with doNextTask(true), so the subclass always
                // gets its callback unless the screen has stopped.
                this.activity.doNextTask(true);
            }
        }
    }
}
