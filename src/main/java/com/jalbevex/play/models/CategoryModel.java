/*
 * Immutable pair of a category's id and name, which SeriesActivity builds from intent extras.
 */
package com.jalbevex.play.models;

public class CategoryModel {
    private String id;
    private String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
