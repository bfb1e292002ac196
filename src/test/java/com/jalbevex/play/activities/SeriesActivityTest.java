/*
 * Tests SeriesActivity's category listing from Realm. Category 66 shows a PIN dialog and lists
 * nothing until an accepted PIN is entered, while other categories list their series at once.
 * tv_series_lista shows the names joined by newlines.
 */
package com.jalbevex.play.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.jalbevex.play.R;
import com.jalbevex.play.models.SeriesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    /**
     * Seeds three series, one in 66 and two in 10, then opens the activity for the given category
     * id and name. It idles so the dialog and the list are in place.
     */
    private static SeriesActivity open(String id, String name) {
        Gson gson = new Gson();
        Realm.getDefaultInstance().insertOrUpdate(Arrays.asList(
                gson.fromJson("{name:'Serie Adulta',category_id:'66'}", SeriesModel.class),
                gson.fromJson("{name:'Serie Um',category_id:'10'}", SeriesModel.class),
                gson.fromJson("{name:'Serie Dois',category_id:'10'}", SeriesModel.class)));
        SeriesActivity a = Robolectric.buildActivity(SeriesActivity.class,
                new Intent().putExtra("category_id", id).putExtra("category_name", name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String list(SeriesActivity a) {
        return ((TextView) a.findViewById(R.id.tv_series_lista)).getText().toString();
    }

    @Test
    public void adultCategoryAsksForThePinBeforeListing() {
        SeriesActivity a = open("66", "Filmes XXX");
        DialogFragment lock = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_lock_serie");
        assertEquals("", list(a));
        EditText pin = lock.requireView().findViewById(R.id.et_pin);
        // An empty PIN and a wrong one must each show a toast and keep the dialog. The third
        // entry, 0000, closes it.
        String[] typed = {"", "1234", "0000"};
        String[] toasts = {"Digite o PIN", "PIN incorreto"};
        for (int i = 0; i < typed.length; i++) {
            pin.setText(typed[i]);
            lock.requireView().findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first two entries have expected toasts. The last is checked by the
            // assertions after the loop.
            if (i < toasts.length) {
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
                assertNotNull(a.getSupportFragmentManager().findFragmentByTag("fragment_lock_serie"));
            }
        }
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_lock_serie"));
        assertEquals("Serie Adulta", list(a));
    }

    @Test
    public void otherCategoryListsAtOnce() {
        SeriesActivity a = open("10", "Drama");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_lock_serie"));
        // Only category 10's two series appear, in this order, separated by a newline.
        assertEquals("Serie Um\nSerie Dois", list(a));
    }
}
