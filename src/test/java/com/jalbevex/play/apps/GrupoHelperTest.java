/*
 * Tests GrupoHelper's category rules: which categories count as adult (by listed id or by name),
 * how a Realm query drops their series, and how group and PLAYTOP parents expand and collapse
 * their children inside a display list. Some tests first write static lists that GrupoHelper
 * reads, so each setup line must come before the call it feeds. The last test checks that
 * SbEmbedHelper sends only sb_embed.php channels to SlcdvSportsActivity.
 */
package com.jalbevex.play.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.jalbevex.play.R;
import com.jalbevex.play.activities.SlcdvSportsActivity;
import com.jalbevex.play.models.CategoryModel;
import com.jalbevex.play.models.EPGChannel;
import com.jalbevex.play.models.SeriesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class GrupoHelperTest {

    private static CategoryModel cat(String id, String name) {
        return new CategoryModel(id, name);
    }

    /**
     * Joins the ids with single spaces so a whole list compares as one string, such as "p a b y".
     * An empty list gives "", and an element that is not a CategoryModel throws
     * ClassCastException.
     */
    private static String ids(List<?> cats) {
        StringBuilder sb = new StringBuilder();
        for (Object o : cats) sb.append(((CategoryModel) o).getId()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void adultByListedIdOrByName() {
        Constants.xxx_vod_categories = new ArrayList<>(Arrays.asList("7"));
        // Id 7 must count only because it is listed, and ids 1 to 3 because of their names. The
        // expected order follows the input, and "Comedia" and the null name in id 5 stay out.
        List<CategoryModel> cats = Arrays.asList(cat("7", "Drama"), cat("1", "Adult Movies"), cat("2", "XXX"),
                cat("3", "porno"), cat("4", "Comedia"), cat("5", null));
        assertEquals("[7, 1, 2, 3]", GrupoHelper.idsAdultos(cats).toString());
        assertFalse(GrupoHelper.ehAdulto(null));
        assertTrue(GrupoHelper.idsAdultos(null).isEmpty());
        // Put back to empty so later tests do not inherit id 7 as adult.
        Constants.xxx_vod_categories = new ArrayList<>();
    }

    @Test
    public void excluirAdultosDropsTheirSeriesFromARealmQuery() {
        Gson gson = new Gson();
        Realm realm = Realm.getDefaultInstance();
        realm.insertOrUpdate(Arrays.asList(gson.fromJson("{name:'A',category_id:'1'}", SeriesModel.class),
                gson.fromJson("{name:'B',category_id:'66'}", SeriesModel.class),
                gson.fromJson("{name:'C',category_id:'67'}", SeriesModel.class)));
        // The null among the excluded ids must be tolerated. With 66 and 67 excluded, only series
        // A, in category 1, remains.
        List<SeriesModel> left = GrupoHelper.excluirAdultos(realm.where(SeriesModel.class), Arrays.asList("66", null, "67")).findAll();
        assertEquals(1, left.size());
        assertEquals("A", left.get(0).getName());
        assertEquals(3, GrupoHelper.excluirAdultos(realm.where(SeriesModel.class), null).findAll().size());
    }

    @Test
    public void groupParentExpandsItsOwnChildrenAndCollapsesTheContiguousRun() {
        CategoryModel pai4 = cat("grupo_pai_4", "Quatro");
        CategoryModel pai42 = cat("grupo_pai_42", "Quarenta e dois");
        CategoryModel solto = cat("grupo_filho_4#z", "solto");
        List<CategoryModel> full = Arrays.asList(pai4, cat("grupo_filho_4#a", "a"), cat("grupo_filho_42#b", "b"),
                cat("grupo_filho_4#c", "c"), pai42, cat("x", "x"));
        List<CategoryModel> target = new ArrayList<>(Arrays.asList(pai4, pai42, solto));
        // The trailing '#' keeps "grupo_filho_42#b" out of group 4, since a plain "grupo_filho_4"
        // would also be a prefix of it.
        assertEquals("grupo_filho_4#", GrupoHelper.prefixoFilhos(pai4));
        // Expanding inserts pai4's children right after pai4, in full's order (a, then c). "4#z",
        // already in target apart from that run, keeps its place.
        assertTrue(GrupoHelper.alternarGrupo(target, full, pai4));
        assertEquals("grupo_pai_4 grupo_filho_4#a grupo_filho_4#c grupo_pai_42 grupo_filho_4#z", ids(target));
        // The second call collapses. Only the run directly after pai4 goes, so the detached "4#z"
        // after pai42 survives.
        assertTrue(GrupoHelper.alternarGrupo(target, full, pai4));
        assertEquals("grupo_pai_4 grupo_pai_42 grupo_filho_4#z", ids(target));
        assertFalse(GrupoHelper.alternarGrupo(target, full, cat("x", "x")));
        assertFalse(GrupoHelper.alternarGrupo(target, full, cat("grupo_pai_9", "ausente")));
        // Only parents and plain categories remain, in full's order.
        assertEquals("grupo_pai_4 grupo_pai_42 x", ids(GrupoHelper.ocultarFilhos(full)));
        assertEquals(4, GrupoHelper.posicaoPorId(full, "grupo_pai_42"));
        assertEquals(-1, GrupoHelper.posicaoPorId(full, "nenhum"));
    }

    @Test
    public void playtopChildrenAreSeparatedAndToggledUnderTheirParent() {
        CategoryModel playtop = cat("p", "PLAYTOP");
        LTVApp.live_categories_filter = new ArrayList<>(Arrays.asList(playtop, cat("a", "PLAYTOP | Filmes"),
                cat("y", "Esportes"), cat("b", "PLAYTOP | Series")));
        // The "PLAYTOP | " children a and b move out of the filter list, in their order, into
        // live_categories_playtop_filhos.
        GrupoHelper.extrairESepararPlaytop();
        assertEquals("p y", ids(LTVApp.live_categories_filter));
        assertEquals("a b", ids(LTVApp.live_categories_playtop_filhos));
        // This is the same list object as the static, so the toggles below change
        // LTVApp.live_categories_filter itself.
        List target = LTVApp.live_categories_filter;
        assertTrue(GrupoHelper.alternarGrupoPlaytop(target, LTVApp.live_categories_playtop_filhos, playtop));
        assertEquals("p a b y", ids(target));
        assertEquals("p y", ids(GrupoHelper.ocultarFilhosPlaytop(target)));
        // Collapsing works with null as the children list and leaves target as it was before
        // expanding.
        assertTrue(GrupoHelper.alternarGrupoPlaytop(target, null, playtop));
        assertEquals("p y", ids(target));
        assertFalse(GrupoHelper.alternarGrupoPlaytop(target, null, cat("y", "Esportes")));
    }

    @Test
    public void sbEmbedChannelOpensTheSportsScreenAndOthersDoNot() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        String url = "http://localhost/sb_embed.php?id=9";
        // A .ts source must be declined and start nothing, and so must a null channel.
        assertFalse(SbEmbedHelper.abrir(a, gson.fromJson("{direct_source:'http://localhost/live/9.ts'}", EPGChannel.class)));
        assertFalse(SbEmbedHelper.abrir(a, null));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(SbEmbedHelper.abrir(a, gson.fromJson("{direct_source:'" + url + "'}", EPGChannel.class)));
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(SlcdvSportsActivity.class.getName(), it.getComponent().getClassName());
        // Building the sports screen from the captured intent shows that the url travels in it and
        // reaches webview_sports unchanged.
        Activity sports = Robolectric.buildActivity(SlcdvSportsActivity.class, it).setup().get();
        assertEquals(url, shadowOf((WebView) sports.findViewById(R.id.webview_sports)).getLastLoadedUrl());
    }
}
