package es.norvenor.app.user.lite.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ActivityLauncher {
    /**
     * Opens the phone's Bluetooth settings screen, so the user can switch Bluetooth on.
     */
    public static void startBTSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
