package com.jalbevex.play.apps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Base das telas que carregam conteudo. Sem classes anonimas: BaseActivity$8/$9 usam esses nomes.
public abstract class BaseActivity extends AppCompatActivity {
    private static boolean busy = false;

    public Realm realm;
    public int error_account = 0;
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

    public abstract void doNextTask(boolean success);

    private ApiService apiService() {
        String baseUrl = appInfoModel.getResult().get(0).getUrl();
        if (!baseUrl.endsWith("/")) baseUrl = baseUrl + "/";
        Handler main = new Handler(Looper.getMainLooper());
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
            favoritos.add(movie.getName());
        }
        List<ResumeModel> resumos = new ArrayList<>();
        for (MovieModel movie : realm.where(MovieModel.class).equalTo("is_recent", true).findAll()) {
            resumos.add(new ResumeModel(movie.getName(), movie.getPro(), movie.getTime(), movie.getTmdb_id()));
        }
        LoginModel login = preferenceHelper.getSharedPreferenceLoginModel();
        apiService().getVodStreams(login.getUsername(), login.getPassword(), "get_vod_streams")
                .enqueue(new BaseActivity$8(this, favoritos, resumos));
    }

    public void getSeriesStreams() {
        getSecondSeriesStreams();
    }

    public void getSecondSeriesStreams() {
        List<String> favoritos = new ArrayList<>();
        for (SeriesModel series : realm.where(SeriesModel.class).equalTo("is_favorite", true).findAll()) {
            favoritos.add(series.getName());
        }
        List<ResumeSeriesModel> recentes = new ArrayList<>();
        for (SeriesModel series : realm.where(SeriesModel.class).equalTo("is_recent", true).findAll()) {
            recentes.add(new ResumeSeriesModel(series.getName(), series.getSeason_pos(), series.getEpisode_pos()));
        }
        LoginModel login = preferenceHelper.getSharedPreferenceLoginModel();
        apiService().getSeries(login.getUsername(), login.getPassword(), "get_series")
                .enqueue(new BaseActivity$9(this, favoritos, recentes));
    }
}
