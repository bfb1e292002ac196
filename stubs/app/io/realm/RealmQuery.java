// Stand-in for Realm's RealmQuery (io.realm): filters the in-memory table of Realm.java by the
// value of a model's field, named as in the model class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> filtros = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private Object valor(Object o, String fieldName) {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        filtros.add(o -> Objects.equals(valor(o, fieldName), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        filtros.add(o -> Objects.equals(valor(o, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        filtros.add(o -> !Objects.equals(valor(o, fieldName), value));
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // A snapshot taken now, unlike Realm, whose RealmResults stay live and follow later
        // writes.
        RealmResults<E> results = new RealmResults<>(realm.tabela(clazz));
        synchronized (realm) {
            for (Object o : realm.tabela(clazz)) {
                if (filtros.stream().allMatch(f -> f.test(o))) results.add((E) o);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
