/*
 * Home screen that lists script folders and keeps a paired Bluetooth remote connected. onCreate
 * copies the saved user into the User singleton, makes sure the local, cloud and default folders
 * exist, builds the folder list and wires its click, more and network listeners, then shows the
 * remote reminder and registers a Bluetooth broadcast receiver. onResume reloads the folders,
 * fetching cloud captions when online and signed in. When a remote MAC is saved, it either
 * reattaches bleGattCallback to a live link or reconnects through the bonded list, a BLE scan or
 * bonding. bleGattCallback and BluetoothStateBroadcastReceive share bleMac and ivBle and keep the
 * icon's selected state in step with the link. onStop and onDestroy detach callbacks and release
 * the receiver, the network listener and the BLE manager.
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
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.FolderAdapter;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.CannotUseCloudFolderDialog;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.CreateNewFolderDialog;
import com.soldafen.teleprompter_x17.custom.DeleteFolderDialog;
import com.soldafen.teleprompter_x17.custom.EditFolderDialog;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.RenameFolderDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.custom.VerticalSpaceItemDecoration;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import soldafen.clj.fastble.BleManager;
import soldafen.clj.fastble.callback.BleGattCallback;
import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;
import soldafen.clj.fastble.exception.BleException;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Time of the last back press that only showed the exit toast. It starts at 0, so the first
     * press always falls outside the 2000 ms window.
     */
    private long firstPressedTime;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRight;
    private RecyclerView recyclerView;
    private ImageView ivFlolderAdd;
    private ImageView ivBle;
    private LinearLayout llBleReminder;
    private TextView tvReminderContent;
    private View viewGray;
    private ImageView ivSelect;

    /**
     * Folders in display order. Index 1 is treated as the cloud folder by the click handler and by
     * refreshFolders, so the list must hold at least two entries. refreshFolders replaces this
     * field with a new list rather than refilling it, and hands each new list to the adapter.
     */
    private List<Folder> folders = new ArrayList<>();
    private FolderAdapter folderAdapter;
    /**
     * Cloud document briefs from the latest caption fetch. The callback in refreshFolders replaces
     * the whole list, and a click on the cloud row passes it to the cloud list screen.
     */
    private ArrayList<CloudDocumentBrief> cloudDocumentBriefs = new ArrayList<>();

    /**
     * True while the folder list is in edit mode. Only the tv_right branch of onClick toggles it,
     * and while it is set, row taps are ignored.
     */
    private boolean isEdit = false;
    /**
     * Non-null from registerBleReceiver until unregisterBluetoothReceiver removes it; the null
     * check there relies on this.
     */
    private BluetoothStateBroadcastReceive mReceive;
    /**
     * MAC of the bound remote; null means none is bound. It is re-read from preferences in
     * initBoundedRemote and on each onResume, and the scan callback, the GATT callback and the
     * receiver read it at the moment they fire.
     */
    private String bleMac;
    /**
     * Saved remote name, read only once in initBoundedRemote, with a default when none is stored.
     * In onResume it chooses between scan-connect and the bonded-list reconnect, and it stands in
     * for the model when a scan result carries no name.
     */
    private String bleName;


    /**
     * Looks up each view and routes their clicks to onClick, including the reminder's ok and
     * add-remote buttons and the gray mask. It must run before anything below touches these
     * fields.
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        recyclerView = findViewById(R.id.recycleview);
        ivFlolderAdd = findViewById(R.id.iv_folder_add);
        ivBle = findViewById(R.id.iv_search);
        llBleReminder = findViewById(R.id.ll_ble_reminder);
        tvReminderContent = findViewById(R.id.tv_reminder_content);
        viewGray = findViewById(R.id.view_gray);
        ivSelect = findViewById(R.id.iv_select);

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivFlolderAdd.setOnClickListener(this);
        ivBle.setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_add_remote).setOnClickListener(this);
        viewGray.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //初始化View
        initView();

        //从SharedPreferences中读取User,依次给User数据赋值
        User user = SharedPreferencesUtils.getUser("teleprompter_x17", "message_user");
        // Each saved field is copied into the User singleton one at a time, so the rest of the app
        // reads the same email, base path and other details through User.getInstance(). The base
        // path has to be set here before the folder paths below are built from it.
        User.getInstance().setEmail(user.getEmail());
        User.getInstance().setNickName(user.getNickName());
        User.getInstance().setBasePath(user.getBasePath());
        User.getInstance().setPwd(user.getPwd());
        User.getInstance().setBirthday(user.getBirthday());
        User.getInstance().setGender(user.getGender());
        Log.e(TAG, "onCreate: user -> " + user.toString());

        //创建文件夹
        //本地文件夹路径
        File localFile = new File(User.getInstance().getBasePath() + File.separator + "All_documents");
        // createOrExistsDir returns without change when the folder already exists, so these three
        // calls can run on every create.
        FileUtils.createOrExistsDir(localFile);
        //云文件夹路径
        File cloudFile = new File(User.getInstance().getBasePath() + File.separator + "Cloud_folder");
        FileUtils.createOrExistsDir(cloudFile);
        //默认文件夹路径
        File defaultFolder = new File(User.getInstance().getBasePath() + File.separator + "Default_script_folder");
        FileUtils.createOrExistsDir(defaultFolder);
        // The default script is written only while the application flag is false. The flag takes
        // the write result, so a failed write leaves it false and the write is tried again on the
        // next create.
        if (!MyApplication.getInstance().isDefaultFileFlag()){
            boolean b = FileIOUtils.writeFileFromString(defaultFolder.getAbsolutePath() + File.separator + getResources().getString(R.string.default_script_title),
                    getResources().getString(R.string.default_script_content));
            MyApplication.getInstance().setDefaultFileFlag(b); //声明文件写入标签，不用再重新写入了
        }

        // Reuses the shared title bar: the back slot becomes the personal center entry, the right
        // text starts as the edit toggle, and the search slot shows the Bluetooth icon.
        ivBack.setImageResource(R.mipmap.icon_personal_center);
        tvRight.setText(getResources().getString(R.string.edit));
        tvTitle.setText(getResources().getString(R.string.soldafen_teleprompter));
        ivBle.setVisibility(View.VISIBLE);
        ivBle.setImageResource(R.drawable.icon_blue);

        //修改启动标签为true
        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_launch", true);

        // Initial read only; onResume replaces this list again through refreshFolders(true) right
        // after create.
        folders = CustomUtils.getAllFolders();

        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(100, 1);
        recyclerView.addItemDecoration(itemDecoration);
        folderAdapter = new FolderAdapter(MainActivity.this, folders);
        recyclerView.setAdapter(folderAdapter);

        // Position 1 opens the cloud list only when User has an email and no caption fetch is
        // running. Any other position opens DocumentListActivity with that folder and its index.
        // Example: tapping position 1 while folderAdapter.isLoading() is true only shows the wait
        // toast and starts nothing.
        folderAdapter.setOnItemClickListener((parent, view, position) -> {

            // In edit mode row taps do nothing, so entering a folder first needs tv_right to leave
            // edit mode.
            if (isEdit) return;
            if (position == 1) {
                if (User.getInstance().getEmail() == null) {
                    CannotUseCloudFolderDialog cannotUseCloudFolderDialog = new CannotUseCloudFolderDialog(MainActivity.this);
                    cannotUseCloudFolderDialog.show(getSupportFragmentManager(), "cannotusecloudfolderdialog");
                } else {
                    //如果正在加载中
                    if (folderAdapter.isLoading()) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent intent = new Intent(MainActivity.this, CloudFolderDocumentListActivity.class);
                        intent.putExtra("intent_cloud_document_brief", cloudDocumentBriefs);
                        startActivity(intent);
                    }
                }
            } else {
                Log.e(TAG, "onCreate: 点击文件夹，进入文档列表");
                Intent intent = new Intent(MainActivity.this, DocumentListActivity.class);
                intent.putExtra("intent_position", position);
                intent.putExtra("intent_folder", folders.get(position));
                startActivity(intent);
            }
        });

        // The more button opens EditFolderDialog. Its rename and delete actions open their own
        // dialogs, which receive the adapter, the current folders list and the row position.
        folderAdapter.setonMoreClickListener((view, position) -> {
            Log.e(TAG, "onMoreClick: 点击了" + folders.get(position).getFile().getName() + "的more按钮");
            EditFolderDialog editFolderDialog = new EditFolderDialog();
            editFolderDialog.show(getSupportFragmentManager(), "EditFolderDialog");
            editFolderDialog.setOnRenameClickListener(() -> {
                new RenameFolderDialog(MainActivity.this, folderAdapter, folders, position).show(getSupportFragmentManager(), "RenameFolderDialog");
            });
            editFolderDialog.setOnDeleteClickListener(() -> {
                DeleteFolderDialog deleteFolderDialog = new DeleteFolderDialog(MainActivity.this, folderAdapter, folders, position);
                deleteFolderDialog.show(getSupportFragmentManager(), "DeleteFolderDialog");
                // After a delete, the list is re-read without a cloud reload, which keeps the
                // cloud count held at index 1. performClick on tv_right then runs the edit toggle
                // in onClick once, flipping isEdit and every folder's select flag.
                deleteFolderDialog.setDeleteOver(() -> {
                    refreshFolders(false);
                    tvRight.performClick();
                });
            });
        });

        //刷新adapter对无网的标记
        folderAdapter.setNoNetwork(!NetworkUtils.isConnected());
        //注册网络变化
        NetworkUtils.registerNetworkStatusChangedListener(listener);

        // Both run only in onCreate. The receiver stays registered until the double-back exit or
        // onDestroy removes it.
        initBoundedRemote();
        registerBleReceiver();
    }


    /**
     * 初始化绑定的遥控器
     */
    private void initBoundedRemote() {
        // null means no remote is bound, which is the only case that can show the reminder below.
        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        bleName = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_name", "SOLDAFEN-RT-110");
        Log.e(TAG, "onCreate: bleMac---->" + bleName + "/" + bleMac);
        if (bleMac == null){
            Log.e(TAG, "onCreate: bleMac为null-------");
            // The reminder flag defaults to true, so the overlay keeps appearing until it is
            // dismissed with the check box selected. ivSelect starts selected, so tapping ok or
            // add-remote without touching it stores false and hides the reminder on later
            // launches.
            boolean flag = SharedPreferencesUtils.getBoolean("teleprompter_x17", "message_blue_reminder", true);
            if (flag){
                // Renders the HTML text with inline images from the image getter, and lets it
                // scroll when it is longer than the view.
                tvReminderContent.setText(Html.fromHtml(CustomUtils.descString(this), CustomUtils.getImageGetterInstance(this), null));
                tvReminderContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                // The gray mask takes touches under the reminder. Its branch in onClick does
                // nothing, so the screen behind stays unreachable until ok or add-remote hides it.
                viewGray.setVisibility(View.VISIBLE);
                llBleReminder.setVisibility(View.VISIBLE);
                ivSelect.setSelected(true);
            }
        }
    }

    /**
     * Unregisters at most once. Both the double-back exit and onDestroy call this, and nulling
     * mReceive keeps the second call from passing an already removed receiver to
     * unregisterReceiver, which would throw.
     */
    private void unregisterBluetoothReceiver() {
        if (mReceive != null){
            Log.e(TAG, "unregisterBluetoothReceiver: 注销广播----");
            unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    /**
     * Creates the receiver once and registers it for adapter on/off, link connect and disconnect,
     * and bond changes. On/off changes arrive through ACTION_STATE_CHANGED and are sorted by the
     * receiver's nested switch on EXTRA_STATE.
     */
    private void registerBleReceiver() {
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        //当蓝牙状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        /*****蓝牙设备连接状态******/
        // 连接
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // 断开
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // 设备绑定状态
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 关闭
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        // 开启
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        /** 注册广播 **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From O on, the receiver is registered with the exported flag so system Bluetooth
            // broadcasts reach it; older versions use the two-argument form.
            registerReceiver(mReceive, intentFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(mReceive, intentFilter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ------------");
        // Runs first, so the folder list and cloud count refresh whenever the screen returns, even
        // when the Bluetooth steps below return early.
        refreshFolders(true);

        //如果为null说明并没有绑定蓝牙设备
        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        // bleMac is re-read here, so a remote bound or removed in RemoteManagerActivity takes
        // effect on return.
        if (bleMac == null){
            ivBle.setSelected(false);
        }else{
            // From S on, without both scan and connect permissions the method returns here and the
            // icon keeps its previous state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                boolean b = CustomUtils.checkPermission(this, new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT});
                if (!b) return;
            }
            //判断蓝牙是否开启
            boolean enabled = BleManager.getInstance().getBluetoothAdapter().isEnabled();
            if (!enabled){
                ivBle.setSelected(false);
            }else{
                //有绑定设备，判断是否已连接
                boolean connected = BleManager.getInstance().isConnected(bleMac);
                //已连接，并且设备当前连接状态为已连接
                if (connected && BleManager.getInstance().getConnectState(new BleDevice(bleMac)) == 2){
                    //添加连接回调
                    BleManager.getInstance().addConnectGattCallback(new BleDevice(bleMac), bleGattCallback);
                    // A live link only needs bleGattCallback attached again, because onStop
                    // removed it. The icon is selected at once rather than waiting for a connect
                    // event.
                    ivBle.setSelected(true);
                }else{
                    //没连接上
                    //判断型号
                    if (bleName != null && bleName.contains("RT-110")){
                        //扫描连接（rt110）
                        scanAndConnect();
                    }else{
                        // Any other saved name first tries the system bonded list, and
                        // managerBoundDevice falls back to a scan when the MAC is not there.
                        managerBoundDevice(bleMac);
                    }
                    // The icon stays unselected until onConnectSuccess selects it.
                    ivBle.setSelected(false);
                }

            }
        }
    }


    /**
     * 绑定到已配对的设备
     */
    private void managerBoundDevice(String deviceMac) {
        // Looks for deviceMac among the system's bonded devices. A match is connected through
        // BleManager, or, if it is already connected, only gets bleGattCallback attached. With no
        // match it falls back to scanAndConnect. From S on, a missing connect permission returns
        // before anything is tried.
        boolean hasTargetDevice = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // 获取系统蓝牙适配器
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // 已配对设备
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        // Every bonded entry is checked even after a match; hasTargetDevice only records whether
        // any of them matched.
        for (BluetoothDevice bluetoothDevice : bondedDevices) {
            Log.e(TAG, "managerBoundDevice: bluetoothDevice--->" + bluetoothDevice.getAddress());
            if (bluetoothDevice.getAddress().equals(deviceMac)){
                //说明已经配对
                if (!BleManager.getInstance().isConnected(bluetoothDevice.getAddress())){
                    BleDevice bleDevice = new BleDevice(bluetoothDevice.getAddress());
                    BleManager.getInstance().connect(bleDevice, bleGattCallback);
                }else{
                    BleManager.getInstance().addConnectGattCallback(new BleDevice(bluetoothDevice.getAddress()), bleGattCallback);
                }
                hasTargetDevice = true;
            }
        }
        Log.e(TAG, "managerBoundDevice: hasTargetMac--->" + hasTargetDevice);
        if (!hasTargetDevice){
            scanAndConnect();
        }
    }


    /**
     * 绑定RT111,RT112,RT113
     */
    private void boundAndConnectRT111(String deviceMac) {
        // Bond-first path for the three names matched in onScanning. An unbonded device gets
        // createBond, and its connect is then left to the receiver's BOND_BONDED branch. A bonded
        // device is connected directly, and a device that is still bonding is left alone.
        BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceMac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        int bondState = device.getBondState();
        if (bondState == BluetoothDevice.BOND_NONE){
            //没绑定，就绑定
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceMac);
            bluetoothDevice.createBond();
        }else if (bondState == BluetoothDevice.BOND_BONDED){
            //已经绑定，就连接
            BleManager.getInstance().connect(deviceMac, bleGattCallback);
        }
    }

    /**
     * 扫描连接（rt110）
     */
    private void scanAndConnect() {
        // Scans for bleMac and connects on the first match. From S on, a missing scan or connect
        // permission returns without scanning. A scan already running is cancelled first so that
        // this callback's scan can start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            boolean b = CustomUtils.checkPermission(this, new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT});
            if (!b) return;
        }
        //扫描时/停止扫描
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING){
            //如果正在扫描，就停止扫描
            BleManager.getInstance().cancelScan();
        }
        //设置扫描时间
        CustomUtils.setScanTime(10);
        //开始扫描
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // bleMac is read as each result arrives, so the scan matches whatever MAC is
                // current at that moment; every other device is ignored.
                if (bleDevice.getMac().equals(bleMac)){
                    Log.e(TAG, "onScanning: 扫描到目标设备");
                    //停止扫描
                    BleManager.getInstance().cancelScan();
                    // 广播里没有名字时，用保存的名字区分型号
                    String name = bleDevice.getName() == null ? String.valueOf(bleName) : bleDevice.getName();
                    // Example: a result with no advertised name while the saved name contains
                    // RT112 goes to boundAndConnectRT111. If bleName is also null, String.valueOf
                    // yields the text "null", which contains none of the three, so a direct
                    // connect follows.
                    if (name.contains("RT111") || name.contains("RT113") || name.contains("RT112")){
                        boundAndConnectRT111(bleDevice.getMac());
                    }else{
                        BleManager.getInstance().connect(bleDevice, bleGattCallback);
                    }
                }
            }

            // A scan that ends without a match does nothing more: the icon stays unselected and no
            // retry is scheduled here.
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    /**
     * 刷新folders
     *
     * @param isLoadData 是否加载云数据
     */
    private void refreshFolders(boolean isLoadData) {
        // With isLoadData true, the folders are re-read and, when online with a signed-in User,
        // the adapter is marked loading and cloud captions are requested. The callback later
        // stores the briefs, clears loading and sets the count at index 1. With false, the folders
        // are re-read without network access and the old count at index 1 is copied into the new
        // list.
        if (isLoadData) {
            folders.clear();
            folders = CustomUtils.getAllFolders();
            if (NetworkUtils.isConnected() &&
                    User.getInstance().getEmail() != null) {
                folderAdapter.setLoading(true);
                //访问云文件夹，获得摘要
                CustomUtils.getCloudDocumentsCaption(this);
                //回调里面的操作：赋值，修改个数
                CustomUtils.setCloudDataCallback(cloudDocumentBriefs -> {
                    this.cloudDocumentBriefs = cloudDocumentBriefs;
                    folderAdapter.setLoading(false);
                    // Writes into whichever list the folders field holds when the callback runs.
                    // Example: 5 briefs set index 1 to 5, and a later refreshFolders(false) keeps
                    // that 5.
                    folders.get(1).setDocumentsNum(this.cloudDocumentBriefs.size());
                });
            }
        } else {
            // Read before clear so the count carries over into the newly read list; index 1 must
            // exist in both lists.
            int documentsNum = folders.get(1).getDocumentsNum();
            folders.clear();
            folders = CustomUtils.getAllFolders();
            folders.get(1).setDocumentsNum(documentsNum);
        }
        // Both paths hand the new list to the adapter, and the cloud callback later changes an
        // item inside that same list.
        folderAdapter.setDatas(folders);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ------------");
        // Detaches bleGattCallback from the bound device so GATT events stop reaching this screen
        // while it is hidden; onResume attaches it again when the link is still up. From S on, a
        // missing connect permission returns and leaves the callback attached.
        if (bleMac != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                BleManager.getInstance().removeConnectGattCallback(bleMac);
            }else{
                BleManager.getInstance().removeConnectGattCallback(bleMac);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: *******************");
        // Teardown stops a running scan, unregisters the network listener and the Bluetooth
        // receiver, then sets the launch flag.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            //如果正在扫描，就停止扫描
            BleManager.getInstance().cancelScan();
        }

        //取消网络监听
        NetworkUtils.unregisterNetworkStatusChangedListener(listener);
        //取消广播接收器（未经两次返回退出时）
        unregisterBluetoothReceiver();
        //启动标签设为true
        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_launch", true);

        // The bound remote is disconnected and BleManager destroyed only while that remote is
        // still connected; otherwise the manager is left as it is.
        if (bleMac != null && BleManager.getInstance().isConnected(bleMac)){
            BleManager.getInstance().disconnect(bleMac);
            BleManager.getInstance().destroy();
        }
        // The superclass teardown runs last, after all of the cleanup above.
        super.onDestroy();
    }

    //网络监听
    NetworkUtils.OnNetworkStatusChangedListener listener = new NetworkUtils.OnNetworkStatusChangedListener() {
        // Held in a field so that the same instance is registered in onCreate and unregistered in
        // onDestroy. Each callback only flips the adapter's no-network flag.
        @Override
        public void onDisconnected() {
            Log.e(TAG, "onDisconnected: 网络断开");
            //刷新folderAdapter的tag
            folderAdapter.setNoNetwork(true);
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            Log.e(TAG, "onConnected: 网络连接");
            //刷新folderAdapter的tag
            folderAdapter.setNoNetwork(false);
        }
    };

    /**
     * Registered as a field initializer because the result API requires registration before the
     * activity starts. It launches RemoteManagerActivity from the Bluetooth icon and only logs the
     * returned code.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.e(TAG, "onActivityResult: result.getResultCode-->" + result.getResultCode());
            result.getResultCode();
        }
    });


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            Intent intent = new Intent(MainActivity.this, PersonalCenterActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_right) {
            // Edit mode is shown by setting every folder's select flag and redrawing all rows. The
            // second tap clears the flags and restores the edit label.
            if (!isEdit) {
                //当前不处于编辑模式
                for (Folder folder: folders){
                    folder.setSelect(true);
                }
                folderAdapter.notifyDataSetChanged();
                isEdit = true;
                tvRight.setText(getResources().getString(R.string.complete));
            } else {
                for (Folder folder : folders) {
                    folder.setSelect(false);
                }
                folderAdapter.notifyDataSetChanged();
                isEdit = false;
                tvRight.setText(getResources().getString(R.string.edit));
            }
        } else if (id == R.id.iv_folder_add) {
            // The dialog receives the adapter, the live folder list and the current edit flag.
            CreateNewFolderDialog createNewFolderDialog = new CreateNewFolderDialog(MainActivity.this, folderAdapter, folders, isEdit);
            createNewFolderDialog.show(getSupportFragmentManager(), "CreateNewFolderDialog");
        } else if (id == R.id.iv_search) {
            // Goes through launcher rather than startActivity. Either way, onResume re-reads
            // bleMac on return.
            Intent intent = new Intent(this, RemoteManagerActivity.class);
            launcher.launch(intent);
        } else if (id == R.id.view_gray) {
            //点击遮罩不做处理
        } else if (id == R.id.iv_select){
            // The check box only toggles here; its state is stored when ok or add-remote is
            // tapped.
            if (ivSelect.isSelected()){
                ivSelect.setSelected(false);
            }else{
                ivSelect.setSelected(true);
            }
        }else if (id == R.id.tv_ok){
            // The mask hides at once and the opt-out is saved if checked. The reminder then
            // shrinks and slides into the Bluetooth icon.
            viewGray.setVisibility(View.GONE);
            //如果已选中，则设为false
            if (ivSelect.isSelected()){
                SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_blue_reminder", false);
            }
            //弹框的位置坐标
            int[] llLoc = new int[2];
            llBleReminder.getLocationOnScreen(llLoc);
            Log.e(TAG, "onViewClicked: 弹框的坐标-->" + llLoc[0] + "/" + llLoc[1]);

            //目标位置坐标
            int[] targetLoc = new int[2];
            int[] location = new int[2];
            ivBle.getLocationOnScreen(location);
            Log.e(TAG, "onViewClicked: 目标位置坐标-->" + location[0] + "/" + location[1]);
            //目标点中心点坐标
            targetLoc[0] = location[0] + ivBle.getWidth() / 2;
            targetLoc[1] = location[1] + ivBle.getHeight() / 2;
            Log.e(TAG, "onViewClicked: 目标位置中心点-->" + targetLoc[0] + "/" + targetLoc[1]);


            // false lets each child animation keep its own interpolator.
            AnimationSet animationSet = new AnimationSet(false);
            // Without a pivot the scale shrinks toward the panel's top-left corner. Combined with
            // the translation, that corner lands on the icon's center as the panel reaches zero
            // size.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, targetLoc[0] - llLoc[0], 0.0f, targetLoc[1] - llLoc[1]);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            // The 800 ms applies to all three children. Fill-after holds the shrunken state until
            // onAnimationEnd clears it and hides the panel, so the panel does not reappear at full
            // size in between.
            animationSet.setDuration(800);
            animationSet.setFillAfter(true);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llBleReminder.clearAnimation();
                    llBleReminder.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            llBleReminder.startAnimation(animationSet);
        }else if (id == R.id.tv_add_remote){
            Log.e(TAG, "onViewClicked: *************");
            //如果已选中，则设为false
            if (ivSelect.isSelected()){
                SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_blue_reminder", false);
            }

            // Hides both overlays without animation and opens RemoteManagerActivity through
            // startActivity, so no result comes back to launcher.
            viewGray.setVisibility(View.GONE);
            llBleReminder.setVisibility(View.GONE);
            startActivity(new Intent(this, RemoteManagerActivity.class));
        }
    }

    /**
     * 当点击手机的回退按钮
     */
    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms exits; the first one only shows a toast and records
        // the time. The Bluetooth receiver is unregistered on this exit path or in onDestroy.
        if (System.currentTimeMillis() - firstPressedTime < 2000) {
            //取消广播接收器
            unregisterBluetoothReceiver();
            // Finishes through the default back handling. The later onDestroy call to
            // unregisterBluetoothReceiver then finds mReceive already null.
            super.onBackPressed();
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            // Example: presses at 10000 ms and 11500 ms are 1500 ms apart and exit. A second press
            // at 12500 ms comes 2500 ms later, so it shows the toast again and restarts the
            // window.
            firstPressedTime = System.currentTimeMillis();
        }
    }

    /**
     * Shared by every connect and reattach call in this class, so its events set ivBle's selected
     * state. ivBle is null until initView runs, which is why each handler checks it.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e(TAG, "onStartConnect: 蓝牙开始连接");
            if (ivBle != null){
                ivBle.setSelected(false);
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(TAG, "onConnectFail: 蓝牙连接失败");
            if (ivBle != null){
                ivBle.setSelected(false);
            }
            // Retries only for the bound device and only while Bluetooth is on. Each failed
            // connect then starts a new scan through scanAndConnect.
            if (bleMac == null) return;
            if (bleDevice.getMac().equals(bleMac)){
                //判断是否开启蓝牙，如果已经开启，就重新扫描连接
                boolean blueEnable = BleManager.getInstance().isBlueEnable();
                if (blueEnable){
                    scanAndConnect();
                }
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onConnectSuccess: 蓝牙连接成功 -->" + bleDevice.getMac());
            if (ivBle != null){
                ivBle.setSelected(true);
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onDisConnected: 蓝牙断开连接");
            if (ivBle != null){
                ivBle.setSelected(false);
            }
        }
    };

    /**
     * Every action passes the null-device guard and, from S on, the connect-permission check
     * before the switch runs. A return inside the switch simply ends onReceive, since nothing
     * follows it.
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive: action--->" + action);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Every action but the Bluetooth on/off change reads the device, so such a broadcast
            // without a device extra is dropped here before any branch runs.
            if (device == null && !BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            switch (action) {
                // 蓝牙连接断开广播
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Log.e(TAG, "onReceive: 连接断开------->" + device.getAddress());
                    if (bleMac == null) return;
                    // Only the bound remote's disconnect clears the icon; drops of other devices
                    // are logged and ignored.
                    if (device.getAddress().equals(bleMac)){
                        //设备断开了连接
                        if (ivBle != null){
                            ivBle.setSelected(false);
                        }
                        // Only the bound remote's drop tears down the shared BLE manager.
                        BleManager.getInstance().destroy();
                    }
                    break;
                // 蓝牙连接广播
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Log.e(TAG, "onReceive: 连接------");
                    if (bleMac == null) return;
                    // Reconnects through BleManager only when the system link belongs to the bound
                    // remote, that remote is bonded, and BleManager does not already hold a
                    // connection to it.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED
                            && device.getAddress().equals(bleMac)) {
                        //判断是否已连接
                        boolean connected = BleManager.getInstance().isConnected(device.getAddress());
                        if (!connected){
                            BleManager.getInstance().connect(bleMac, bleGattCallback);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    Log.e(TAG, "onReceive: 配对状态改变----");
                    if (device == null) break;
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            //正在配对
                            Log.e(TAG, "onReceive: 配对中---------");
                            break;
                        // Any bonded device whose name contains one of the four markers is
                        // connected here, not only bleMac. This branch is where the createBond
                        // started in boundAndConnectRT111 turns into a connection.
                        case BluetoothDevice.BOND_BONDED:
                            //配对结束.判断配对的设备，是否为固件设备，进行连接
                            Log.e(TAG, "onReceive: 配对成功--------");
                            //RT110,RT111,RT112,RT113
                            if (device.getName() != null && (device.getName().contains("RT-110") ||
                                    device.getName().contains("RT111") ||
                                    device.getName().contains("RT113") ||
                                    device.getName().contains("RT112"))) {
                                //判断是否已连接，未连接就去连接
                                boolean connected = BleManager.getInstance().isConnected(device.getAddress());
                                if (!connected) {
                                    //未连接，就连接
                                    BleManager.getInstance().connect(device.getAddress(), bleGattCallback);
                                }
                            }
                            break;
                        case BluetoothDevice.BOND_NONE:
                            //取消配对或者配对失败
                            Log.e(TAG, "onReceive: 配对失败------");
                            break;
                        default:
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches neither STATE_OFF nor STATE_ON, so
                    // nothing happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.e(TAG, "onReceive: blueState-->" + blueState);
                    switch (blueState) {
                        // When Bluetooth turns off, the bound remote's notify callback is removed
                        // and BleManager destroyed, and then the icon is cleared.
                        case BluetoothAdapter.STATE_OFF:
                            if (bleMac != null) {
                                //指令注销，资源释放(RT110)
                                BleManager.getInstance().removeNotifyCallback(new BleDevice(bleMac), CustomUtils.UUID_NOTIFY);
                                BleManager.getInstance().destroy();
                            }
                            if (ivBle != null){
                                ivBle.setSelected(false);
                            }
                            break;
                        // When Bluetooth comes back on, an unbonded bound remote is found by
                        // scanning. For a bonded one, this branch starts nothing.
                        case BluetoothAdapter.STATE_ON:
                            if (bleMac != null) {
                                //判断是否配对
                                BluetoothDevice remoteDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac);
                                int bondState = remoteDevice.getBondState();
                                if (bondState != BluetoothDevice.BOND_BONDED) {
                                    //未配对，开始扫描连接
                                    scanAndConnect();
                                }
                            }
                            break;
                    }
            }
        }
    }
}
