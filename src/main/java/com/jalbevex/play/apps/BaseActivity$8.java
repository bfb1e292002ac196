package com.jalbevex.play.apps;

import androidx.annotation.NonNull;

import com.jalbevex.play.models.MovieModel;
import com.jalbevex.play.models.ResumeModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the second VOD request. When a body arrives, it replaces the cached movies and then
 * reapplies the favorite and resume marks that were captured before the call.
 */
class BaseActivity$8 implements Callback<List<MovieModel>> {
    public final BaseActivity this$0;
    public final List val$vod_favorites;
    public final List val$resumeModels;

    public BaseActivity$8(BaseActivity activity, List list, List list2) {
        this.this$0 = activity;
        this.val$vod_favorites = list;
        this.val$resumeModels = list2;
    }

    @Override
    public void onResponse(@NonNull Call<List<MovieModel>> call, @NonNull final Response<List<MovieModel>> response) {
        // Retrofit leaves body null on non-2xx responses. In that case the cache is kept and the
        // chain still moves on below.
        boolean hasBody = response.body() != null;
        if (hasBody) {
            // A successful load clears the retry counter that the series callback also reads.
            this.this$0.error_account = 0;
            // Delete and insert share one transaction, so the movie table is swapped in a single
            // commit.
            this.this$0.realm.executeTransaction(realm -> {
                realm.where(MovieModel.class).findAll().deleteAllFromRealm();
                realm.insertOrUpdate(response.body());
            });
            // Deleting the table dropped the user flags. Each stored id is matched against the
            // name field, and ids with no movie are skipped.
            if (this.val$vod_favorites.size() > 0) {
                for (String favorite_id : (List<String>) this.val$vod_favorites) {
                    this.this$0.realm.executeTransaction(realm -> {
                        MovieModel movie = realm.where(MovieModel.class).equalTo("name", favorite_id).findFirst();
                        if (movie != null) {
                            movie.setIs_favorite(true);
                        }
                    });
                }
            }
            // Only the first movie whose name matches gets the recent flag, progress, position and
            // TMDB id.
            if (this.val$resumeModels.size() > 0) {
                for (final ResumeModel resume : (List<ResumeModel>) this.val$resumeModels) {
                    this.this$0.realm.executeTransaction(realm -> {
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
        if (!this.this$0.is_stop) {
            this.this$0.getSecondSeriesStreams();
        }
    }

    @Override
    public void onFailure(@NonNull Call<List<MovieModel>> call, @NonNull Throwable error) {
        // The request is retried while error_account is 0 or 1. That allows two retries, and the
        // third failure moves on to series.
        if (!this.this$0.is_stop) {
            if (this.this$0.error_account < 2) {
                this.this$0.error_account = this.this$0.error_account + 1;
                this.this$0.getSecondVodStreams();
                return;
            }
            this.this$0.getSecondSeriesStreams();
        }
    }
}
