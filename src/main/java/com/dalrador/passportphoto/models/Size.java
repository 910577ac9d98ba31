package com.dalrador.passportphoto.models;

/**
 * A photo size in pixels, with the country code or custom key it belongs to.
 */
public class Size {
    private final String type;
    private final int width;
    private final int height;

    public Size(String type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
