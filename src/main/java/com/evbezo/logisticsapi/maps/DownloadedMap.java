/*
 * Holds one map file's country name, address, size and download date in plain mutable fields, and
 * counts it equal to an OfflineMap for the same country so downloaded and listed maps can be
 * matched.
 */
package com.evbezo.logisticsapi.maps;

import java.util.Date;

public class DownloadedMap implements IMapFile{
    private String mCountryName;
    private String mUrl;
    private long mSize;
    private Date mDownloadDate;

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

    public int getSizeInMB(){
        return (int)(mSize/1024);
    }

    /**
     * True for an OfflineMap with the same country name; anything else, including another
     * DownloadedMap, falls back to identity.
     */
    public boolean equals(Object other){
        return ((other instanceof OfflineMap) && ((OfflineMap) other).getCountryName().equals(mCountryName)) ? true : super.equals(other);
    }

    public Date getDownloadDate(){
        return mDownloadDate;
    }

    public void setDownloadDate(Date downloadDate){
        mDownloadDate = downloadDate;
    }

    public String toString(){
        return mCountryName + "(" + getSizeInMB() + " MB)";
    }
}
