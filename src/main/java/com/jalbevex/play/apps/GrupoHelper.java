/*
 * Static helpers for category lists. They flag adult categories and keep them out of lists and
 * Realm queries, and they fold or unfold child rows under a parent row in a shown list. Two
 * grouping schemes exist. In one, a parent id starts with "grupo_pai_" and its children's ids
 * start with "grupo_filho_<suffix>#". In the other, children named "PLAYTOP | ..." sit under a
 * category named PLAYTOP. The toggles edit the shown list in place and take children from a full
 * list, and pedirPinSerie opens a PIN dialog whose success sets the shared pinOk flag.
 */
package com.jalbevex.play.apps;

import com.jalbevex.play.models.CategoryModel;

public class GrupoHelper {

    /**
     * True if the id is in Constants.xxx_vod_categories or the lower-cased name contains "adult",
     * "xxx" or "porn"; a null category, or a null name outside that id list, gives false.
     */
    public static boolean ehAdulto(CategoryModel cat) {
        if (cat == null) return false;
        java.util.List<String> ids = Constants.xxx_vod_categories;
        String id = cat.getId();
        if (ids != null && ids.contains(id)) return true;
        String name = cat.getName();
        if (name == null) return false;
        String n = name.toLowerCase();
        return n.contains("adult") || n.contains("xxx") || n.contains("porn");
    }

    /**
     * Keeps input order; a null list yields an empty list, and each element must be a
     * CategoryModel or the cast throws.
     */
    public static java.util.List idsAdultos(java.util.List cats) {
        java.util.List ids = new java.util.ArrayList();
        if (cats == null) return ids;
        for (Object o : cats) {
            if (ehAdulto((CategoryModel) o))
                ids.add(((CategoryModel) o).getId());
        }
        return ids;
    }

    /**
     * Adds one notEqualTo per non-null id, and Realm ANDs them, so every listed category is
     * dropped; a null or empty list returns the query unchanged.
     */
    public static io.realm.RealmQuery excluirAdultos(io.realm.RealmQuery query, java.util.List ids) {
        if (ids == null) return query;
        for (Object o : ids) {
            if (o != null) query = query.notEqualTo("category_id", (String) o);
        }
        return query;
    }

    public static String prefixoFilhos(CategoryModel cat) {
        if (cat == null) return null;
        String id = cat.getId();
        // Strips the 10-character "grupo_pai_" prefix, so "grupo_pai_7" gives "grupo_filho_7#";
        // the trailing # stops parent 7 matching children of parent 70.
        if (id != null && id.startsWith("grupo_pai_"))
            return "grupo_filho_" + id.substring(10) + "#";
        return null;
    }

    /**
     * Returns false unless categoria is a parent present in target. Only the row right after the
     * parent decides the action: if it is a child, the contiguous run of children is removed;
     * otherwise children from full are inserted, in full's order.
     */
    public static boolean alternarGrupo(
            java.util.List target,
            java.util.List full,
            CategoryModel categoria
    ) {
        String prefixo = prefixoFilhos(categoria);
        if (prefixo == null) return false;

        int paiPos = target.indexOf(categoria);
        if (paiPos < 0) return false;

        // Já expandido → recolher (remove filhos após o pai)
        if (paiPos + 1 < target.size()) {
            String primeiroId = ((CategoryModel) target.get(paiPos + 1)).getId();
            if (primeiroId != null && primeiroId.startsWith(prefixo)) {
                while (paiPos + 1 < target.size()) {
                    String fid = ((CategoryModel) target.get(paiPos + 1)).getId();
                    if (fid != null && fid.startsWith(prefixo)) target.remove(paiPos + 1);
                    else break;
                }
                return true;
            }
        }

        // Filhos ocultos → expande do array em memória, sem rede
        if (full == null) return true;

        java.util.List filhos = new java.util.ArrayList();
        for (Object o : full) {
            String fid = ((CategoryModel) o).getId();
            if (fid != null && fid.startsWith(prefixo)) filhos.add(o);
        }
        // Example: target [X, P, Y], where P is "grupo_pai_7" and full has two "grupo_filho_7#"
        // rows, becomes [X, P, c1, c2, Y].
        target.addAll(paiPos + 1, filhos);
        return true;
    }

