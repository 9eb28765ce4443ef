/*
 * Manages the single saved Bluetooth remote. The screen loads the remote's MAC and name from
 * shared preferences and shows one of three states: not added, offline or online. It then tries to
 * reconnect. onCreate posts BEGIN_BLUETOOTH, and the handler either reattaches bleGattCallback to
 * a live connection or calls scanAndConnect, which finds the saved MAC. From there, names
 * containing RT111, RT112 or RT113 go through boundAndConnectRT111, which bonds first, and other
 * devices connect directly. bleGattCallback and BluetoothStateBroadcastReceive share bleMac,
 * bleName, isVisible and checkOnResume, and both redraw through setRemoteStatus. Removing a remote
 * clears the MAC and name in memory and in preferences.
 */
package com.soldafen.teleprompter_x17.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.BleScanListDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.OpenBluetoothPermissionDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeBleDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeGpsDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeLocalPermissionDialog;
import com.soldafen.teleprompter_x17.custom.RemoveRemoteManagerBondedDialog;
import com.soldafen.teleprompter_x17.custom.RemoveRemoteManagerDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Set;

import soldafen.clj.fastble.BleManager;
import soldafen.clj.fastble.callback.BleGattCallback;
import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;
import soldafen.clj.fastble.exception.BleException;

/**
 * @desc:遥控器管理(RT110、RT111、RT112、RT113)；
 */
public class RemoteManagerActivity extends BaseActivity implements BleScanListDialog.OnConnectBleListener, View.OnClickListener {
    private static final String TAG = "RemoteManagerActivity";
    /**
     * Message code handled only by handler. It is sent 200 ms after onCreate, and again from
     * onResume when checkOnResume is set.
     */
    private static final int BEGIN_BLUETOOTH = 101;
    private TextView tvTitle, tvRight;
    private ImageView ivRemove, ivRemoteStatus;
    private LinearLayout llAddRemote, llRemoteStatus;
    private BluetoothStateBroadcastReceive mReceive;
    private TextView tvRemoteStatus;
    /**
     * Null means no remote has been added. Most branches in the activity and the receiver test
     * this before acting.
     */
    private String bleMac; //绑定的设备Mac地址
    /**
     * Used to choose between in-app removal ("RT-110") and removal in system settings, to pick the
     * RT112 icon, and as the model hint when a scan result carries no name.
     */
    private String bleName = "SOLDAFEN-RT-110"; //绑定的设备名称
    /**
     * True from onResume until onStop. It gates the loading dialog and the receiver's STATE_ON
     * handling, which must not show dialogs while the screen is stopped.
     */
    private boolean isVisible = false;
    /**
     * Set by the receiver when Bluetooth turns on while the screen is stopped, and consumed once
     * in onResume.
     */
    private boolean checkOnResume = false; // 在后台时蓝牙打开了
    private BleScanListDialog bleScanListDialog;
    private LoadingDialog loadingDialog;

