/*
 * AppCompat activity that only shows the today_all_tv_sport layout; as an AppCompatActivity it
 * needs an AppCompat theme.
 */
package com.raldetra.web;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.jalbevex.play.R;

public class Today_all_TV_Sport extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_all_tv_sport);
    }
}