    public static void pedirPinSerie(final com.jalbevex.play.activities.SeriesActivity activity,
                                     final CategoryModel categoria, final Integer posicao) {
        // The stored parent password goes to LockDlgFragment, and SeriePinListener carries
        // categoria and posicao back to the activity.
        String pin = new com.jalbevex.play.helper.PreferenceHelper(activity)
                .getSharedPreferenceParentPassword();
        com.jalbevex.play.dlgfragment.LockDlgFragment fragment =
                com.jalbevex.play.dlgfragment.LockDlgFragment.newInstance(pin);
        fragment.setOnPinEventListener(new SeriePinListener(activity, categoria, posicao));
        fragment.show(activity.getSupportFragmentManager(), "fragment_lock_serie");
    }

    /**
     * Linear search, so duplicates resolve to the earliest index; returns -1 for a null list, a
     * null id or no match.
     */
    public static int posicaoPorId(java.util.List lista, String id) {
        if (lista == null || id == null) return -1;
        for (int i = 0, n = lista.size(); i < n; i++)
            if (id.equals(((CategoryModel) lista.get(i)).getId())) return i;
        return -1;
    }

    /**
     * Builds a new list without "grupo_filho_" rows; rows with a null id are kept and cats is not
     * changed.
     */
    public static java.util.List ocultarFilhos(java.util.List cats) {
        java.util.List resultado = new java.util.ArrayList();
        if (cats == null) return resultado;
        for (Object o : cats) {
            String id = ((CategoryModel) o).getId();
            if (id == null || !id.startsWith("grupo_filho_"))
                resultado.add(o);
        }
        return resultado;
    }

    /** Agrupador PLAYTOP: devolve a lista sem as categorias "PLAYTOP | <categoria-real>". */
    public static java.util.List ocultarFilhosPlaytop(java.util.List cats) {
        java.util.List resultado = new java.util.ArrayList();
        if (cats == null) return resultado;
        for (Object o : cats) {
            String nome = ((CategoryModel) o).getName();
            if (nome == null || !nome.startsWith("PLAYTOP | "))
                resultado.add(o);
        }
        return resultado;
    }

    /** Agrupador PLAYTOP: move as categorias "PLAYTOP | *" de live_categories_filter
     *  para live_categories_playtop_filhos. */
    public static void extrairESepararPlaytop() {
        // Rows are collected first and removed afterwards with removeAll, because removing inside
        // the for-each would throw ConcurrentModificationException; the previous child list is
        // replaced, not merged.
        java.util.List<CategoryModel> filhos = new java.util.ArrayList<>();
        java.util.List lista = LTVApp.live_categories_filter;
        for (CategoryModel cat : (java.util.List<CategoryModel>) lista) {
            String nome = cat.getName();
            if (nome != null && nome.startsWith("PLAYTOP | ")) {
                filhos.add(cat);
            }
        }
        LTVApp.live_categories_playtop_filhos = filhos;
        lista.removeAll(filhos);
    }

    /** Agrupador PLAYTOP: alterna a exibicao do grupo PLAYTOP.
     * Se ja expandido -> retira os "PLAYTOP | *" do target (recolhe).
     * Senao -> insere apos o pai os "PLAYTOP | *" de full. */
    public static boolean alternarGrupoPlaytop(java.util.List target,
                                               java.util.List full,
                                               CategoryModel categoria) {
        // categoria must be non-null because its name is read before any check; the match ignores
        // case.
        String nome = categoria.getName();
        if (nome == null || !nome.equalsIgnoreCase("PLAYTOP")) return false;

        int paiPos = target.indexOf(categoria);
        if (paiPos < 0) return false;

        // Ja expandido -> recolher (remove filhos "PLAYTOP | *" apos a posicao do pai)
        if (paiPos + 1 < target.size()) {
            String proxNome = ((CategoryModel) target.get(paiPos + 1)).getName();
            if (proxNome != null && proxNome.startsWith("PLAYTOP | ")) {
                while (paiPos + 1 < target.size()) {
                    String n = ((CategoryModel) target.get(paiPos + 1)).getName();
                    if (n != null && n.startsWith("PLAYTOP | ")) target.remove(paiPos + 1);
                    else break;
                }
                return true;
            }
        }

        // Expandir -> insere apos o pai os filhos vindos de full
        if (full == null) return true;
        java.util.List filhos = new java.util.ArrayList();
        for (Object o : full) {
            String n = ((CategoryModel) o).getName();
            if (n != null && n.startsWith("PLAYTOP | ")) filhos.add(o);
        }

        target.addAll(paiPos + 1, filhos);
        return true;
    }

    /**
     * Static flag shared across the app; SeriePinListener sets it to true when the PIN is
     * accepted.
     */
    public static boolean pinOk = false;
}
