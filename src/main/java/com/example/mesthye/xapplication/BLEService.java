/*
 * Scans for a device advertising the serial service, connects to the first result, turns on
 * notifications for its characteristic and broadcasts cn.com.H1.openConn with BPConn true, or with
 * false once the link drops. The link, its characteristic and the write queue are static and
 * guarded by the BLEService.class lock, so sendMessage on any instance writes through the one
 * link, one write at a time. Notifications that arrive while CanLoad is set are copied, queued on
 * the main thread and passed on by handOn as ordered broadcasts. linkGone resets the shared state
 * on disconnect and on destroy.
 */
package com.example.mesthye.xapplication;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.UUID;

/**
 * Finds the processor (a BLE serial device), keeps its link, writes the app's frames to it and hands the
 * parameters it reports on to MainActivity, one at a time.
 */
public class BLEService extends Service {
    /**
     * The scan filters on this service and discovery looks it up; its one characteristic carries
     * frames both ways.
     */
    static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client configuration descriptor: writing ENABLE_NOTIFICATION_VALUE to it asks
     * the device to notify.
     */
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * This class only clears these: CanLoad when a pid 55 report arrives, CanWrite in linkGone.
     */
    public static boolean CanLoad = false, CanWrite = false;

    // MainActivity writes through an instance that Android never started: the link is the service's, and static
    static BluetoothGatt mGatt;
    static BluetoothGattCharacteristic mCharacteristic;
    /**
     * writing stays true from the start of a characteristic write until its onCharacteristicWrite,
     * so only one write is in flight.
     */
    static final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    static boolean writing = false;

    /**
     * Non-null only while a scan runs, which keeps a second start or a late result from scanning
     * or connecting again.
     */
    BluetoothLeScanner scanner;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * reports and handingOn are used only on the main thread; handingOn is true while handOn is
     * scheduled.
     */
    final ArrayDeque<byte[]> reports = new ArrayDeque<>();
    boolean handingOn = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a start while linked or scanning, does nothing.
        if (intent != null && "cn.com.H1.Nothing".equals(intent.getAction()) && mGatt == null && scanner == null) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // Android gives no scanner while Bluetooth is off, and no adapter without Bluetooth;
            // both end in the log below.
            scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
                scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
            } else {
                Log.e("BLEService", "Bluetooth LE is off");
            }
        }
        // A killed service is not recreated; a new start intent is needed to scan again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
        // Held so no sendMessage writes while the link is closed and cleared.
        synchronized (BLEService.class) {
            if (mGatt != null) {
                mGatt.close();
            }
            linkGone();
        }
        super.onDestroy();
    }

    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanner == null || mGatt != null) {
                return;
            }
            scanner.stopScan(this);
            scanner = null;
            // mGatt is set before the connection completes, so later results and starts see a link
            // and return.
            mGatt = result.getDevice().connectGatt(BLEService.this, false, gattCallback);
        }
    };

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing and clearing under the lock keeps a concurrent sendMessage off the
                // closed link.
                synchronized (BLEService.class) {
                    gatt.close();
                    linkGone();
                }
                sendBroadcast(new Intent("cn.com.H1.openConn").putExtra("BPConn", false));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic == null) {
                Log.e("BLEService", "no serial service");
                return;
            }
            // Only the phone's side; the device notifies once the descriptor below is written, and
            // onDescriptorWrite then calls opened.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (config == null) {
                opened(characteristic);
            } else {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            opened(descriptor.getCharacteristic());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BLEService.class) {
                // Cleared before writeNext so it can start the next queued frame.
                writing = false;
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Index 4 is the pid and 5 the value, so shorter values are dropped, as is everything
            // while CanLoad is false.
            if (!CanLoad || value == null || value.length < 6) {
                return;
            }
            // the characteristic's value is the next notification's too: keep a copy
            final byte[] frame = value.clone();
            // The pid 55 report is the last one taken; later notifications are dropped.
            if (frame[4] == 55) {
                CanLoad = false;
            }
            // Only the first report of a run starts handOn; it drains the rest.
            mainHandler.post(new Runnable() {
                public void run() {
                    reports.add(frame);
                    if (!handingOn) {
                        handingOn = true;
                        handOn.run();
                    }
                }
            });
        }
    };

    void opened(BluetoothGattCharacteristic characteristic) {
        mCharacteristic = characteristic;
        sendBroadcast(new Intent("cn.com.H1.openConn").putExtra("BPConn", true));
    }

    /**
     * Both callers hold the BLEService.class lock; queued frames are discarded.
     */
    static void linkGone() {
        mGatt = null;
        mCharacteristic = null;
        CanWrite = false;
        writeQueue.clear();
        writing = false;
    }

    /**
     * MainActivity takes a report only while bpLoaded is 0: each goes out as an ordered broadcast, and the next
     * waits until the receiver has had the last one and bpLoaded is back at 0.
     */
    final Runnable handOn = new Runnable() {
        public void run() {
            if (reports.isEmpty()) {
                handingOn = false;
            } else if (MainActivity.bpLoaded != 0) {
                // Polls every 5 ms until MainActivity has finished with the previous report.
                mainHandler.postDelayed(this, 5);
            } else {
                byte[] frame = reports.poll();
                Intent loaded = new Intent("cn.com.H1.Loaded").putExtra("pid", frame[4]).putExtra("pval", frame[5]);
                // The final receiver runs after every receiver has had the broadcast, then
                // schedules the next report, which meets the bpLoaded check again.
                sendOrderedBroadcast(loaded, null, new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        mainHandler.postDelayed(handOn, 5);
                    }
                }, mainHandler, Activity.RESULT_OK, null, null);
            }
        }
    };

    /**
     * Writes one frame to the processor. The caller reuses its buffer right after this returns, so the frame is
     * copied; frames go out one at a time, in order.
     */
    public void sendMessage(byte[] frame) {
        synchronized (BLEService.class) {
            // Frames sent before the link opens, while CanWrite is false or after linkGone are
            // dropped, not queued.
            if (!CanWrite || mGatt == null || mCharacteristic == null) {
                return;
            }
            writeQueue.add(frame.clone());
            writeNext();
        }
    }

    static void writeNext() {
        // Callers hold the lock; while a write is in flight, onCharacteristicWrite sends the next.
        if (writing || writeQueue.isEmpty() || mGatt == null) {
            return;
        }
        writing = true;
        // poll takes the oldest frame, so frames go out in the order they were queued.
        mCharacteristic.setValue(writeQueue.poll());
        if (!mGatt.writeCharacteristic(mCharacteristic)) {
            // No onCharacteristicWrite follows a write that could not start, so the flag is
            // cleared here; the polled frame is not put back.
            writing = false;
        }
    }
}
