/*
 * Vehicle entry from a login result with plate, type, name and reference strings and a Number ID.
 * Each field is public and also has a getter and setter.
 */
package com.evbezo.logisticsapi;

public class LoginResultVehicle {
    public String LicensePlate;
    public String Type;
    /**
     * Declared as Number rather than int, so the ID can be null and can hold any numeric subclass.
     */
    public Number ID;

    public String Name;
    public String RefID;

    public Number getID() {
        return ID;
    }

    public void setID(Number ID) {
        this.ID = ID;
    }

    public String getLicensePlate() {
        return LicensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.LicensePlate = licensePlate;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getRefID() {
        return RefID;
    }

    public void setRefID(String refID) {
        this.RefID = refID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }
}
