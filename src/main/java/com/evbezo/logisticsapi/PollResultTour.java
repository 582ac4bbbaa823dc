/*
 * Holds one tour from a poll result as public fields with matching getters and setters, linking an
 * ordered list of stops and the assigned vehicle. Fields can be read or written directly or
 * through the accessors with the same effect, and no value is checked or converted. Times such as
 * the scheduled start, end and timestamp stay as unparsed strings, so callers must parse them.
 */
package com.evbezo.logisticsapi;

import java.util.ArrayList;

public class PollResultTour {
	/**
	 * Declared as Number so any numeric subtype fits; callers pick a primitive with intValue() or
	 * doubleValue().
	 */
	public Number Distance;
	public Number ID;
	public String Name;
	public String RefID;
	public String ScheduledEnd;
	public String ScheduledStart;
	/**
	 * The setter stores and the getter returns this same list reference, so edits through either
	 * change the tour's stops.
	 */
	public ArrayList<PollResultStop> Stops;
	public String TimeStamp;
	public PollResultVehicle Vehicle;

	public Number getDistance() {
		return this.Distance;
	}

	public void setDistance(Number Distance) {
		this.Distance = Distance;
	}

	public Number getID() {
		return this.ID;
	}

	public void setID(Number ID) {
		this.ID = ID;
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

	public String getScheduledEnd() {
		return this.ScheduledEnd;
	}

	public void setScheduledEnd(String ScheduledEnd) {
		this.ScheduledEnd = ScheduledEnd;
	}

	public String getScheduledStart() {
		return this.ScheduledStart;
	}

	public void setScheduledStart(String ScheduledStart) {
		this.ScheduledStart = ScheduledStart;
	}

	public ArrayList<PollResultStop> getStops() {
		return this.Stops;
	}

	public void setStops(ArrayList<PollResultStop> Stops) {
		this.Stops = Stops;
	}

	public String getTimeStamp() {
		return this.TimeStamp;
	}

	public void setTimeStamp(String TimeStamp) {
		this.TimeStamp = TimeStamp;
	}

	public PollResultVehicle getVehicle() {
		return this.Vehicle;
	}

	public void setVehicle(PollResultVehicle Vehicle) {
		this.Vehicle = Vehicle;
	}
}