    /**
     * Runs the startup connection check on the looper of the creating thread. If
     * checkBleScanPrecondition fails it has already shown a dialog, and nothing else happens. With
     * no saved MAC nothing happens either.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == BEGIN_BLUETOOTH) {
                if (checkBleScanPrecondition() && bleMac != null) {
                    if (BleManager.getInstance().isConnected(bleMac)) {
                        int connectState = BleManager.getInstance().getConnectState(new BleDevice(bleMac));
                        // A connect state of 0 counts as disconnected even when isConnected
                        // reports true, so the remote is shown offline and rescanned.
                        if (connectState != 0) {
                            //开启监听蓝牙连接情况
                            setRemoteStatus(1);
                            // Re-registers the shared callback on an existing connection, so a
                            // later disconnect still updates this screen.
                            BleManager.getInstance().addConnectGattCallback(new BleDevice(bleMac), bleGattCallback);
                        } else {
                            setRemoteStatus(-1);
                            scanAndConnect();
                        }
                    } else {
                        setRemoteStatus(-1);
                        scanAndConnect();
                    }
                }
            }
        }
    };

    /**
     * On return from system Bluetooth settings, checks whether the saved MAC is still in the
     * bonded list. For example, if the user unpaired an RT111 there, the address is missing, so
     * any live connection is dropped, the MAC and name are cleared in memory and preferences, and
     * the screen shows "not added".
     */
    ActivityResultLauncher<Intent> bleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT})) return;
            }
            // With no adapter, for example when permission is missing, or with Bluetooth off, whose
            // bonded list is empty, the saved remote is kept unchanged.
            if (getBluetoothAdapter() == null || !getBluetoothAdapter().isEnabled()) return;
            // The loop checks the whole set without stopping early. A null bleMac matches no
            // address, so it takes the clearing branch and the view stays at "not added".
            boolean isFinded = false;
            Set<BluetoothDevice> bluetoothDevices = getBluetoothAdapter().getBondedDevices();
            for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                if (bluetoothDevice.getAddress().equals(bleMac)) {
                    isFinded = true;
                }
            }
            if (!isFinded) {
                //说明设备不在已配对列表中，断开和设备的连接
                if (BleManager.getInstance().isConnected(bleMac)) {
                    BleManager.getInstance().disconnect(bleMac);
                }
                bleMac = null;
                bleName = null;
                SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", null);
                SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_name", null);
                setRemoteStatus(0);
            }
        }
    });

    /**
     * Shared by the location settings and Bluetooth settings dialogs. The result is only logged;
     * returning simply re-runs the precondition chain, so the next missing condition gets its own
     * dialog.
     */
    ActivityResultLauncher<Intent> gpsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.e(TAG, "onActivityResult: gps result->" + result.toString());
            checkBleScanPrecondition();
        }
    });

    /**
     * Single callback passed to every connect call in this activity. It drives the loading dialog,
     * persists the connected device and redraws status.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e(TAG, "onStartConnect: 开始连接");
            // A DialogFragment is not shown while the activity is stopped, so the connection
            // proceeds without the loading dialog.
            if (!isVisible) return;
            if (loadingDialog == null) loadingDialog = new LoadingDialog();
            // A null dialog means it was never shown or was dismissed. The isShowing check stops a
            // second copy being added while one is visible.
            if (loadingDialog.getDialog() == null) {
                loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
            } else {
                if (!loadingDialog.getDialog().isShowing()) {
                    loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
                }
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(TAG, "onConnectFail: 连接失败");
            if (loadingDialog != null) loadingDialog.dismiss();
            Toast.makeText(RemoteManagerActivity.this, getResources().getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
            setRemoteStatus(-1);

            //再次连接
            if (bleMac != null && bleMac.equals(bleDevice.getMac()) && BleManager.getInstance().isBlueEnable()) {
                scanAndConnect();
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onConnectSuccess: 连接成功");
            if (loadingDialog != null) loadingDialog.dismiss();

            // The MAC is stored before the permission check. On API 31+ without BLUETOOTH_CONNECT
            // the method returns early, leaving the stored name unchanged and the status not
            // redrawn.
            bleMac = bleDevice.getMac();
            SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", bleMac);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(RemoteManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            bleName = bleDevice.getName();
            SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_name", bleDevice.getName());
            setRemoteStatus(1);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice dev, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onDisConnected: 连接断开");
            // The callbacks are cleared and the manager destroyed on every disconnect. A later
            // reconnect goes back through connect or scanAndConnect with the shared callback.
            BleManager.getInstance().clearCharacterCallback(dev);
            BleManager.getInstance().destroy();
            // A null MAC here means the remote was removed, because the removal paths clear
            // bleMac.
            if (bleMac == null) {
                //取消配对
                setRemoteStatus(0);
            } else {
                setRemoteStatus(-1);
            }
        }

    };

    /**
     * Must run before any setRemoteStatus call takes effect, since that method returns silently
     * while these views are null.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRemove = findViewById(R.id.iv_remove);
        llAddRemote = findViewById(R.id.ll_add_remote);
        llRemoteStatus = findViewById(R.id.ll_remote_status);
        ivRemoteStatus = findViewById(R.id.iv_remote_status);
        tvRemoteStatus = findViewById(R.id.tv_remote_status);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add_remote).setOnClickListener(this);
        ivRemove.setOnClickListener(this);
        ivRemoteStatus.setOnClickListener(this);
        findViewById(R.id.tv_cancel_bonder).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_manager);
        // With nothing stored, the MAC is null, meaning no remote has been added, and the name
        // falls back to "SOLDAFEN-RT-110".
        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        bleName = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_name", "SOLDAFEN-RT-110");

        initView();
        // The remove icon shown here is overridden just below, depending on whether a MAC is
        // saved.
        tvTitle.setText(getResources().getString(R.string.remote_manager));
        tvRight.setVisibility(View.GONE);
        ivRemove.setVisibility(View.VISIBLE);

        registerBleReceiver();
        if (bleMac == null) {
            Log.e(TAG, "onCreate: bleMac为null");
            ivRemove.setVisibility(View.INVISIBLE);
        } else {
            Log.e(TAG, "onCreate: bleMac-->" + bleMac);
            ivRemove.setVisibility(View.VISIBLE);
        }

        // The check runs later from the handler's queue rather than inside onCreate. onDestroy
        // removes it if the screen goes away first.
        handler.sendEmptyMessageDelayed(BEGIN_BLUETOOTH, 200);
    }

    /**
     * Returns null on API 31+ unless both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted.
     * Callers treat null the same as Bluetooth being off.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT})) return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    /**
     * Cancels any scan, unregisters the receiver and detaches the saved remote's callback before
     * returning the fixed result code with the launching intent. Nulling mReceive makes the later
     * unregister in onDestroy do nothing.
     */
    @Override
    public void onBackPressed() {
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        unregisterBluetoothReceiver();
        if (bleMac != null) {
            BleManager.getInstance().removeConnectGattCallback(bleMac);
        }

        setResult(MessageKey.INTENT_RESULT_CODE_FROM_REMOTEMANAGER, getIntent());
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks on the controls registered in initView.
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_add_remote) {
            // The scan list opens only when permissions, GPS and Bluetooth all pass. The chosen
            // device comes back through connectBleListener.
            if (checkBleScanPrecondition()) {
                bleScanListDialog = new BleScanListDialog();
                bleScanListDialog.setOnConnectBleListener(this);
                bleScanListDialog.show(getSupportFragmentManager(), "bleScanListDialog");
            }
        } else if (id == R.id.iv_remove) {
            if (bleMac != null) {
                Log.e(TAG, "onClick: bleName---->" + bleName);
                // Names with "RT-110" are removed in-app by clearing the saved remote. Other
                // models are system-paired, so the user is sent to Bluetooth settings and
                // bleLauncher decides on return whether the pairing is gone.
                if (bleName.contains("RT-110")) {
                    RemoveRemoteManagerDialog removeRemoteManagerDialog = new RemoveRemoteManagerDialog();
                    removeRemoteManagerDialog.setOnRemoveCallback(() -> {
                        if (BleManager.getInstance().isConnected(bleMac)) {
                            BleManager.getInstance().disconnect(bleMac);
                        }
                        bleMac = null;
                        bleName = null;
                        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", null);
                        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_name", null);
                        setRemoteStatus(0);
                    });
                    removeRemoteManagerDialog.show(getSupportFragmentManager(), "removeremotemanagerdialog");
                } else {   //RT-111则是配对设备
                    RemoveRemoteManagerBondedDialog removeRemoteManagerBondedDialog = new RemoveRemoteManagerBondedDialog();
                    removeRemoteManagerBondedDialog.setOnGoSetting(() -> bleLauncher.launch(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
                    removeRemoteManagerBondedDialog.show(getSupportFragmentManager(), "removeremotemanagerbondeddialog");
                }
            }
        } else if (id == R.id.iv_remote_status) {
            if ((bleMac != null)) {
                // Tapping the remote icon reconnects only when it counts as disconnected, using
                // the same rule as the handler: not connected, or connect state 0.
                if (!BleManager.getInstance().isConnected(bleMac) || BleManager.getInstance().getConnectState(new BleDevice(bleMac)) == 0) {
                    //未连接
                    if (checkBleScanPrecondition()) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT})) return;
                        }
                        // The model is taken from the name of a BleDevice built from the MAC
                        // alone. When that name is null or matches none of these models,
                        // scanAndConnect is used instead of bonding.
                        if (new BleDevice(bleMac).getName() != null && (new BleDevice(bleMac).getName().contains("RT111") || new BleDevice(bleMac).getName().contains("RT113") ||
                                new BleDevice(bleMac).getName().contains("RT112"))) {
                            boundAndConnectRT111(bleMac);
                        } else {
                            scanAndConnect();
                        }
                    }
                }
            }
        } else if (id == R.id.tv_cancel_bonder) {
            // The cancel-pairing link opens system Bluetooth settings; bleLauncher checks the
            // bonded list when the user returns.
            bleLauncher.launch(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * 遥控器状态刷新
     * -1--未连接， 0--未添加， 1--已连接
     */
    private void setRemoteStatus(int status) {
        // Returns without changes until initView has bound the views. Status values other than -1,
        // 0 and 1 also change nothing.
        if (ivRemove == null || llAddRemote == null || llRemoteStatus == null) {
            return;
        }

        if (ivRemoteStatus == null) return;
        if (tvRemoteStatus == null) return;
        switch (status) {
            case -1:
                ivRemove.setVisibility(View.VISIBLE);
                llAddRemote.setVisibility(View.GONE);
                llRemoteStatus.setVisibility(View.VISIBLE);
                // A bleName containing "RT112" picks its own icon; a null or other name uses the
                // default icon.
                if (bleName != null && bleName.contains("RT112")) {
                    ivRemoteStatus.setImageResource(R.drawable.icon_remote_control_rt112);
                }else ivRemoteStatus.setImageResource(R.drawable.icon_remote_control);
                ivRemoteStatus.setSelected(false);
                tvRemoteStatus.setText(getResources().getString(R.string.remote_offline));
                break;
            case 0:
                ivRemove.setVisibility(View.INVISIBLE);
                llAddRemote.setVisibility(View.VISIBLE);
                llRemoteStatus.setVisibility(View.GONE);
                break;
            case 1:
                ivRemove.setVisibility(View.VISIBLE);
                llAddRemote.setVisibility(View.GONE);
                llRemoteStatus.setVisibility(View.VISIBLE);
                if (bleName != null && bleName.contains("RT112")) {
                    ivRemoteStatus.setImageResource(R.drawable.icon_remote_control_rt112);
                }else ivRemoteStatus.setImageResource(R.drawable.icon_remote_control);
                ivRemoteStatus.setSelected(true);
                tvRemoteStatus.setText(getResources().getString(R.string.remote_online));
                break;
        }
    }

    /**
     * 提示打开GPS并跳转设置页面
     */
    private void showOpenDescribeGpsDialog() {
        // The settings result goes to gpsLauncher, which re-runs checkBleScanPrecondition after
        // the user comes back.
        OpenDescribeGpsDialog openDescribeGpsDialog = new OpenDescribeGpsDialog();
        openDescribeGpsDialog.setGoSettingListener(new OpenDescribeGpsDialog.GoSettingListener() {
            @Override
            public void goSetting() {
                gpsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        openDescribeGpsDialog.show(getSupportFragmentManager(), "openDescribeGpsDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // The flag is cleared before the message is sent, so a deferred Bluetooth-on check runs
        // once per background event.
        if (checkOnResume) {
            checkOnResume = false;
            handler.sendEmptyMessage(BEGIN_BLUETOOTH);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending BEGIN_BLUETOOTH so the handler does not run its check on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        // Also when the screen goes without the back path, e.g. on rotation.
        unregisterBluetoothReceiver();
        if (bleMac != null) {
            BleManager.getInstance().removeConnectGattCallback(bleMac);
        }
        super.onDestroy();
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * 检测扫描的必需条件
     *
     * @return 可以扫描的话返回true
     */
    private boolean checkBleScanPrecondition() {
        // Checks in a fixed order and stops at the first failure, showing a dialog that leads back
        // here. On API 31+ it checks scan and connect permission; below that, fine location. Then
        // it checks GPS, but only if the device has it, and last Bluetooth enabled. Example on API
        // 30 with location granted and GPS off: the GPS dialog shows and false is returned. After
        // the user returns, gpsLauncher calls this again; if Bluetooth is off, the Bluetooth
        // dialog appears next.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT})) {
                OpenBluetoothPermissionDialog openBluetoothPermission = new OpenBluetoothPermissionDialog();
                openBluetoothPermission.setOnLocalPermissionApply(
                        () -> requestBlueScanConnectPermission());
                openBluetoothPermission.show(getSupportFragmentManager(), "openbluetoothpermissiondialog");
                return false;
            }
        } else {
            if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                OpenDescribeLocalPermissionDialog openDescribeLocalPermissionDialog = new OpenDescribeLocalPermissionDialog();
                openDescribeLocalPermissionDialog.setOnLocalPermissionApply(() -> requestLocalPermission());
                openDescribeLocalPermissionDialog.show(getSupportFragmentManager(), "openLocalPermissionDialog");
                return false;
            }
        }
        if (CustomUtils.hasGPSDevice(RemoteManagerActivity.this)) {
            if (!CustomUtils.checkGPSIsOpen(RemoteManagerActivity.this)) {
                //判断GPS是否打开
                showOpenDescribeGpsDialog();
                return false;
            }
        }
        if (getBluetoothAdapter() == null || !getBluetoothAdapter().isEnabled()) {
            OpenDescribeBleDialog openDescribeBleDialog = new OpenDescribeBleDialog();
            // Bluetooth settings also go through gpsLauncher, so returning re-runs this chain.
            openDescribeBleDialog.setGoSettingListener(() -> gpsLauncher.launch(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
            openDescribeBleDialog.show(getSupportFragmentManager(), "openDescribeBleDialog");
            return false;
        }
        return true;
    }

    /**
     * 权限--定位
     */
    private void requestLocalPermission() {
        // A grant re-runs the precondition chain to reach the next missing condition. It only
        // checks and does not start a scan or connect. A denial shows a toast.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            checkBleScanPrecondition();
                        } else {
                            Toast.makeText(RemoteManagerActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 权限 查找蓝牙设备权限，蓝牙连接权限，SDK>=31时才生效
     */
    private void requestBlueScanConnectPermission() {
        // Same flow as requestLocalPermission, for the two permissions needed on API 31+.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            checkBleScanPrecondition();
                        } else {
                            Toast.makeText(RemoteManagerActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 注册收听蓝牙相关广播器
     */
    private void registerBleReceiver() {
        //注册蓝牙对管的状态
        if (mReceive == null) {
            // Reuses an existing receiver instance. The filter covers adapter on/off, ACL connect
            // and disconnect, and bond changes, plus two literal action strings added as they
            // stand.
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mReceive, intent, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceive, intent);
        }
    }

    /**
     * 注销蓝牙的相关广播器
     */
    private void unregisterBluetoothReceiver() {
        // Nulling the field makes repeat calls harmless; onBackPressed and then onDestroy both
        // call this, and unregistering twice would throw.
        if (mReceive != null) {
            Log.e(TAG, "unregisterBluetoothReceiver: 注销广播----");
            unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    @Override
    public void connectBleListener(BleDevice bleDevice) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT})) return;
        }
        if (bleDevice.getName() != null && (bleDevice.getName().contains("RT111") || bleDevice.getName().contains("RT113") ||
                bleDevice.getName().contains("RT112"))) {
            boundAndConnectRT111(bleDevice.getMac());
        } else {
            BleManager.getInstance().connect(bleDevice, bleGattCallback);
        }
    }

    /**
     * 扫描并连接设备
     */
    private void scanAndConnect() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(RemoteManagerActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT})) return;
        }
        // Cancels a running scan first so only one scan with this callback is active.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        CustomUtils.setScanTime(0);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {
                // Reacts only to the saved MAC, so with a null bleMac nothing is ever connected.
                // The scan is cancelled on the first match, before connecting.
                if (result.getMac().equals(bleMac)) {
                    Log.e(TAG, "onScanning: 扫描到目标设备");
                    BleManager.getInstance().cancelScan();

                    //配对连接设备；广播里没有名字时，用保存的名字区分型号
                    String name = result.getName() == null ? String.valueOf(bleName) : result.getName();
                    if (name.contains("RT111") || name.contains("RT113") ||
                            name.contains("RT112")) {
                        boundAndConnectRT111(result.getMac());
                    } else {
                        BleManager.getInstance().connect(result, bleGattCallback);
                    }

                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
    }

    /**
     * 对RT111进行配对，然后连接
     */
    private void boundAndConnectRT111(String mac) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(RemoteManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The device is obtained by address from the manager's adapter, so the bond state is read
        // whether or not the device was just scanned.
        BluetoothDevice remoteDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac);
        Log.e(TAG, "connectBleListener: 配对状态--》" + remoteDevice.getBondState());

        // BOND_NONE starts pairing, and the connect then happens in the receiver's BOND_BONDED
        // case. BOND_BONDED connects now. BOND_BONDING does nothing and waits for the broadcast.
        if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            remoteDevice.createBond();
        } else if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            BleManager.getInstance().connect(mac, bleGattCallback);
        }
    }

    /**
     * 蓝牙广播监听，监听是否连接成功，非高延时连接配对知否成功
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        /**
         * Runs on the main thread and shares bleMac, bleName, isVisible and checkOnResume with the
         * activity, so it can change status at any time while registered.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive: action--->" + action);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(RemoteManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            //蓝牙开关状态广播不带设备信息
            if (bluetoothDevice == null && !BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches neither case and is ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            // When Bluetooth turns off, the saved remote's notify callback is
                            // removed and the manager destroyed; the status is then shown as
                            // offline.
                            if (bleMac != null) {
                                BleManager.getInstance().removeNotifyCallback(new BleDevice(bleMac), CustomUtils.UUID_NOTIFY);
                                BleManager.getInstance().destroy();
                            }
                            setRemoteStatus(-1);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // In the background no dialog may be shown; onResume checks again.
                            if (bleMac != null && !isVisible) {
                                checkOnResume = true;
                                break;
                            }
                            // Bonded remotes are not scanned here; their reconnect is left to the
                            // ACL_CONNECTED case. Unbonded saved remotes are found by
                            // scanAndConnect.
                            if (bleMac != null && checkBleScanPrecondition()) {
                                if (BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac).getBondState() == BluetoothDevice.BOND_BONDED) {
                                    return;
                                }
                                scanAndConnect();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // Connects only when the ACL link belongs to the saved MAC, the name contains
                    // RT111, RT112 or RT113, the device is bonded, and no connection exists yet.
                    if (bleMac != null) {
                        if (bluetoothDevice.getName() != null && bluetoothDevice.getAddress().equals(bleMac)) {
                            if (bluetoothDevice.getName().contains("RT111") || bluetoothDevice.getName().contains("RT113") ||
                                    bluetoothDevice.getName().contains("RT112")) {
                                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    //如果已经连接上的话
                                    if (BleManager.getInstance().isConnected(bluetoothDevice.getAddress())) {
                                        return;
                                    }
                                    BleManager.getInstance().connect(bleMac, bleGattCallback);
                                }
                            }
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // With no saved remote the view returns to "not added". Otherwise only a
                    // disconnect of the saved MAC shows it as offline.
                    if (bleMac == null) {
                        //取消配对
                        setRemoteStatus(0);
                    } else {
                        if (bluetoothDevice.getAddress().equals(bleMac)) {
                            setRemoteStatus(-1);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    //监听设备的配对是否成功
                    Log.e(TAG, "onReceive: 配对状态改变----");
                    // BOND_BONDED completes the pairing started by boundAndConnectRT111. It
                    // connects any bonded device whose name matches one of these models and is not
                    // yet connected, without comparing its MAC to bleMac.
                    switch (bluetoothDevice.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            //配对中
                            Log.e(TAG, "onReceive: 配对中---------");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            //配对成功
                            Log.e(TAG, "onReceive: 配对成功--------");
                            if (bluetoothDevice.getName() != null && (bluetoothDevice.getName().contains("RT-110") || bluetoothDevice.getName().contains("RT111") ||
                                    bluetoothDevice.getName().contains("RT113") || bluetoothDevice.getName().contains("RT112"))) {
                                if (!BleManager.getInstance().isConnected(bluetoothDevice.getAddress())) {
                                    BleManager.getInstance().connect(bluetoothDevice.getAddress(), bleGattCallback);
                                }
                            }
                            break;
                        case BluetoothDevice.BOND_NONE:
                            //配对失败
                            Log.e(TAG, "onReceive: 配对失败------");
                            break;
                    }
            }
        }
    }
}
