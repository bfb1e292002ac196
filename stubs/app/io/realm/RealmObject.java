// Stand-in for Realm's RealmObject (io.realm): the base class of the models kept in the
// in-memory Realm of this folder. Realm's database is native Android code that cannot load on
// the JVM.
package io.realm;

/**
 * Empty, unlike Realm's RealmObject, which has methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
