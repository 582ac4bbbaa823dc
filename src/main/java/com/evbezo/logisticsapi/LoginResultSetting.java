package com.evbezo.logisticsapi;

/**
 * Plain public fields with no accessors, as the server names them.
 */
public class LoginResultSetting {
    public String Name;
    public String Value;
}
