/*
 * Realm-persisted movie entry with favourite and recent flags and the resume fields pro, time and
 * tmdb_id. name, stream_id and category_id have no setters. In the tests they are filled through
 * Gson, which writes fields directly.
 */
package com.jalbevex.play.models;

import io.realm.RealmObject;

public class MovieModel extends RealmObject {
    private String name;
    private int stream_id;
    private String category_id;
    private boolean is_favorite;
    private boolean is_recent;
    private int pro;
    private long time;
    private String tmdb_id;

    public String getName() {
        return name;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }

    public void setTmdb_id(String tmdb_id) {
        this.tmdb_id = tmdb_id;
    }
}
