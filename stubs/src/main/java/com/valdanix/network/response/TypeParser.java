// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.network.response;

public class TypeParser {

    /** The value's text, or defaultValue for null. */
    public static String parseString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /** The value as an int, or defaultValue for null or a non-number. */
    public static int parseInteger(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
