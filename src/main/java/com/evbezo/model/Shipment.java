/*
 * Describes one shipment with a pickup side (A) and a dropoff side (B), each with a time window,
 * notes, address and coordinates, as read by Gson from the server's keys. It travels between
 * components as a Parcelable, with writeToParcel and the Parcel constructor sharing one field
 * order; boxed fields and dates go through tagged values so nulls survive, strings through plain
 * strings, and the allocation flag becomes one byte. compareTo orders shipments by pickup window
 * start, copyFrom copies a few fields from another instance, and getStatusResource maps the
 * numeric status to a drawable.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evbezo.ontkernel.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Shipment implements Parcelable, Comparable<Shipment> {

    /**
     * Android looks up this static CREATOR to rebuild shipments; createFromParcel hands off to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Shipment> CREATOR = new Parcelable.Creator<Shipment>()
    {
        public Shipment createFromParcel(Parcel source)
        {
            return new Shipment(source);
        }

        public Shipment[] newArray(int size)
        {
            return new Shipment[size];
        }
    }; 
	
    @SerializedName("ShipmentID")
    private Integer mId;

    @SerializedName("WindowStart_A")
    private Date mWindowStartA;

    @SerializedName("WindowEnd_A")
    private Date mWindowEndA;

    @SerializedName("WindowStart_B")
    private Date mWindowStartB;

    @SerializedName("WindowEnd_B")
    private Date mWindowEndB;

    @SerializedName("A_Notes")
    private String mNotesA;

    @SerializedName("B_Notes")
    private String mNotesB;

    /**
     * Numeric status read by getStatusResource; a null reads as 0 through getStatus, which falls
     * in the not-allocated group.
     */
    @SerializedName("Status")
    private Integer mStatus;

    @SerializedName("StatusName")
    private String mStatusName;

    @SerializedName("CustomerContact")
    private String mCustomerContact;
    
    @SerializedName("CustomerOrg")
    private String mCustomerOrg;    

    /**
     * Null means the key was absent; getAllocatedToVehicle treats that as true, and writeToParcel
     * stores the resolved value, so a null becomes true after a parcel round trip.
     */
    @SerializedName("AllocatedToVehicle")
    private Boolean mAllocatedToVehicle;

    @SerializedName("ProductList")
    private String mProductList;    
    
    @SerializedName("A_Str")
    private String mPickupAddress;
    
    @SerializedName("B_Str")
    private String mDropoffAddress;    
    
    @SerializedName("A_Lat")
    private Double mPickupLat;    

    @SerializedName("A_Lng")
    private Double mPickupLng;    
    
    @SerializedName("B_Lat")
    private Double mDropoffLat;    

    @SerializedName("B_Lng")
    private Double mDropoffLng; 
    
    @SerializedName("ExtRefStr")
    private String mExtRefStr;    
    
    @SerializedName("Fee")
    private String mFee;    
    
    @SerializedName("PaymentType")
    private Integer mPaymentType;
    
    /**
     * All fields start null; the int getters then read 0 and getAllocatedToVehicle reads true.
     */
    public Shipment() {
	}
	
    /**
     * The field order must mirror writeToParcel. Boxed fields and dates use tagged values and may
     * be null.
     */
    public Shipment(Parcel parcel) {    	
    	mId = (Integer)parcel.readValue(null);
    	mWindowStartA = (Date)parcel.readValue(null);
    	mWindowEndA = (Date)parcel.readValue(null);
    	mWindowStartB = (Date)parcel.readValue(null);
    	mWindowEndB = (Date)parcel.readValue(null);
    	mNotesA = parcel.readString();
    	mNotesB = parcel.readString();
    	mStatus = (Integer)parcel.readValue(null);
    	mStatusName = parcel.readString();
    	mCustomerContact = parcel.readString();
    	mCustomerOrg = parcel.readString(); 
    	// Reads the one byte written from getAllocatedToVehicle; any nonzero byte is true, and the
    	// field is never null after this.
    	mAllocatedToVehicle = parcel.readByte() != 0;
    	mProductList = parcel.readString();
    	mPickupAddress = parcel.readString();
    	mDropoffAddress = parcel.readString();
    	mPickupLat = (Double)parcel.readValue(null);
    	mPickupLng = (Double)parcel.readValue(null);
    	mDropoffLat = (Double)parcel.readValue(null);
    	mDropoffLng = (Double)parcel.readValue(null);
    	mExtRefStr = parcel.readString();
    	mFee = parcel.readString();
    	mPaymentType = (Integer)parcel.readValue(null);
    }	
    
	/**
	 * Compares the pickup window start of two shipments
	 * 
	 * @return  0 if neither shipment has a pickup window start
	 *         -1 if this shipment's pickup window start is earlier or missing
	 *          0 if both pickup window starts are equal
	 *          1 if this shipment's pickup window start is later,
	 *            or the other shipment has none
	 */
	public int compareTo(Shipment anotherShipment) {

		// The result starts at -1 and is only raised, so the remaining case, this start missing
		// while the other has one, keeps -1. Example: starts of 08:00 against 09:00 give -1, 09:00
		// against 08:00 give 1, and a missing start against a set one gives -1, so an ascending
		// sort puts shipments without a start first.
		int result = -1;
		if (getWindowStartA() != null) {
		    if (anotherShipment.getWindowStartA() != null) {
			    // Compares epoch milliseconds, so starts that differ only in milliseconds are not
			    // equal.
			    if (getWindowStartA().getTime() > anotherShipment.getWindowStartA().getTime()) {
			    	result =  1;
			    } else if (getWindowStartA().getTime() == anotherShipment.getWindowStartA().getTime()) {
			    	result =  0;
			    }
		    } else {
			    result = 1;
		    }
		} else if (anotherShipment.getWindowStartA() == null) {
	    		result = 0;
		}
		return result;		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeValue(mId);		
		dest.writeValue(mWindowStartA);
		dest.writeValue(mWindowEndA);
		dest.writeValue(mWindowStartB);
		dest.writeValue(mWindowEndB);
		dest.writeString(mNotesA);
		dest.writeString(mNotesB);
		dest.writeValue(mStatus);
		dest.writeString(mStatusName);
		dest.writeString(mCustomerContact);
		dest.writeString(mCustomerOrg);
		// Writes the resolved flag, not the nullable field, because writeByte needs a primitive.
		dest.writeByte((byte) (getAllocatedToVehicle() ? 1 : 0));
		dest.writeString(mProductList);
		dest.writeString(mPickupAddress);
		dest.writeString(mDropoffAddress);
		dest.writeValue(mPickupLat);
		dest.writeValue(mPickupLng);
		dest.writeValue(mDropoffLat);
		dest.writeValue(mDropoffLng);
		dest.writeString(mExtRefStr);
		dest.writeString(mFee);
		dest.writeValue(mPaymentType);
	}    	            

	/**
	 * A missing id reads as 0; the setter boxes its int, so it never stores null.
	 */
	public int getId() {
		return mId != null ? mId.intValue() : 0;
	}

    public void setId(int id) {
		this.mId = id;
	}

	public Date getWindowStartA() {
		return mWindowStartA;
	}

	public void setWindowStartA(Date mWindowStartA) {
		this.mWindowStartA = mWindowStartA;
	}

	public Date getWindowEndA() {
		return mWindowEndA;
	}

	public void setWindowEndA(Date mWindowEndA) {
		this.mWindowEndA = mWindowEndA;
	}

	public Date getWindowStartB() {
		return mWindowStartB;
	}

	public void setWindowStartB(Date mWindowStartB) {
		this.mWindowStartB = mWindowStartB;
	}

	public Date getWindowEndB() {
		return mWindowEndB;
	}

	public void setWindowEndB(Date mWindowEndB) {
		this.mWindowEndB = mWindowEndB;
	}

	public String getNotesA() {
		return mNotesA;
	}

	public void setNotesA(String mNotesA) {
		this.mNotesA = mNotesA;
	}

	public String getNotesB() {
		return mNotesB;
	}

	public void setNotesB(String mNotesB) {
		this.mNotesB = mNotesB;
	}

	public int getStatus() {
		return mStatus != null ? mStatus.intValue() : 0;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getStatusName() {
		return mStatusName;
	}
	
	public void setStatusName(String status) {
		this.mStatusName = status;
	}	

	public String getCustomerContact() {
		return mCustomerContact;
	}

	public void setCustomerContact(String mCustomerContact) {
		this.mCustomerContact = mCustomerContact;
	}

	public String getCustomerOrg() {
		return mCustomerOrg;
	}

	public void setCustomerOrg(String customerOrg) {
		this.mCustomerOrg = customerOrg;
	}

	/**
	 * Whether the shipment is allocated to a vehicle.
	 * Defaults to true when the value is missing.
	 */
	public boolean getAllocatedToVehicle() {
		return mAllocatedToVehicle != null ? mAllocatedToVehicle.booleanValue() : true; 
	}

	public void setAllocatedToVehicle(boolean allocatedToVehicle) {
		this.mAllocatedToVehicle = allocatedToVehicle;
	}

	public String getProductList() {
		return mProductList;
	}

	public void setProductList(String mProductList) {
		this.mProductList = mProductList;
	}

	public String getPickupAddress() {
		return mPickupAddress;
	}

	public void setPickupAddress(String mPickupAddress) {
		this.mPickupAddress = mPickupAddress;
	}

	public String getDropoffAddress() {
		return mDropoffAddress;
	}

	public void setDropoffAddress(String mDropoffAddress) {
		this.mDropoffAddress = mDropoffAddress;
	}
	
	public Double getPickupLat() {
		return mPickupLat;
	}
	
	public void setPickupLat(Double mPickupLat) {
		this.mPickupLat = mPickupLat;
	}
	
	public Double getPickupLng() {
		return mPickupLng;
	}
	
	public void setPickupLng(Double mPickupLng) {
		this.mPickupLng = mPickupLng;
	}

	public Double getDropoffLat() {
		return mDropoffLat;
	}

	public void setDropoffLat(Double mDropoffLat) {
		this.mDropoffLat = mDropoffLat;
	}

	public Double getDropoffLng() {
		return mDropoffLng;
	}

	public void setDropoffLng(Double mDropoffLng) {
		this.mDropoffLng = mDropoffLng;
	}

	public String getExtRefStr() {
		return mExtRefStr;
	}

	public void setExtRefStr(String mExtRefStr) {
		this.mExtRefStr = mExtRefStr;
	}

	public String getFee() {
		return mFee;
	}

	public void setFee(String mFee) {
		this.mFee = mFee;
	}

	/**
	 * A null payment type reads as 0, as getId and getStatus do.
	 */
	public int getPaymentType() {
		return mPaymentType != null ? mPaymentType.intValue() : 0;
	}

	public void setPaymentType(int mPaymentType) {
		this.mPaymentType = mPaymentType;
	}
	
	/**
	 * getStatus and getPaymentType turn a null source value into 0, so those two fields become 0
	 * rather than null, while the fee and dropoff address copy as they are, null included.
	 */
	public void copyFrom(Shipment shipment) {
		
		// copies only status, fee, payment type and dropoff address
		
		setStatus(shipment.getStatus());
		setFee(shipment.getFee());
		setPaymentType(shipment.getPaymentType());
		setDropoffAddress(shipment.getDropoffAddress());
	}
	
	/**
	 * Starts from the green allocation icon, which is kept for any status the switch does not
	 * list, such as 30 or 100. Listed codes share icons in groups, so 70 and 90 both give the
	 * green road icon, and a null status reads as 0 and shows the not-allocated icon.
	 */
	public int getStatusResource() {
		
        int statusResource = R.drawable.shipment_status_allocation_green;
        
        int status = getStatus();
        
		switch(status)
		{
			case 0:   // not allocated
			case 5:   // not allocated
			case 10:  // not allocated
			case 13:  // not allocated
			case 17:  // not allocated
				statusResource = R.drawable.shipment_status_not_allocated;
				break;
			case 11:  // allocation failed
				statusResource = R.drawable.shipment_status_allocation_failed;
				break;
			case 12:  // phone
				statusResource = R.drawable.shipment_status_phone_red;
				break;
			case 16:  // going to pickup
			case 40:  // going to pickup
				statusResource = R.drawable.shipment_status_going_to_pickup;
				break;
			case 20:  // waiting green
				statusResource = R.drawable.shipment_status_waiting_green;
				break;              
			case 42:  // waiting red 
				statusResource = R.drawable.shipment_status_waiting_red;
				break;
			case 70:  // road 
			case 90:  // road 
				statusResource = R.drawable.shipment_status_road_green;
				break;
			case 18:  // delayed
				statusResource = R.drawable.shipment_status_delayed;
				break;
			case 110: // completed
				statusResource = R.drawable.shipment_status_completed_green;
				break;
			case 15:  // cancelled
				statusResource = R.drawable.shipment_status_cancelled;
				break;
		}
		return statusResource;
	}		
	
}
