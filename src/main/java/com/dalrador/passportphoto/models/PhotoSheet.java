package com.dalrador.passportphoto.models;

/**
 * A print sheet's size in pixels at 300 dpi.
 */
public class PhotoSheet {
    private final int width;
    private final int height;

    public PhotoSheet(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
