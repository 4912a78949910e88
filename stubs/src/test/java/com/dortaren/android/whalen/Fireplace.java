package com.dortaren.android.whalen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the fireplace, a BLE device these machines lack, played on Robolectric's Bluetooth
 * shadows. It advertises as BLE003U-01, serves service 0000FFE0 with characteristic 0000FFE1
 * (write and notify), keeps its state as an 8-byte frame (0xA5, flags, fire level, log level,
 * temperature number, timer hour and minute, checksum), reports it once notifications are switched
 * on, takes each valid frame written to it as its new state and notifies it back, and ignores
 * invalid ones. set() changes its state by itself, as its own switch would. What it sends reaches
 * the app later on the main looper, as from a real device, and holds its state at that time.
 */
public class Fireplace {

    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Powered on, fire mode, °F, fire and log level 3, temperature control off. */
    private final byte[] state = {(byte) 0xA5, 11, 3, 3, 0, 0, 0, 0};
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean notifying;

    public Fireplace(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("BLE003U-01");
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        state[7] = checksum(state);
    }

    /** Sends one advertisement to every scan running now. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The fireplace changes one byte of its state by itself and reports it. */
    public void set(int index, int value) {
        state[index] = (byte) value;
        state[7] = checksum(state);
        report();
    }

    public byte[] state() {
        return state.clone();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void onNewGatt(final BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                report();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] frame = c.getValue();
                if (frame != null && frame.length == state.length && frame[0] == state[0]
                        && frame[7] == checksum(frame)) {
                    System.arraycopy(frame, 0, state, 0, state.length);
                    report();
                }
            }
        });
        handler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    private void report() {
        if (!notifying || !isConnected()) {
            return;
        }
        handler.post(() -> {
            byte[] frame = state.clone();
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic, frame);
        });
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }
}
