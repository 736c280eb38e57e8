/*
 * Checks the static helpers of Utils under Robolectric, with a started MainActivity as context.
 * The helpers cover alert, error, two-option and progress dialogs, e-mail checks, byte-to-hex
 * conversion and the location-provider check. One listener appends each reported button to a
 * shared list, so a test can assert which callbacks fired and in what order.
 */
package es.norvenor.app.user.lite.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import es.norvenor.app.user.lite.R;
import es.norvenor.app.user.lite.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity activity;
    private final List<Integer> clicked = new ArrayList<>();
    /**
     * Records the which value of each click; a dialog that never calls it leaves the list
     * unchanged.
     */
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicked.add(which);

    @Before
    public void setUp() {
        // The activity's own startup may show dialogs, so tests read the latest dialog after each
        // Utils call.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets the click's dismissal and callback run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showDialogAndShowErrorDialogShowTheirTextAndCallBackOnAccept() {
        Utils.showDialog(activity, "Título", "Mensaje", listener);
        AlertDialog dialog = latest();
        assertEquals("Título", text(dialog, R.id.alertTitle));
        assertEquals("Mensaje", text(dialog, android.R.id.message));
        assertEquals(activity.getString(R.string.accept), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button carries the accept label; pressing it dismisses the dialog and
        // reports BUTTON_POSITIVE once.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        // showErrorDialog titles the dialog with the error string. With a null listener, accept
        // still dismisses it, so the list ends holding only the first dialog's click.
        Utils.showErrorDialog(activity, "Fallo", null);
        dialog = latest();
        assertEquals(activity.getString(R.string.error), text(dialog, R.id.alertTitle));
        assertEquals("Fallo", text(dialog, android.R.id.message));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicked);
    }

    @Test
    public void twoOptionDialogsTellTheirButtonsApart() {
        // Without labels the buttons read si and no; the six-argument form uses the given labels.
        // Both forms report which button was pressed.
        Utils.showTwoOptionDialog(activity, "Título", "¿Seguro?", listener);
        AlertDialog dialog = latest();
        assertEquals("¿Seguro?", text(dialog, android.R.id.message));
        assertEquals(activity.getString(R.string.si), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        Utils.showTwoOptionDialog(activity, "Título", "¿Borrar?", "Borrar", "Dejar", listener);
        dialog = latest();
        assertEquals("Borrar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Dejar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicked);
    }

    @Test
    public void progressDialogIsSharedAndHidingIsHarmless() {
        // pd holds the progress dialog shared across calls. Resetting it drops any left by another
        // test, and hiding with none showing must not throw.
        ReflectionHelpers.setStaticField(Utils.class, "pd", null);
        Utils.hideProgressDialog();

        Utils.showProgressDialog(activity, "Cargando", false);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second show replaces the first: the earlier dialog is dismissed and only the new one
        // shows.
        Utils.showProgressDialog(activity, "Enviando", true);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        Utils.hideProgressDialog();
        assertFalse(second.isShowing());
    }

    @Test
    public void emailValidation() {
        assertTrue(Utils.isEmailValid("ana.garcia@correo.example.es"));
        // A domain without a dot and an address with a space are both rejected.
        assertFalse(Utils.isEmailValid("ana.garcia@correo"));
        assertFalse(Utils.isEmailValid("ana garcia@correo.es"));
    }

    @Test
    public void bytesBecomeLowercaseHexAndItsAsciiBytes() {
        byte[] data = {0x1A, (byte) 0xFF, 0x07};
        // Each byte becomes two lowercase hex digits, with 0x07 keeping its leading zero as "07".
        // toJMAAscii returns the ASCII codes of that text, so "1aff07" gives 0x31 0x61 0x66 0x66
        // 0x30 0x37. An empty array gives "".
        assertEquals("1aff07", Utils.bytesToHex(data));
        assertArrayEquals(new byte[]{0x31, 0x61, 0x66, 0x66, 0x30, 0x37}, Utils.toJMAAscii(data));
        assertEquals("", Utils.bytesToHex(new byte[0]));
    }

    @Test
    public void locationIsEnabledWhenEitherProviderIs() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location is on overall, so only the two providers decide: the check is false with both
        // off and true with either network or GPS on.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(Utils.isLocationEnabled(activity));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(Utils.isLocationEnabled(activity));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(Utils.isLocationEnabled(activity));
    }
}
