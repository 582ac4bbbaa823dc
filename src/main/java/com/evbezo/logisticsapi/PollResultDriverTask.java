/*
 * Holds one driver task as delivered in a poll reply and converts it to the app's DriverTask.
 * createDriverTask copies each of the twelve fields unchanged into a new object, so
 * QuantiyRequired becomes the task's required quantity, and an int field that was never set stays
 * 0.
 */
package com.evbezo.logisticsapi;

public class PollResultDriverTask {
    public int ID;
    public int JobID;
    public String Description;
    public String DriverComment;
    public int Type;
    public int Status;
    public int StopID;
    public int QuantityActual;
    public int QuantiyRequired;
    public int Color;
    public int ShipmentID;
    public String RefStr;

    public DriverTask createDriverTask() {
        DriverTask task = new DriverTask();
        task.setId(this.ID);
        task.setJobId(this.JobID);
        task.setDescription(this.Description);
        task.setDriverComment(this.DriverComment);
        task.setType(this.Type);
        task.setStatus(this.Status);
        task.setStopId(this.StopID);
        task.setQuantityActual(this.QuantityActual);
        task.setQuantityRequired(this.QuantiyRequired);
        task.setColor(this.Color);
        task.setShipmentId(this.ShipmentID);
        task.setRefStr(this.RefStr);
        
        return task;
    }
}
