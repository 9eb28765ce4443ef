/*
 * Manages the single saved Bluetooth LE remote for the teleprompter screen. It restores the saved
 * MAC and name from shared preferences, shows an add, online or offline state, and reconnects in
 * the background. Every connection attempt goes through one BleGattCallback, which saves the
 * device on success and rescans after a failure. Before any scan or connect,
 * checkBleScanPrecondition walks the user through runtime permissions, location services and the
 * Bluetooth switch, using dialogs and result launchers that run the check again. Names containing
 * RT111, RT112 or RT113 are bonded first and connected when the bond broadcast arrives, and other
 * devices connect directly; a receiver registered in onViewCreated and removed in onDestroy
 * follows adapter, bond and ACL changes.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.BleScanListDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.OpenBluetoothPermissionDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeBleDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeGpsDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeLocalPermissionDialog;
import com.soldafen.teleprompter_x17.custom.RemoveRemoteManagerBondedDialog;
import com.soldafen.teleprompter_x17.custom.RemoveRemoteManagerDialog;
import com.soldafen.teleprompter_x17.ui.PersonalCenterTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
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
 * 遥控器管理
 */

public class RemoteManagerFragment extends Fragment implements View.OnClickListener, BleScanListDialog.OnConnectBleListener {
    /**
     * View references are set in onViewCreated. Until then setRemoteStatus does nothing, because
     * it checks each of them for null first.
     */
    private LinearLayout llAddRemote;
    private ImageView ivAddRemote;
    private LinearLayout llRemoteStatus;
    private ImageView ivRemoteStatus;
    private TextView tvRemoteStatus;
    private ImageView ivRemoveRemoteControl;
    private TextView tvCancelBonder;
    private static final String TAG = "RemoteManagerFragment";
    //广播接收器
    private RemoteManagerFragment.BluetoothStateBroadcastReceive mReceive;
    private PersonalCenterTabActivity activity;
    private BleScanListDialog bleScanListDialog;
    /**
     * MAC of the saved remote, loaded from preferences. Null means no remote is saved: the screen
     * then shows the add button and the delayed startup message does nothing.
     */
    private String bleMac;
    /**
     * Display name of the saved remote. Only substrings of it are used: RT-110 picks the remove
     * dialog and RT112 picks the status icon. onViewCreated reloads it from preferences with this
     * same default.
     */
    private String bleName = "SOLDAFEN-RT-110";
    /**
     * True between onResume and onStop. The GATT callback reads it to skip showing the loading
     * dialog or changing the status views while the screen is hidden.
     */
    private boolean isVisible = false;
    private boolean checkOnResume = false; // 在后台时蓝牙打开了
    private LoadingDialog loadingDialog;
    /**
     * Message code posted once, 100 ms after the view is created, to run the first reconnect
     * check.
     */
    private static final int BEGIN_BLUETOOTH = 101;
    //初始化页面后开始蓝牙连接
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BEGIN_BLUETOOTH) {
                //判断蓝牙扫描前提是否满足，满足才能进行蓝牙扫描等操作
                if (!checkBleScanPrecondition()) return;
                // With no saved MAC there is nothing to reconnect, so the add state already drawn
                // in onViewCreated stays.
                if (bleMac != null) {
                    // Both the manager's connected flag and its connect state are checked. Only
                    // when both say connected is the existing link reused, by attaching this
                    // fragment's callback instead of connecting again.
                    if (BleManager.getInstance().isConnected(bleMac) && BleManager.getInstance().getConnectState(new BleDevice(bleMac)) != BluetoothProfile.STATE_DISCONNECTED) {
                        //如果已连接
                        setRemoteStatus(1);
                        BleManager.getInstance().addConnectGattCallback(new BleDevice(bleMac), bleGattCallback);
                    } else {
                        //盲连
                        setRemoteStatus(-1);
                        // Otherwise the screen shows offline and a scan starts for the saved
                        // address; a connect is only attempted once that address appears in the
                        // scan results.
                        scanAndConnect();
                    }
                }

            }
        }
    };
    /**
     * 从蓝牙设置返回后，若设备已取消配对则清除已保存的设备
     */
    ActivityResultLauncher<Intent> bleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Registered as a field initializer, so registration happens before the
                    // fragment is created, as the result API requires. The result code is ignored;
                    // the bonded-device list is read instead to decide whether the saved remote is
                    // still paired.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (!CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN
                                , Manifest.permission.BLUETOOTH_CONNECT})) return;
                    }
                    // With Bluetooth off the bonded list is empty, so the saved remote is kept.
                    if (getBluetoothAdapter() == null || !getBluetoothAdapter().isEnabled()) return;
                    // Linear search of the bonded devices by address. If bleMac is already null,
                    // equals never matches, isHave stays false, and the saved values are cleared
                    // again.
                    boolean isHave = false;
                    Set<BluetoothDevice> bondedDevices = getBluetoothAdapter().getBondedDevices();
                    for (BluetoothDevice bondedDevice : bondedDevices) {
                        if (bondedDevice.getAddress().equals(bleMac)) {
                            isHave = true;
                        }
                    }
                    // The saved remote is no longer bonded: the link is dropped, the MAC and name
                    // are forgotten in memory and in preferences, and the screen returns to the
                    // add state.
                    if (!isHave) {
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
     * 处理GPS设置、蓝牙开关设置返回
     */
    ActivityResultLauncher<Intent> gpsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The result is only logged. Running the precondition check again is what
                    // finds out whether location was turned on, and it shows the next dialog if a
                    // step still fails.
                    Log.e(TAG, "onActivityResult: gps result->" + result.toString());
                    checkBleScanPrecondition();
                }
            });
    /**
     * One callback shared by every connect in this fragment: the scan-list choice, the rescan, the
     * bond and ACL broadcasts, and reuse of an existing link.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e(TAG, "onStartConnect: 开始连接");
            if (!isVisible) return;
            // The loading dialog is created lazily and reused. It is shown only when it has no
            // dialog yet or that dialog is hidden, so repeated connect starts do not stack copies.
            if (loadingDialog == null) loadingDialog = new LoadingDialog();
            if (loadingDialog.getDialog() == null) {
                loadingDialog.show(requireActivity().getSupportFragmentManager(), "loadingDialog");
            } else if (!loadingDialog.getDialog().isShowing()) {
                loadingDialog.show(requireActivity().getSupportFragmentManager(), "loadingDialog");
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(TAG, "onConnectFail: 连接失败");
            if (loadingDialog != null) loadingDialog.dismiss();
            // Only a failure for the saved remote retries, and only while Bluetooth is on; the
            // retry is a fresh scan for that MAC. A failure for any other device only dismisses
            // the loading dialog.
            if (bleMac != null && bleMac.equals(bleDevice.getMac())) {
                if (BleManager.getInstance().isBlueEnable())
                    scanAndConnect();
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onConnectSuccess: 连接成功");
            if (loadingDialog != null) loadingDialog.dismiss();
            // The MAC is saved before the permission check. On Android 12 and later without
            // BLUETOOTH_CONNECT the method returns here, leaving the stored name and the status
            // view unchanged.
            bleMac = bleDevice.getMac();
            SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", bleMac);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            bleName = bleDevice.getName();
            SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_name", bleDevice.getName());
            if (isAdded()) setRemoteStatus(1);

        }

        @Override
        public void onDisConnected(boolean isActiveDisconnect, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onDisConnected: 连接断开");
            // Callbacks are cleared and the manager is destroyed even when the screen is hidden;
            // only the status update is skipped in that case.
            BleManager.getInstance().clearCharacterCallback(bleDevice);
            BleManager.getInstance().destroy();
            if (!isVisible) return;
            // A null MAC here means the user removed the remote, so the add state is shown instead
            // of offline.
            if (bleMac == null) {
                //没有连接任何设备
                setRemoteStatus(0);
            } else {
                setRemoteStatus(-1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_manager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The saved device is restored before the views are wired, so the first setRemoteStatus
        // call reflects it. The name falls back to the same default the field uses.
        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        bleName = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_name", "SOLDAFEN-RT-110");
        // The cast assumes the host is PersonalCenterTabActivity and throws a ClassCastException
        // for any other activity.
        activity = (PersonalCenterTabActivity) getActivity();
        llAddRemote = view.findViewById(R.id.ll_add_remote);
        ivAddRemote = view.findViewById(R.id.iv_add_remote);
        llRemoteStatus = view.findViewById(R.id.ll_remote_status);
        ivRemoteStatus = view.findViewById(R.id.iv_remote_status);
        tvRemoteStatus = view.findViewById(R.id.tv_remote_status);
        ivRemoveRemoteControl = view.findViewById(R.id.iv_remove_remote_control);
        ivRemoveRemoteControl.setOnClickListener(this);
        ivRemoteStatus.setOnClickListener(this);
        tvCancelBonder = view.findViewById(R.id.tv_cancel_bonder);
        tvCancelBonder.setOnClickListener(this);
        ivAddRemote.setOnClickListener(this);
        //注册蓝牙广播接收器用于接收蓝牙变化
        registerBleReceiver();
        // A saved remote is first drawn as offline even if a link already exists. The delayed
        // message switches it to online after checking the manager.
        if (bleMac == null) {
            //没有连接任何设备
            setRemoteStatus(0);
        } else {
            setRemoteStatus(-1);
        }
        //页面创建后延时100毫秒再开始蓝牙连接
        handler.sendEmptyMessageDelayed(BEGIN_BLUETOOTH, 100);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 获取蓝牙适配器对象，缺少蓝牙权限时返回null
     */
    private BluetoothAdapter getBluetoothAdapter() {
        // On Android 12 and later both scan and connect permissions must be granted. Otherwise
        // null is returned, and callers treat that the same as Bluetooth being unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN
                    , Manifest.permission.BLUETOOTH_CONNECT})) return null;
        }
        BluetoothManager manager = (BluetoothManager) requireActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared again in onStop, so the flag covers only the foreground period.
        isVisible = true;
        if (checkOnResume) {
            checkOnResume = false;
            handler.sendEmptyMessage(BEGIN_BLUETOOTH);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Remove button. Remotes named RT-110 are forgotten inside the app after a confirm dialog.
        // Other models must be unpaired in system settings, and bleLauncher clears the saved
        // device on return if the bond is gone.
        if (id == R.id.iv_remove_remote_control) {
            if (bleMac != null) {
                if (bleName.contains("RT-110")) {
                    RemoveRemoteManagerDialog dialog = new RemoveRemoteManagerDialog();
                    // The confirm callback disconnects, clears the MAC and name in memory and in
                    // preferences, and shows the add state.
                    dialog.setOnRemoveCallback(() -> {
                        BleManager.getInstance().disconnect(bleMac);
                        bleMac = null;
                        bleName = null;
                        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_mac", null);
                        SharedPreferencesUtils.putString("teleprompter_x17", "message_ble_name", null);
                        setRemoteStatus(0);
                    });
                    dialog.show(requireActivity().getSupportFragmentManager(), "removeremotemanagerdialog");
                } else {
                    RemoveRemoteManagerBondedDialog dialog = new RemoveRemoteManagerBondedDialog();
                    dialog.setOnGoSetting(() -> bleLauncher.launch(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
                    dialog.show(requireActivity().getSupportFragmentManager(), "removeremotemanagerbondeddialog");
                }

            }
        } else if (id == R.id.iv_add_remote) {
            // The scan list dialog opens only once every precondition passes. This fragment is its
            // listener, so the device the user picks comes back through connectBleListener.
            if (checkBleScanPrecondition()) {
                bleScanListDialog = new BleScanListDialog();
                bleScanListDialog.setOnConnectBleListener(RemoteManagerFragment.this);
                bleScanListDialog.show(requireActivity().getSupportFragmentManager(), "bleScanListDialog");
            }
        } else if (id == R.id.iv_remote_status) {
            // Tapping the status icon retries only when a remote is saved and the manager does not
            // report it as connected.
            if (bleMac != null && (!BleManager.getInstance().isConnected(bleMac) || BleManager.getInstance().getConnectState(new BleDevice(bleMac)) == BluetoothProfile.STATE_DISCONNECTED)) {
                if (checkBleScanPrecondition()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (!CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN
                                , Manifest.permission.BLUETOOTH_CONNECT})) return;
                    }
                    // getName is checked for null first. If it is null, or matches none of the
                    // three model strings, the scan path is used instead of bonding.
                    if (new BleDevice(bleMac).getName() != null && (new BleDevice(bleMac).getName().contains("RT111") || new BleDevice(bleMac).getName().contains("RT113") || new BleDevice(bleMac).getName().contains("RT112"))) {
                        //区分AT-111和RT-110配对流程
                        boundAndConnectRT111(bleMac);
                    } else {
                        scanAndConnect();
                    }
                }
            }
        } else if (id == R.id.tv_cancel_bonder) {
            // Opens system Bluetooth settings; bleLauncher checks the bonded list when the user
            // returns.
            bleLauncher.launch(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Status codes: 0 shows only the add button, 1 shows the remote as online with a selected
     * icon, and -1 shows it as offline with an unselected icon. Any other value changes nothing.
     * For example, status 1 with a name containing RT112 gives the RT112 icon, selected, with the
     * online text; a null or other name gives the standard icon.
     */
    private void setRemoteStatus(int status) {
        // Skipped until onViewCreated has bound the views, so a callback that arrives early cannot
        // touch null views.
        if (ivRemoveRemoteControl == null || llAddRemote == null || llRemoteStatus == null || ivRemoteStatus == null || tvRemoteStatus == null)
            return;
        switch (status) {
            case 0:
                ivRemoveRemoteControl.setVisibility(View.GONE);
                llAddRemote.setVisibility(View.VISIBLE);
                llRemoteStatus.setVisibility(View.GONE);
                break;
            case 1:
                ivRemoveRemoteControl.setVisibility(View.VISIBLE);
                llAddRemote.setVisibility(View.GONE);
                llRemoteStatus.setVisibility(View.VISIBLE);
                if (bleName != null && bleName.contains("RT112")) {
                    ivRemoteStatus.setImageResource(R.drawable.icon_remote_control_rt112);
                } else {
                    ivRemoteStatus.setImageResource(R.drawable.icon_remote_control);
                }

                ivRemoteStatus.setSelected(true);
                tvRemoteStatus.setText(getResources().getString(R.string.remote_online));
                break;
            case -1:
                ivRemoveRemoteControl.setVisibility(View.VISIBLE);
                llAddRemote.setVisibility(View.GONE);
                llRemoteStatus.setVisibility(View.VISIBLE);
                if (bleName != null && bleName.contains("RT112")) {
                    ivRemoteStatus.setImageResource(R.drawable.icon_remote_control_rt112);
                } else {
                    ivRemoteStatus.setImageResource(R.drawable.icon_remote_control);
                }
                ivRemoteStatus.setSelected(false);
                tvRemoteStatus.setText(getResources().getString(R.string.remote_offline));
                break;
        }
    }

    /**
     * Offers to open location settings; gpsLauncher runs the precondition check again when the
     * user comes back.
     */
    private void showOpenDescribeGpsDialog() {
        OpenDescribeGpsDialog dialog = new OpenDescribeGpsDialog();
        dialog.setGoSettingListener(new OpenDescribeGpsDialog.GoSettingListener() {
            @Override
            public void goSetting() {
                gpsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "openDescribeGpsDialog");
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        // The pending delayed start is dropped, the receiver is unregistered and any running scan
        // is cancelled, so the startup message and scan results stop arriving after destruction.
        handler.removeCallbacksAndMessages(null);
        unregisterBluetoothReceiver();
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING)
            BleManager.getInstance().cancelScan();
        super.onDestroy();
    }

    /**
     * 判断蓝牙扫描前提是否满足
     * 1. APP所需权限都被授予
     * 2. 设备有GPS时保证已经打开GPS功能
     * 3. 手机蓝牙已经开启
     */
    private boolean checkBleScanPrecondition() {
        // Returns false without showing any dialog when the fragment is detached, so handler,
        // broadcast and launcher paths stop quietly.
        if (getActivity() == null) return false;
        // The steps run in order: permissions, then location, then the Bluetooth switch. Only the
        // first failing step shows its dialog, and each dialog's follow-up runs this check again,
        // so the user is led through one step at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN
                    , Manifest.permission.BLUETOOTH_CONNECT})) {
                OpenBluetoothPermissionDialog dialog = new OpenBluetoothPermissionDialog();
                dialog.setOnLocalPermissionApply(() -> requestBlueScanConnectPermission());
                dialog.show(requireActivity().getSupportFragmentManager(), "openbluetoothpermissiondialog");
                return false;
            }
        } else {
            // Before Android 12, BLE scanning needs fine location permission instead of the scan
            // and connect permissions.
            if (!CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                OpenDescribeLocalPermissionDialog dialog = new OpenDescribeLocalPermissionDialog();
                dialog.setOnLocalPermissionApply(() -> requestLocalPermission());
                dialog.show(requireActivity().getSupportFragmentManager(), "openLocalPermissionDialog");
                return false;
            }
        }
        //判断是否需要检查并打开GPS
        if (CustomUtils.hasGPSDevice(requireActivity()) && !CustomUtils.checkGPSIsOpen(requireActivity())) {
            showOpenDescribeGpsDialog();
            return false;
        }
        //判断蓝牙是否打开
        if (getBluetoothAdapter() == null || !getBluetoothAdapter().isEnabled()) {
            OpenDescribeBleDialog dialog = new OpenDescribeBleDialog();
            dialog.setGoSettingListener(() -> gpsLauncher.launch(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
            dialog.show(requireActivity().getSupportFragmentManager(), "openDescribeBleDialog");
            return false;
        }
        return true;
    }

    private void requestLocalPermission() {
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        // Granting runs the whole check again, so the next unmet step (location or the Bluetooth
        // switch) is shown. Denial only shows a toast.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Log.e(TAG, "accept: aBoolean---->" + aBoolean);
                if (aBoolean) {
                    checkBleScanPrecondition();
                } else {
                    //权限拒绝
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private void requestBlueScanConnectPermission() {
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        // Same flow as the location request, but for the Android 12 scan and connect pair; the
        // check runs again only if both are granted.
        rxPermissions.request(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    //权限获取成功，重新检查扫描前提
                    checkBleScanPrecondition();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 注册蓝牙状态广播监听者
     */
    private void registerBleReceiver() {
        // The receiver object is reused across registrations. unregisterBluetoothReceiver sets it
        // to null, so a second unregister is skipped.
        if (mReceive == null) {
            mReceive = new RemoteManagerFragment.BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        //监听蓝牙开关及连接状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //监听配对状态改变
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // The overload with a flags argument is used from Android O on. RECEIVER_EXPORTED lets the
        // system's Bluetooth broadcasts reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().registerReceiver(mReceive, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(mReceive, intentFilter);
        }
    }

    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            requireActivity().unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    @Override
    public void connectBleListener(BleDevice bleDevice) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN
                    , Manifest.permission.BLUETOOTH_CONNECT})) return;
        }
        if (bleDevice.getName() != null && (bleDevice.getName().contains("RT111") || bleDevice.getName().contains("RT113") || bleDevice.getName().contains("RT112"))) {
            //区分AT-111和RT-110配对流程
            boundAndConnectRT111(bleDevice.getMac());
        } else {
            BleManager.getInstance().connect(bleDevice, bleGattCallback);
        }
    }

    private void scanAndConnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(MyApplication.getInstance(), new String[]{Manifest.permission.BLUETOOTH_SCAN
                    , Manifest.permission.BLUETOOTH_CONNECT})) return;
        }
        // Cancelling first makes this scan replace any scan that is already running.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING)
            BleManager.getInstance().cancelScan();
        CustomUtils.setScanTime(0);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                //判断蓝牙是否匹配
                if (bleDevice.getMac().equals(bleMac)) {
                    Log.e(TAG, "onScanning: 扫描到目标设备");
                    BleManager.getInstance().cancelScan();
                    // 广播里没有名字时，用保存的名字区分型号
                    String name = bleDevice.getName() == null ? String.valueOf(bleName) : bleDevice.getName();
                    if (name.contains("RT111") || name.contains("RT113") || name.contains("RT112")) {
                        //区分AT-111和RT-110配对流程
                        boundAndConnectRT111(bleDevice.getMac());
                    } else {
                        BleManager.getInstance().connect(bleDevice, bleGattCallback);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
    }

    /**
     * The device is bonded or connected depending on its bond state. The first value checked
     * starts createBond, and the connect then comes from the bond broadcast; the second connects
     * at once. Any other bond state does nothing.
     */
    private void boundAndConnectRT111(String mac) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                return;
        }
        BluetoothDevice device = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac);
        Log.e(TAG, "connectBleListener: 配对状态--》" + device.getBondState());
        if (device.getBondState() == 10) {
            //未配对则先配对，配对成功后在广播中连接
            device.createBond();
        } else if (device.getBondState() == 12) {
            BleManager.getInstance().connect(mac, bleGattCallback);
        }
    }

    /**
     * Receives bond, adapter-switch and ACL broadcasts for the host activity. It reads and updates
     * the fragment's saved-device state and calls back into the same connect paths the UI uses.
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive: action--->" + action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later every broadcast is ignored without BLUETOOTH_CONNECT,
                // since reading device names and bond state needs that permission.
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            //蓝牙开关状态广播不带设备信息
            if (bluetoothDevice == null && !BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) return;
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    //配对状态改变监听
                    Log.e(TAG, "onReceive: 配对状态改变----");
                    switch (bluetoothDevice.getBondState()) {
                        case BluetoothDevice.BOND_BONDED:
                            //配对完成
                            Log.e(TAG, "onReceive: 配对成功--------");
                            //如果是配对完成就开始连接
                            if (bluetoothDevice.getName() != null && (bluetoothDevice.getName().contains("RT-110") || bluetoothDevice.getName().contains("RT111") || bluetoothDevice.getName().contains("RT113") || bluetoothDevice.getName().contains("RT112")) && !BleManager.getInstance().isConnected(bluetoothDevice.getAddress())) {
                                // Bonding finished for a known model name that is not yet
                                // connected, so the connect starts now; this completes the path
                                // begun by createBond. The address is not compared with bleMac, so
                                // any matching remote that bonds is connected.
                                BleManager.getInstance().connect(bluetoothDevice.getAddress(), bleGattCallback);
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Log.e(TAG, "onReceive: 配对中---------");
                            break;

                        case BluetoothDevice.BOND_NONE:
                            Log.e(TAG, "onReceive: 配对失败------");
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    //蓝牙开关状态监听
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            //蓝牙关闭
                            if (bleMac != null) {
                                BleManager.getInstance().removeNotifyCallback(new BleDevice(bleMac), CustomUtils.UUID_NOTIFY);
                                BleManager.getInstance().destroy();
                            }
                            setRemoteStatus(-1);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // After Bluetooth comes back on, a saved remote that is already bonded
                            // is left to the ACL broadcast below. Only an unbonded one is found
                            // again by scanning.
                            if (bleMac == null) return;
                            // In the background no dialog may be shown; onResume checks again.
                            if (!isVisible) {
                                checkOnResume = true;
                                break;
                            }
                            if (checkBleScanPrecondition()) {
                                if (BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac).getBondState() == BluetoothDevice.BOND_BONDED)
                                    return;
                                scanAndConnect();
                            }
                            break;
                    }
                }
                break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    //已配对的RT111/RT112/RT113重新连上系统蓝牙时，再建立BLE连接
                    if (bleMac == null || bluetoothDevice.getName() == null)
                        return;
                    // Reconnects the saved remote when its system link returns, but only for
                    // bonded RT111, RT112 or RT113 models that the manager does not already report
                    // as connected.
                    if (bluetoothDevice.getAddress().equals(bleMac)) {
                        if ((bluetoothDevice.getName().contains("RT111") || bluetoothDevice.getName().contains("RT113") || bluetoothDevice.getName().contains("RT112")) && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED && !BleManager.getInstance().isConnected(bluetoothDevice.getAddress())) {
                            BleManager.getInstance().connect(bleMac, bleGattCallback);
                        }
                    }

                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // Any ACL drop with no saved remote shows the add state. With a remote saved,
                    // only a drop of that exact address shows offline.
                    if (bleMac == null) {
                        //没有连接任何设备
                        setRemoteStatus(0);
                    } else {
                        //蓝牙断开连接
                        if (bluetoothDevice.getAddress().equals(bleMac)) {
                            setRemoteStatus(-1);
                        }
                    }
                    break;
            }
        }
    }
}
