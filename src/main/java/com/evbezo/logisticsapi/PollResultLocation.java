/*
 * Holds one location record from a poll reply as public fields, with get and set pairs that only
 * read and write them. Flags such as IsPOI_Stop or IsParkingSpot stay strings and TimeStampCreated
 * stays unparsed text, so callers interpret them. City and StreetAddress have no accessors and are
 * reached only through their public fields.
 */
package com.evbezo.logisticsapi;

public class PollResultLocation {

    public String AddressLine1;
    public String AddressLine2;
    public String AddressLine3;
    public String AffiliateID;
    public String City;
    public String CityID;
    public String CityName;
    /**
     * CountryID is a nullable Number, while CityID and ZoneID are held as strings.
     */
    public Number CountryID;
    public String Description;
    public String DriverInstructions;
    public Number ID;
    /**
     * Yes/no attributes are kept as raw strings; nothing here converts them to booleans, so
     * callers compare the text themselves.
     */
    public String Inspected;
    public String IsPOI_Stop;
    public String IsParkingSpot;
    public String IsUserStop;
    public String IsVertex;
    /**
     * Coordinates are Number and may be null, so a caller needs a null check before calling
     * doubleValue.
     */
    public Number Lat;
    public Number Lng;
    public String LocationGUID;
    public String Name;
    public String POI_Category;
    public String PostCode;
    /**
     * The postal code is held twice, as text in PostCode and as a number here; each is set on its
     * own and nothing keeps the two in step.
     */
    public Number PostCodeInt; 
    /**
     * Processed is the only primitive boolean, so it reads false until set and can never be null.
     */
    public boolean Processed; 
    public Number Ranking;
    public String StreetAddress;
    /**
     * Creation time is kept as the server's text; no format is parsed or checked in this class.
     */
    public String TimeStampCreated;
    public Number Type;
    public String ZoneID;

	public String getAddressLine1() {
		return AddressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		AddressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return AddressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		AddressLine2 = addressLine2;
	}

	public String getAddressLine3() {
		return AddressLine3;
	}

	public void setAddressLine3(String addressLine3) {
		AddressLine3 = addressLine3;
	}

	public String getAffiliateID() {
		return AffiliateID;
	}

	public void setAffiliateID(String affiliateID) {
		AffiliateID = affiliateID;
	}

	public String getCityID() {
		return CityID;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}
	
	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public Number getCountryID() {
		return CountryID;
	}

	public void setCountryID(Number countryID) {
		CountryID = countryID;
	}
	
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDriverInstructions() {
		return DriverInstructions;
	}

	public void setDriverInstructions(String driverInstructions) {
		DriverInstructions = driverInstructions;
	}
	
	public Number getID() {
		return ID;
	}

	public void setID(Number iD) {
		ID = iD;
	}

	public String getInspected() {
		return Inspected;
	}

	public void setInspected(String inspected) {
		Inspected = inspected;
	}

	public String getIsPOI_Stop() {
		return IsPOI_Stop;
	}

	public void setIsPOI_Stop(String isPOI_Stop) {
		IsPOI_Stop = isPOI_Stop;
	}

	public String getIsParkingSpot() {
		return IsParkingSpot;
	}

	public void setIsParkingSpot(String isParkingSpot) {
		IsParkingSpot = isParkingSpot;
	}
	
	public String getIsUserStop() {
		return IsUserStop;
	}

	public void setIsUserStop(String isUserStop) {
		IsUserStop = isUserStop;
	}

	public String getIsVertex() {
		return IsVertex;
	}

	public void setIsVertex(String isVertex) {
		IsVertex = isVertex;
	}

	public Number getLat() {
		return Lat;
	}

	public void setLat(Number lat) {
		Lat = lat;
	}

	public Number getLng() {
		return Lng;
	}

	public void setLng(Number lng) {
		Lng = lng;
	}

	public String getLocationGUID() {
		return LocationGUID;
	}

	public void setLocationGUID(String locationGUID) {
		LocationGUID = locationGUID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPOI_Category() {
		return POI_Category;
	}

	public void setPOI_Category(String pOI_Category) {
		POI_Category = pOI_Category;
	}

	public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}
	
	public Number getPostCodeInt() {
		return PostCodeInt;
	}

	public void setPostCodeInt(Number postCodeInt) {
		PostCodeInt = postCodeInt;
	}
	
	
	/**
	 * This boolean getter uses the is prefix, unlike the other accessors of this class.
	 */
	public boolean isProcessed() {
		return Processed;
	}

	public void setProcessed(boolean processed) {
		Processed = processed;
	}

	public Number getRanking() {
		return Ranking;
	}

	public void setRanking(Number ranking) {
		Ranking = ranking;
	}

	public String getTimeStampCreated() {
		return TimeStampCreated;
	}

	public void setTimeStampCreated(String timeStampCreated) {
		TimeStampCreated = timeStampCreated;
	}

	public Number getType() {
		return Type;
	}

	public void setType(Number type) {
		Type = type;
	}

	public String getZoneID() {
		return ZoneID;
	}

	public void setZoneID(String zoneID) {
		ZoneID = zoneID;
	}
	
	
	
	
	
	
	
	
}
