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

/**
 * WebView dùng chung để tải nội dung HTML từ URL và tự động cuộn từ trên xuống dưới mỗi 100 mili-giây.
 */
public class RTXWebView_top_today extends WebView {
	// Địa chỉ API cố định
	private static final String DEFAULT_URL = mConfig.mApiUrl + "api_banner_studiolivecode.php?mac="+ Logger.MacAddress;
	// Thời gian giữa các bước cuộn (tính bằng mili-giây)
	private static final int SCROLL_DELAY = 100;

	/**
	 * This flag is cleared either when the bottom is reached or by stopScrolling(), and only then
	 * can scrollToBottom() start a new loop.
	 */
	private boolean isScrolling = false;  // Biến đánh dấu trạng thái cuộn (đang cuộn hay không)
	private Handler handler;  // Handler điều khiển thời gian chờ

	/**
	 * Khởi tạo WebView với 1 context
	 */
    public RTXWebView_top_today(Context context) {
		// All three constructors end in init(), so every instance starts loading DEFAULT_URL as
		// soon as it is built.
		super(context);
		init();
	}

	/**
	 * Khởi tạo WebView từ XML (có AttributeSet)
	 */
	public RTXWebView_top_today(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Khởi tạo WebView từ XML (AttributeSet + style)
	 */
	public RTXWebView_top_today(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Hàm chung để cấu hình WebView và tải URL.
	 */
	private void init() {
		// Gán WebViewClient để bắt sự kiện khi trang tải xong
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Khi tải xong trang, tiến hành cuộn tự động xuống
				scrollToBottom();
			}
		});
		// The transparent background lets the parent show through until the page paints.
		setBackgroundColor(Color.TRANSPARENT);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		getSettings().setJavaScriptEnabled(true); // Bật JavaScript để trang hiển thị đầy đủ nội dung
		// DEFAULT_URL is a static final built when the class is initialised, so later changes to
		// mApiUrl or MacAddress do not reach it.
		loadUrl(DEFAULT_URL);  // Tải nội dung từ URL
	}

	/**
	 * Hàm cuộn dần xuống dưới bằng handler. Mỗi lần cuộn 1px sau 100ms
	 */
	public void scrollToBottom() {
		// Repeated calls while scrolling are ignored. At 1 px per 100 ms, 500 px of remaining
		// content takes about 50 s.
		if (!isScrolling) {
			handler = new Handler();
			isScrolling = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int scrollY = getScrollY();     // Lấy vị trí cuộn
					int height = getHeight();      // Chiều cao màn hình hiển thị
					// Content height is scaled from CSS pixels to view pixels. For example, 1000 *
					// 2.0 gives 2000.
					int contentHeight = (int) (getContentHeight() * getScale());   // Tổng chiều cao nội dung HTML
					if (scrollY + height < contentHeight) {    // Nếu chưa cuộn tới cuối
						scrollBy(0, 1);  // Cuộn xuống 1 pixel
						handler.postDelayed(this, SCROLL_DELAY);
					} else {
						// If the content already fits in the view, the loop ends on its first run.
						isScrolling = false;
					}
				}
			}, SCROLL_DELAY);
		}
	}

	/**
	 * Dừng cuộn nếu đang cuộn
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
