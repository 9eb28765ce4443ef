/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.exception.BleException;

/** Connection events of one device, on the main thread. */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
