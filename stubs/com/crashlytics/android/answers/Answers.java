/*
 * Stand-in for the Answers analytics service (not served by any registry). It sends nothing
 * anywhere: it logs each content view it is given.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "logContentView " + event);
    }
}
