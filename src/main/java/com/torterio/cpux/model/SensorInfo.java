package com.torterio.cpux.model;

/**
 * Immutable pair of a sensor's name and its Sensor.TYPE_* type; no range check is made on the type.
 */
public final class SensorInfo {

    private String name;

    private int type;

    public SensorInfo(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }
}
