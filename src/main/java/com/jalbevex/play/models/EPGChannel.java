/*
 * Realm-stored record with one direct_source string, read through realmGet$direct_source.
 */
package com.jalbevex.play.models;

import io.realm.RealmObject;

public class EPGChannel extends RealmObject {
    private String direct_source;

    public String realmGet$direct_source() {
        return direct_source;
    }
}
