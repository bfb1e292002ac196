// Stand-in for Realm's database (io.realm), whose native code cannot load on the JVM: an
// in-memory store, one list of objects per model class, shared by every instance in the process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<Class<?>, List<Object>> tabelas = new HashMap<>();
    private static Realm instancia;
    private static Context app;

    /** Nothing is kept on disk: a new application (a new process) starts with an empty store. */
    public static synchronized void init(Context context) {
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            tabelas.clear();
            instancia = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (instancia == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return instancia;
    }

    synchronized List<Object> tabela(Class<?> clazz) {
        return tabelas.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        // Always appends, unlike Realm, which updates the stored object with the same primary key.
        for (RealmObject o : objects) tabela(o.getClass()).add(o);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (this) {
            transaction.execute(this);
        }
    }

    /** Runs the transaction later, on the calling thread's looper, never inline. */
    public void executeTransactionAsync(Transaction transaction) {
        // Unlike Realm, which runs the transaction on a background thread with its own instance.
        new Handler(Looper.myLooper()).post(() -> executeTransaction(transaction));
    }
}
