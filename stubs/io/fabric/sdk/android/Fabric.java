/*
 * Stand-in for the Fabric crash and analytics service (not served by any registry). It sends
 * nothing anywhere: it logs the kits it is started with.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        Log.i(TAG, "with " + context.getPackageName() + ": " + Arrays.toString(kits));
    }
}
