/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.callback;

import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.exception.BleException;

/** Notification events of one characteristic, on the main thread. */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(BleDevice bleDevice, byte[] data);
}
