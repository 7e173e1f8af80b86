package com.torterio.cpux.ui;

public class Config {
    /**
     * The latest relative humidity reading, process-wide; it holds 0 until a sensor reports one.
     */
    public static float relativeHumidity = 0;
}
