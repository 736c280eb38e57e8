/*
 * Static helpers for the UI and device access: alert and yes/no dialogs, one shared progress
 * dialog, checks that location and Bluetooth are on, and GATT operations on a single service with
 * one characteristic for reading and one for writing. The progress helpers share the static pd, so
 * a dialog closes only if showProgressDialog came before hideProgressDialog. toJMAAscii and
 * bytesToHex turn raw bytes into lowercase hex text.
 */
package es.norvenor.app.user.lite.utils;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import es.norvenor.app.user.lite.R;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {
    /**
     * The one progress dialog currently tracked; each showProgressDialog call replaces it.
     */
    private static ProgressDialog pd;

    /**
     * These service and characteristic ids are looked up on each GATT call. The read one is used
     * for notifications and the write one for outgoing data.
     */
    private static final String BTService_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String BTReadCharacteristic_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String BTWriteCharacteristic_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";

    public static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so the caller cannot tell
     * whether it appeared. The listener, if given, runs after the dialog is dismissed.
     */
    public static void showErrorDialog(Context ctx, String message, final DialogInterface.OnClickListener listener) {
        try {
            new AlertDialog.Builder(ctx)
                    .setMessage(message)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (listener != null)
                                listener.onClick(dialog, which);
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Same as showErrorDialog, but with a title supplied by the caller.
     */
    public static void showDialog(Context ctx, String title, String message, final DialogInterface.OnClickListener listener) {
        try {
            new AlertDialog.Builder(ctx)
                    .setMessage(message)
                    .setTitle(title)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (listener != null)
                                listener.onClick(dialog, which);
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Both buttons call the same listener, so it must tell them apart by which, for example
     * DialogInterface.BUTTON_POSITIVE. Unlike the single-button helpers, this one lets exceptions
     * reach the caller.
     */
    public static void showTwoOptionDialog(Context ctx, String title, String message, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(dialog, which);
                    }
                }).show();
    }

    /**
     * Variant with button labels given by the caller; it uses the same shared listener and has no
     * exception catch.
     */
    public static void showTwoOptionDialog(Context ctx, String title, String message, String positive, String negative, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(dialog, which);
                    }
                }).show();
    }

    public static void showProgressDialog(Context ctx, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // Dismissing a still-visible previous dialog before overwriting pd keeps it from staying
        // on screen with no reference left to close it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        pd = new ProgressDialog(ctx);
        pd.setMessage(message);
        pd.setCancelable(cancelable);
        pd.setOnCancelListener(listener);
        pd.show();
    }

    public static void showProgressDialog(Context ctx, String message, boolean cancelable) {
        showProgressDialog(ctx, message, cancelable, null);
    }

    /**
     * Dismisses only the latest dialog. If none was ever shown, pd is null and the exception is
     * swallowed, as is any other exception from dismiss.
     */
    public static void hideProgressDialog() {
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    // ********************************* GPS ********************************* //

    public static boolean isLocationEnabled(Context ctx) {
        // Returns true if either the GPS or the network provider is on. Each check has its own
        // try, so a failure in one still lets the other count, and a null manager gives false.
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;

        try {
            gps_enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    // *************************** BLUETOOTH *************************** //

    public static boolean isBTEnabled(Context context) {
        // Returns false when the device has no adapter or Bluetooth is switched off.
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();

        return btAdapter != null && btAdapter.isEnabled();
    }

    /**
     * Turns on local notifications for the read characteristic, then writes the enable value to
     * each of its descriptors so the remote side starts sending. A null gatt is ignored.
     */
    public static void enableNotifications(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt == null) {
            return;
        }

        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(BTService_UUID));
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BTReadCharacteristic_UUID));
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(dp);
        }
    }

    /**
     * Sets the value on the write characteristic before asking the gatt to send it. A null gatt is
     * ignored.
     */
    public static void writeCharacteristic(BluetoothGatt bluetoothGatt, byte[] data) {
        if (bluetoothGatt == null) {
            return;
        }

        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(BTService_UUID));
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BTWriteCharacteristic_UUID));
        characteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Sends each byte as two ASCII hex-digit characters, so {0x1F} becomes the bytes for '1' and
     * 'f' and the output is twice the input length. The catch only satisfies the checked
     * exception, since US-ASCII is a standard charset on every Java platform.
     */
    public static byte[] toJMAAscii(byte[] data) {
        String hex = bytesToHex(data);
        byte[] ascii = null;

        try {
            ascii = hex.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException ignored) {
        }

        return ascii;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints as ff
            // rather than indexing with a negative number.
            int v = bytes[j] & 0xFF;
            // The high nibble is written first, so 0xA7 yields 'a' then '7'.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
