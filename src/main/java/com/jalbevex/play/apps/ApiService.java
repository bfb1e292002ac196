/*
 * Retrofit description of the two catalog requests: both go to player_api.php relative to the base
 * URL and differ only in the action value and the list type that Gson builds.
 */
package com.jalbevex.play.apps;

import com.jalbevex.play.models.MovieModel;
import com.jalbevex.play.models.SeriesModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

// Servidor de conteudo (player_api.php)
interface ApiService {
    /**
     * BaseActivity passes action get_vod_streams here and get_series to getSeries.
     */
    @GET("player_api.php")
    Call<List<MovieModel>> getVodStreams(@Query("username") String username, @Query("password") String password,
                                         @Query("action") String action);

    @GET("player_api.php")
    Call<List<SeriesModel>> getSeries(@Query("username") String username, @Query("password") String password,
                                      @Query("action") String action);
}
