package com.dalrador.passportphoto.models;

/**
 * One passport photo: its country code, its file and its size in pixels.
 */
public class Photo {
    private String countryCode;
    private String filename;
    private int width;
    private int height;

    public Photo() {
    }

    public Photo(String countryCode, String filename, int width, int height) {
        this.countryCode = countryCode;
        this.filename = filename;
        this.width = width;
        this.height = height;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFilename() {
        return filename;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Height over width, e.g. 1.25 for a 400 x 500 px photo.
     */
    public double getScale() {
        return height / (double) width;
    }
}
