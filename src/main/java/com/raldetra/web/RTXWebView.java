package com.raldetra.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.studiolivecode.rsslc.Logger;
import com.raldetra.Config.mConfig;

public class RTXWebView extends WebView {
    private static final int SCROLL_DELAY = 100;
    private boolean isScrolling = false;
    private Handler handler;

    public RTXWebView(Context context) {
        super(context);
        init();
    }

    public RTXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RTXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The client is set before loadUrl, so auto-scrolling starts once the first page has finished
     * loading.
     */
    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	// Khi tải xong trang, tiến hành cuộn tự động xuống
                scrollToBottom();
            }
        });
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);
        // The URL is built at construction time from the current mApiUrl and MacAddress.
        loadUrl(mConfig.mApiUrl + "apisport_studiolivecode.php?mac="+ Logger.MacAddress);  // Tải nội dung từ URL
    }

    /**
     * While a loop is running, further calls are ignored. The loop moves 1 px every SCROLL_DELAY
     * ms, so 300 px of remaining content takes about 30 s.
     */
    public void scrollToBottom() {
        if (!isScrolling) {
            handler = new Handler();
            isScrolling = true;
            // Every step goes through handler, so stopScrolling removes the pending one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int scrollY = getScrollY();     // Lấy vị trí cuộn
                    int height = getHeight();      // Chiều cao màn hình hiển thị
                    int contentHeight = (int) (getContentHeight() * getScale());   // Tổng chiều cao nội dung HTML
                    if (scrollY + height < contentHeight) {    // Nếu chưa cuộn tới cuối
                        scrollBy(0, 1);  // Cuộn xuống 1 pixel
                        handler.postDelayed(this, SCROLL_DELAY);
                    } else {
                        isScrolling = false;
                    }
                }
            }, SCROLL_DELAY);
        }
    }

    /**
     * After stopping, a new scrollToBottom() continues from the current scroll position and does
     * not jump back to the top.
     */
    public void stopScrolling() {
        if (isScrolling) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            isScrolling = false;
        }
    }
}
