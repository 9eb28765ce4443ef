/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.callback;

import java.util.List;

import soldafen.clj.fastble.data.BleDevice;

/** Scan events, on the main thread. */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Once for each new device whose name passes the scan rule. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
