package com.jalbevex.play.apps;

import androidx.annotation.NonNull;

import com.jalbevex.play.models.ResumeSeriesModel;
import com.jalbevex.play.models.SeriesModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the series request. It does the same table swap and flag restore as the VOD
 * callback, then calls doNextTask(true).
 */
class BaseActivity$9 implements Callback<List<SeriesModel>> {
    public final BaseActivity this$0;
    public final List val$series_favorites;
    public final List val$series_recent;

    public BaseActivity$9(BaseActivity activity, List list, List list2) {
        this.this$0 = activity;
        this.val$series_favorites = list;
        this.val$series_recent = list2;
    }

    @Override
    public void onResponse(@NonNull Call<List<SeriesModel>> call, @NonNull final Response<List<SeriesModel>> response) {
        boolean hasBody = response.body() != null;
        if (hasBody) {
            // The whole series table is replaced inside one transaction.
            this.this$0.realm.executeTransaction(realm -> {
                realm.where(SeriesModel.class).findAll().deleteAllFromRealm();
                realm.insertOrUpdate(response.body());
            });
            // Favorites are restored by matching the name field against stored ids; ids with no
            // matching series are skipped.
            if (this.val$series_favorites.size() > 0) {
                for (String favorite_id : (List<String>) this.val$series_favorites) {
                    this.this$0.realm.executeTransaction(realm -> {
                        SeriesModel series = realm.where(SeriesModel.class).equalTo("name", favorite_id).findFirst();
                        if (series != null) {
                            series.setIs_favorite(true);
                        }
                    });
                }
            }
            // These writes go through executeTransactionAsync, so doNextTask below can run before
            // the recent flags and season/episode positions are stored.
            if (this.val$series_recent.size() > 0) {
                for (final ResumeSeriesModel resume : (List<ResumeSeriesModel>) this.val$series_recent) {
                    this.this$0.realm.executeTransactionAsync(realm -> {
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
        if (!this.this$0.is_stop) {
            this.this$0.doNextTask(true);
        }
    }

    @Override
    public void onFailure(@NonNull Call<List<SeriesModel>> call, @NonNull Throwable error) {
        if (!this.this$0.is_stop) {
            // error_account is not reset on success here, so the retries left depend on its value
            // when this request began.
            if (this.this$0.error_account < 2) {
                this.this$0.error_account = this.this$0.error_account + 1;
                this.this$0.getSeriesStreams();
                return;
            }
            this.this$0.doNextTask(true);
        }
    }
}
