/*
 * Activity whose onCreate only sets the sports_listing layout as its content, with no other logic.
 */
package com.raldetra.web;

import android.app.Activity;
import android.os.Bundle;

import com.jalbevex.play.R;

public class Sports_Listing extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_listing);
    }
    
}
