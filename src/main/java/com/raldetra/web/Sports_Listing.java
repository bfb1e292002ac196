package com.raldetra.web;

import android.app.Activity;
import android.os.Bundle;

public class Sports_Listing extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is passed as a raw integer resource ID rather than through R.
        setContentView(2131624627);
    }
    
}
