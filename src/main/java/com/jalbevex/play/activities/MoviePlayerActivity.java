/*
 * Plays the video at the intent's url extra full screen with ExoPlayer, using a codec selector
 * that prefers software decoders. Each playVideo call throws away any previous player and builds a
 * new one on the same surface, starting at the given position. Playback errors go to
 * PlaybackFallback with this activity, and the player is released when the activity is destroyed.
 */
package com.jalbevex.play.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.jalbevex.play.R;
import com.jalbevex.play.utils.SoftwareFirstMediaCodecSelector;

public class MoviePlayerActivity extends AppCompatActivity implements Player.Listener {

    /**
     * Holds the URL the activity was started with; playVideo does not update it.
     */
    public String cont_url;
    ExoPlayer player;
    private SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        surfaceView = findViewById(R.id.surface_view);
        cont_url = getIntent().getStringExtra("url");
        playVideo(cont_url, 0L);
    }

    public void playVideo(String url, long position) {
        // Releasing first means only one player is ever attached to the surface and reporting to
        // this listener.
        releaseMediaPlayer();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setMediaCodecSelector(new SoftwareFirstMediaCodecSelector());
        player = new ExoPlayer.Builder(this, renderersFactory).build();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(this);
        // position is the start point in milliseconds; onCreate passes 0 to start at the
        // beginning.
        player.setMediaItem(MediaItem.fromUri(url), position);
        player.prepare();
        // Playback starts by itself once preparation has buffered enough, with no separate play
        // call.
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        PlaybackFallback.tryFallback(this);
    }

    public void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            // Nulling the field makes later calls do nothing, such as onDestroy after an earlier
            // release.
            player = null;
        }
    }

    public void showPlayErrorDlgFragment() {
        // Back or an outside touch cannot dismiss this dialog; its only button closes the
        // activity.
        new AlertDialog.Builder(this)
                .setTitle("Erro")
                .setMessage("Não foi possível reproduzir este conteúdo.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onDestroy() {
        releaseMediaPlayer();
        super.onDestroy();
    }
}
