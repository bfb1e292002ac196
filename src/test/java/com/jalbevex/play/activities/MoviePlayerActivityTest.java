/*
 * Tests of MoviePlayerActivity's failure handling and decoder ordering. When a URL fails,
 * PlaybackFallback asks the panel's vod_fallback.php for a replacement, plays it, and later
 * replays it without asking again. With no replacement, an error dialog closes the screen, and a
 * replacement that arrives after another title has failed is not applied to that title. The last
 * test checks that SoftwareFirstMediaCodecSelector lists software decoders first.
 */
package com.jalbevex.play.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.jalbevex.play.TestSupport;
import com.jalbevex.play.utils.SoftwareFirstMediaCodecSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.URLEncoder;
import java.util.List;

import standin.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerActivityTest {
    private PanelServer panel;

    @Before
    public void setUp() throws Exception {
        panel = TestSupport.panel();
    }

    private static ActivityController<MoviePlayerActivity> start(String url) {
        return Robolectric.buildActivity(MoviePlayerActivity.class, new Intent().putExtra("url", url)).setup();
    }

    /**
     * Empty when the player is released or not yet created. Otherwise it is the URI of the loaded
     * media item.
     */
    private static String playing(MoviePlayerActivity a) {
        return a.player == null ? "" : a.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void failingUrlPlaysThePanelsFallbackThenReplaysItWithoutAskingAgain() throws Exception {
        String broken = panel.base + "filme-quebrado.mp4";
        // The broken URL is encoded into the start query, so this text counts only lookups for
        // that URL.
        String asked = "vod_fallback.php?action=start&url=" + URLEncoder.encode(broken, "UTF-8");
        long before = panel.count(asked);
        ActivityController<MoviePlayerActivity> c = start(broken);
        TestSupport.until(() -> playing(c.get()).equals(panel.base + "filme-reserva.mp4"));
        assertEquals(before + 1, panel.count(asked));
        // The fallback answers 404 too: it is replayed from the cache, with no new request
        long tries = panel.count("filme-reserva.mp4");
        // More than three further requests for the fallback file show it is replayed after each
        // failure, while the lookup count stays at one.
        TestSupport.until(() -> panel.count("filme-reserva.mp4") > tries + 3);
        assertEquals(before + 1, panel.count(asked));
        c.pause().stop().destroy();
    }

    @Test
    public void noFallbackShowsTheErrorDialogWhoseOkClosesTheScreen() throws Exception {
        // A nanoTime suffix makes the URL unique per run, so the panel has no fallback for it and
        // exactly one lookup is counted.
        String url = panel.base + "sem-reserva-" + System.nanoTime() + ".mp4";
        MoviePlayerActivity a = start(url).get();
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, panel.count("url=" + URLEncoder.encode(url, "UTF-8")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFallbackStillPendingWhenTheNextTitleFailsIsNotPlayedThere() throws Exception {
        String broken = panel.base + "filme-quebrado.mp4";
        MoviePlayerActivity a = start(broken).get(), b = start(panel.base + "outro-" + System.nanoTime() + ".mp4").get();
        // Both players are released, so tryFallback is driven directly rather than by playback
        // errors.
        a.releaseMediaPlayer();
        b.releaseMediaPlayer();
        String asked = "url=" + URLEncoder.encode(broken, "UTF-8");
        long before = panel.count(asked);
        // The calls interleave b, a, b so a's lookup is still pending when b fails again. The
        // answer for a's URL must not start playback in b.
        PlaybackFallback.tryFallback(b);
        PlaybackFallback.tryFallback(a);
        PlaybackFallback.tryFallback(b);
        TestSupport.until(() -> panel.count(asked) > before);
        // A short wait and an idle let a late result reach the main thread before b is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", playing(b));
    }

    @Test
    public void softwareDecodersComeBeforeHardwareOnes() throws Exception {
        // Both codecs share the same H.264 decoder capabilities, so the only difference is
        // software versus hardware.
        android.media.MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(false)
                .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build();
        // The hardware codec is registered first. The result order therefore proves the selector
        // reorders rather than keeping registration order.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.vendor.avc.decoder")
                .setIsSoftwareOnly(false).setIsHardwareAccelerated(true).setIsVendor(true).setCapabilities(caps).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setIsSoftwareOnly(true).setCapabilities(caps).build());
        List<MediaCodecInfo> infos = new SoftwareFirstMediaCodecSelector().getDecoderInfos("video/avc", false, false);
        assertEquals("c2.android.avc.decoder", infos.get(0).name);
        assertEquals("OMX.vendor.avc.decoder", infos.get(1).name);
    }
}
