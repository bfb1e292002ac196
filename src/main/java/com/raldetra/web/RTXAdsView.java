/*
 * Shows a page fetched from the configured API base in a transparent, software-rendered WebView
 * and then scrolls it slowly. Each constructor records itself as the newest instance and calls
 * init(). init() installs the client, loads buildUrl() and queues two more loads, at 2 s and 5 s.
 * Each finished load calls scrollToBottom(), which moves the page one pixel every 100 ms until the
 * bottom is reached; stopScrolling() cancels that loop.
 */
package com.raldetra.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.studiolivecode.rsslc.Logger;
import com.raldetra.Config.mConfig;

import java.lang.ref.WeakReference;

public class RTXAdsView extends WebView {
    /**
     * Milliseconds between one-pixel steps, so a page that is 1000 px taller than the view takes
     * about 100 s to reach the bottom.
     */
    private static final int SCROLL_DELAY = 100;
    /**
     * Stays true while a scroll loop is queued, so the extra onPageFinished calls from the 2 s and
     * 5 s reloads don't start a second loop.
     */
    private boolean isScrolling = false;
    private Handler handler;
    /**
     * Every constructor overwrites this, so it always points at the most recently built view.
     * refresh() reloads only that one. It is held weakly, so a view whose activity is gone can be
     * collected.
     */
    private static WeakReference<RTXAdsView> mInstance = new WeakReference<>(null);
    public RTXAdsView(Context context) {
        super(context);
        mInstance = new WeakReference<>(this);
        init();
    }

    public RTXAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInstance = new WeakReference<>(this);
        init();
    }

    public RTXAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInstance = new WeakReference<>(this);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    Log.d("RTXAdsView", "onPageFinished: " + url);
                    // Invalidating and re-laying out the parent lets a container that wraps this
                    // view measure it again after content arrives; every throwable here is
                    // swallowed.
                    scrollToBottom();
                    view.invalidate();
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        View v = (View) parent;
                        v.invalidate();
                        v.requestLayout();
                    }
                } catch (Throwable e) {
                    //ignore
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                try {
                    Log.e("RTXAdsView", "onReceivedError: " + error.getErrorCode() + " " + error.getDescription() + " url=" + request.getUrl());
                } catch (Throwable e) {
                    //ignore
                }
            }
        });
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        getSettings().setJavaScriptEnabled(true);
        // No cache is used, so each of the three timed loads and every refresh() fetch from the
        // network.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadUrl(buildUrl());
        // Tải lại sau 2 giây
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(buildUrl());
            }
        }, 2000);
        // Tải lại sau 5 giây
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(buildUrl());
            }
        }, 5000);
    }

    public void scrollToBottom() {
        if (!isScrolling) {
            // A new Handler is made on each start, bound to the calling thread's looper, and
            // stopScrolling() clears only this latest one.
            handler = new Handler();
            isScrolling = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int scrollY = getScrollY();
                    int height = getHeight();
                    // Content height is in CSS pixels, so it is scaled to screen pixels: 800 × 1.5
                    // = 1200, and with scrollY 0 and height 900 the loop keeps going.
                    int contentHeight = (int) (getContentHeight() * getScale());
                    if (scrollY + height < contentHeight) {
                        scrollBy(0, 1);
                        // Re-posts itself, so the loop ends only at the bottom or through
                        // stopScrolling().
                        handler.postDelayed(this, SCROLL_DELAY);
                    } else {
                        isScrolling = false;
                    }
                }
            }, SCROLL_DELAY);
        }
    }

    /**
     * Removes all pending steps on the current handler and clears the flag so a later
     * scrollToBottom() can start again; does nothing when no loop is marked.
     */
    public void stopScrolling() {
        if (isScrolling) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            isScrolling = false;
        }
    }
    
    /**
     * The base and Logger.MacAddress are read on each call, so refresh() sees their current
     * values.
     */
    private static String buildUrl() {
        String url = mConfig.mApiUrl + "api_banner_studiolivecode.php?mac=" + Logger.MacAddress;
        Log.d("RTXAdsView", url);
        return url;
    }

    /**
     * Does nothing when the newest view has been collected, and any exception from loading is
     * ignored.
     */
    public static void refresh() {
        try {
            RTXAdsView instance = mInstance.get();
            if (instance != null) {
                instance.loadUrl(buildUrl());
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
