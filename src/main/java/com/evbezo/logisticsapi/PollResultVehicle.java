/*
 * Holds the vehicle record attached to a tour from a poll result, as public fields with plain
 * getters and setters that store and return values unchanged.
 */
package com.evbezo.logisticsapi;

public class PollResultVehicle {
	/**
	 * Typed as Number, so read it with intValue() or longValue() as needed.
	 */
	public Number ID;
	public String LicensePlate;
	public String Name;
	public String RefID;
	public String Type;

	public Number getID() {
		return this.ID;
	}

	public void setID(Number ID) {
		this.ID = ID;
	}

	public String getLicensePlate() {
		return this.LicensePlate;
	}

	public void setLicensePlate(String LicensePlate) {
		this.LicensePlate = LicensePlate;
	}

	public String getName() {
		return this.Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getRefID() {
		return this.RefID;
	}

	public void setRefID(String RefID) {
		this.RefID = RefID;
	}

	public String getType() {
		return this.Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}
}
