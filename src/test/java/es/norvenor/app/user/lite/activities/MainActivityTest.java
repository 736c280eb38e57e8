/*
 * Exercises MainActivity's startup and Bluetooth behaviour under Robolectric, with a shadow
 * adapter switched on by default. At start the activity shows its title and default quadrants,
 * warns when location or Bluetooth is off, and asks for coarse location. Once the permission is
 * held, it registers a receiver for ACL connect and disconnect broadcasts. It also opens a GATT to
 * bonded devices named SLIM in any letter case. A device that connects is recorded in
 * slimDeviceConnected and lights the quadrants; tapping a quadrant then plays a click, opens a
 * fresh GATT, enables notifications and writes a two-character command.
 */
package es.norvenor.app.user.lite.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.norvenor.app.user.lite.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These UUIDs build the service the fake device offers in sendFromQuadrant: one notify
     * characteristic carrying the CCCD descriptor and one write characteristic. The command bytes
     * asserted later are only written once the activity finds them.
     */
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set up again before each test by setUp.
     */
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth starts enabled; only the Bluetooth-off test switches it off before starting
        // the activity.
        shadowOf(adapter).setEnabled(true);
        // Gives every media source a 1000 ms length and no preparation delay, so the activity's
        // click sound can be loaded and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Builds a device by address; the name may be null, as the probe test needs for an unnamed
     * bonded device.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private MainActivity startWithPermission() {
        // Granting before setup makes the activity skip the permission request and take the
        // granted path at once.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private void acl(String action, BluetoothDevice device) {
        // Sends the broadcast an ACL event produces; idling lets the activity's receiver run
        // before the caller asserts.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int quadrantImage(MainActivity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from; package-private and
        // static so MainActivityEditTest reuses it.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startShowsTitleAndDefaultButtons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(activity.getString(R.string.app_name), activity.title.getText().toString());
        assertEquals(activity.getString(R.string.button2),
                ((TextView) activity.findViewById(R.id.main_cuadrante2_textview_nombre)).getText().toString());
        // An unedited quadrant shows its default label, the ic_casa icon, the off image and a
        // hidden edit overlay.
        assertEquals(R.drawable.ic_casa, quadrantImage(activity, R.id.main_cuadrante2_mandoimageview));
        assertEquals(R.drawable.cuadrante_2off, quadrantImage(activity, R.id.main_cuadrante2_imageview));
        assertEquals(View.GONE, activity.findViewById(R.id.main_cuadrante2_imageview_editmode).getVisibility());
    }

    @Test
    public void locationOffShowsItsDialog() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity activity = startWithPermission();

        // With location off, the first dialog shown at start carries the location message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.location_disabled_message), message(dialog));
    }

    @Test
    public void bluetoothOffErrorAcceptOpensBluetoothSettings() {
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = startWithPermission();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.bt_inactivo), message(dialog));
        // Accepting the Bluetooth-off error must start the system Bluetooth settings action, as
        // ActivityLauncher.startBTSettings does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothOnProbesBondedSlimDevicesAndRecordsTheOneThatConnects() {
        BluetoothDevice slim = device("00:11:22:33:44:55", "Slim");
        BluetoothDevice away = device("00:11:22:33:44:77", "SLIM");
        BluetoothDevice other = device("00:11:22:33:44:66", "Headset");
        // In the bonded set, "Slim" and "SLIM" both match regardless of case and "Headset" does
        // not. A device with a null name must not stop the probe.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(slim, away, other, device("00:11:22:33:44:88", null))));
        MainActivity activity = startWithPermission();

        // Only matching devices get a GATT, and exactly one is opened for slim.
        assertEquals(0, shadowOf(other).getBluetoothGatts().size());
        assertEquals(1, shadowOf(slim).getBluetoothGatts().size());
        // A failed connection (status 133, disconnected) must close its GATT and record nothing;
        // only the successful connection of slim is recorded.
        shadowOf(away).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(shadowOf(away).getBluetoothGatts().get(0)).isClosed());
        assertNull(activity.slimDeviceConnected);
        shadowOf(slim).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertSame(slim, activity.slimDeviceConnected);
    }

    @Test
    public void locationPermissionIsRequestedAndTheAnswerHandled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Without the permission the activity requests coarse location with request code 1 and
        // registers no ACL receiver yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));

        // A denial shows the permission_denied dialog and still registers nothing; a later grant
        // for the same code registers the receiver.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)));
    }

    @Test
    public void permissionAlreadyGrantedRegistersReceiverUntilDestroy() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // When the permission is already granted, no request is made and the receiver is
        // registered during setup; destroy unregisters it.
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));

        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));
    }

    @Test
    public void slimConnectAndDisconnectRedrawTheQuadrants() {
        MainActivity activity = startWithPermission();
        BluetoothDevice slim = device("00:11:22:33:44:55", "slim");

        // A lowercase "slim" name also counts: its connection is recorded and quadrants 1 and 4
        // switch to their on images.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, slim);
        assertSame(slim, activity.slimDeviceConnected);
        assertEquals(R.drawable.cuadrante_1on, quadrantImage(activity, R.id.main_cuadrante1_imageview));
        assertEquals(R.drawable.cuadrante_4on, quadrantImage(activity, R.id.main_cuadrante4_imageview));

        // Disconnecting the recorded device clears it and turns the quadrants back off.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, slim);
        assertNull(activity.slimDeviceConnected);
        assertEquals(R.drawable.cuadrante_1off, quadrantImage(activity, R.id.main_cuadrante1_imageview));
    }

    @Test
    public void otherDevicesChangeNothing() {
        MainActivity activity = startWithPermission();
        BluetoothDevice slim = device("00:11:22:33:44:55", "SLIM");

        // A connecting device not named SLIM is ignored.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("00:11:22:33:44:66", "Headset"));
        assertNull(activity.slimDeviceConnected);

        acl(BluetoothDevice.ACTION_ACL_CONNECTED, slim);
        // A disconnect from another address, even one named SLIM, leaves the recorded device and
        // its lit quadrants. Disconnects are therefore matched to the recorded device, not by name
        // alone.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, device("00:11:22:33:44:66", "SLIM"));
        assertSame(slim, activity.slimDeviceConnected);
        assertEquals(R.drawable.cuadrante_3on, quadrantImage(activity, R.id.main_cuadrante3_imageview));
    }

    /** Taps quadrant N with a SLIM device known and drives its GATT; returns the bytes written. */
    private byte[] sendFromQuadrant(MainActivity activity, BluetoothDevice slim, int quadrantId) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Lets every GATT opened on this device from now on discover the service built above.
        shadowOf(slim).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));

        // Each tap opens a new GATT, so the one it opens sits at index before; GATTs from the
        // startup probe or earlier taps are skipped.
        int before = shadowOf(slim).getBluetoothGatts().size();
        activity.findViewById(quadrantId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(slim).getBluetoothGatts().get(before);
        // Reports the connection as made, which lets the activity discover the service and write
        // the descriptor.
        shadowOf(gatt).notifyConnection(slim.getAddress());
        // At 499 ms after connecting, only the notification-enable value has been written. One
        // more millisecond lets the delayed command write run, and after it the GATT must be
        // closed, so the command waits 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(gatt).isClosed());
        // The last bytes written are now the command.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    @Test
    public void tapOnQuadrantPlaysClickAndWritesItsCommand() {
        MainActivity activity = startWithPermission();
        BluetoothDevice slim = device("00:11:22:33:44:55", "SLIM");
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, slim);

        // Quadrant 2 with neither switch on writes "32": high digit 3, low digit the quadrant
        // number.
        assertArrayEquals("32".getBytes(), sendFromQuadrant(activity, slim, R.id.main_cuadrante2_imageview));
        // Reads the private mediaPlayer field by reflection; the tap must have started it at left
        // volume 0.06.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.06f, player.getLeftVolume(), 0.0001f);
    }

    @Test
    public void switchesChooseTheCommandsHighDigit() {
        MainActivity activity = startWithPermission();
        BluetoothDevice slim = device("00:11:22:33:44:55", "SLIM");
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, slim);

        activity.switchAutoAltas.setChecked(true);
        // With switchAutoAltas on, quadrant 1 writes "f1".
        assertArrayEquals("f1".getBytes(), sendFromQuadrant(activity, slim, R.id.main_cuadrante1_imageview));
        // Checking switchTramaSemilla clears switchAutoAltas, so quadrant 4 writes "74".
        // Unchecking it leaves neither switch on, and quadrant 3 writes the default "33".
        activity.switchTramaSemilla.setChecked(true);
        assertArrayEquals("74".getBytes(), sendFromQuadrant(activity, slim, R.id.main_cuadrante4_imageview));
        activity.switchTramaSemilla.setChecked(false);
        assertArrayEquals("33".getBytes(), sendFromQuadrant(activity, slim, R.id.main_cuadrante3_imageview));
    }

    @Test
    public void nothingIsSentWhileNoDeviceIsKnown() {
        BluetoothDevice slim = device("00:11:22:33:44:55", "SLIM");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(slim)));
        MainActivity activity = startWithPermission();

        activity.findViewById(R.id.main_cuadrante1_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The single GATT comes from the startup probe. A tap while no device is recorded opens
        // none and leaves the click player idle.
        assertEquals(1, shadowOf(slim).getBluetoothGatts().size());
        assertEquals(ShadowMediaPlayer.State.IDLE,
                shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).getState());
    }

    @Test
    public void switchesClearEachOtherOnlyWhenChecked() {
        MainActivity activity = startWithPermission();

        // Checking either switch unchecks the other, but unchecking one leaves the other as it is.
        activity.switchTramaSemilla.setChecked(true);
        activity.switchAutoAltas.setChecked(true);
        assertFalse(activity.switchTramaSemilla.isChecked());
        activity.switchTramaSemilla.setChecked(true);
        assertFalse(activity.switchAutoAltas.isChecked());
        activity.switchTramaSemilla.setChecked(false);
        assertFalse(activity.switchAutoAltas.isChecked());
    }
}
