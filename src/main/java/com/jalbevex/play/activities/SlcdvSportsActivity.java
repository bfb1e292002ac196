/*
 * Shows the web page named by the intent's url extra inside a WebView with JavaScript enabled, and
 * sets no other WebView options or clients before loading it.
 */
package com.jalbevex.play.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbevex.play.R;

public class SlcdvSportsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slcdv_sports);
        WebView webView = findViewById(R.id.webview_sports);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
