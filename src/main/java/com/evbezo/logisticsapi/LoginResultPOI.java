/*
 * Login point of interest with a name, double coordinates, a numeric type and address text.
 */
package com.evbezo.logisticsapi;

public class LoginResultPOI {
    public String Name;
    public double Lat;
    public double Lng;
    public int Type;
    public String Streetaddr;
    public String City;
    public String PostCode;
}
