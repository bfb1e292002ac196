/*
 * Realm-persisted series entry with favourite and recent flags and the season_pos and episode_pos
 * to resume at. name, series_id and category_id have no setters, so the tests fill them through
 * Gson. SeriesActivityTest filters listings by category_id.
 */
package com.jalbevex.play.models;

import io.realm.RealmObject;

public class SeriesModel extends RealmObject {
    private String name;
    private int series_id;
    private String category_id;
    private boolean is_favorite;
    private boolean is_recent;
    private int season_pos;
    private int episode_pos;

    public String getName() {
        return name;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public int getSeason_pos() {
        return season_pos;
    }

    public void setSeason_pos(int season_pos) {
        this.season_pos = season_pos;
    }

    public int getEpisode_pos() {
        return episode_pos;
    }

    public void setEpisode_pos(int episode_pos) {
        this.episode_pos = episode_pos;
    }
}
