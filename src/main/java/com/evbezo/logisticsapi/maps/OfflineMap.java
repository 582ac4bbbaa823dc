/*
 * Describes one map offered for download, filled from JSON by Gson through the key names on each
 * field, and equal by country name to both other OfflineMaps and DownloadedMaps so listings can be
 * matched against local files.
 */
package com.evbezo.logisticsapi.maps;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OfflineMap implements IMapFile{
    @SerializedName("countryName")
    private String mCountryName;
    @SerializedName("ID")
    private long mId;
    @SerializedName("URL")
    private String mUrl;
    @SerializedName("Size")
    private long mSize;
    @SerializedName("LastUpdate")
    private Date mLastUpdated;


    public long getId(){
        return mId;
    }

    public void setId(long id){
        mId = id;
    }

    public String getCountryName(){
        return mCountryName;
    }

    public void setCountryName(String countryName){
        mCountryName = countryName;
    }

    public String getUrl(){
        return mUrl;
    }

    public void setUrl(String url){
        mUrl = url;
    }

    public long getSize(){
        return mSize;
    }

    public void setSize(long size){
        mSize = size;
    }

    /**
     * Integer division by 1024, truncated: a size of 5000 yields 4.
     */
    public int getSizeInMB(){
        return (int)(mSize/1024);
    }

    /**
     * Checks OfflineMap first, then DownloadedMap, each by country name; other objects fall back
     * to identity. It calls getCountryName on the argument, so that name must not be null for a
     * matching type.
     */
    public boolean equals(Object other){
        return ((other instanceof OfflineMap) && ((OfflineMap) other).getCountryName().equals(mCountryName)) ? true : (other instanceof DownloadedMap && ((DownloadedMap)other).getCountryName().equals(mCountryName)) ? true : super.equals(other);
    }

    public String toString(){
        return mCountryName + "(" + getSizeInMB() + " MB)";
    }

    public Date getLastUpdated(){
        return mLastUpdated;
    }

    public void setLastUpdated(Date lastUpdated){
        mLastUpdated = lastUpdated;
    }
}
