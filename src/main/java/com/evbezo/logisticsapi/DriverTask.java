/*
 * Plain mutable record of one driver task. It holds ids linking it to a job, a stop and a
 * shipment, numeric type and status codes, quantities, a colour code, text fields and a reference
 * string. Every field has a matching getter and setter, and nothing is validated.
 */
package com.evbezo.logisticsapi;

public class DriverTask {
    private int mId;
    private int mJobId;
    private int mStopId;
    /**
     * Type and status are raw ints, and this class gives no meaning to their values.
     */
    private int mType;
    private int mStatus;

    public String getRefStr() {
        return mRefStr;
    }

    public void setRefStr(String refStr) {
        this.mRefStr = refStr;
    }

    private String mRefStr;
    /**
     * The actual and required quantities are stored separately, with no check tying one to the
     * other.
     */
    private int mQuantityActual;
    private int mQuantityRequired;
    /**
     * Stays 0 until setColor is called; any int is accepted.
     */
    private int mColor = 0;
    private String mDescription;
    private String mDriverComment;
    private int mShipmentId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getJobId() {
        return mJobId;
    }

    public void setJobId(int jobId) {
        this.mJobId = jobId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDriverComment() {
        return mDriverComment;
    }

    public void setDriverComment(String driverComment) {
        mDriverComment = driverComment;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStopId() {
        return mStopId;
    }

    public void setStopId(int stopId) {
        mStopId = stopId;
    }

    public int getQuantityActual() {
        return mQuantityActual;
    }

    public void setQuantityActual(int quantityActual) {
        mQuantityActual = quantityActual;
    }

    public int getQuantityRequired() {
        return mQuantityRequired;
    }

    public void setQuantityRequired(int quantityRequired) {
        mQuantityRequired = quantityRequired;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int colorCode) {
        mColor = colorCode;
    }

    public int getShipmentId() {
        return mShipmentId;
    }

    /**
     * The parameter shadows the field name, so this.mShipmentId is needed to store it.
     */
    public void setShipmentId(int mShipmentId) {
        this.mShipmentId = mShipmentId;
    }
}
