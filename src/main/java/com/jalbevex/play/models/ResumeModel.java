/*
 * Immutable carrier for a movie's resume data. The constructor fixes name, pro, last_position and
 * tmdb_id once, and getters only read them back. Unlike the Realm-stored MovieModel, it is never
 * persisted by itself.
 */
package com.jalbevex.play.models;

public class ResumeModel {
    private String name;
    private int pro;
    private long last_position;
    private String tmdb_id;

    public ResumeModel(String name, int pro, long last_position, String tmdb_id) {
        this.name = name;
        this.pro = pro;
        this.last_position = last_position;
        this.tmdb_id = tmdb_id;
    }

    public String getName() {
        return name;
    }

    public int getPro() {
        return pro;
    }

    public long getLast_position() {
        return last_position;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }
}
