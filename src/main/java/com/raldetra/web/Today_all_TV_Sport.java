package com.raldetra.web;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.R;

public class Today_all_TV_Sport extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The R used here is imported from androidx.fragment, not from the app's own package.
        setContentView(R.id.accessibility_custom_action_18);
    }
}
