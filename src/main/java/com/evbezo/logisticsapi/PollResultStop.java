/*
 * Holds one stop from a poll reply: its location, its list of driver tasks, phone numbers,
 * scheduled times kept as unparsed strings and signature details. Completed, DriverComment,
 * DriverTasks, RefTime, SortOrder, Status and the signature fields have no accessors and are
 * reached only through their public fields.
 */
package com.evbezo.logisticsapi;

import java.util.ArrayList;

public class PollResultStop {

    public String Comment;
    public String Completed;
    public String DriverComment;
    public ArrayList<PollResultDriverTask> DriverTasks;
    public Number ID;
    public PollResultLocation Location;
    public String Name;
    public String Phone1;
    public String Phone2;
    public String RefID;
    public String RefTime;
    public String ScheduledArrival;
    public String ScheduledDeparture;
    /**
     * SortOrder and Status are ints and AskForSignature is a boolean, so unset values read 0 and
     * false, never null.
     */
    public int SortOrder;
    public int Status;
    public boolean AskForSignature;
    public String Signature;
    /**
     * SignatureCompulsory is text, unlike AskForSignature, which is a boolean.
     */
    public String SignatureCompulsory;
    public String SignatureTimeStamp;

    /**
     * Explicit no-argument constructor that sets nothing, leaving every field at its default.
     */
    public PollResultStop() {
    }
    
    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public Number getID() {
        return ID;
    }

    public void setID(Number iD) {
        this.ID = iD;
    }

    public PollResultLocation getLocation() {
        return Location;
    }

    public void setLocation(PollResultLocation location) {
        this.Location = location;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getPhone1() {
        return Phone1;
    }

    public void setPhone1(String phone1) {
        this.Phone1 = phone1;
    }

    public String getPhone2() {
        return Phone2;
    }

    public void setPhone2(String phone2) {
        this.Phone2 = phone2;
    }

    public String getRefID() {
        return RefID;
    }

    public void setRefID(String refID) {
        this.RefID = refID;
    }

    public String getScheduledArrival() {
        return ScheduledArrival;
    }

    public void setScheduledArrival(String scheduledArrival) {
        this.ScheduledArrival = scheduledArrival;
    }

    public String getScheduledDeparture() {
        return ScheduledDeparture;
    }

    public void setScheduledDeparture(String scheduledDeparture) {
        this.ScheduledDeparture = scheduledDeparture;
    }

}
