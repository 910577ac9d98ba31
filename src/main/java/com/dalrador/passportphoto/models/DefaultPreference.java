/*
 * Holds a manufacturer and model with six string settings, split into a forward trio and a rear
 * trio of flip, rotation and crop. The class has no logic beyond getters, setters and a toString
 * that prints every field.
 */
package com.dalrador.passportphoto.models;

public class DefaultPreference {

    /**
     * No field is set by a constructor, so each one stays null until its setter is called or it is
     * filled by reflection.
     */
    private String manufacturer;
    private String model;
    /**
     * Rotation and the other settings are kept as raw strings; nothing here parses or validates
     * them, so callers must convert the values themselves.
     */
    private String prefForwardFlip;
    private String prefForwardRotation;
    private String prefForwardCrop;
    /**
     * The rear fields mirror the forward ones one-for-one.
     */
    private String prefRearFlip;
    private String prefRearRotation;
    private String prefRearCrop;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPrefForwardCrop() {
        return prefForwardCrop;
    }

    public void setPrefForwardCrop(String prefForwardCrop) {
        this.prefForwardCrop = prefForwardCrop;
    }

    public String getPrefForwardFlip() {
        return prefForwardFlip;
    }

    public void setPrefForwardFlip(String prefForwardFlip) {
        this.prefForwardFlip = prefForwardFlip;
    }

    public String getPrefForwardRotation() {
        return prefForwardRotation;
    }

    public void setPrefForwardRotation(String prefForwardRotation) {
        this.prefForwardRotation = prefForwardRotation;
    }

    public String getPrefRearCrop() {
        return prefRearCrop;
    }

    public void setPrefRearCrop(String prefRearCrop) {
        this.prefRearCrop = prefRearCrop;
    }

    public String getPrefRearFlip() {
        return prefRearFlip;
    }

    public void setPrefRearFlip(String prefRearFlip) {
        this.prefRearFlip = prefRearFlip;
    }

    public String getPrefRearRotation() {
        return prefRearRotation;
    }

    public void setPrefRearRotation(String prefRearRotation) {
        this.prefRearRotation = prefRearRotation;
    }

    /**
     * Prints all eight fields in quotes, and string concatenation turns unset fields into the text
     * null.
     */
    @Override
    public String toString() {
        return "DefaultPreference{" +
                "manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", prefForwardFlip='" + prefForwardFlip + '\'' +
                ", prefForwardRotation='" + prefForwardRotation + '\'' +
                ", prefForwardCrop='" + prefForwardCrop + '\'' +
                ", prefRearFlip='" + prefRearFlip + '\'' +
                ", prefRearRotation='" + prefRearRotation + '\'' +
                ", prefRearCrop='" + prefRearCrop + '\'' +
                '}';
    }
}
