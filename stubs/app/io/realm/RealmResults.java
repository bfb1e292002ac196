// Stand-in for Realm's RealmResults (io.realm): the objects a RealmQuery found in the in-memory
// Realm of this folder.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final List<Object> tabela;

    RealmResults(List<Object> tabela) {
        this.tabela = tabela;
    }

    /**
     * Needs no open write transaction, unlike Realm, which throws outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        tabela.removeIf(o -> contains(o));
        clear();
        return any;
    }
}
