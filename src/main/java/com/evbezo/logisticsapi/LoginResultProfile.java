/*
 * Profile entry holding organisation and logo strings, reachable both as public fields and through
 * getters and setters.
 */
package com.evbezo.logisticsapi;

public class LoginResultProfile {
    public String Organisation;

    public String getOrganisation() {
        return Organisation;
    }

    public void setOrganisation(String organisation) {
        this.Organisation = organisation;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        this.Logo = logo;
    }

    public String Logo;
}
