/*
 * Holds one job from a poll reply and turns it into a Job for a given stop. Numeric fields are
 * Number objects, so a value missing from the reply stays null; createJob needs ID and
 * QuantityRequired to be non-null but maps a null Status, StopID_A or StopID_B to 0 and a null
 * QuantityActual to the required quantity. setCommentDriver stores an empty string in place of
 * null.
 */
package com.evbezo.logisticsapi;

public class PollResultJob {
    public Number ID;
    public String Title;
    public String Description;
    public Number QuantityRequired;
    public Number QuantityActual;
    public Number Type;
    public Number Status;
    public Number StopID;
    public Number StopID_A;
    public Number StopID_B;
    public String CommentDriver;
    public String TimePickup;
    
    /**
     * The pickup flag is set only when stopID matches one end of the job: with StopID_A 5 and
     * StopID_B 9, stop 5 gives true, stop 9 gives false and any other stop leaves Job's default;
     * if both ends equal stopID, the A check wins.
     */
    public Job createJob(int stopID) {
    	Job job = new Job();
    	job.setId(this.ID.intValue());
    	job.setItem(this.Title);
    	job.setQuantityInitial(this.QuantityRequired.intValue());
    	if (this.QuantityActual != null) {
    	    job.setQuantityFinal(this.QuantityActual.intValue());    	
    	}
    	else {
    	    job.setQuantityFinal(this.QuantityRequired.intValue());
    	}
    	
    	if ((StopID_A != null) && (stopID == this.StopID_A.intValue())){
    	   job.setPickup(true);
    	}
        else if ((StopID_B != null) && (stopID == this.StopID_B.intValue()))  {
            job.setPickup(false);
        }
        
        job.setCommentDriver(this.CommentDriver);

    	// Description feeds both the message and the description of the job, just as Title feeds
    	// both its item and its title.
    	job.setMessage(this.Description);
        job.setStatus(this.Status == null ? 0 : this.Status.intValue());
        job.setStopID_A(this.StopID_A == null ? 0 : this.StopID_A.intValue());
        job.setStopID_B(this.StopID_B == null ? 0 : this.StopID_B.intValue());
        job.setTitle(this.Title);
        
        job.setDescription(this.Description);
        job.setTimePickup(this.TimePickup);
    	
    	return job;
    }
    

	public Number getID() {
		return ID;
	}

	public void setID(Number iD) {
		ID = iD;
	}
	
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
	
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
	
	public Number getQuantityRequired() {
		return QuantityRequired;
	}

	public void setQuantityRequired(Number quantityRequired) {
		QuantityRequired = quantityRequired;
	}
	
	public Number getQuantityActual() {
		return QuantityActual;
	}

	public void setQuantityActual(Number quantityActual) {
		QuantityActual = quantityActual;
	}
	
	public Number getType() {
		return Type;
	}

	public void setType(Number type) {
		Type = type;
	}
	
	public Number getStatus() {
		return Status;
	}

	public void setStatus(Number status) {
		Status = status;
	}


    public String getCommentDriver() {
        return CommentDriver;
    }


    public void setCommentDriver(String commentDriver) {
        if (commentDriver != null) {
            this.CommentDriver = commentDriver;
        } else {
            this.CommentDriver = "";
        }
    }
    
    
}
