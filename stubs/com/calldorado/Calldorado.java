/*
 * Stand-in for the Calldorado SDK, an ad and caller-ID service that no registry here serves:
 * it only logs that it was started, for which package and with which context.
 */
package com.calldorado;

import android.content.Context;
import android.util.Log;

public class Calldorado {

    public static void startCalldorado(Context context) {
        Log.i("Calldorado", "started for " + context.getPackageName() + " with " + context);
    }
}
