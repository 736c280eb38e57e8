/*
 * Shows four quadrant buttons whose images, icons and labels come from the stored AppButton list,
 * and sends a one-byte command to a bonded Bluetooth LE device named "SLIM" when a quadrant is
 * tapped. onCreate probes bonded devices and registers a receiver for link connect and disconnect
 * broadcasts, either at once or after location permission is granted. Both paths set or clear
 * slimDeviceConnected, the shared state that picks the on or off quadrant images and gates every
 * quadrant send. The two switches exclude each other and choose which of three bytes a quadrant
 * sends, while an edit toggle swaps the quadrants for views that open a customization dialog.
 */
package es.norvenor.app.user.lite.activities;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import es.norvenor.app.user.lite.R;
import es.norvenor.app.user.lite.model.AppButton;
import es.norvenor.app.user.lite.preferences.AppPreferences;
import es.norvenor.app.user.lite.ui.DialogCustomizeButton;
import es.norvenor.app.user.lite.utils.ActivityLauncher;
import es.norvenor.app.user.lite.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title_textview)
    TextView title;

    @BindView(R.id.switch_autoaltas)
    Switch switchAutoAltas;

    @BindView(R.id.switch_tramasemilla)
    Switch switchTramaSemilla;

    /**
     * Non-null while a SLIM device is recorded as reachable; written by the probe callback in
     * onCreate and by mReceiver, and read by pintarInfoBoton and by each quadrant click handler
     * before sending.
     */
    BluetoothDevice slimDeviceConnected;

    /**
     * A single player is reused for every click sound; it is created in onCreate and released in
     * onDestroy, so playClickSound must not run after onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        // Binding must follow setContentView because it looks the views up in the inflated layout;
        // title and both switches stay null until this call.
        ButterKnife.bind(this);

        //Comprobamos la señal de localización
        if(!Utils.isLocationEnabled(this)) {
            // The location warning only informs the user; setup carries on whether or not location
            // is on.
            Utils.showDialog(this, getString(R.string.location_disabled_title), getString(R.string.location_disabled_message), null);
        }

        //Comprobamos si el bluetooth está activado.
        if (!Utils.isBTEnabled(this)) {
            // With Bluetooth off no bonded device is probed, so slimDeviceConnected stays null
            // until an ACL broadcast sets it; the dialog's only button opens the Bluetooth
            // settings.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.bt_inactivo)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityLauncher.startBTSettings(MainActivity.this);
                        }
                    })
                    .show();
        }
        else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if(bluetoothManager != null && bluetoothManager.getAdapter() != null) {
                // getBondedDevices returns paired devices only, so an unpaired SLIM can be
                // recorded only through mReceiver.
                for (final BluetoothDevice device : bluetoothManager.getAdapter().getBondedDevices()) {
                    // The name match ignores case, and every bonded device with that name is
                    // probed; if several connect, the last callback to arrive wins.
                    if (device.getName() != null && device.getName().equalsIgnoreCase("SLIM")) {
                        // Probes each bonded device named "SLIM" by connecting to it. On the
                        // connected state the device is recorded and the handle is released at
                        // once; any other state, such as a failed connection, releases it too.
                        // This callback does not redraw, so the quadrants show their "on" image
                        // only on the next drawButtons call.
                        device.connectGatt(this, false, new BluetoothGattCallback() {
                            @Override
                            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                                super.onConnectionStateChange(gatt, status, newState);
                                if (BluetoothProfile.STATE_CONNECTED == newState) {
                                    slimDeviceConnected = device;
                                    gatt.disconnect();
                                }
                                gatt.close();
                            }

                        });
                    }
                }
            }
        }

        //Comprobamos el bluetooth por permisos
        if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is matched in onRequestPermissionsResult, which registers the
            // receiver on a grant. Below Android M this branch is skipped and the receiver is
            // registered directly, whatever checkSelfPermission returned.
            this.requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, 1);
        }
        else {
            registerAclReceiver();
        }

        mediaPlayer = new MediaPlayer();

        title.setText(getString(R.string.app_name));

        // The probe callbacks arrive asynchronously, so if none has reported yet the quadrants are
        // drawn with their off images.
        this.drawButtons();
    }

    @OnCheckedChanged(R.id.switch_tramasemilla)
    public void onTramaSemillaChecked(Switch switchTrama) {
        // Checking this switch unchecks switchAutoAltas; that switch's own listener then sees it
        // unchecked and does nothing, so the pair cannot loop. Unchecking this switch leaves the
        // other one alone.
        if(switchTrama.isChecked()) {
            switchAutoAltas.setChecked(false);
        }
    }

    @OnCheckedChanged(R.id.switch_autoaltas)
    public void onAutoAltasChecked(Switch switchAutoAltas) {
        // Mirror of onTramaSemillaChecked, so at most one of the two switches is checked after any
        // user change.
        if(switchAutoAltas.isChecked()) {
            switchTramaSemilla.setChecked(false);
        }
    }

    /**
     * Listens for link-level connects and disconnects; the receiver stays registered until
     * onDestroy unregisters it.
     */
    private void registerAclReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws when the receiver was never registered, for example after the
        // permission was denied; the empty catch absorbs that so the player is still released.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception ex) {}

        mediaPlayer.release();
    }

    /**
     * Keeps slimDeviceConnected in step with link connections. A connect from a device named SLIM
     * (any case) records it, and a disconnect clears it only when its address matches the recorded
     * device, so another device dropping leaves it set. Each change goes through updateButtons,
     * which redraws and also reapplies the edit-mode visibility.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if(device.getName() != null && device.getName().equalsIgnoreCase("SLIM")) {
                    slimDeviceConnected = device;
                    updateButtons();
                }
            }
            else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if(device != null && device.getAddress() != null && slimDeviceConnected != null && slimDeviceConnected.getAddress() != null &&
                        device.getAddress().equalsIgnoreCase(slimDeviceConnected.getAddress())) {
                    slimDeviceConnected = null;
                    updateButtons();
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, the location request from onCreate, is handled here; any other code
        // goes to the superclass.
        if(requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Comprobamos el bluetooth
                registerAclReceiver();

            } else {
                // After a denial no receiver is registered, so only the bonded-device probe from
                // onCreate can set slimDeviceConnected.
                Utils.showErrorDialog(this, getString(R.string.permission_denied), null);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Flipped only by onEditarClicked in this class; updateButtons reads it to choose which of the
     * two views per quadrant is visible.
     */
    public boolean isEditModeActive = false;

    /**
     * Handed to each DialogCustomizeButton; whenever it fires it redraws all quadrants from
     * AppPreferences, whichever view was clicked.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                drawButtons();
        }
    };

    /**
     * Reloads the button list from AppPreferences on each call, so saved changes show at once; it
     * leaves edit-mode visibility untouched, and an empty list draws nothing.
     */
    public void drawButtons() {
        ArrayList<AppButton> buttons = AppPreferences.getButtons(this);
        Resources resources = getResources();

        for (AppButton button : buttons) {
            pintarInfoBoton(resources, button);
        }
    }

    /**
     * Views and drawables are looked up by names built from the button's position: position 2 uses
     * main_cuadrante2_imageview, main_cuadrante2_mandoimageview and
     * main_cuadrante2_textview_nombre, and the drawable cuadrante_2on or cuadrante_2off.
     * getIdentifier returns 0 when no resource has the built name.
     */
    private void pintarInfoBoton(Resources resources, AppButton button) {
        ImageView buttonImageView = findViewById(
                resources.getIdentifier("main_cuadrante" + button.getPosition() + "_imageview", "id", getPackageName()));

        ImageView buttonIconImageView = findViewById(
                resources.getIdentifier("main_cuadrante" + button.getPosition() + "_mandoimageview", "id", getPackageName()));

        TextView buttonTextview = findViewById(
                resources.getIdentifier("main_cuadrante" + button.getPosition() + "_textview_nombre", "id", getPackageName()));

        // The image reflects slimDeviceConnected only at the moment of drawing.
        if(slimDeviceConnected != null)
            buttonImageView.setImageResource(resources.getIdentifier("cuadrante_" + button.getPosition() + "on", "drawable", getPackageName()));
        else
            buttonImageView.setImageResource(resources.getIdentifier("cuadrante_" + button.getPosition() + "off", "drawable", getPackageName()));

        buttonIconImageView.setImageResource(button.getIconResource());

        buttonTextview.setText(button.getText());
    }

    @OnClick(R.id.main_button_editbuttons)
    public void onEditarClicked() {
        // Each tap toggles between normal and edit mode; updateButtons then redraws, swaps the
        // view sets and relabels this button.
        isEditModeActive = !isEditModeActive;
        updateButtons();
    }

    /**
     * Redraws first, then shows exactly one of the two image views for each of the four quadrants:
     * the normal one, which sends commands, or the edit-mode one, which opens the dialog. Views
     * set to GONE receive no clicks, so no command can be sent while editing.
     */
    public void updateButtons() {
        drawButtons();

        if(!isEditModeActive) {
            findViewById(R.id.main_cuadrante1_imageview).setVisibility(View.VISIBLE);
            findViewById(R.id.main_cuadrante2_imageview).setVisibility(View.VISIBLE);
            findViewById(R.id.main_cuadrante3_imageview).setVisibility(View.VISIBLE);
            findViewById(R.id.main_cuadrante4_imageview).setVisibility(View.VISIBLE);

            findViewById(R.id.main_cuadrante1_imageview_editmode).setVisibility(View.GONE);
            findViewById(R.id.main_cuadrante2_imageview_editmode).setVisibility(View.GONE);
            findViewById(R.id.main_cuadrante3_imageview_editmode).setVisibility(View.GONE);
            findViewById(R.id.main_cuadrante4_imageview_editmode).setVisibility(View.GONE);

            ((Button) findViewById(R.id.main_button_editbuttons)).setText(getString(R.string.editbuttons));
        }
        else {
            findViewById(R.id.main_cuadrante1_imageview).setVisibility(View.GONE);
            findViewById(R.id.main_cuadrante2_imageview).setVisibility(View.GONE);
            findViewById(R.id.main_cuadrante3_imageview).setVisibility(View.GONE);
            findViewById(R.id.main_cuadrante4_imageview).setVisibility(View.GONE);

            findViewById(R.id.main_cuadrante1_imageview_editmode).setVisibility(View.VISIBLE);
            findViewById(R.id.main_cuadrante2_imageview_editmode).setVisibility(View.VISIBLE);
            findViewById(R.id.main_cuadrante3_imageview_editmode).setVisibility(View.VISIBLE);
            findViewById(R.id.main_cuadrante4_imageview_editmode).setVisibility(View.VISIBLE);

            ((Button) findViewById(R.id.main_button_editbuttons)).setText(getString(R.string.editbuttons_finish));
        }
    }

    @OnClick(R.id.main_cuadrante1_imageview)
    public void button1Clicked() {
        // With no device recorded nothing happens, not even the click sound. switchAutoAltas is
        // tested first, so its byte wins if both switches are checked; with neither checked the
        // last byte is sent. The other three quadrant handlers follow the same shape with their
        // own bytes.
        if(slimDeviceConnected != null) {
            if(switchAutoAltas.isChecked()) {
                enviarComando(new byte[] { (byte) 0xF1});
            }
            else if(switchTramaSemilla.isChecked()) {
                enviarComando(new byte[] { 0x71 });
            }
            else {
                enviarComando(new byte[] { 0x31 });
            }
        }
    }

    @OnClick(R.id.main_cuadrante2_imageview)
    public void button2Clicked() {
        if(slimDeviceConnected != null) {
            if(switchAutoAltas.isChecked()) {
                enviarComando(new byte[] { (byte) 0xF2});
            }
            else if(switchTramaSemilla.isChecked()) {
                enviarComando(new byte[] { 0x72 });
            }
            else {
                enviarComando(new byte[] { 0x32 });
            }
        }
    }

    @OnClick(R.id.main_cuadrante3_imageview)
    public void button3Clicked() {
        if(slimDeviceConnected != null) {
            if(switchAutoAltas.isChecked()) {
                enviarComando(new byte[] { (byte) 0xF3});
            }
            else if(switchTramaSemilla.isChecked()) {
                enviarComando(new byte[] { 0x73 });
            }
            else {
                enviarComando(new byte[] { 0x33 });
            }
        }
    }


    @OnClick(R.id.main_cuadrante4_imageview)
    public void button4Clicked() {
        if(slimDeviceConnected != null) {
            if(switchAutoAltas.isChecked()) {
                enviarComando(new byte[] { (byte) 0xF4});
            }
            else if(switchTramaSemilla.isChecked()) {
                enviarComando(new byte[] { 0x74 });
            }
            else {
                enviarComando(new byte[] { 0x34 });
            }
        }
    }

    @OnClick(R.id.main_cuadrante1_imageview_editmode)
    public void editButton1Clicked() {
        // The stored button is picked by list index, so index 0 pairs with quadrant 1 only if
        // AppPreferences returns the buttons in position order. The list is read fresh, so the
        // dialog starts from the latest saved values.
        AppButton button = AppPreferences.getButtons(this).get(0);
        new DialogCustomizeButton(this, button, ocl).show();
    }

    @OnClick(R.id.main_cuadrante2_imageview_editmode)
    public void editButton2Clicked() {
        AppButton button = AppPreferences.getButtons(this).get(1);
        new DialogCustomizeButton(this, button, ocl).show();
    }

    @OnClick(R.id.main_cuadrante3_imageview_editmode)
    public void editButton3Clicked() {
        AppButton button = AppPreferences.getButtons(this).get(2);
        new DialogCustomizeButton(this, button, ocl).show();
    }

    @OnClick(R.id.main_cuadrante4_imageview_editmode)
    public void editButton4Clicked() {
        AppButton button = AppPreferences.getButtons(this).get(3);
        new DialogCustomizeButton(this, button, ocl).show();
    }

    /**
     * Each command opens its own connection, and the steps run in a fixed order: connect, then
     * discover services, then Utils.enableNotifications, then onDescriptorWrite, then a 500 ms
     * pause, then the characteristic write, then onCharacteristicWrite closes the handle. Callers
     * must check slimDeviceConnected for null first.
     */
    private void enviarComando(final byte[] byteAEnviar) {
        // The sound plays before connecting, so it plays even when the connection then fails.
        playClickSound();
        slimDeviceConnected.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                // Any state other than connected disconnects and closes the handle.
                if (BluetoothProfile.STATE_CONNECTED == newState) {
                    Log.d("JMA", "Click button - onConnectionStateChange");
                    // Services must be discovered before onServicesDiscovered can hand the gatt to
                    // Utils.enableNotifications.
                    gatt.discoverServices();
                }
                else {
                    gatt.disconnect();
                    gatt.close();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.d("JMA", "Click button - onServicesDiscovered");
                // The status is not checked here; the chain continues only when a descriptor write
                // completes on this connection and onDescriptorWrite fires.
                Utils.enableNotifications(gatt);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.d("JMA", "Click button - onDescriptorWrite");
                // The write is posted to the main looper after a 500 ms delay, so it runs on the
                // UI thread rather than on the Bluetooth callback thread; gatt is final so the
                // runnable can use it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("JMA", "Botón pulsado");
                        Utils.writeCharacteristic(gatt, Utils.toJMAAscii(byteAEnviar));
                    }
                }, 500);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // The handle is closed on the first write callback whatever its status, which ends
                // this command's connection.
                gatt.close();
            }
        });
    }

    /**
     * Reuses the single player: stop if playing, reset to idle, load button_click.mp3 from assets,
     * prepare synchronously and start at volume 0.06 on both channels. The reset is required
     * because setDataSource is only valid in the idle state, so a second tap would otherwise fail.
     */
    private void playClickSound() {
        AssetFileDescriptor afd;

        try {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            afd = getAssets().openFd("button_click.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(0.06f,0.06f);
            mediaPlayer.start();
        } catch (IllegalStateException | IOException e) {
            // Failures are only printed; enviarComando goes on with the connection whether or not
            // the sound played.
            e.printStackTrace();
        }
    }
}
