/*
 * Stand-in for the maker's own BLE helper library (soldafen.clj.fastble), which cannot be had:
 * written from the app's calls, over Android's Bluetooth API (scanner, GATT client, notifications).
 */
package soldafen.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import soldafen.clj.fastble.callback.BleGattCallback;
import soldafen.clj.fastble.callback.BleNotifyCallback;
import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;
import soldafen.clj.fastble.exception.BleException;
import soldafen.clj.fastble.scan.BleScanRuleConfig;
import soldafen.clj.fastble.scan.BleScanner;

/**
 * Scans, connects and subscribes to notifications. State is kept by MAC address, one GATT
 * callback a device and one notify callback a characteristic; every callback arrives on the main
 * thread.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRule;
    private long connectOverTime = 10000;

    /** One remote: its link, its state (BluetoothProfile) and its callbacks. */
    private class Connection {
        final BleDevice device;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        boolean activeDisconnect;
        BleGattCallback gattCallback;
        final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Runnable timeout = this::onTimeout;

        Connection(BleDevice device) {
            this.device = device;
        }

        private void onTimeout() {
            if (state == BluetoothProfile.STATE_CONNECTING) {
                close();
                if (gattCallback != null) {
                    gattCallback.onConnectFail(device, new BleException("connect time out"));
                }
            }
        }

        void close() {
            mainHandler.removeCallbacks(timeout);
            state = BluetoothProfile.STATE_DISCONNECTED;
            notifyCallbacks.clear();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        private final String mac;

        GattCallback(String mac) {
            this.mac = mac;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mainHandler.post(() -> onStateChange(mac, gatt, status, newState));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            String uuid = characteristic.getUuid().toString();
            mainHandler.post(() -> {
                Connection connection = connections.get(mac);
                if (connection == null || connection.gatt != gatt) {
                    return;
                }
                for (Map.Entry<String, BleNotifyCallback> entry : connection.notifyCallbacks.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(uuid)) {
                        entry.getValue().onCharacteristicChanged(connection.device, value);
                    }
                }
            });
        }
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    /** Failed connections are not retried by this replacement: callers reconnect themselves. */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    /** Nothing is written to the remote; kept for the callers' set-up chain. */
    public BleManager setSplitWriteNum(int num) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void scan(BleScanCallback callback) {
        BleScanner.getInstance().scan(bluetoothAdapter, scanRule, callback);
    }

    public void cancelScan() {
        BleScanner.getInstance().stopScan();
    }

    public BleScanState getScanSate() {
        return BleScanner.getInstance().getScanState();
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(mac), callback);
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection connection = connection(bleDevice);
        connection.gattCallback = callback;
        if (!isBlueEnable()) {
            mainHandler.post(() -> callback.onConnectFail(connection.device, new BleException("Bluetooth not enable")));
            return;
        }
        if (connection.state == BluetoothProfile.STATE_CONNECTED) {
            mainHandler.post(() -> callback.onConnectSuccess(connection.device, connection.gatt, BluetoothGatt.GATT_SUCCESS));
            return;
        }
        if (connection.state == BluetoothProfile.STATE_CONNECTING) {
            return;
        }
        connection.state = BluetoothProfile.STATE_CONNECTING;
        connection.activeDisconnect = false;
        callback.onStartConnect();
        connection.gatt = connection.device.getDevice().connectGatt(context, false, new GattCallback(connection.device.getMac()));
        mainHandler.postDelayed(connection.timeout, connectOverTime);
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.state == BluetoothProfile.STATE_CONNECTED;
    }

    public int getConnectState(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection == null ? BluetoothProfile.STATE_DISCONNECTED : connection.state;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.state == BluetoothProfile.STATE_CONNECTED) {
                devices.add(connection.device);
            }
        }
        return devices;
    }

    /** Disconnects a connected device; does nothing otherwise. */
    public void disconnect(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null && connection.state == BluetoothProfile.STATE_CONNECTED) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void addConnectGattCallback(BleDevice bleDevice, BleGattCallback callback) {
        connection(bleDevice).gattCallback = callback;
    }

    public void removeConnectGattCallback(BleDevice bleDevice) {
        removeConnectGattCallback(bleDevice.getMac());
    }

    public void removeConnectGattCallback(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.gattCallback = null;
        }
    }

    /** Turns on notifications of a characteristic through its client configuration descriptor. */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection == null || connection.state != BluetoothProfile.STATE_CONNECTED) {
            callback.onNotifyFailure(new BleException("device not connected"));
            return;
        }
        BluetoothGatt gatt = connection.gatt;
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null && gatt.discoverServices()) {
            service = gatt.getService(UUID.fromString(serviceUuid));
        }
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(notifyUuid));
        if (characteristic == null) {
            callback.onNotifyFailure(new BleException("this characteristic not support notify"));
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        connection.notifyCallbacks.put(notifyUuid, callback);
        callback.onNotifySuccess();
    }

    public void removeNotifyCallback(BleDevice bleDevice, String notifyUuid) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.notifyCallbacks.remove(notifyUuid);
        }
    }

    public void clearCharacterCallback(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.notifyCallbacks.clear();
        }
    }

    /** Stops scanning, drops every callback and disconnects every device; stays initialised. */
    public void destroy() {
        cancelScan();
        List<Connection> all = new ArrayList<>(connections.values());
        connections.clear();
        for (Connection connection : all) {
            connection.gattCallback = null;
            connection.close();
        }
    }

    private Connection connection(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection == null) {
            connection = new Connection(bleDevice);
            connections.put(bleDevice.getMac(), connection);
        }
        return connection;
    }

    private void onStateChange(String mac, BluetoothGatt gatt, int status, int newState) {
        Connection connection = connections.get(mac);
        if (connection == null || connection.gatt != gatt) {
            return;
        }
        BleGattCallback callback = connection.gattCallback;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            mainHandler.removeCallbacks(connection.timeout);
            connection.state = BluetoothProfile.STATE_CONNECTED;
            gatt.discoverServices();
            if (callback != null) {
                callback.onConnectSuccess(connection.device, gatt, status);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean wasConnecting = connection.state == BluetoothProfile.STATE_CONNECTING;
            connection.close();
            if (callback == null) {
                return;
            }
            if (wasConnecting) {
                callback.onConnectFail(connection.device, new BleException("connect fail, status " + status));
            } else {
                callback.onDisConnected(connection.activeDisconnect, connection.device, gatt, status);
            }
        }
    }
}
