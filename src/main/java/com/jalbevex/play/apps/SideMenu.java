/*
 * Holds one side-menu entry: a label, a position and an int image_url, each read back through a
 * getter.
 */
package com.jalbevex.play.apps;

public class SideMenu {
    public String menu;
    public int position;
    public int image_url;

    public SideMenu(String menu, int position, int image_url) {
        this.menu = menu;
        this.position = position;
        this.image_url = image_url;
    }

    public String getName() {
        return this.menu;
    }

    public int getPosition() {
        return this.position;
    }

    public int getImage_url() {
        return this.image_url;
    }
}
