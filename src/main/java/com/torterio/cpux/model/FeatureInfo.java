/*
 * Pairs a feature's display label with its value as two strings, set once in the constructor and
 * read through getters.
 */
package com.torterio.cpux.model;

public final class FeatureInfo {

    private String label;

    private String value;

    public FeatureInfo(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public final String getLabel() {
        return label;
    }

    public final String getValue() {
        return value;
    }
}
