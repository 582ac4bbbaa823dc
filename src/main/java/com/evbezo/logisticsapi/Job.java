/*
 * Mutable job record spanning two stops, A and B, whose progress is a single status integer.
 * isCompleted and the two-argument setStatus read and write that integer per stop: finishing A
 * sets 2, finishing B sets 3, and undoing either steps back by one. Strings start empty and
 * quantities start at -1.
 */
package com.evbezo.logisticsapi;

public class Job {
    private int id;
    private boolean pickup = true;
    private String mTitle = "";
    private String mDescription = "";
    private String item= "";
    private int quantityInitial = -1;
    private int quantityFinal = -1;
    private String mTimePickup = "";
    private String message = "";
    private String commentDriver = "";
    private int mStatus = 0;
    /**
     * Both stop ids default to 0, so until real ids are set a stopId of 0 matches StopID_A, which
     * is checked first.
     */
    private int StopID_A = 0;
    private int StopID_B = 0;

    public Job()
    {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPickup() {
        return pickup;
    }

    public void setPickup(boolean pickup) {
        this.pickup = pickup;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getQuantityInitial() {
        return quantityInitial;
    }

    public void setQuantityInitial(int quantityInitial) {
        this.quantityInitial = quantityInitial;
    }

    public int getQuantityFinal() {
        return quantityFinal;
    }

    public void setQuantityFinal(int quantityFinal) {
        this.quantityFinal = quantityFinal;
    }

    public String getMessage() {
        // A null message stored through setMessage reads back as the empty string.
        return (message == null) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Completion depends on which stop is asked. Stop A counts status 2 or higher as done, stop B
     * needs exactly 3, and any other stop gives false. For example, status 2 is complete for A but
     * not for B.
     */
    public boolean isCompleted(int stopId) {
        boolean completed;

        if (stopId == StopID_A) {
            completed = mStatus >= 2;
        } else if (stopId == StopID_B) {
            completed = mStatus == 3;
        } else {
            completed = false;
        }
        return completed;
    }

    public String getCommentDriver() {
        return (commentDriver == null) ? "" : commentDriver;
    }

    public void setCommentDriver(String commentDriver) {
        this.commentDriver = commentDriver;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Marking complete jumps straight to 2 or 3 whatever the current status is. Unmarking only
     * steps down from the matching value, so unmarking A at status 3 leaves 3, and an unknown
     * stopId changes nothing.
     */
    public void setStatus(int stopId, boolean complete) {
        if (complete) {
            if (stopId == StopID_A) {
                this.mStatus = 2;
            } else if (stopId == StopID_B) {
                this.mStatus = 3;
            }
        } else {
            if (stopId == StopID_A && this.mStatus == 2) {
                this.mStatus = 1;
            } else if (stopId == StopID_B && this.mStatus == 3) {
                this.mStatus = 2;
            }
        }
    }

    public int getStopID_A() {
        return StopID_A;
    }

    public void setStopID_A(int stopID_A) {
        StopID_A = stopID_A;
    }

    public int getStopID_B() {
        return StopID_B;
    }

    public void setStopID_B(int stopID_B) {
        StopID_B = stopID_B;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getTimePickup() {
        return mTimePickup;
    }

    public void setTimePickup(String mTimePickup) {
        this.mTimePickup = mTimePickup;
    }
}
