/* Stand-in for the JRTC SDK's native media engine ZMF (not served here; a native library): its version. */
package com.justalk.cloud.zmf;

public class Zmf {
    /**
     * A fixed string, not the engine's version.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
