/*
 * Base for TV screens, holding only a static busy flag that setBusy writes, separate from
 * BaseActivity's flag.
 */
package com.jalbevex.play.apps;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseTVActivity extends AppCompatActivity {
    private static boolean busy = false;

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }
}
