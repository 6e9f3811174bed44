/* Stand-in for the Baidu Location SDK (not served here): only the members this app calls. There is no location service here. */
package com.baidu.location;

/** The location client; here only the privacy consent the app gives before using it. */
public class LocationClient {
    public static void setAgreePrivacy(boolean agree) {
    }
}
