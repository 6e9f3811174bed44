package com.android.brtc.util;

/**
 * Static parse helpers that return the given default instead of throwing on null or bad input.
 */
public abstract class JavaTypesHelper {

    /**
     * Try to convert value to primitive int from String
     *
     * @param value value
     * @param defaultValue default value if the value could not be converted to int.
     * @return integer
     */
    public static int toInt (
            String value, int defaultValue) {
        if (value == null)
            return defaultValue;

        try{
            // Also returns the default on overflow, e.g. "3000000000", and on surrounding spaces,
            // since parseInt rejects both.
            return Integer.parseInt(value);
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * Try to convert value to primitive long from String
     *
     * @param value value
     * @param defaultValue default value if the value could not be converted to long.
     * @return long
     */
    public static long toLong(String value, long defaultValue) {
        if (value == null)
            return defaultValue;

        try{
            // Returns the default for decimals such as "1.5" or for values outside the long range.
            return Long.parseLong(value);
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * Try to convert value to primitive float from String
     *
     * @param value value
     * @param defaultValue default value if the value could not be converted to float.
     * @return float
     */
    public static float toFloat(String value, float defaultValue) {
        if (value == null)
            return defaultValue;

        try{
            // parseFloat trims whitespace and accepts forms like "NaN" or "1e3", so those do not
            // fall back.
            return Float.parseFloat(value);
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * Try to convert value to primitive double from String
     *
     * @param value value
     * @param defaultValue default value if the value could not be converted to double.
     * @return double
     */
    public static double toDouble(String value, double defaultValue) {
        if (value == null)
            return defaultValue;

        try{
            // Same rules as parseFloat; out-of-range magnitudes become Infinity rather than the
            // default.
            return Double.parseDouble(value);
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * Try to convert value to primitive boolean from String
     *
     * @param value value
     * @param defaultValue default value if the value could not be converted to boolean.
     * @return boolean
     */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (value == null)
            return defaultValue;

        try{
            // Never throws: any text other than "true" (case-insensitive) gives false, not
            // defaultValue.
            return Boolean.parseBoolean(value);
        }catch (Exception e){
            return defaultValue;
        }
    }


}
