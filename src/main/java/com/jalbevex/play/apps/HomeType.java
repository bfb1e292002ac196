/*
 * Four home section kinds: live, movies, series and setting.
 */
package com.jalbevex.play.apps;

public enum HomeType {
    live,
    movies,
    series,
    setting
}
