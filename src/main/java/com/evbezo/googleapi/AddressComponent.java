/*
 * One address part from geocoding JSON: type tags plus long and short names.
 */
package com.evbezo.googleapi;

import java.util.List;

public class AddressComponent {
    public List<String> types;
    public String long_name;
    public String short_name;
}
