package com.torterio.cpux.ui;

public class Config {
    /**
     * Process-wide mutable value that holds 0 until some code assigns it.
     */
    public static float scale = 0;
}
