/*
 * Shared holder for a static list of category ids that starts empty; it is public and non-final,
 * so any class can change or replace it.
 */
package com.jalbevex.play.apps;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    // Ids das categorias de filmes adultas
    public static List<String> xxx_vod_categories = new ArrayList<>();
}
