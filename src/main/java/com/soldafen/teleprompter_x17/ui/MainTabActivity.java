/*
 * Runs the main document screen. A folder list fragment on one side picks which of two file-list
 * fragments is visible in a shared frame: local documents or cloud documents. Callbacks from those
 * fragments show and hide the toolbar's delete, move, upload, download and select-all icons.
 * Documents arrive through the system picker, a local web server or a cloud copy. Doc, docx and
 * pdf sources are turned into .txt on worker threads, and those threads report only through one
 * main-looper Handler, which opens and closes the loading dialogs and reloads both lists. A
 * Bluetooth broadcast receiver and a shared BleManager GATT callback keep a saved remote
 * reconnecting and mirror its link state in the selected flag of the Bluetooth icon.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.CreateNewDocumentDialog;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.FileParseFailedDialog;
import com.soldafen.teleprompter_x17.custom.ImportCloudAddDialog;
import com.soldafen.teleprompter_x17.custom.ImportExternalDocumentDialog;
import com.soldafen.teleprompter_x17.custom.ImportLargeFileDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDocumentDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDocumentWithProgressDialog;
import com.soldafen.teleprompter_x17.custom.NoWifiDialog;
import com.soldafen.teleprompter_x17.custom.SaveDocumentSucDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.fragment.FileCloudListFragment;
import com.soldafen.teleprompter_x17.fragment.FileListFragment;
import com.soldafen.teleprompter_x17.fragment.FolderListFragment;
import com.soldafen.teleprompter_x17.utils.CopyTextLibrary;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.FileParser;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.OnDocumentsRefreshListener;
import com.soldafen.teleprompter_x17.utils.OnParseListener;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.wlan.WebServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import soldafen.clj.fastble.BleManager;
import soldafen.clj.fastble.callback.BleGattCallback;
import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;
import soldafen.clj.fastble.exception.BleException;

/**
 * Implements the four CreateNewDocumentDialog callbacks itself. The dialog opened from the
 * add-file icon therefore sends each choice back to createNewDocument, importExternal, importLocal
 * or importCloud below.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener, CreateNewDocumentDialog.OnCreateNewDocument, CreateNewDocumentDialog.OnImportExternal, CreateNewDocumentDialog.OnImportLocal, CreateNewDocumentDialog.OnImportCloud {

    /**
     * The manage and multi-choice callbacks of the two list fragments drive the visibility of
     * these icons, and setFileListPosition hides them again. ivAddFile also switches its image
     * between the add icon and the select-all icon.
     */
    private ImageView ivBack, ivDelete, ivMove, ivUpload, ivDownload, ivAddFile, ivSelect;
    private TextView tvTitle;
    private TextView tvRight;
    /**
     * The selected state of this icon is the only visible sign that the saved remote is connected.
     * The GATT callback, the receiver, onResume and onWindowFocusChanged all write it.
     */
    private ImageView ivBle;

    private LinearLayout llBleReminder, llBottomRight;
    private RelativeLayout rlMove, rlUpload, rlBottomLeft, rlDownload;
    private View lineLeft, lineRight, viewGray;
    /**
     * Index into folderListFragment.folders. 0 is the all-documents view, 1 is the cloud view, and
     * any other value is a local folder. onClick, refreshFoldersAndDocuments, the web server and
     * the picker result all read it; this class never assigns it.
     */
    public int selectFolderPosition = 0;//当前选择的文件夹位置

    /**
     * Built by startAndroidWebServer and not cleared by stopAndroidWebServer. The import dialog's
     * cancel and confirm paths call cancelImport and confirmImport on it after the server has been
     * stopped.
     */
    private WebServer mWebServer;

    /**
     * Cache-dir folder that onCreate empties. It is passed to the WebServer as its third
     * constructor argument.
     */
    private String tempFolderPath;

    /**
     * Message codes for the Handler below. The Handler also switches on the bare literal 102 and on
     * WebServer's import codes 10001 to 10005, so a new code must not reuse any of those values either.
     */
    public static final int MESSAGE_DELETE_FILE = 112;
    private static final int GET_DOCUMENTS_MESSAGE = 110;
    public static final int MESSAGE_REFRESH_FILE_LIST_BY_LOCAL_IMPORT = 113;//接收到本地导入的消息
    /**
     * Posted by the web server's refresh listener. The Handler then lists the server's root folder
     * and feeds it to the external-import dialog or to the lists.
     */
    public static final int MESSAGE_REFRESH_FILE_LIST = 111;
    /**
     * msg.obj carries the picked file's path. The Handler deletes that file and then shows the
     * large-file dialog.
     */
    public static final int MESSAGE_LARGE_FILE_DEAL = 114;
    /**
     * The three parse codes carry the source path in msg.obj. The picker result posts them with a
     * 100 ms delay, and each one starts its own worker thread.
     */
    public static final int MESSAGE_PARSE_DOC = 115;
    public static final int MESSAGE_PARSE_DOCX = 116;
    public static final int MESSAGE_PARSE_PDF = 117;
    /**
     * MESSAGE_SAVE_SUCCESS creates and shows a success dialog and schedules
     * MESSAGE_SAVE_DIALOG_DIMISS 800 ms later to close it.
     */
    public static final int MESSAGE_SAVE_SUCCESS = 118;
    public static final int MESSAGE_SAVE_DIALOG_DIMISS = 119;

    /**
     * Posted once the startup docx sweep has finished, or at once when there is nothing to
     * convert. Unlike 10002, it only closes loading dialogs and reloads lists, without the success
     * dialog.
     */
    public static final int MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE = 120;

    /**
     * Both list fragments are added to the same frame in onCreate. changeFragment shows one and
     * hides the other instead of replacing them, so each keeps its state across switches.
     */
    public FileListFragment fileListFragment;

    public FileCloudListFragment fileCloudListFragment;
    /**
     * Taken from the layout by id rather than created here. Its folders list is indexed by
     * selectFolderPosition throughout this class.
     */
    public FolderListFragment folderListFragment;
    /**
     * Local IP address joined to PORT with a colon, handed to the external-import dialog to
     * display.
     */
    private String strUrl;
    /**
     * These dialogs are created on first use and reused afterwards. The Handler dismisses
     * whichever loading dialog is non-null, so either kind closes on 10002, 10003 or completion.
     */
    private LoadingDocumentDialog loadingDialog;
    private LoadingDocumentWithProgressDialog loadingProgressDialog;
    private ImportLargeFileDialog importLargeFileDialog;

    /**
     * Unlike the other dialogs, this one is rebuilt on every MESSAGE_SAVE_SUCCESS. The delayed
     * dismiss message closes the latest instance.
     */
    private SaveDocumentSucDialog saveDocumentSucDialog;

    private FileParseFailedDialog fileParseFailedDialog;


    private FrameLayout frameLayout;

    private static final String TAG = "MainTabActivity";

    /**
     * Fixed port for the import server. startAndroidWebServer treats a port of 0 as an error and
     * returns false.
     */
    private static final int PORT = 8080;

    /**
     * MAC address of the saved remote, read from shared preferences in onCreate and again on every
     * onResume. Null means no remote is saved; the receiver's connect branches and onResume then
     * skip reconnecting.
     */
    private String bleMac;

    /**
     * Read only in onCreate, with a default name. onResume uses it to choose between scanning and
     * the bonded-device path.
     */
    private String bleName;

    /**
     * Created and registered by registerBleReceiver. It is unregistered and set to null only on
     * the confirming back press.
     */
    private BluetoothStateBroadcastReceive mReceive;

    /**
     * Replaced as a whole list by the cloud data callback in refreshCloudDocuments. Its size
     * becomes the cloud folder's document count.
     */
    public List<CloudDocumentBrief> cloudDocumentBriefs = new ArrayList<>();

    /**
     * Binds the view fields and routes every clickable view to onClick. It must run before
     * anything else in onCreate touches these fields, including tvReminderContent, which is
     * declared near the end of the class.
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivBle = findViewById(R.id.iv_search);

        ivDelete = findViewById(R.id.iv_delete);
        ivMove = findViewById(R.id.iv_move);
        rlMove = findViewById(R.id.rl_move);
        ivUpload = findViewById(R.id.iv_upload);
        rlUpload = findViewById(R.id.rl_upload);
        ivDownload = findViewById(R.id.iv_download);
        rlDownload = findViewById(R.id.rl_download);

        ivAddFile = findViewById(R.id.iv_add_file);
        llBottomRight = findViewById(R.id.ll_bottom_right);
        rlBottomLeft = findViewById(R.id.rl_bottom_left);
        lineLeft = findViewById(R.id.view_line_left);
        lineRight = findViewById(R.id.view_line_right);
        frameLayout = findViewById(R.id.framelayout_file_list);

        llBleReminder = findViewById(R.id.ll_ble_reminder);
        tvReminderContent = findViewById(R.id.tv_reminder_content);
        viewGray = findViewById(R.id.view_gray);
        ivSelect = findViewById(R.id.iv_select);


        ivBack.setOnClickListener(this);
        findViewById(R.id.iv_add_folder).setOnClickListener(this);
        ivAddFile.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivMove.setOnClickListener(this);
        ivUpload.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivBle.setOnClickListener(this);
        viewGray.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_add_remote).setOnClickListener(this);

    }

    /*监听蓝牙的状态*/
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        /**
         * Keeps the saved remote connected by reacting to adapter on/off, ACL link and bond
         * broadcasts. The ACL and adapter-on branches return early or do nothing when bleMac is
         * null. The bond branch does not look at bleMac at all.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取到蓝牙结果的广播后，要判断和我们指定绑定的设备地址进行处理

            String action = intent.getAction();

            Log.e(TAG, "onReceive: action--->" + action);
            // Adapter state broadcasts carry no device, so this can be null. Only the bond branch
            // checks it before use.
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // On Android 12 and above the device calls below need BLUETOOTH_CONNECT. Without that
            // permission every broadcast is dropped here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(MainTabActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            switch (action) {

                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    Log.e(TAG, "onReceive: 连接------");
                    if (bleMac == null) {
                        return;
                    }

                    // Reconnects only when three things hold: the linked device is bonded, it is
                    // the saved remote, and BleManager does not already report it connected. The
                    // last check stops a second connect on a link BleManager already holds.
                    if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED && remoteDevice.getAddress().equals(bleMac) && !BleManager.getInstance().isConnected(remoteDevice.getAddress())) {
                        BleManager.getInstance().connect(bleMac, bleGattCallback);
                    }

                    break;
                }
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    Log.e(TAG, "onReceive: 连接断开------->" + remoteDevice.getAddress());
                    if (bleMac == null) {
                        return;
                    }
                    // The icon is cleared and BleManager destroyed only when the disconnected
                    // device is the saved remote.
                    if (remoteDevice.getAddress().equals(bleMac)) {


                        if (ivBle != null) {
                            ivBle.setSelected(false);
                        }
                        BleManager.getInstance().destroy();
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    //蓝牙状态改变的广播
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.e(TAG, "onReceive: blueState-->" + blueState);
                    // A missing extra reads as 0, which matches neither STATE_ON nor STATE_OFF, so
                    // the default branch does nothing.
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            //打开状态时，未配对的设备重新搜索连接
                            if (bleMac != null) {

                                // When the adapter turns on, an unbonded saved remote is searched
                                // for with scanAndConnect. A bonded one is not reconnected in this
                                // branch.
                                if (BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac).getBondState() != BluetoothDevice.BOND_BONDED) {
                                    scanAndConnect();
                                }

                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:

                            if (bleMac != null) {
                                // Before destroying BleManager, removes the notify callback
                                // registered for the saved remote under the UUID string shown.
                                BleManager.getInstance().removeNotifyCallback(new BleDevice(bleMac), CustomUtils.UUID_NOTIFY);
                                BleManager.getInstance().destroy();
                            }
                            if (ivBle != null) {
                                ivBle.setSelected(false);
                            }

                            break;
                        default:
                            break;
                    }

                    break;
                }
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    Log.e(TAG, "onReceive: 配对状态改变----");
                    if (remoteDevice != null) {
                        switch (remoteDevice.getBondState()) {
                            case BluetoothDevice.BOND_BONDING:
                                Log.e(TAG, "onReceive: 配对中---------");
                                break;

                            case BluetoothDevice.BOND_BONDED:
                                Log.e(TAG, "onReceive: 配对成功--------");
                                // Connects any newly bonded device whose name contains one of the
                                // four listed name fragments, not only the saved remote. The
                                // connect is skipped if BleManager already reports that address as
                                // connected.
                                if (remoteDevice.getName() != null && (remoteDevice.getName().contains("RT-110") || remoteDevice.getName().contains("RT111") || remoteDevice.getName().contains("RT113") || remoteDevice.getName().contains("RT112"))) {
                                    if (!BleManager.getInstance().isConnected(remoteDevice.getAddress())) {
                                        BleManager.getInstance().connect(remoteDevice.getAddress(), bleGattCallback);
                                    }
                                }
                                break;

                            case BluetoothDevice.BOND_NONE:
                                Log.e(TAG, "onReceive: 配对失败------");
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /*注册监听蓝牙状态的广播*/
    private void registerBleReceiver() {
        // Creates the receiver once and reuses it. The filter takes the standard adapter-state,
        // ACL and bond actions plus two raw action strings.
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // On API 26 and above the overload with flags is used, and the receiver is registered as
        // exported so system Bluetooth broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mReceive, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceive, filter);
        }
    }

    /**
     * Order matters here. Views are bound first. The saved profile is then copied into the User
     * singleton, because its BasePath is the root of the three default folders created next. The
     * fragments are wired before the delayed GET_DOCUMENTS_MESSAGE, whose completion reloads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        initView();
        //1.将数据都存进User中
        User user = SharedPreferencesUtils.getUser("teleprompter_x17", "message_user");
        // Copies the stored profile field by field into the User singleton. Later code reads the
        // email to decide on cloud access and upload visibility, and reads BasePath to build every
        // folder path.
        User.getInstance().setEmail(user.getEmail());
        User.getInstance().setNickName(user.getNickName());
        User.getInstance().setBasePath(user.getBasePath());
        User.getInstance().setPwd(user.getPwd());
        User.getInstance().setBirthday(user.getBirthday());
        User.getInstance().setGender(user.getGender());
        Log.e(TAG, "onCreate: user -> " + user.toString());

        //2.创建默认存放文档的文件夹
        File defaultScriptFolder = new File(User.getInstance().getBasePath() + File.separator + "All_documents");
        // createOrExistsDir leaves an existing folder alone, so these calls are repeated on every
        // launch without harm.
        FileUtils.createOrExistsDir(defaultScriptFolder);

        File defaultFolder = new File(User.getInstance().getBasePath() + File.separator + "Cloud_folder");
        FileUtils.createOrExistsDir(defaultFolder);

        File downloadFolder = new File(User.getInstance().getBasePath() + File.separator + "Default_script_folder");
        FileUtils.createOrExistsDir(downloadFolder);

        // The default script is written into Default_script_folder until one write succeeds. The
        // write result is stored through MyApplication, so a failed write is tried again on the
        // next onCreate while the flag is still false.
        boolean defaultScriptTxtFlag = MyApplication.getInstance().isDefaultFileFlag();
        if (!defaultScriptTxtFlag) {
            defaultScriptTxtFlag = FileIOUtils.writeFileFromString(downloadFolder.getAbsolutePath() + File.separator + getResources().getString(R.string.default_script_title), getResources().getString(R.string.default_script_content));
            MyApplication.getInstance().setDefaultFileFlag(defaultScriptTxtFlag);
        }


        //3.清空temp文件夹
        tempFolderPath = getExternalCacheDir().getAbsolutePath() + File.separator + "teleprompter_x17" + File.separator + "temp";
        // Empties the temp folder before the web server can be handed it, so files left by an
        // earlier run are not offered again.
        FileUtils.deleteFilesInDir(tempFolderPath);

        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_launch", true);
        //4.初始化View
        ivBack.setImageResource(R.mipmap.icon_personal_center);
        tvTitle.setText(getResources().getString(R.string.soldafen_teleprompter));
        tvRight.setVisibility(View.GONE);
        ivBle.setVisibility(View.VISIBLE);

        ivBle.setImageResource(R.drawable.icon_blue);

        // Both list fragments go into the same frame and the cloud one is hidden, so local
        // documents are shown first.
        folderListFragment = (FolderListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_folder_list);

        fileListFragment = new FileListFragment();
        setFileListFragmentListener();
        fileCloudListFragment = new FileCloudListFragment();
        setFileCloudFragmentListener();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framelayout_file_list, fileListFragment);
        transaction.add(R.id.framelayout_file_list, fileCloudListFragment);
        transaction.show(fileListFragment);
        transaction.hide(fileCloudListFragment);
        transaction.commit();

        // A folder tap reapplies the visible list and toolbar state for that index. The move-to
        // callback forwards to the file list's removeDocumentTo.
        folderListFragment.setReSelectFolder(position -> setFileListPosition(position));

        folderListFragment.setReRemoveToFolderCallback(() -> {
            if (fileListFragment != null) {
                fileListFragment.removeDocumentTo();
            }
        });


        NetworkUtils.registerNetworkStatusChangedListener(listener);

        // A null default for the MAC means no saved remote. bleName falls back to a default that
        // passes onResume's scan test.
        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        bleName = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_name", "SOLDAFEN-RT-110");


        // The reminder overlay appears only when no remote is saved and the user has not asked to
        // stop reminders. The check box starts selected, so pressing OK without touching it stores
        // the opt-out.
        if (bleMac == null && SharedPreferencesUtils.getBoolean("teleprompter_x17", "message_blue_reminder", true)) {
            tvReminderContent.setText(Html.fromHtml(CustomUtils.descString(this), CustomUtils.getImageGetterInstance(this), null));
            tvReminderContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            viewGray.setVisibility(View.VISIBLE);
            llBleReminder.setVisibility(View.VISIBLE);
            ivSelect.setSelected(true);
        }

        registerBleReceiver();
        // The sweep runs from the Handler 100 ms later instead of inline, so onCreate returns
        // before the loading dialog is shown.
        handler.sendEmptyMessageDelayed(GET_DOCUMENTS_MESSAGE, 100);

        //设置监听
        DocumentPlayActivity.setOnDocumentsRefreshListener(new OnDocumentsRefreshListener() {
            // Set as a static listener on DocumentPlayActivity. When that screen asks for a
            // refresh, the all-documents view is reloaded directly. Any other folder is reloaded
            // and its position is reapplied, the same logic as the launcher callback below.
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh: *********************");
                if (fileListFragment.folder.getFile().getName().equals("All_documents")) {
                    fileListFragment.setAllFolder();
                } else {
                    fileListFragment.setFolder(fileListFragment.folder);
                    setFileListPosition(selectFolderPosition);
                }
            }
        });
    }

    /**
     * Shows the local list for type 0 or the cloud list for type 1; any other value commits an
     * empty transaction. It returns early once the FragmentManager is destroyed. A failing commit,
     * such as one after the state has been saved, is only logged, so late network callbacks cannot
     * crash the activity here.
     */
    public void changeFragment(int type) {

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        if (supportFragmentManager.isDestroyed()) {
            Log.e(TAG, "changeFragment: fragmentManager已被销毁***********");
            return;
        }

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        switch (type) {
            case 0:
                transaction.show(fileListFragment);
                transaction.hide(fileCloudListFragment);
                break;

            case 1:
                transaction.hide(fileListFragment);
                transaction.show(fileCloudListFragment);
                break;

            default:
                break;
        }
        try {
            transaction.commit();
        } catch (Exception e) {
            Log.e(TAG, "changeFragment: 抛异常--》" + e.toString());
        }

    }

    /**
     * Cloud fragment callbacks. Manage mode shows delete and download. Any multi-choice change
     * switches the add icon to select-all and hides delete and download, and the bottom-right
     * group stays visible only while multi-choice is on.
     */
    private void setFileCloudFragmentListener() {
        fileCloudListFragment.setManageFunctionCallback(isManageMode -> {
            if (isManageMode) {
                ivDelete.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
                ivDownload.setVisibility(View.GONE);
            }
        });
        fileCloudListFragment.setMultiChoiceFileCallback(isMultiChoice -> {
            ivAddFile.setImageResource(R.mipmap.icon_select_all);
            if (isMultiChoice) {
                lineRight.setVisibility(View.VISIBLE);
                llBottomRight.setVisibility(View.VISIBLE);
            } else {
                lineRight.setVisibility(View.GONE);
                llBottomRight.setVisibility(View.GONE);
            }
            ivDownload.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        });
    }


    /**
     * Local fragment callbacks. Multi-choice switches the add icon between the add and select-all
     * images and hides the manage icons. Manage mode shows delete and move, and shows upload only
     * when the User singleton holds an email.
     */
    private void setFileListFragmentListener() {
        fileListFragment.setMultiChoiceFileCallback(isMultiChoice -> {
            if (!isMultiChoice) {
                ivAddFile.setImageResource(R.mipmap.icon_file_add_tab);
            } else {
                ivAddFile.setImageResource(R.mipmap.icon_select_all);
            }
            ivDelete.setVisibility(View.GONE);
            ivMove.setVisibility(View.GONE);
            ivUpload.setVisibility(View.GONE);


        });
        fileListFragment.setManageFunctionCallback(isManageMode -> {
            if (isManageMode) {
                ivDelete.setVisibility(View.VISIBLE);
                ivMove.setVisibility(View.VISIBLE);
                String email = User.getInstance().getEmail();
                if (email != null) {
                    ivUpload.setVisibility(View.VISIBLE);
                } else {
                    ivUpload.setVisibility(View.GONE);
                }
            } else {
                ivDelete.setVisibility(View.GONE);
                ivMove.setVisibility(View.GONE);
                ivUpload.setVisibility(View.GONE);
            }
        });

        // The file list can ask for folder counts to be reloaded or for a new folder. This path
        // passes true to createNewFolder, while the toolbar's add-folder icon passes false.
        fileListFragment.setRefreshFolderListCallback(() -> folderListFragment.reFreshData());

        fileListFragment.setCreateNewFolderCallback(() -> folderListFragment.createNewFolder(true));
    }

    /**
     * Applies a folder selection. 0 shows all local documents, 1 switches to the cloud list and
     * hides the local-only bottom controls, and any other index loads folders.get(position). Every
     * local branch clears the search, shows move and upload containers and hides the manage icons
     * until the fragment reports manage mode again. Example: position 3 shows the local list with
     * folders.get(3) and hides the download container.
     */
    private void setFileListPosition(int position) {
        Log.e(TAG, "setFileListPosition: ***********");
        switch (position) {
            case 0:/*全部文件*/
                changeFragment(0);
                //刷新文档列表
                fileListFragment.setAllFolder();
                fileListFragment.clearSearch();
                llBottomRight.setVisibility(View.VISIBLE);
                lineRight.setVisibility(View.VISIBLE);
                rlMove.setVisibility(View.VISIBLE);
                rlUpload.setVisibility(View.VISIBLE);
                rlDownload.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                ivMove.setVisibility(View.GONE);
                ivUpload.setVisibility(View.GONE);
                fileListFragment.setFormate();
                break;

            case 1:/*云文件夹*/
                changeFragment(1);
                fileCloudListFragment.refreshData();
                llBottomRight.setVisibility(View.GONE);
                lineRight.setVisibility(View.GONE);
                rlMove.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
                rlDownload.setVisibility(View.VISIBLE);
                fileCloudListFragment.setFormate();
                break;

            default:
                // The index is used as is on folderListFragment.folders, so it must lie within the
                // current folder list.
                changeFragment(0);
                //刷新文档列表
                fileListFragment.setFolder(folderListFragment.folders.get(position));
                fileListFragment.clearSearch();
                llBottomRight.setVisibility(View.VISIBLE);
                lineRight.setVisibility(View.VISIBLE);
                rlMove.setVisibility(View.VISIBLE);
                rlUpload.setVisibility(View.VISIBLE);
                rlDownload.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                ivMove.setVisibility(View.GONE);
                ivUpload.setVisibility(View.GONE);
                fileListFragment.setFormate();

                break;

        }

    }

    /**
     * Routes every toolbar, bottom bar and reminder click. Index 1 means the cloud folder: only
     * there do add, delete and select-all go to the cloud fragment, while move and upload always
     * go to the local list. The grey mask has a listener of its own so taps behind the reminder do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_back) {
            startActivity(new Intent(this, PersonalCenterTabActivity.class));
        } else if (id == R.id.iv_add_folder) {
            folderListFragment.createNewFolder(false);
        } else if (id == R.id.iv_add_file) {
            // The add icon also serves as select-all. In normal mode it opens the create/import
            // dialog; otherwise it selects every document in the visible list.
            if (selectFolderPosition != 1) {
                if (fileListFragment.adapter.isNormalMode()) {
                    CreateNewDocumentDialog newDocumentDialog = new CreateNewDocumentDialog();
                    newDocumentDialog.setOnCreateNewDocument(this);
                    newDocumentDialog.setOnImportExternal(this);
                    newDocumentDialog.setOnImportLocal(this);
                    newDocumentDialog.setOnImportCloud(this);
                    newDocumentDialog.show(getSupportFragmentManager(), "CreateNewDocumentDialog");
                } else {
                    //全选本地文档
                    fileListFragment.selectAllDocument();
                }

            } else {
                fileCloudListFragment.selectAllDocument();
            }
        } else if (id == R.id.iv_delete) {
            if (selectFolderPosition != 1) {
                fileListFragment.deleteSelectedDocument();
            } else {
                fileCloudListFragment.deleteSelected();
            }
        } else if (id == R.id.iv_move) {
            fileListFragment.removeDocumentTo();
        } else if (id == R.id.iv_upload) {
            fileListFragment.uploadTo();
        } else if (id == R.id.iv_download) {
            fileCloudListFragment.downloadSelectedMulti();
        } else if (id == R.id.iv_search) {

            // Opens the personal center at tab index 2, the same target as the reminder's
            // add-remote button.
            Intent intent = new Intent(this, PersonalCenterTabActivity.class);
            intent.putExtra("intent_position", 2);
            startActivity(intent);

        } else if (id == R.id.view_gray) {
            //点击灰色遮罩不做处理
        } else if (id == R.id.iv_select) {
            if (ivSelect.isSelected()) {
                ivSelect.setSelected(false);
            } else {
                ivSelect.setSelected(true);
            }
        } else if (id == R.id.tv_ok) {
            viewGray.setVisibility(View.GONE);

            // The opt-out is stored only while the check box is selected. The fly-to-icon
            // animation below runs either way.
            if (ivSelect.isSelected()) {
                SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_blue_reminder", false);
            }

            int[] reLocation = new int[2];
            llBleReminder.getLocationOnScreen(reLocation);//弹框的位置
            Log.e(TAG, "onViewClicked: 弹框的坐标-->" + reLocation[0] + "/" + reLocation[1]);

            int[] targetLocation = new int[2];
            int target[] = new int[2];
            ivBle.getLocationOnScreen(targetLocation);
            Log.e(TAG, "onViewClicked: 目标位置坐标-->" + targetLocation[0] + "/" + targetLocation[1]);

            // The target is the centre of the Bluetooth icon, and the shift is measured from the
            // reminder's top-left corner. Example: reminder at (40, 600) and a 48x48 icon at (980,
            // 60) give a target of (1004, 84) and a shift of (964, -516).
            target[0] = targetLocation[0] + ivBle.getWidth() / 2;
            target[1] = targetLocation[1] + ivBle.getHeight() / 2;


            Log.e(TAG, "onViewClicked: 目标位置中心点-->" + target[0] + "/" + target[1]);

            // AnimationSet(false) lets each child keep its own interpolator. The panel shrinks
            // toward its origin, since no pivot is given, fades to 0.8 and slides onto the icon
            // over 800 ms. fillAfter holds the last frame until onAnimationEnd clears the
            // animation and hides the panel.
            AnimationSet animationSet = new AnimationSet(false);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, target[0] - reLocation[0], 0, target[1] - reLocation[1]);

            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);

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

        } else if (id == R.id.tv_add_remote) {
            if (ivSelect.isSelected()) {
                SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_blue_reminder", false);
            }
            viewGray.setVisibility(View.GONE);
            llBleReminder.setVisibility(View.GONE);

            Intent intent = new Intent(this, PersonalCenterTabActivity.class);
            intent.putExtra("intent_position", 2);
            startActivity(intent);
        }
    }

    /**
     * Reloads only the folder list and its counts; the document list itself is left as it is.
     */
    public void refreshAllDocumentNum() {
        //刷新ALL_DOCUMENT文件夹的文档数量
        folderListFragment.reFreshData();
    }

    /**
     * Both WebServer listeners only post to the Handler. Whatever thread the server calls them
     * from, the list work runs on the main looper.
     */
    WebServer.OnRefreshFileListListener onRefreshFileListListener = new WebServer.OnRefreshFileListListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(MESSAGE_REFRESH_FILE_LIST);
        }
    };

    WebServer.OnDeleteFileListener onDeleteFileListener = new WebServer.OnDeleteFileListener() {
        @Override
        public void onDelete() {
            handler.sendEmptyMessage(MESSAGE_DELETE_FILE);
        }
    };

    //只有这些返回码才需要重新加载当前文档列表
    ActivityResultCallback<ActivityResult> callback = result -> {
        // Handles results from activities started through launcher. Only the listed result codes
        // reload the list; any other result leaves it untouched.
        int resultCode = result.getResultCode();
        if (resultCode == MessageKey.INTENT_RESULT_CODE_CHOOSE_ADJUSTMENT ||
                resultCode == MessageKey.INTENT_CREATE_NEW_DOCUMENT ||
                resultCode == MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_UPDATE ||
                resultCode == MessageKey.INTENT_RESULT_CODE_SEARCH_DOCUMENT_UPDATE ||
                resultCode == MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_UPDATE) {
            if (fileListFragment.folder.getFile().getName().equals("All_documents")) {
                fileListFragment.setAllFolder();
            } else {
                fileListFragment.setFolder(fileListFragment.folder);
                setFileListPosition(selectFolderPosition);
            }
        }

    };

    /**
     * Registered as a field initializer, which satisfies the rule that registerForActivityResult
     * is called before the activity is started.
     */
    public ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);

    /*获取所有带docx扩展名的文档，并转换为txt文件*/
    private void getAllDocumentsWithDocx() {
        // Startup sweep that converts every .docx among all documents into a .txt beside it and
        // deletes the source. It shows the loading dialog first, starts one thread per file and
        // collects one outcome per file in a synchronized list; the completion message is posted
        // when that list reaches the file count. With no docx files, completion is posted at once
        // so the dialog still closes.
        handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING);
        List<Document> allDocuments = CustomUtils.getAllDocuments();

        List<File> docxFilesList = new ArrayList<>();

        for (Document allDocument : allDocuments) {
            File file = new File(allDocument.getFilePath());
            String mDocFileName = file.getName();// 源文件名
            // 不是docx文件,不进行解析
            if (!(mDocFileName.toLowerCase().endsWith(".docx"))) {
                continue;
            }
            docxFilesList.add(file);
        }

        if (docxFilesList.size() > 0) {
            int totalFilNum = docxFilesList.size();
            List<Boolean> booleans = Collections.synchronizedList(new ArrayList<>());

            for (File docxFile : docxFilesList) {
                // The .txt path replaces only the last extension: /a/b/Notes.docx becomes
                // /a/b/Notes.txt. If that file already exists, the path goes through
                // CustomUtils.processPath instead of being used as is.
                String txtFilePath = docxFile.getAbsolutePath().substring(0, docxFile.getAbsolutePath().lastIndexOf(".")) + ".txt";
                boolean txtFileExists = FileUtils.isFileExists(txtFilePath);
                String finalDestPath;
                if (txtFileExists) {
                    finalDestPath = CustomUtils.processPath(txtFilePath);
                } else {
                    finalDestPath = txtFilePath;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        FileParser.readStringFromDocx(docxFile.getAbsolutePath(), finalDestPath, new OnParseListener() {
                            @Override
                            public void parseOver(String fileResult) {
                                boolean writeStringSuc = false;
                                //3、写入字符串到文件
                                writeStringSuc = FileIOUtils.writeFileFromString(finalDestPath, fileResult);

                                //4、删除源文档
                                FileUtils.delete(docxFile);

                                booleans.add(writeStringSuc);
                            }

                            @Override
                            public void parseProgress(int total, int currentPage) {

                            }

                            @Override
                            public void parseException(Exception e) {
                                booleans.add(false);
                                if (FileUtils.isFileExists(docxFile)) {
                                    FileUtils.delete(docxFile);
                                }
                            }

                            @Override
                            public void parseDocxEnd() {
                                booleans.add(true);
                                if (FileUtils.isFileExists(docxFile)) {
                                    FileUtils.delete(docxFile);
                                }
                            }
                        });


                        // Each worker checks the count after its parse call returns. For example,
                        // with three files, the worker that sees the third outcome posts the
                        // completion message.
                        if (booleans.size() == totalFilNum) {
                            Log.e(TAG, "run: 文档全部解析完成----------->" + booleans.size());
                            handler.sendEmptyMessage(MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE);
                        }
                    }
                }).start();
            }
        } else {
            handler.sendEmptyMessage(MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE);
        }
    }


    /**
     * Reloads the cloud document list. isCanRefresh allows one request at a time: it is cleared
     * here and set again only by the data callback or by message 102, so calls that overlap from
     * network events are dropped. With no network or no logged-in email, the offline state is
     * applied one second later through message 102.
     */
    public void refreshCloudDocuments(boolean showNoData) {

        if (!isCanRefresh) {
            return;
        }

        isCanRefresh = false;
        fileCloudListFragment.setNetWorkStatus(true);

        if (showNoData) {
            fileCloudListFragment.setNoData();
        }

        folderListFragment.setNoNetwork(false);
        folderListFragment.setLoading(true);
        fileCloudListFragment.setProgress(true);
        if (!NetworkUtils.isConnected() || User.getInstance().getEmail() == null) {
            Log.e(TAG, "refreshCloudDocuments: 无网络---");
            handler.sendEmptyMessageDelayed(102, 1000);
            return;
        }
        Log.e(TAG, "refreshCloudDocuments: 有网络---");
        CustomUtils.getCloudDocumentsCaption(MainTabActivity.this);
        // The data callback is set after the request has been started. It stores the briefs,
        // clears loading, updates the folder count, reselects the cloud folder if it is current
        // and refreshes the cloud fragment.
        CustomUtils.setCloudDataCallback(cloudDocumentBriefs -> {
            isCanRefresh = true;
            MainTabActivity.this.cloudDocumentBriefs = cloudDocumentBriefs;
            folderListFragment.setLoading(false);

            folderListFragment.setCloudDocumentNum(MainTabActivity.this.cloudDocumentBriefs.size());

            if (selectFolderPosition == 1) {

                folderListFragment.setSelectPosition(selectFolderPosition);

            }


            fileCloudListFragment.setProgress(false);
            fileCloudListFragment.refreshData();

        });

    }


    /**
     * Guard for refreshCloudDocuments; it is true while no cloud request is outstanding.
     */
    private boolean isCanRefresh = true;

    /**
     * Main-looper dispatcher for every UI reaction to imports, parsing and network state; worker
     * threads and the web server post here instead of touching views. Codes: 10001 shows the
     * plain loading dialog, 10002 closes loading, reloads and shows the success dialog, 10003
     * shows the parse-failed dialog, 10004 shows the progress dialog, 10005 updates its progress,
     * and 102 applies the offline state.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WebServer.DOCUMENT_IMPORT_LOADING://文档导入的loading
                    Log.e(TAG, "handleMessage: 文档导入中----");
                    // One plain loading dialog instance is reused for every import and for the
                    // startup sweep.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDocumentDialog();
                    }
                    loadingDialog.show(getSupportFragmentManager(), "loadingdocumentdialog");
                    break;

                case WebServer.DOCUMENT_IMPORT_COMPLETE://文档导入完成

                    Log.e(TAG, "handleMessage: 文档导入完成----");

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (loadingProgressDialog != null) {
                        loadingProgressDialog.dismiss();
                    }
                    // The lists are reloaded before the success dialog, which appears 200 ms
                    // later.
                    refreshFoldersAndDocuments();
                    handler.sendEmptyMessageDelayed(MESSAGE_SAVE_SUCCESS, 200);
                    break;

                case MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE:

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (loadingProgressDialog != null) {
                        loadingProgressDialog.dismiss();
                    }
                    refreshFoldersAndDocuments();
                    break;

                case WebServer.DOCUMENT_IMPORT_FAILED://文档解析失败

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (loadingProgressDialog != null) {
                        loadingProgressDialog.dismiss();
                    }
                    if (fileParseFailedDialog == null) {
                        fileParseFailedDialog = new FileParseFailedDialog();
                    }
                    fileParseFailedDialog.show(getSupportFragmentManager(), "fileparsefaileddialog");
                    // The lists are reloaded after a failure too, because each parser's failure
                    // callback has already deleted the source file.
                    refreshFoldersAndDocuments();
                    break;

                // A .txt picked locally and a delete reported by the web server share this branch.
                // Both only reload folders and documents.
                case MESSAGE_REFRESH_FILE_LIST_BY_LOCAL_IMPORT:

                case MESSAGE_DELETE_FILE:
                    refreshFoldersAndDocuments();

                    break;

                case MESSAGE_REFRESH_FILE_LIST:
                    // 获取Fragment需要展示到界面上的folder
                    if (mWebServer == null) {
                        return;
                    }
                    // Lists the files under the server's path prefix. An empty or unreadable
                    // folder returns and leaves the dialog and the lists unchanged.
                    String rootFilePath = mWebServer.getFilePathPrefix();
                    Log.e(TAG, "onReceive: rootFilePath -> " + rootFilePath);
                    File[] fileList = new File(rootFilePath).listFiles();
                    Log.e(TAG, "onReceive: fileList.size->" + (fileList == null ? 0 : fileList.length));

                    if (fileList == null || fileList.length == 0) {
                        return;
                    } else {
                        // While the import dialog is visible, the files become unchecked Document
                        // entries and the dialog moves to status 2. Otherwise the local lists are
                        // simply reloaded.
                        tempDocuments.clear();
                        for (File file : fileList) {
                            tempDocuments.add(new Document(file.getAbsolutePath(), false));
                        }

                        if (importExternalDocumentDialog != null && importExternalDocumentDialog.isVisible()) {
                            importExternalDocumentDialog.setDocuments(tempDocuments);
                            importExternalDocumentDialog.setStatus(2);
                        } else {
                            refreshFoldersAndDocuments();
                        }

                    }

                    break;

                case GET_DOCUMENTS_MESSAGE:
                    getAllDocumentsWithDocx();
                    break;

                case MESSAGE_SAVE_SUCCESS:
                    saveDocumentSucDialog = new SaveDocumentSucDialog();
                    saveDocumentSucDialog.show(getSupportFragmentManager(), "savedocumentsucdialog");
                    handler.sendEmptyMessageDelayed(MESSAGE_SAVE_DIALOG_DIMISS, 800);
                    break;

                case MESSAGE_SAVE_DIALOG_DIMISS:

                    if (saveDocumentSucDialog != null) {
                        saveDocumentSucDialog.dismiss();
                    }
                    break;

                case MESSAGE_LARGE_FILE_DEAL:
                    //文件超过4MB的提示

                    String largeFilePath = (String) msg.obj;
                    //删除超过4MB的文档
                    if (!StringUtils.isEmpty(largeFilePath) && FileUtils.isFileExists(largeFilePath)) {
                        // A non-empty path that still exists is deleted before the dialog is
                        // shown, so a file over the size limit does not stay in the folder.
                        FileUtils.delete(largeFilePath);
                    }

                    if (importLargeFileDialog == null) {
                        importLargeFileDialog = new ImportLargeFileDialog();
                    }
                    // The confirm action is empty, so the dialog only informs the user.
                    importLargeFileDialog.setOnToConfirm(() -> {

                    });
                    importLargeFileDialog.show(getSupportFragmentManager(), "importlargefiledialog");

                    break;

                // Releases the refresh guard and shows the offline state in both fragments. This
                // is the only way refreshCloudDocuments finishes when offline or logged out.
                case 102://无网络时更新云文件夹的状态
                    isCanRefresh = true;
                    fileCloudListFragment.setNetWorkStatus(false);
                    folderListFragment.setNoNetwork(true);
                    folderListFragment.setLoading(false);
                    fileCloudListFragment.setProgress(false);

                    break;

                // Path for the older Word format. It shows the plain loading dialog and parses on
                // a new thread. parseOver writes the text to a .txt beside the source, using the
                // same naming as the docx sweep, deletes the source and posts 10002.
                // parseException deletes the source if it still exists and posts 10003.
                case MESSAGE_PARSE_DOC:
                    //文档导入的loading
                    handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING);
                    String docpath = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                        FileParser.readStringFromDoc(docpath, new OnParseListener() {
                            @Override
                            public void parseOver(String fileResult) {


                                String txtFilePath = docpath.substring(0, docpath.lastIndexOf(".")) + ".txt";
                                boolean txtFileExists = FileUtils.isFileExists(txtFilePath);
                                String finalDestPath;
                                if (txtFileExists) {
                                    finalDestPath = CustomUtils.processPath(txtFilePath);
                                } else {
                                    finalDestPath = txtFilePath;
                                }
                                Log.e(TAG, "parseOver:doc文件解析为txt文件完成--------");
                                //3、写入字符串到文件
                                boolean writeStringSuc = FileIOUtils.writeFileFromString(finalDestPath, fileResult);

                                //4、删除源文档
                                FileUtils.delete(docpath);

                                //5、刷新document列表；写入失败时提示失败
                                handler.sendEmptyMessage(writeStringSuc ? WebServer.DOCUMENT_IMPORT_COMPLETE
                                        : WebServer.DOCUMENT_IMPORT_FAILED);
                            }

                            @Override
                            public void parseProgress(int total, int currentPage) {

                            }

                            @Override
                            public void parseException(Exception e) {
                                //1、判断该文档是否存在
                                boolean fileExists = FileUtils.isFileExists(docpath);

                                //2、存在，删除文档
                                if (fileExists) {
                                    FileUtils.delete(docpath);
                                }

                                //3、提示解析失败
                                handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_FAILED);
                            }

                            @Override
                            public void parseDocxEnd() {

                            }
                        });
                        }
                    }).start();


                    break;


                // Path for the newer Word format. The destination .txt is worked out on the main
                // thread and passed to the parser with the source. Completion arrives through
                // parseDocxEnd, not parseOver; it deletes the source and posts 10002.
                case MESSAGE_PARSE_DOCX:
                    //文档导入的loading
                    handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING);
                    String docxpath = (String) msg.obj;

                    //创建一个txt
                    String txtFilePath = docxpath.substring(0, docxpath.lastIndexOf(".")) + ".txt";
                    boolean txtFileExists = FileUtils.isFileExists(txtFilePath);
                    String finalDestPath;
                    if (txtFileExists) {
                        finalDestPath = CustomUtils.processPath(txtFilePath);
                    } else {
                        finalDestPath = txtFilePath;
                    }

                    // Unlike the doc path, the .txt name is fixed here before the thread starts,
                    // so the existence check and processPath run on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            FileParser.readStringFromDocx(docxpath, finalDestPath, new OnParseListener() {
                                @Override
                                public void parseOver(String fileResult) {

                                }

                                @Override
                                public void parseProgress(int total, int currentPage) {

                                }

                                @Override
                                public void parseException(Exception e) {
                                    //1、判断该文档是否存在
                                    boolean fileExists = FileUtils.isFileExists(docxpath);

                                    //2、存在，删除文档
                                    if (fileExists) {
                                        FileUtils.delete(docxpath);
                                    }

                                    //3、提示解析失败
                                    handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_FAILED);
                                }

                                @Override
                                public void parseDocxEnd() {
                                    Log.e(TAG, "parseOver:docx文件解析为txt文件完成--------");
                                    //删除源文档
                                    FileUtils.delete(docxpath);
                                    //刷新document列表
                                    handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_COMPLETE);

                                }
                            });

                        }
                    }).start();
                    break;

                // PDF import shows the progress dialog (10004) instead of the plain one. Success
                // and failure then follow the same write-delete-post steps as the doc path.
                case MESSAGE_PARSE_PDF:

                    handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING_WITH_PRECISE);

                    String pdfpath = (String) msg.obj;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            FileParser.readStringFromPdf(pdfpath, new OnParseListener() {
                                @Override
                                public void parseOver(String fileResult) {

                                    String txtFilePath = pdfpath.substring(0, pdfpath.lastIndexOf(".")) + ".txt";
                                    boolean txtFileExists = FileUtils.isFileExists(txtFilePath);
                                    String finalDestPath;
                                    if (txtFileExists) {
                                        finalDestPath = CustomUtils.processPath(txtFilePath);
                                    } else {
                                        finalDestPath = txtFilePath;
                                    }
                                    Log.e(TAG, "parseOver:pdf文件解析为txt文件完成--------");
                                    //3、写入字符串到文件
                                    boolean writeStringSuc = FileIOUtils.writeFileFromString(finalDestPath, fileResult);

                                    //4、删除源文档
                                    FileUtils.delete(pdfpath);
                                    //5、刷新document列表；写入失败时提示失败
                                    handler.sendEmptyMessage(writeStringSuc ? WebServer.DOCUMENT_IMPORT_COMPLETE
                                        : WebServer.DOCUMENT_IMPORT_FAILED);

                                }

                                @Override
                                public void parseProgress(int total, int currentPage) {
                                    // Every parseProgress call becomes a 10005 message with the
                                    // total in arg1 and the current page in arg2. The Handler
                                    // passes them to updateData as (currentPage, total).
                                    Message message = new Message();
                                    message.what = WebServer.DOCUMENT_IMPORT_LOADING_WITH_PROGRESS;
                                    message.arg1 = total;
                                    message.arg2 = currentPage;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void parseException(Exception e) {
                                    //1、判断该文档是否存在
                                    boolean fileExists = FileUtils.isFileExists(pdfpath);

                                    //2、存在，删除文档
                                    if (fileExists) {
                                        FileUtils.delete(pdfpath);
                                    }

                                    //3、提示解析失败
                                    handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_FAILED);

                                }

                                @Override
                                public void parseDocxEnd() {

                                }
                            });
                        }
                    }).start();

                    break;


                case WebServer.DOCUMENT_IMPORT_LOADING_WITH_PROGRESS://更新导入进度
                    int total = msg.arg1;

                    int currentPage = msg.arg2;

                    if (loadingProgressDialog != null) {
                        loadingProgressDialog.updateData(currentPage, total);

                    }


                    break;

                case WebServer.DOCUMENT_IMPORT_LOADING_WITH_PRECISE://带进度的文档导入loading

                    Log.e(TAG, "handleMessage: 文档导入中--有进度---");
                    if (loadingProgressDialog == null) {
                        loadingProgressDialog = new LoadingDocumentWithProgressDialog();
                    }
                    // Progress is reset to zero before showing, because the same dialog instance
                    // is reused across PDF imports.
                    loadingProgressDialog.updateData(0, 0);
                    loadingProgressDialog.show(getSupportFragmentManager(), "loadingdocumentwithprogressdialog");
                    break;
            }
        }
    };

    /**
     * Kept so MESSAGE_REFRESH_FILE_LIST can check whether the external-import dialog is visible.
     */
    private ImportExternalDocumentDialog importExternalDocumentDialog;

    /**
     * Refilled from the server folder on each refresh and cleared at the start of every external
     * import. A non-empty list is the condition for cancelImport on cancel.
     */
    private List<Document> tempDocuments = new ArrayList<>();
    /**
     * Stops startAndroidWebServer from starting a second server; stopAndroidWebServer sets it back
     * to false.
     */
    private boolean isStarted = false;

    /**
     * Re-reads the saved MAC on every resume, so a remote chosen or forgotten in the personal
     * center is picked up when the user returns. The icon stays cleared on every path except an
     * existing connection, until onConnectSuccess sets it.
     */
    @Override
    protected void onResume() {

        super.onResume();
        Log.e(TAG, "onResume: ----------------");

        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        if (bleMac == null) {
            ivBle.setSelected(false);
        } else {
            //Android 12及以上的系统，没有蓝牙扫描和连接权限时不处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Without scan and connect permissions on Android 12 and above, returns and leaves
                // the icon as it was.
                if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                    return;
                }
            }

            //如果有保存的Mac地址，就判断该设备是否已经连接上了，如果没有，就要搜索连接上，并设置ivBle的图标
            if (!BleManager.getInstance().getBluetoothAdapter().isEnabled()) {
                ivBle.setSelected(false);
                return;
            }

            // An existing connection only needs the shared GATT callback attached, so later link
            // changes update this screen's icon.
            if (BleManager.getInstance().isConnected(bleMac)) {

                BleManager.getInstance().addConnectGattCallback(new BleDevice(bleMac), bleGattCallback);

                ivBle.setSelected(true);
            } else {
                // A name containing the scan fragment goes straight to scanning. Any other saved
                // remote is looked up among the bonded devices first.
                if (bleName != null && bleName.contains("RT-110")) {
                    scanAndConnect();

                } else {
                    managerBoundDevice(bleMac);
                }
                ivBle.setSelected(false);

            }
        }

    }

    //连接RT110之外的设备
    private void managerBoundDevice(String bleMac) {

        // Looks for the saved MAC among the adapter's bonded devices. A bonded device that is not
        // connected is connected directly, and a connected one only gets the GATT callback
        // attached. A MAC not found among the bonded devices falls back to scanAndConnect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        boolean isPair = false;
        BluetoothManager systemService = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        Set<BluetoothDevice> bondedDevices = systemService.getAdapter().getBondedDevices();

        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (bondedDevice.getAddress().equals(bleMac)) {
                isPair = true;
                if (!BleManager.getInstance().isConnected(bondedDevice.getAddress())) {
                    //配对过的设备连接方法
                    BleDevice bleDevice = new BleDevice(bondedDevice.getAddress());
                    BleManager.getInstance().connect(bleDevice, bleGattCallback);
                } else {
                    BleManager.getInstance().addConnectGattCallback(new BleDevice(bondedDevice.getAddress()), bleGattCallback);
                }
            }
        }
        if (!isPair) {
            //重连
            scanAndConnect();
        }
    }


    /**
     * Scans, with the scan time set through CustomUtils.setScanTime(10), and acts when the saved
     * MAC appears. Devices whose name contains one of the three listed fragments go through
     * boundAndConnectRT111 for bonding; others connect straight away with the shared GATT
     * callback.
     */
    private void scanAndConnect() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                return;
            }
        }

        // A scan already running is cancelled before the new one starts.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        CustomUtils.setScanTime(10);
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(final BleDevice device) {
                if (device.getMac().equals(bleMac)) {
                    Log.e(TAG, "onScanning: 扫描到目标设备");
                    // The scan stops as soon as the target is seen, which is why onScanFinished is
                    // empty.
                    BleManager.getInstance().cancelScan();
                    // 广播里没有名字时，用保存的名字区分型号
                    String name = device.getName() == null ? String.valueOf(bleName) : device.getName();
                    if (name.contains("RT111") || name.contains("RT113") || name.contains("RT112")) {
                        boundAndConnectRT111(device.getMac());
                    } else {
                        BleManager.getInstance().connect(device, bleGattCallback);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    /**
     * Looks up the device by MAC and acts on its bond state. A device that is already bonded is
     * connected directly, and one that is still bonding is left alone.
     */
    private void boundAndConnectRT111(String macString) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        BluetoothDevice bluetoothDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(macString);

        Log.e(TAG, "connectBleListener: 配对状态--》" + bluetoothDevice.getBondState());
        //	public static final int BOND_NONE		未绑定状态
        //	public static final int BOND_BONDING		正在绑定状态
        //	public static final int BOND_BONDED		绑定成功状态
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {//未配对
            // Starts system bonding. The receiver's BOND_BONDED branch connects once bonding
            // completes.
            bluetoothDevice.createBond();
        } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) { //绑定成功，没有连接

            BleManager.getInstance().connect(macString, bleGattCallback);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pending Handler messages are dropped first, so no dialog or list update runs on a destroyed
     * activity. Scanning, the network listener and the web server are then stopped.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);

        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        NetworkUtils.unregisterNetworkStatusChangedListener(listener);
        stopAndroidWebServer();
        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_launch", true);
        // Only a remote that BleManager still reports as connected is disconnected, and BleManager
        // is destroyed after it.
        if (bleMac != null && BleManager.getInstance().isConnected(bleMac)) {
            Log.e(TAG, "onDestroy: 断开蓝牙连接-------");
            BleManager.getInstance().disconnect(bleMac);
            BleManager.getInstance().destroy();

        }

        super.onDestroy();
    }

    /**
     * Reloads folders and counts first, then the document list for the selected index.
     * folders.get(selectFolderPosition) relies on the reloaded list still covering that index.
     */
    private void refreshFoldersAndDocuments() {
        Log.e(TAG, "refreshFoldersAndDocuments: 同时更新文件夹、文档");
        folderListFragment.reFreshData();
        fileListFragment.setFolder(folderListFragment.folders.get(selectFolderPosition));
        setFileListPosition(selectFolderPosition);
    }

    /**
     * Both connectivity changes call refreshCloudDocuments(false), which leaves the current list
     * on screen; the offline case is handled inside it through message 102.
     */
    NetworkUtils.OnNetworkStatusChangedListener listener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            Log.e(TAG, "onDisconnected: 网络断开");
            refreshCloudDocuments(false);

        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            Log.e(TAG, "onConnected: 网络连接");
            refreshCloudDocuments(false);
        }
    };


    /**
     * Bound in initView; shows the HTML reminder text with its inline images and scrolls.
     */
    private TextView tvReminderContent;

    private int getPort() {
        return PORT;
    }

    /**
     * Starts the import server on PORT. It serves the currently selected folder and gets the temp
     * folder as its third argument. Returns true only on a fresh start; if the server is already
     * running, or building or starting it throws, it returns false and the exception is only
     * printed.
     */
    private boolean startAndroidWebServer() {
        if (!isStarted) {
            int port = getPort();
            try {
                if (port == 0) {
                    throw new Exception();
                }
                mWebServer = new WebServer(port, folderListFragment.folders.get(selectFolderPosition).getFile().getAbsolutePath(), tempFolderPath);

                mWebServer.start();

                isStarted = true;

                mWebServer.setOnRefreshFileListListener(onRefreshFileListListener);
                mWebServer.setOnDeleteFileListener(onDeleteFileListener);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Stops only a running server and clears isStarted. mWebServer is kept so the dialog's cancel
     * and confirm calls can still reach it.
     */
    private boolean stopAndroidWebServer() {
        Log.e(TAG, "stopAndroidWebServer: 准备停止服务");
        if (isStarted && mWebServer != null) {
            mWebServer.stop();
            isStarted = false;
            Log.e(TAG, "stopAndroidWebServer: 服务停止");
            return true;
        }
        return false;
    }

    /**
     * Opens the editor for the folder on screen through launcher, so its result code can trigger a
     * list reload.
     */
    @Override
    public void createNewDocument() {

        Intent intent = new Intent(this, CreateNewDocumentActivity.class);
        intent.putExtra("intent_folder", fileListFragment.folder);
        launcher.launch(intent);

    }

    /**
     * External import needs Wi-Fi; without it a dialog offers to open the Wi-Fi settings.
     */
    @Override
    public void importExternal() {
        if (!NetworkUtils.isWifiConnected()) {
            NoWifiDialog noWifiDialog = new NoWifiDialog();
            noWifiDialog.setOnToSetting(() -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
            noWifiDialog.show(getSupportFragmentManager(), "nowifidialog");
            return;
        }

        // The address shown to the user is the device's local IP, a colon and PORT.
        strUrl = CustomUtils.getIpString(this) + ":" + getPort();

        importExternalDocumentDialog = new ImportExternalDocumentDialog(this, strUrl);
        startAndroidWebServer();
        tempDocuments.clear();
        // Either button stops the server first. Cancel undoes the upload only when files were
        // listed, and confirm hands the Handler to confirmImport.
        importExternalDocumentDialog.setOnDialogClickListener(which -> {
            stopAndroidWebServer();
            if (which == 0) {//取消
                if (tempDocuments.size() > 0) {
                    mWebServer.cancelImport();
                }
            } else if (which == 1) {//确认
                Log.e(TAG, "importExternal: 确认导入----");
                mWebServer.confirmImport(handler);
            }
        });

        importExternalDocumentDialog.show(getSupportFragmentManager(), "importExternalDocumentDialog");

    }

    /**
     * Opens the system document picker limited to Word, plain text and PDF MIME types;
     * launcherIntent handles the result.
     */
    @Override
    public void importLocal() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "application/pdf"});
        launcherIntent.launch(intent);
    }

    /**
     * Turns the picked Uri into a File in the selected folder through CustomUtils.uriToFile, then
     * routes the file by size and extension. A null file, a name without a dot, or an extension
     * not handled below is ignored.
     */
    ActivityResultLauncher<Intent> launcherIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.e(TAG, "onActivityResult: result==>" + result.toString());

            if (result.getResultCode() == RESULT_OK) {
                Uri data1 = result.getData().getData();
                File file = CustomUtils.uriToFile(MainTabActivity.this, folderListFragment.folders.get(selectFolderPosition).getFile().getAbsolutePath(), data1);
                if (file == null) {
                    return;
                }

                Log.e(TAG, "onActivityResult: file ==> " + file.getAbsolutePath());
                // Anything over 4L * 1024 * 1024 = 4,194,304 bytes goes to
                // MESSAGE_LARGE_FILE_DEAL. The 4L keeps the product in long arithmetic.
                if (FileUtils.getFileLength(file.getAbsolutePath()) > 4L * 1024 * 1024) {

                    Message message = new Message();
                    if (file != null) {
                        message.obj = file.getAbsolutePath();
                    } else {
                        message.obj = "";
                    }
                    message.what = MESSAGE_LARGE_FILE_DEAL;
                    handler.sendMessage(message);
                    return;
                }

                if (file != null && file.getName().contains(".")) {
                    // 获取文件扩展名
                    int lastIndexOfPoint = file.getName().lastIndexOf(".");
                    // The suffix is lower-cased from the last dot, so Report.PDF yields .pdf. A
                    // .txt needs no parsing and only triggers a reload.
                    String fileSuffix = (file.getName().substring(lastIndexOfPoint)).toLowerCase();
                    if (fileSuffix.equals(".txt")) {

                        handler.sendEmptyMessage(MESSAGE_REFRESH_FILE_LIST_BY_LOCAL_IMPORT);

                    } else if (fileSuffix.equals(".doc")) {

                        // For .doc, a divDocOrDocx result of 1 sends the file to the docx parser;
                        // any other result uses the doc parser.
                        if (CustomUtils.divDocOrDocx(file.getAbsolutePath()) == 1) {
                            Message message = new Message();
                            message.obj = file.getAbsolutePath();
                            message.what = MESSAGE_PARSE_DOCX;
                            handler.sendMessageDelayed(message, 100);
                        } else {
                            Message message = new Message();
                            message.obj = file.getAbsolutePath();
                            message.what = MESSAGE_PARSE_DOC;
                            handler.sendMessageDelayed(message, 100);

                        }
                    } else if (fileSuffix.equals(".docx")) {
                        // For .docx, the checks are the other way round: a result of 0 sends the
                        // file to the doc parser, and any other value keeps the docx parser.
                        int flag = CustomUtils.divDocOrDocx(file.getAbsolutePath());
                        if (flag == 0) {
                            Message message = new Message();
                            message.obj = file.getAbsolutePath();
                            message.what = MESSAGE_PARSE_DOC;
                            handler.sendMessageDelayed(message, 100);
                        } else {
                            Message message = new Message();
                            message.obj = file.getAbsolutePath();
                            message.what = MESSAGE_PARSE_DOCX;
                            handler.sendMessageDelayed(message, 100);
                        }
                    } else if (fileSuffix.equals(".pdf")) {
                        Message message = new Message();
                        message.obj = file.getAbsolutePath();
                        message.what = MESSAGE_PARSE_PDF;
                        handler.sendMessageDelayed(message, 100);

                    }
                }
            }
        }

    });

    /**
     * Asks for an email. On the confirm button (which == 1), a CopyTextLibrary for that email is
     * built with this activity and initialised.
     */
    @Override
    public void importCloud() {
        ImportCloudAddDialog importCloudAddDialog = new ImportCloudAddDialog();
        importCloudAddDialog.show(getSupportFragmentManager(), "importcloudadddialog");
        importCloudAddDialog.setOnDialogClickListener((email, which) -> {
            if (which == 1) {
                new CopyTextLibrary(this, email).init();
            }
        });

    }

    /**
     * When the window regains focus, for example after a system Bluetooth prompt closes, a
     * disabled adapter clears the icon.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "onWindowFocusChanged: hasfocu-->" + hasFocus);
        if (hasFocus) {
            if (!BleManager.getInstance().isBlueEnable()) {
                if (ivBle != null) {
                    ivBle.setSelected(false);
                }
            }
        }
    }

    /**
     * Exit needs two presses within 2000 ms; the first shows a toast and records the time. The
     * Bluetooth receiver is unregistered and set to null only on the confirming press.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - firstPressedTime < 2000) {
            if (mReceive != null) {
                Log.e(TAG, "unregisterBluetoothReceiver: 注销广播----");
                unregisterReceiver(mReceive);
                mReceive = null;
            }
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        }
    }

    /**
     * Time of the last unconfirmed back press. It starts at 0, so the first press always shows the
     * toast.
     */
    private long firstPressedTime;

    /**
     * One GATT callback shared by every connect path in this class. Each event only updates the
     * icon, apart from the retry in onConnectFail.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {

        @Override
        public void onStartConnect() {
            Log.e(TAG, "onStartConnect: 蓝牙开始连接");
            if (ivBle != null) {
                ivBle.setSelected(false);
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(TAG, "onConnectFail: 蓝牙连接失败");
            if (ivBle != null) {
                ivBle.setSelected(false);
                // A failed connect to the saved remote starts a new scan only while Bluetooth is
                // enabled; failures for other devices only clear the icon.
                if (bleMac != null && bleMac.equals(bleDevice.getMac()) && BleManager.getInstance().isBlueEnable()) {
                    scanAndConnect();
                }
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onConnectSuccess: 蓝牙连接成功");
            if (ivBle != null) {
                ivBle.setSelected(true);
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onDisConnected: 蓝牙断开连接");
            if (ivBle != null) {
                ivBle.setSelected(false);
            }
        }
    };


}
