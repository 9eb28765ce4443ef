/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import soldafen.clj.fastble.BleManager;

/** A remote device, known by its MAC address. */
public class BleDevice {

    private final BluetoothDevice device;

    /** Resolves the system's device for the address, so that its name is known. */
    public BleDevice(String mac) {
        this(BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac));
    }

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }

    @SuppressLint("MissingPermission")
    public String getName() {
        return device.getName();
    }
}
