package com.norrenex.constellations3dlivewallpaper;

/**
 * One row of a launcher screen's menu.
 */
public class Model {
    private final String name;

    public Model(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
