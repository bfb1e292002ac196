/*
 * Plain Activity whose onCreate only sets the top_sport_today layout as its content.
 */
package com.raldetra.web;

import android.app.Activity;
import android.os.Bundle;

import com.jalbevex.play.R;

public class Top_Sport_Today extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_sport_today);
    }
}
