package com.valdanix.model;

/**
 * One {key, value} entry of an ad's adTexts or adLinks. Getters never return null.
 */
public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getValue() {
        return value == null ? "" : value;
    }
}
