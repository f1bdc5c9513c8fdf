/*
 * Stand-in for the Crashlytics NDK crash-reporting kit (not served by any registry): a kit that
 * Fabric.with accepts and reports nothing.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
    @Override
    public String toString() {
        return "CrashlyticsNdk";
    }
}
