/*
 * Stand-in for the Crashlytics crash-reporting kit (not served by any registry): a kit that
 * Fabric.with accepts and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
    @Override
    public String toString() {
        return "Crashlytics";
    }
}
