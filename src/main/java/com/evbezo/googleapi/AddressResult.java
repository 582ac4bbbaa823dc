/*
 * One geocoding result read by Gson, with getAddress building a short street line from its parts.
 */
package com.evbezo.googleapi;

import java.util.List;

public class AddressResult {
    public List<AddressComponent> address_components;
    public String formatted_address;
    public GeometryResult geometry;
    public List<String> types;

    /**
     * Keeps the short_name of the last component carrying each tag and leaves missing parts empty,
     * so route Seestrasse, street_number 12 and locality Bern give "Seestrasse 12, Bern", and
     * without a route the line starts " 12".
     */
    public String getAddress(){
        String streetName = "";
        String houseNumber = "";
        String city = "";
        String country = "";
        String postalCode = "";

        for(AddressComponent component: address_components){
            // Trying to solve for street address
            if(component.types.contains("street_number")) houseNumber = component.short_name;
            if(component.types.contains("route")) streetName = component.short_name;
            if(component.types.contains("locality")) city = component.short_name;
            if(component.types.contains("country")) country = component.short_name;
            if(component.types.contains("postal_code")) postalCode = component.short_name;
        }
        return streetName + " " + houseNumber + ", " + city;
    }
}
