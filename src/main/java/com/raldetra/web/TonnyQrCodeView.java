/*
 * Transparent, hardware-layered WebView that loads a QR page from the configured API base with the
 * mac query value as soon as it is built, and plays a fade-in each time a page finishes.
 */
package com.raldetra.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.studiolivecode.rsslc.Logger;
import com.raldetra.Config.mConfig;

public class TonnyQrCodeView extends WebView {
    /**
     * This field is set once, when the class loads, so later changes to mConfig.mApiUrl or
     * Logger.MacAddress never reach views built after that.
     */
    private final static String DEFAULT_URL = mConfig.mApiUrl+"api_qr_studiolivecode.php?mac="+Logger.MacAddress;
    private final static int SCROLL_DELAY = 100;
    private boolean isScrolling = false;
    private Handler handler;

    public TonnyQrCodeView(Context context) {
        super(context);
        init();
    }

    public TonnyQrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TonnyQrCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);
        //load html from url and display
        Animation fadeIn = new AlphaAnimation(0, 1);
        // With a duration of 0 ms the animation ends at full opacity on its first frame.
        fadeIn.setDuration(0);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The single fadeIn instance is reused for every finished page.
                view.startAnimation(fadeIn);
            }
        });
        loadUrl(DEFAULT_URL);
    }
}
