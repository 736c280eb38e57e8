package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK, which no package registry here serves. Crash reporting is an
 * outside service, so this only accepts the kits it is given and reports nothing.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
