package com.evbezo.taxidriver;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class Sector implements Comparable<Sector>
{
	private int mId;
	private int mNumber;
	private String mName;
	private double mBrunnerValue;
	private LatLng mCenter;
	private int mRadius;
	private int mQueueLength=0;
	
	public Sector()
	{
		
	}
	
	
	/**
	 * @return the number
	 */
	public int getNumber() 
	{
		return mNumber;
	}


	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) 
	{
		this.mNumber = number;
	}


	/**
	 * @return the name
	 */
	public String getName() 
	{
		return mName;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) 
	{
		this.mName = name;
	}


	/**
	 * @return the id
	 */
	public int getId() 
	{
		return mId;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(int id) 
	{
		this.mId = id;
	}


	/**
	 * @return the value
	 */
	public double getValue() 
	{
		return mBrunnerValue;
	}


	/**
	 * @param value the value to set
	 */
	public void setValue(double value) 
	{
		this.mBrunnerValue = value;
	}


	/**
	 * Orders sectors by ascending value. Values closer than 1E-15 count as equal.
	 */
	@Override
	public int compareTo(Sector another)
	{
		double v=this.mBrunnerValue-another.getValue();
		// For example, 0.5 against 0.7 gives -1 and 0.7 against 0.5 gives 1.
		return Math.abs(v)<1E-15?0:((v<0)?-1:1);
	}

	/**
	 * @return the mCenter
	 */
	public LatLng getCenter() {
		return mCenter;
	}

	/**
	 * @param mCenter the mCenter to set
	 */
	public void setCenter(LatLng mCenter) 
	{
		this.mCenter = mCenter;
	}

	/**
	 * @return the mRadius
	 */
	public int getRadius() 
	{
		return mRadius;
	}

	/**
	 * @param radius the mRadius to set
	 */
	public void setRadius(int radius) 
	{
		this.mRadius = radius;
	}
	
	public int getQueueLength()
	{
		return this.mQueueLength;
	}
	
	public void setQueueLength(int length)
	{
		this.mQueueLength = length;
	}
	
	@Override
	public String toString()
	{
		// Locale.US keeps the number in ASCII digits on any device locale. For example, name A and
		// number 3 give "A (3)".
		return String.format(Locale.US, "%s (%d)", getName(),getNumber());
	}
}
