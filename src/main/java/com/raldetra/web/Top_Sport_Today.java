package com.raldetra.web;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.R;

public class Top_Sport_Today extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The R used here is imported from androidx.fragment, not from the app's own package.
        setContentView(R.id.accessibility_custom_action_19);
    }
}
