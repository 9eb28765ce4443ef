/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API.
 */
package soldafen.clj.fastble.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;

/** Runs one LE scan at a time and reports each new device that passes the rule once. */
@SuppressLint("MissingPermission")
public class BleScanner {

    private static final BleScanner INSTANCE = new BleScanner();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> reportedMacs = new HashSet<>();
    private final List<BleDevice> found = new ArrayList<>();
    private BleScanState state = BleScanState.STATE_IDLE;
    private BluetoothLeScanner leScanner;
    private BleScanCallback callback;
    private BleScanRuleConfig rule;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mainHandler.post(() -> onFound(new BleDevice(result.getDevice())));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            mainHandler.post(() -> finish());
        }
    };

    private final Runnable timeout = this::stopScan;

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    /** Forgets the devices already reported by the running scan, so that they are reported again. */
    public void clearScanDevice() {
        reportedMacs.clear();
    }

    public BleScanState getScanState() {
        return state;
    }

    public void scan(BluetoothAdapter adapter, BleScanRuleConfig rule, BleScanCallback callback) {
        if (state == BleScanState.STATE_SCANNING) {
            stopScan();
        }
        leScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            callback.onScanStarted(false);
            return;
        }
        this.rule = rule;
        this.callback = callback;
        found.clear();
        reportedMacs.clear();
        state = BleScanState.STATE_SCANNING;
        leScanner.startScan(scanCallback);
        callback.onScanStarted(true);
        if (rule != null && rule.getScanTimeOut() > 0) {
            mainHandler.postDelayed(timeout, rule.getScanTimeOut());
        }
    }

    /** Stops a running scan and reports what it found; does nothing when idle. */
    public void stopScan() {
        if (state != BleScanState.STATE_SCANNING) {
            return;
        }
        leScanner.stopScan(scanCallback);
        finish();
    }

    private void onFound(BleDevice device) {
        if (state != BleScanState.STATE_SCANNING || (rule != null && !rule.accepts(device.getName()))
                || (rule == null && device.getName() == null) || !reportedMacs.add(device.getMac())) {
            return;
        }
        found.add(device);
        callback.onScanning(device);
    }

    private void finish() {
        mainHandler.removeCallbacks(timeout);
        state = BleScanState.STATE_IDLE;
        BleScanCallback finished = callback;
        callback = null;
        if (finished != null) {
            finished.onScanFinished(new ArrayList<>(found));
        }
    }
}
