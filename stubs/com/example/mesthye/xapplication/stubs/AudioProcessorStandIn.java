/*
 * STAND-IN, not the real thing: the audio processor is a device, and this is a plain stand-in for it on
 * Robolectric's Bluetooth shadows, for the tests and the host's start only. It advertises the BLE serial service
 * (0000ffe0, characteristic 0000ffe1: writes and notifies), accepts the GATT connection, and answers the frames
 * that the app writes from its own parameter table. It can also drop the link.
 */
package com.example.mesthye.xapplication.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class AudioProcessorStandIn {
    public static final String ADDRESS = "00:11:22:33:44:55";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // the parameters that the app's setListKJ reads, pid 55 last
    static final int[] REPORTED = {0, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
            51, 52, 53, 54, 55};
    static final int[] DEFAULTS = new int[56];

    static {
        for (int pid : REPORTED) {
            DEFAULTS[pid] = 39; // knobs at 12 o'clock
        }
        for (int pid = 15; pid <= 45; pid++) {
            if (pid <= 21 || (pid >= 27 && pid <= 33) || pid >= 39) {
                DEFAULTS[pid] = 15; // EQ sliders in the middle
            }
        }
        for (int pid : new int[] {3, 7, 8, 11, 23, 35, 46, 47, 49}) {
            DEFAULTS[pid] = 0; // switches off, first source
        }
        DEFAULTS[0] = 1; // effect
        DEFAULTS[5] = 1;
        DEFAULTS[36] = 5;
        DEFAULTS[52] = 1;
    }

    final BluetoothDevice device;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The parameter table, by pid: what the device reports on a load. */
    public final int[] params = DEFAULTS.clone();
    final int[][] effects = new int[8][];
    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** Every frame this device notified, in order. */
    public final List<byte[]> reported = new ArrayList<>();
    BluetoothGatt gatt;
    BluetoothGattCallback app;
    BluetoothGattCharacteristic serial;
    boolean writing;

    /** Starts advertising; the phone's adapter must be on. */
    public AudioProcessorStandIn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // flags, then the complete list of 16-bit service UUIDs: ffe0
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {2, 1, 6, 3, 3, (byte) 0xe0, (byte) 0xff});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
    }

    void accept(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        serial = new BluetoothGattCharacteristic(SERIAL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        app = shadow.getGattCallback();
        // the shadow hands each write to the connection's callback: read it there and answer it a moment later, and
        // pass everything else on
        shadow.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (writing) {
                    return; // one write at a time: a write before the last is answered is lost
                }
                writing = true;
                written(c.getValue().clone());
                handler.post(() -> {
                    writing = false;
                    app.onCharacteristicWrite(g, c, status);
                });
            }
        });
        handler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    static byte checksum(byte[] frame) {
        return (byte) ((frame[1] ^ frame[2] ^ frame[3] ^ frame[4] ^ frame[5] ^ frame[6] ^ frame[7]) & 0x3f);
    }

    void written(byte[] frame) {
        received.add(frame);
        if (frame.length != 10 || frame[0] != 0x7e || frame[9] != 0x7f || frame[8] != checksum(frame)) {
            return; // not this device's framing
        }
        int pid = frame[4], value = frame[5] & 0xff;
        if (pid == 0 && value == 55 && frame[3] == 4) {
            for (int reportedPid : REPORTED) {
                int reportedValue = params[reportedPid];
                handler.post(() -> notifyApp(reportedPid, reportedValue));
            }
        } else if (pid == 0 && value >= 1 && value <= 7) {
            int[] saved = effects[value] != null ? effects[value] : DEFAULTS;
            System.arraycopy(saved, 0, params, 0, params.length);
            params[0] = value;
        } else if (pid == 1) {
            int effect = params[0];
            System.arraycopy(DEFAULTS, 0, params, 0, params.length);
            params[0] = effect;
        } else if (pid == 2) {
            effects[params[0]] = params.clone();
        } else if (pid > 2 && pid < params.length) {
            params[pid] = value;
        }
    }

    /** A notification, as Android 13 and later hand it on: the value set, then the callback that takes it. */
    @SuppressWarnings("deprecation")
    void notifyApp(int pid, int value) {
        if (gatt == null) {
            return;
        }
        byte[] frame = {0x7e, 0x0d, 0x00, 0x05, (byte) pid, (byte) value, 0x00, 0x00, 0, 0x7f};
        frame[8] = checksum(frame);
        reported.add(frame);
        serial.setValue(frame);
        app.onCharacteristicChanged(gatt, serial, frame);
    }

    /** Drops the link, as when the device goes out of range: the phone sees the GATT and the ACL link go down. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        gatt = null;
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }
}
