package com.torterio.cpux.ui;

public class Strings {

    /**
     * checks whether a string has any non-whitespace content
     *
     * @param str string to be checked
     * @return true if string is not blank
     */
    public static boolean isNotBlank(String str) {
        // Null, empty and whitespace-only strings all give false. trim only strips characters up
        // to U+0020, so a non-breaking space counts as content.
        return str != null && !str.trim().isEmpty();
    }
}
