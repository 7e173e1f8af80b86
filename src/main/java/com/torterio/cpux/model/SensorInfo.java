package com.torterio.cpux.model;

/**
 * Immutable pair of a name and an integer reading; no range check is made on the value.
 */
public final class SensorInfo {

    private String name;

    private int value;

    public SensorInfo(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final int getValue() {
        return value;
    }
}
