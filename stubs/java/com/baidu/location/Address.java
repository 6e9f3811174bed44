/* Stand-in for the Baidu Location SDK (not served here): only the members this app calls. The location is the one the device's own location service (android.location.LocationManager) last had; no Baidu service is asked. */
package com.baidu.location;

/** The address of a location. */
public class Address {
    public String city;
    public String street;
}
