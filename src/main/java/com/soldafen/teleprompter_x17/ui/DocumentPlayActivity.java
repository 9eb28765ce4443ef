/*
 * Teleprompter playback screen. It loads a plain-text or Word file into a scrolling
 * ReverseTextView, restores display settings saved in shared preferences, and lets the user play,
 * pause, mirror, resize, recolour, align and bold-mark the text. onCreate reads the settings and
 * the file through initContent. The first window-focus gain sends message 101, which shows a
 * loading dialog and then, through message 102, builds the styled text in setTextFormate. Menus
 * hide themselves through delayed handler messages. Settings are written back in onStop, and edits
 * round-trip through DocumentEditActivity via the launcher. Bluetooth LE remotes managed through
 * BleManager send 5-byte notifications that drive play, font size, speed and paging; their link
 * state is kept in blestatus and shown by setBleIcon.
 */
package com.soldafen.teleprompter_x17.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.DocumentPlayBean;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.OpenBluetoothPermissionDialog;
import com.soldafen.teleprompter_x17.custom.OpenDescribeLocalPermissionDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.FileParser;
import com.soldafen.teleprompter_x17.utils.IndexRange;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.OnDocumentsRefreshListener;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.view.OnSelectListener;
import com.soldafen.teleprompter_x17.view.ReverseRelativeLayout;
import com.soldafen.teleprompter_x17.view.ReverseSeekBar;
import com.soldafen.teleprompter_x17.view.ReverseTextView;
import com.soldafen.teleprompter_x17.view.SelectableTextHelper;
import com.soldafen.teleprompter_x17.view.SelectionInfo;
import com.soldafen.teleprompter_x17.view.WaveLoadingView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import soldafen.clj.fastble.BleManager;
import soldafen.clj.fastble.callback.BleGattCallback;
import soldafen.clj.fastble.callback.BleNotifyCallback;
import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;
import soldafen.clj.fastble.exception.BleException;

/**
 * The ReverseTextView calls back into this activity on two occasions: onPlayOver when scrolling
 * reaches the end, and compute with each new scroll offset. The three settings switches report to
 * onCheckedChanged, and every clickable control wired in initView reports to onClick.
 */
public class DocumentPlayActivity extends BaseActivity implements View.OnClickListener, ReverseTextView.PlayOverListener, ReverseTextView.ComputeSchedule, CompoundButton.OnCheckedChangeListener {

    private final static String TAG = "DocumentPlayActivity";
    /**
     * Four remote-link states are held in blestatus and drawn by setBleIcon. BLE_NO hides the icon
     * completely. It is used when no remote address was ever saved.
     */
    private static final int BLE_NO = 0;
    private static final int BLE_OFFLINE = 1;
    private static final int BLE_ONLINE = 2;
    private static final int BLE_CONNECTING = 3;
    /**
     * Starts at -1 because onWindowFocusChanged increments it before testing, so the first focus
     * callback sees 0. Only callbacks 0 and 1 can trigger the text layout message.
     */
    private int isFocus = -1;
    /**
     * These two codes show and dismiss loadingDialog2. They are used only when a large file is
     * re-laid out after a font size change.
     */
    private static final int SHOW_LOADING_MESSAGE = 105;
    private static final int DISMISS_LOADING_MESSAGE = 106;
    /**
     * After a remote button press the menus hide after 3000 ms. After a touch they hide after the
     * longer 6000 ms below.
     */
    private static final int HIDE_MENU_BY_REMOTE_TIME = 3000;
    private static final int HIDE_MENU_TIME = 6000;
    /**
     * Handler message codes. These share the handler's what values with the literals 101, 102 and
     * 103 used elsewhere, so any new code must not collide with those.
     */
    private static final int HIDE_BOTTOM_MENU = 104;
    private static final int HIDE_BOTTOM_MENU_BY_REMOTE = 107;
    private static final int HIDE_SPEED_BY_REMOTE = 108;
    private RelativeLayout rlTotal, rlMain, rlBottomMenu;
    private ReverseTextView reverseTextview;
    private View viewCenterTag;
    private ImageView ivMirror, ivDirection, ivBle, ivPlayPause, ivFontSize, ivSpeed, ivMenuMore;
    /**
     * isBigTxt is recomputed by initContent from the file size. isFirstWave is read from
     * preferences and decides whether enabling the timer switch shows the masking overlay first.
     */
    private boolean isVisible = true, isMenuRegulatorVisible = false, isBigTxt = false, isFirstWave = false;
    private WaveLoadingView waveLoadingView;
    private LinearLayout llRightMenu;
    private ReverseRelativeLayout rlBottomSpeed, rlBottomFontSize;
    private ReverseSeekBar seekBarSpeed, seekBarFontSize;
    private RelativeLayout rlColorBlackWhite, rlColorWhiteBlack, rlColorPinkRed, rlColorGreenGreen, rlColorBlueBlue, rlTypeLeft, rlTypeCenter, rlTypeRight, rlMasking;
    private Switch switchTimer, switchLoop, switchTag;
    private String bleMac;
    private DocumentPlayBean documentPlayBean;
    private LoadingDialog loadingDialog, loadingDialog2;
    private SelectableTextHelper mSelectableTextHelper;
    /**
     * Bold ranges for the current file, keyed by file path in preferences. The indices count the
     * title line that initContent puts before the body.
     */
    private ArrayList<IndexRange> marks = new ArrayList<>();
    /**
     * isChanged decides the result code returned on back. isLoading makes remote notifications be
     * ignored while text is being laid out. isNeedScroll asks setTextFormate to restore tempOffset
     * after the text is reloaded.
     */
    private boolean isChanged = false, isLoading = false, isNeedScroll = false, isSmallWindow = false;
    private Document document;
    /**
     * tempOffset is the scroll offset saved just before opening the editor. oldPercentage is the
     * last percentage pushed to the wave view, so unchanged values are not pushed again.
     */
    private int tempOffset, oldPercentage;
    private long totalTime;
    private String strContent;
    /**
     * The single styled copy of strContent. Bold toggling edits it in place, and saveMarkSp reads
     * its spans back.
     */
    private SpannableString spannableString;

    //0：无遥控器，1：离线，2：在线，3：连接中
    @IntDef(value = {BLE_NO, BLE_OFFLINE, BLE_ONLINE, BLE_CONNECTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BleStatus {
    }

    /**
     * This static listener is consulted only when the screen was opened in small-window mode and
     * the content was edited. In the other mode a result code is returned instead.
     */
    public static OnDocumentsRefreshListener onDocumentsRefreshListener;

    public static void setOnDocumentsRefreshListener(OnDocumentsRefreshListener listener) {
        onDocumentsRefreshListener = listener;
    }

    public int getBlestatus() {
        return blestatus;
    }

    public void setBlestatus(int blestatus) {
        this.blestatus = blestatus;
    }

    /**
     * Package-private and starts at BLE_NO. Every change goes through setBlestatus and should be
     * followed by setBleIcon to keep the icon in step.
     */
    int blestatus = BLE_NO;
    private String strTitle;
    /**
     * Stays null until the first insets callback. setTextPadding returns early until then, so
     * mirror clicks made during onCreate do not pad the text.
     */
    private Insets navBarInsets = null;
    private int initialLineNum;
    private int navBarHeight, statusHeight, screenHeight, screenWidth;
    /**
     * Fraction of the scrollable height already passed, captured before a font resize. LineContent
     * multiplies it by the new total height to keep the reader at the same relative position.
     */
    private double scale;
    /**
     * While true, play and pause use the 3-second remote hide timers instead of the 6-second touch
     * timer.
     */
    private boolean isSpeedAdjustByRemote = false; //是否是遥控器调节速度
    /**
     * Read once in onCreate. It picks the side-menu slide direction (horizontal in landscape,
     * vertical in portrait) and which saved wave position applies.
     */
    private boolean isLandscape = true;
    private BluetoothStateBroadcastReceive mReceive;

    /**
     * Must run right after setContentView, because every later step reads these fields. All
     * clickable controls share onClick and are told apart by view id.
     */
    private void initView() {
        rlTotal = findViewById(R.id.rl_total);
        reverseTextview = findViewById(R.id.reverse_textview);
        viewCenterTag = findViewById(R.id.view_center_tag);
        rlMain = findViewById(R.id.rl_main);
        rlBottomMenu = findViewById(R.id.rl_bottom_menu);
        ivMirror = findViewById(R.id.iv_mirror);
        ivDirection = findViewById(R.id.iv_direction);
        ivBle = findViewById(R.id.iv_ble);
        ivPlayPause = findViewById(R.id.iv_play_pause);
        ivFontSize = findViewById(R.id.iv_font_size);
        ivSpeed = findViewById(R.id.iv_speed);
        ivMenuMore = findViewById(R.id.iv_menu_more);
        rlBottomSpeed = findViewById(R.id.rl_bottom_speed);
        rlBottomFontSize = findViewById(R.id.rl_bottom_font_size);
        llRightMenu = findViewById(R.id.ll_right_menu);
        seekBarSpeed = findViewById(R.id.seekbar_speed);
        seekBarFontSize = findViewById(R.id.seekbar_font_size);
        rlColorBlackWhite = findViewById(R.id.rl_color_black_white);
        rlColorWhiteBlack = findViewById(R.id.rl_color_white_black);
        rlColorPinkRed = findViewById(R.id.rl_color_pink_red);
        rlColorGreenGreen = findViewById(R.id.rl_color_green_green);
        rlColorBlueBlue = findViewById(R.id.rl_color_blue_blue);
        rlTypeLeft = findViewById(R.id.rl_type_left);
        rlTypeCenter = findViewById(R.id.rl_type_center);
        rlTypeRight = findViewById(R.id.rl_type_right);
        switchTimer = findViewById(R.id.switchTimer);
        waveLoadingView = findViewById(R.id.waveLoadingView);
        switchLoop = findViewById(R.id.switchLoop);
        switchTag = findViewById(R.id.switchTag);
        rlMasking = findViewById(R.id.rl_masking);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivMirror.setOnClickListener(this);
        ivDirection.setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        ivMenuMore.setOnClickListener(this);
        ivFontSize.setOnClickListener(this);
        ivSpeed.setOnClickListener(this);
        rlColorBlackWhite.setOnClickListener(this);
        rlColorWhiteBlack.setOnClickListener(this);
        rlColorPinkRed.setOnClickListener(this);
        rlColorGreenGreen.setOnClickListener(this);
        rlColorBlueBlue.setOnClickListener(this);
        rlTypeLeft.setOnClickListener(this);
        rlTypeCenter.setOnClickListener(this);
        rlTypeRight.setOnClickListener(this);
        ivBle.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        rlMasking.setOnClickListener(this);
    }

    /**
     * Pads the text view so text stays out from under the navigation bar, or inside the window
     * rectangle when in small-window mode. In mirror mode the top and bottom values are passed in
     * swapped order.
     */
    private void setTextPadding() {
        if (navBarInsets == null) {
            return;
        }
        if (isSmallWindow) {
            Log.e(TAG, "onCreate: 小窗模式--------");
            // The array is read as left, top, right and bottom window edges in screen pixels.
            // Right padding is the gap to the screen width, and bottom padding is the gap to the
            // screen height, but never less than the nav-bar inset. Example: screenHeight 2000 and
            // bottom edge 1900 give 100, raised to 120 if the inset is 120.
            int[] trimValue = getIntent().getIntArrayExtra("intent_view_positions");
            if (trimValue != null) {
                int trimbottom = screenHeight - trimValue[3];
                if (trimbottom < navBarInsets.bottom) {
                    trimbottom = navBarInsets.bottom;
                }
                if (documentPlayBean.isMirror()) {
                    reverseTextview.setPadding(trimValue[0], trimbottom, screenWidth - trimValue[2], trimValue[1]);
                } else {
                    reverseTextview.setPadding(trimValue[0], trimValue[1], screenWidth - trimValue[2], trimbottom);
                }
            }
        } else {
            Log.e(TAG, "onCreate: 非小窗模式----");
            if (documentPlayBean.isMirror()) {
                reverseTextview.setPadding(navBarInsets.left, navBarInsets.bottom, navBarInsets.right, navBarInsets.top);
            } else {
                reverseTextview.setPadding(navBarInsets.left, navBarInsets.top, navBarInsets.right, navBarInsets.bottom);
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_play);
        initView();

        // The saved settings bean. Null on first use, in which case a new bean with default values
        // is used.
        documentPlayBean = SharedPreferencesUtils.getDocumentPlayBean("teleprompter_x17", "message_document_play_bean");
        //是否是为一次点击文档进入播放页，第一次点击开启时间波浪，可选择时间参数
        isFirstWave = SharedPreferencesUtils.getBoolean("teleprompter_x17", "message_is_first_wave", true);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (documentPlayBean == null) {
            documentPlayBean = new DocumentPlayBean();
        }
        Log.e(TAG, "onCreate: 时间->" + System.currentTimeMillis());
        Log.e(TAG, "onCreate: 判断是否支持导航栏---》" + BarUtils.isSupportNavBar());
        Log.e(TAG, "onCreate: 判断导航栏是否可见---》" + BarUtils.isNavBarVisible(getWindow()));
        Log.e(TAG, "onCreate: 屏幕宽高-->" + ScreenUtils.getScreenWidth() + "/" + ScreenUtils.getScreenHeight());
        Log.e(TAG, "onCreate: 应用宽高-->" + ScreenUtils.getAppScreenWidth() + "/" + ScreenUtils.getAppScreenHeight());
        statusHeight = BarUtils.getStatusBarHeight();
        navBarHeight = BarUtils.getNavBarHeight();
        Log.e(TAG, "onCreate: 判断导航栏高度 navBarHeight--->" + navBarHeight);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        Log.e(TAG, "onCreate: screenWidth/screenHeight-->" + screenWidth + "/" + screenHeight);
        // The document comes either serialized in the intent or is built from a bare path. Either
        // way it must be set before initContent, which reads its file path.
        if (getIntent().getSerializableExtra("intent_document") == null) {
            String fipath = getIntent().getStringExtra("intent_path");
            Log.e(TAG, "onCreate: fipath-->" + fipath);
            document = new Document(fipath, false);
        } else {
            document = (Document) getIntent().getSerializableExtra("intent_document");
        }
        Log.e(TAG, "initContent: document-->" + document.getFilePath());
        // Only reads the file here. Rendering waits for the focus-driven message 101, because it
        // needs measured view heights.
        initContent();
        reverseTextview.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Must be read before the insets listener below fires, because both that listener and
        // setTextPadding branch on it.
        isSmallWindow = getIntent().getBooleanExtra("intent_from_document_small_window", false);
        // Runs whenever insets are dispatched. It stores the nav-bar insets, hides the rotate
        // button in small-window mode, re-pads the text and, on tablets, lifts the bottom menu
        // above the bar.
        ViewCompat.setOnApplyWindowInsetsListener(rlTotal, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                Log.e(TAG, "onApplyWindowInsets: navBarInsets--left--top--right--bottom==>" + navBarInsets.left + "," + navBarInsets.top + "," + navBarInsets.right + "," + navBarInsets.bottom);
                if (isSmallWindow) {
                    ivDirection.setVisibility(View.INVISIBLE);
                }
                setTextPadding();
                if (navBarInsets.bottom > 0) {
                    if (MyApplication.getInstance().isPad()) {
                        setBottomMenuMargin(navBarInsets.bottom);
                    }
                }
                return insets;
            }
        });
        // Font pixels are progress × 10 + 40, so progress 0 gives 40 px and progress 5 gives 90
        // px. This first size comes from the seek bar's layout default; the saved progress is
        // applied further down.
        int fontSizePx = seekBarFontSize.getProgress() * 10 + 40;
        reverseTextview.setTextInitialSize(fontSizePx);
        reverseTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        reverseTextview.setPlayOverListener(this);
        reverseTextview.setComputeSchedule(this);
        seekBarSpeed.setOnSeekBarChangeListener(speedListener);
        seekBarFontSize.setOnSeekBarChangeListener(fontSizeListener);
        // The saved remote's address. Null means no remote was ever chosen, which leads managerBle
        // to BLE_NO.
        bleMac = SharedPreferencesUtils.getString("teleprompter_x17", "message_ble_mac", null);
        Log.e(TAG, "onCreate: blemac-->" + bleMac);
        // A single runnable reused for every resize. Callers remove it before re-posting, so only
        // the last pending re-layout runs.
        lineContent = new LineContent(reverseTextview);
        // The mirror button starts unmirrored, so a simulated click toggles mirror on and applies
        // it to every mirrorable view through onClick.
        if (documentPlayBean.isMirror()) {
            ivMirror.performClick();
        }
        // Setting progress fires the seek-bar listeners with fromUser false. The speed listener
        // sets the scroll frequency, and the font listener resizes the text, showing the loading
        // dialog for large files.
        seekBarSpeed.setProgress(documentPlayBean.getSpeedProgress());
        seekBarFontSize.setProgress(documentPlayBean.getFontSizeProgress());
        setFontColor(documentPlayBean.getFontColorPos());
        setFontType(documentPlayBean.getFontType());
        managerBle();
        // Empty click listeners make the menu containers clickable. Taps on their background are
        // then consumed and do not fall through to the text view behind.
        rlBottomMenu.setOnClickListener(v -> {

        });
        llRightMenu.setOnClickListener(v -> {
        });
        // A tap first closes whichever regulator panel is open. Otherwise it reveals the bottom
        // menu and either clears an active text selection or toggles playback.
        reverseTextview.setOnClickListener(() -> {
            Log.e(TAG, "onClick: isMenuRegulatorVisible-->" + isMenuRegulatorVisible);
            if (isMenuRegulatorVisible) {   //如果点击时速度、字号参数框在显示，则把速度、字号参数框隐藏
                isMenuRegulatorVisible = false;
                if (ivSpeed.isSelected()) {
                    ivSpeed.performClick();
                } else if (ivFontSize.isSelected()) {
                    ivFontSize.performClick();
                } else if (ivMenuMore.isSelected()) {
                    ivMenuMore.performClick();
                }
            } else {   //如果点击时速度、字号参数框在隐藏，则把底部菜单显示，切换播放状态
                if (rlBottomMenu.getVisibility() == View.GONE) {
                    setAnimationIn(rlBottomMenu);
                }
                if (mSelectableTextHelper != null && !mSelectableTextHelper.isHide()) {  //把标记内容恢复
                    mSelectableTextHelper.setViewClick();
                } else {
                    ivPlayPause.performClick();

                }
            }
        });
        // A long press closes panels and pauses. The bottom menu is shown at once, without the
        // slide animation, before selection starts.
        reverseTextview.setOnLongClickListener(() -> {
            //长按，隐藏参数框，暂停播放后进入文本选择
            //隐藏速度、字号等参数框
            if (isMenuRegulatorVisible) {
                isMenuRegulatorVisible = false;
                if (ivSpeed.isSelected()) {
                    ivSpeed.performClick();
                } else if (ivFontSize.isSelected()) {
                    ivFontSize.performClick();
                } else if (ivMenuMore.isSelected()) {
                    ivMenuMore.performClick();
                }
            }
            if (ivPlayPause.isSelected()) {
                ivPlayPause.setSelected(false);
                reverseTextview.pause();
                handler.removeMessages(HIDE_BOTTOM_MENU);
                handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
                handler.removeMessages(HIDE_SPEED_BY_REMOTE);
                if (rlBottomMenu.getVisibility() == View.GONE) {
                    rlBottomMenu.setVisibility(View.VISIBLE);
                }
            }
            if (mSelectableTextHelper != null) {
                // Selection starts 100 ms later from a posted runnable, after the pause and the
                // menu changes above have been applied.
                handler.postDelayed(() -> mSelectableTextHelper.setViewLongClick(), 100);
            }
        });
        waveLoadingView.setDocumentPlayBean(documentPlayBean);
        // Wave positions are stored separately for landscape and portrait. -1 in both coordinates
        // means the wave was never moved, so its default place is kept.
        if (isLandscape) {
            if (documentPlayBean.getWaveLeft() != -1 || documentPlayBean.getWaveTop() != -1) {
                waveLoadingView.setLocation(documentPlayBean.getWaveLeft(), documentPlayBean.getWaveTop());
            }
        } else {
            if (documentPlayBean.getWaveLeftP() != -1 || documentPlayBean.getWaveTopP() != -1) {
                waveLoadingView.setLocation(documentPlayBean.getWaveLeftP(), documentPlayBean.getWaveTopP());
            }
        }
        //时间波浪开关
        if (documentPlayBean.isSwitchOpen()) {
            switchTimer.setChecked(true);
            waveLoadingView.setVisibility(View.VISIBLE);
        } else {
            switchTimer.setChecked(false);
            waveLoadingView.setVisibility(View.GONE);
        }
        // Each switch is set to its saved state before its listener is attached. Restoring the
        // state therefore does not run onCheckedChanged, which for the timer could open the
        // first-use overlay.
        switchTimer.setOnCheckedChangeListener(this);
        //循环滚动开关
        if (documentPlayBean.isLoopOpen()) {
            switchLoop.setChecked(true);
        } else {
            switchLoop.setChecked(false);
        }
        switchLoop.setOnCheckedChangeListener(this);
        //标记开关
        if (documentPlayBean.isDisPlayTag()) {
            viewCenterTag.setVisibility(View.VISIBLE);
            switchTag.setChecked(true);
        } else {
            viewCenterTag.setVisibility(View.GONE);
            switchTag.setChecked(false);
        }
        switchTag.setOnCheckedChangeListener(this);
        registerBleReceiver();
    }

    /**
     * Registered once in onCreate and removed in onDestroy. The receiver instance is created
     * lazily and reused if it already exists.
     */
    private void registerBleReceiver() {
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter filter = new IntentFilter();
        //监听蓝牙状态
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //监听设备连接
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //监听设备断开连接
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //监听设备配对状态
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //蓝牙关闭
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        //蓝牙开启
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mReceive, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceive, filter);
        }
    }

    /**
     * Gates Bluetooth work on permission: scan and connect on Android 12 and later, fine location
     * before that. If permission is missing, an explanation dialog is posted 100 ms later and this
     * method returns. The dialog's request path calls managerBle again when permission is granted.
     */
    private void managerBle() {
        Log.e(TAG, "managerBle: ---------------");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                handler.postDelayed(() -> {
                    OpenBluetoothPermissionDialog openLocalPermissionDialog = new OpenBluetoothPermissionDialog();
                    openLocalPermissionDialog.setOnLocalPermissionApply(() -> requestBlueScanConnectPermission());
                    openLocalPermissionDialog.show(DocumentPlayActivity.this.getSupportFragmentManager(), "openbluetoothpermissiondialog");
                }, 100);
                return;
            }
        } else {
            if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                handler.postDelayed(() -> {
                    OpenDescribeLocalPermissionDialog openLocalPermissionDialog = new OpenDescribeLocalPermissionDialog();
                    openLocalPermissionDialog.setOnLocalPermissionApply(() -> requestLocalPermission());
                    openLocalPermissionDialog.show(DocumentPlayActivity.this.getSupportFragmentManager(), "openLocalPermissionDialog");
                }, 100);
                return;
            }
        }
        if (bleMac != null) {  //有设备mac，连接远程遥控器

            // The link may already be up from an earlier screen. onDestroy only detaches
            // callbacks, so the notify subscription and the GATT callback are attached again here.
            if (BleManager.getInstance().isConnected(bleMac)) {   //已连接
                setBlestatus(BLE_ONLINE);
                BleDevice bleDevice = new BleDevice(bleMac);
                BleManager.getInstance().notify(bleDevice, CustomUtils.UUID_SERVER, CustomUtils.UUID_NOTIFY, bleNotifyCallback);
                BleManager.getInstance().addConnectGattCallback(bleDevice, bleGattCallback);
            } else {   //未连接，未连接就需要连接上去
                // Skipped while a connection attempt is pending, so a second connect is not
                // started for the same address.
                if (BleManager.getInstance().getConnectState(new BleDevice(bleMac)) != BluetoothGatt.STATE_CONNECTING) { //未连接且不是正在连接中的状态
                    setBlestatus(BLE_OFFLINE);
                    BluetoothDevice device = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    // Remotes whose name contains one of the three model strings go through
                    // boundAndConnectRT111, which bonds first when needed. Other devices connect
                    // directly.
                    if (device.getName() != null && (device.getName().contains("RT111") || device.getName().contains("RT113") || device.getName().contains("RT112"))) {
                        boundAndConnectRT111(bleMac);
                    } else {
                        BleManager.getInstance().connect(bleMac, bleGattCallback);
                    }
                }
            }
            setBleIcon();
        } else { //没有设备mac不做处理，隐藏蓝牙标识
            setBlestatus(BLE_NO);
            setBleIcon();
        }
        // Runs whether or not an address is saved, so any other bonded remote of these models is
        // also connected or subscribed.
        managerBoundedBle();
    }

    /**
     * On grant it re-enters managerBle, which now passes the permission check. On denial only a
     * toast is shown and the remote state is left unchanged.
     */
    private void requestLocalPermission() {
        RxPermissions rxPermission = new RxPermissions(DocumentPlayActivity.this);
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    managerBle();
                } else {
                    Toast.makeText(DocumentPlayActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same flow as requestLocalPermission, but for the two Android 12 Bluetooth permissions. Both
     * must be granted for managerBle to continue.
     */
    private void requestBlueScanConnectPermission() {
        RxPermissions rxPermission = new RxPermissions(DocumentPlayActivity.this);
        rxPermission.request(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Log.e(TAG, "accept: isSuc->" + CustomUtils.checkPermission(DocumentPlayActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}));
                            managerBle();
                        } else {
                            Toast.makeText(DocumentPlayActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 连接或订阅已配对的RT111/RT112/RT113遥控器（当前记录的遥控器除外）
     */
    @SuppressLint("MissingPermission")
    private void managerBoundedBle() {
        // Walks the system's bonded devices. Each remote with a matching model name, other than
        // the saved one, is connected or, if already connected, subscribed. They all share
        // bleGattCallback and bleNotifyCallback, so button presses from any of them drive this
        // screen.
        Log.e(TAG, "managerBoundedBle: ----------");
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                return;
            }
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        for (Iterator<BluetoothDevice> iterator = bondedDevices.iterator(); iterator.hasNext(); ) {
            BluetoothDevice device = iterator.next();
            if (device.getName() != null && (device.getName().contains("RT111") || device.getName().contains("RT113") || device.getName().contains("RT112"))) {
                // The saved address is left out because managerBle already handled it. When no
                // address is saved, every matching bonded remote is taken.
                if (bleMac == null || !device.getAddress().equals(bleMac)) {
                    if (!BleManager.getInstance().isConnected(device.getAddress())) { //还未连接
                        BleDevice bleDevice = new BleDevice(device.getAddress());
                        BleManager.getInstance().connect(bleDevice, bleGattCallback);
                    } else {
                        BleManager.getInstance().notify(new BleDevice(device.getAddress()), CustomUtils.UUID_SERVER, CustomUtils.UUID_NOTIFY, bleNotifyCallback);
                        BleManager.getInstance().addConnectGattCallback(new BleDevice(device.getAddress()), bleGattCallback);
                    }
                }
            }
        }
    }

    /**
     * Loads the bold marks, then builds strContent as the title line plus a newline plus the file
     * body. A name with no dot is treated as .txt: "notes" becomes "notes.txt", the dot index is
     * 5, the extension is ".txt" and the title goes back to "notes".
     */
    private void initContent() {
        marks = SharedPreferencesUtils.getBoldMarks("teleprompter_x17", document.getFilePath());
        Log.e(TAG, "initContent: marks.size-->" + marks.size());
        File file = new File(document.getFilePath());
        strTitle = file.getName();
        int index = strTitle.lastIndexOf(".");
        Log.e(TAG, "initContent: index ===> " + index);
        if (index == -1) {
            strTitle += ".txt";
            index = strTitle.lastIndexOf(".");
        }
        String extra = strTitle.substring(index).toLowerCase();
        // The extension is compared in lower case, so "Speech.TXT" takes the text branch. Text
        // files are decoded with a detected charset; .doc files are parsed separately.
        if (extra.equals(".txt")) {  //txt文件
            String charsetName = FileParser.getTextFileCharset(document.getFilePath());
            Log.e(TAG, "initContent: charsetName-->" + charsetName);
            strTitle = strTitle.substring(0, index);
            String content = FileIOUtils.readFile2String(document.getFilePath(), charsetName);
            strContent = strTitle + "\n" + content;
            Log.e(TAG, "onCreate: 行数->" + FileUtils.getFileLines(document.getFilePath()));
        } else if (extra.equals(".doc")) {  //doc文件
            strTitle = strTitle.substring(0, index);
            String content = FileParser.readStringFromDoc(document.getFilePath());
            strContent = strTitle + "\n" + content;
        } else if (extra.equals(".docx")) {  //docx文件暂不解析
        }
        // 1048576 bytes is 1 MiB. Above that, font changes made by dragging are applied only on
        // release, behind a loading dialog, instead of live.
        if (file.length() > 1048576L) {
            isBigTxt = true;
        } else {
            isBigTxt = false;
        }
    }

    /**
     * Handles the three settings switches. The timer switch shows or hides the wave and records
     * the choice, except on its first enable. The loop switch is read later by onPlayOver. The tag
     * switch toggles the centre reading band.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int compoundButtonId = compoundButton.getId();
        if (compoundButtonId == R.id.switchTimer) {
            if (b) {
                // On the first enable the wave is not shown yet. The side menu closes and the
                // masking overlay appears, and the wave is turned on only when the overlay is
                // tapped. The first-use flag is persisted as false so this happens once.
                if (isFirstWave) {    //第一次开启
                    if (isLandscape) {
                        setAnimationOutRight(llRightMenu);
                    } else {
                        setAnimationOutDown(llRightMenu);
                    }
                    ivMenuMore.setSelected(false);
                    isMenuRegulatorVisible = true;
                    // While playing, the pending hide timers are cancelled so the menu stays up
                    // behind the overlay.
                    if (reverseTextview.isPlaying()) {
                        handler.removeMessages(HIDE_BOTTOM_MENU);
                        handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
                        handler.removeMessages(HIDE_SPEED_BY_REMOTE);
                    }
                    rlMasking.setVisibility(View.VISIBLE);
                    isFirstWave = false;
                    SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_is_first_wave", false);
                } else {
                    waveLoadingView.setVisibility(View.VISIBLE);
                    documentPlayBean.setSwitchOpen(true);
                }
            } else {
                waveLoadingView.setVisibility(View.GONE);
                documentPlayBean.setSwitchOpen(false);
            }
        } else if (compoundButtonId == R.id.switchLoop) {

            documentPlayBean.setLoopOpen(b);
        } else if (compoundButtonId == R.id.switchTag) {
            if (b) {
                viewCenterTag.setVisibility(View.VISIBLE);
                documentPlayBean.setDisPlayTag(true);
            } else {
                viewCenterTag.setVisibility(View.GONE);
                documentPlayBean.setDisPlayTag(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * 连接设备
     */
    @SuppressLint("MissingPermission")
    private void scanAndConnect() {
        // Used when the saved remote is not bonded. Any running scan is cancelled, the status is
        // set to connecting, and a new scan starts. The first result whose address equals bleMac
        // stops the scan and is connected, bonding first for the named models.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                return;
            }
        }
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        CustomUtils.setScanTime(0);
        setBlestatus(BLE_CONNECTING);
        setBleIcon();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            //每扫描到一个设备就会立即回调这个方法
            @Override
            public void onScanning(BleDevice result) {
                if (result.getMac().equals(bleMac)) {  //是自己的遥控器，连接
                    Log.e(TAG, "onScanning: 扫描到目标设备");
                    BleManager.getInstance().cancelScan();
                    if (!StringUtils.isEmpty(result.getName()) && (result.getName().contains("RT111") || result.getName().contains("RT113") || result.getName().contains("RT112"))) {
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

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferencesUtils.putDocumentPlayBean("teleprompter_x17", "message_document_play_bean", documentPlayBean);
        isVisible = false;
        if (ivPlayPause.isSelected()) {   //暂停播放
            ivPlayPause.setSelected(false);
            reverseTextview.pause();
            rlBottomMenu.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows a loading dialog and sets isLoading so remote commands are ignored. The
                // 500 ms delay before 102 lets the dialog appear before the heavy setText in
                // setTextFormate.
                case 101:  //设置文本内容样式这些的
                    loadingDialog = new LoadingDialog();
                    loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
                    isLoading = true;
                    handler.sendEmptyMessageDelayed(102, 500);
                    break;
                case 102:
                    Log.e(TAG, "handleMessage: 102-----");
                    setTextFormate();
                    break;
                // Reconnects the saved remote only if Bluetooth is enabled; otherwise the message
                // is dropped. The receiver's STATE_ON branch handles the case when the adapter
                // comes back.
                case 103:  //重连
                    Log.e(TAG, "handleMessage: 发起重连---");
                    if (bleMac != null) {
                        if (BleManager.getInstance().isBlueEnable())
                            BleManager.getInstance().connect(bleMac, bleGattCallback);
                    }
                    break;
                // Slides the bottom menu out and clears the selected state of the three menu
                // icons. The regulator panels themselves are not touched here.
                case HIDE_BOTTOM_MENU:   //隐藏底部菜单栏
                    Log.e(TAG, "handleMessage: 隐藏菜单栏**********");
                    isMenuRegulatorVisible = false;
                    setAnimationOut(rlBottomMenu);
                    ivFontSize.setSelected(false);
                    ivSpeed.setSelected(false);
                    ivMenuMore.setSelected(false);
                    break;
                // Like HIDE_BOTTOM_MENU, but it also hides the speed and font panels directly. A
                // remote press may have opened them.
                case HIDE_BOTTOM_MENU_BY_REMOTE:  //遥控器按键控制修改速度或者字号后隐藏底部菜单栏
                    Log.e(TAG, "handleMessage: 隐藏菜单栏及速度参数弹框**********");
                    isMenuRegulatorVisible = false;
                    setAnimationOut(rlBottomMenu);
                    ivFontSize.setSelected(false);
                    ivSpeed.setSelected(false);
                    ivMenuMore.setSelected(false);
                    if (rlBottomSpeed.getVisibility() == View.VISIBLE) {
                        rlBottomSpeed.setVisibility(View.GONE);
                    }
                    if (rlBottomFontSize.getVisibility() == View.VISIBLE){
                        rlBottomFontSize.setVisibility(View.GONE);
                    }
                    break;
                // loadingDialog2 is created once and reused for every resize. LineContent
                // dismisses it through DISMISS_LOADING_MESSAGE.
                case SHOW_LOADING_MESSAGE:
                    if (loadingDialog2 == null) {
                        loadingDialog2 = new LoadingDialog();
                    }
                    loadingDialog2.show(getSupportFragmentManager(), "loadingdialog2");
                    break;
                case DISMISS_LOADING_MESSAGE:
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                    break;
                // Hides only the speed panel and leaves the bottom menu visible. setPlayOrPause
                // schedules it after a remote-driven pause.
                case HIDE_SPEED_BY_REMOTE: //遥控器按键修改速度后隐藏速度调节参数栏
                    if (rlBottomSpeed.getVisibility() == View.VISIBLE) {
                        Log.e(TAG, "handleMessage: 隐藏速度调节参数框************");
                        rlBottomSpeed.setVisibility(View.GONE);
                        ivSpeed.setSelected(false);
                        isMenuRegulatorVisible = false;
                    }
                    break;
            }
        }
    };

    /**
     * Lays out the document. The centre band is sized to one line, the spannable is rebuilt with
     * the saved bold ranges, and a fresh selection helper is attached before the text is set.
     * Measuring and scrolling wait for a posted runnable, because line counts are known only after
     * layout.
     */
    private void setTextFormate() {
        Log.e(TAG, "setTextFormate: ------------");
        int textHeight = reverseTextview.getLineHeight();
        setCenterViewHeight(textHeight);
        // The whole number of lines that fit in the view. For example, a height of 1000 px and a
        // line height of 90 px give 11.
        initialLineNum = reverseTextview.getHeight() / textHeight;
        if (strContent == null) {
            strContent = "";
        }
        Log.e(TAG, "setTextFormate: strContent----------->" + strContent.length());
        spannableString = new SpannableString(strContent);
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at a range's end is also bold, while text
        // inserted at its start is not.
        if (marks != null && marks.size() > 0) {
            for (IndexRange indexRange : marks) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange.getmLower(), indexRange.getmUpper(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        mSelectableTextHelper = new SelectableTextHelper.Builder(reverseTextview)
                .setSelectedColor(getResources().getColor(R.color.selected_blue, null))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.color_button_agree, null))
                .build();
        mSelectableTextHelper.setSelectListener(onSelectListener);
        reverseTextview.setText(spannableString);
        // Posted to the view's queue so it runs after the new text has been measured, when
        // getLineCount and heights are valid.
        reverseTextview.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                isLoading = false;
                int lineNum = reverseTextview.getLineCount();
                Log.e(TAG, "setTextFormate: 最新行数->" + lineNum);
                // With no laid-out lines the height and scroll steps are skipped. The dialog is
                // already dismissed and isLoading already cleared above, so remote input works
                // again.
                if (lineNum == 0) {
                    return;
                }
                setContentTotalHeight();
                // The view is first reset to the start. Only a return from the editor that set
                // isNeedScroll then jumps back to the offset saved before editing.
                reverseTextview.toStartWith();
                if (isNeedScroll) {
                    reverseTextview.setmOffset(tempOffset);
                    isNeedScroll = false;
                }
            }
        });
    }

    /**
     * Applied on tablets when the nav bar has a bottom inset, so the bottom menu sits above the
     * bar instead of under it.
     */
    private void setBottomMenuMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlBottomMenu.getLayoutParams();
        params.bottomMargin = margin;
        rlBottomMenu.setLayoutParams(params);
    }

    /**
     * Positions the reading band, one line tall, in the vertical middle of the padded area. total
     * is screenHeight minus top and bottom padding, and topMargin is padTop + total/2 − height/2.
     * Example: 1080 px screen, no padding, 100 px line give total 1080 and margins 490 above and
     * below.
     */
    private void setCenterViewHeight(int height) {
        if (reverseTextview == null) {
            return;
        }
        Log.e(TAG, "setCenterViewHeight: 文本内容控件的位置--》" + reverseTextview.getPaddingLeft() + "/" + reverseTextview.getPaddingTop() + "/" + reverseTextview.getPaddingRight() + "/" + reverseTextview.getPaddingBottom());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewCenterTag.getLayoutParams();
        params.height = height;
        int total = (screenHeight - reverseTextview.getPaddingTop() - reverseTextview.getPaddingBottom());
        int rightMargin = reverseTextview.getPaddingRight();
        // The right margin follows the text padding only in small-window mode. Full screen keeps
        // the band flush with the right edge.
        if (!isSmallWindow) {
            rightMargin = 0;
        }
        int leftMargin = reverseTextview.getPaddingLeft();
        int topMargin = reverseTextview.getPaddingTop() + total / 2 - height / 2;
        int bottomMargin = reverseTextview.getPaddingBottom() + total / 2 - height / 2;
        // On Android 15 and later in mirror mode the vertical margins are swapped. The value
        // passed to setTextTopSpace is the band's distance from the padded edge on the side the
        // text starts from.
        if (documentPlayBean.isMirror()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                params.setMargins(leftMargin, bottomMargin, rightMargin, topMargin);
            } else {
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            }
            reverseTextview.setTextTopSpace(params.topMargin - reverseTextview.getPaddingBottom());
        } else {
            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            reverseTextview.setTextTopSpace(params.topMargin - reverseTextview.getPaddingTop());
        }
        viewCenterTag.setLayoutParams(params);
        Log.e(TAG, "setCenterViewHeight: 横幅位置--》" + params.leftMargin + "/" + params.topMargin + "/" + params.rightMargin + "/" + params.bottomMargin);
    }

    /**
     * Sets the scrollable distance, which is the full text height minus the view height, with
     * nav-bar and status-bar corrections that depend on tablet, orientation and Android version.
     * Example: 5000 px of text, a 1000 px view and a 60 px landscape phone nav bar give 4060.
     */
    private void setContentTotalHeight() {
        if (MyApplication.getInstance().isPad()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {//15.0
                reverseTextview.setTotalHeight(CustomUtils.getTextViewHeight(reverseTextview) - reverseTextview.getHeight());
            } else {
                reverseTextview.setTotalHeight(CustomUtils.getTextViewHeight(reverseTextview) - reverseTextview.getHeight() + navBarHeight);
            }
        } else {
            if (isLandscape) {
                if (navBarHeight < 80) {
                    reverseTextview.setTotalHeight(CustomUtils.getTextViewHeight(reverseTextview) - reverseTextview.getHeight() + navBarHeight);
                } else {
                    reverseTextview.setTotalHeight(CustomUtils.getTextViewHeight(reverseTextview) - reverseTextview.getHeight());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {//15.0
                    reverseTextview.setTotalHeight(CustomUtils.getTextViewHeight(reverseTextview) - reverseTextview.getHeight());
                } else {
                    reverseTextview.setTotalHeight(CustomUtils.getTextViewHeight(reverseTextview) - reverseTextview.getHeight() + navBarHeight + statusHeight);
                }
            }
        }
    }

    /**
     * Clears queued reconnect work when a remote links up or drops; a pending text layout (102)
     * is kept, so the loading dialog still closes.
     */
    private void clearPendingReconnect() {
        boolean layoutPending = handler.hasMessages(102);
        handler.removeCallbacksAndMessages(null);
        if (layoutPending) {
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : bleDeviceList) {
            BleManager.getInstance().removeConnectGattCallback(bleDevice);
            BleManager.getInstance().removeNotifyCallback(bleDevice, CustomUtils.UUID_NOTIFY);
        }
        unregisterBluetoothReceiver();

        super.onDestroy();
    }

    /**
     * The field is cleared after unregistering, so a second call does nothing instead of
     * unregistering twice.
     */
    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        reverseTextview.destroy();
        int resultCode = MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_CANCEL;
        if (!isChanged) {
            resultCode = MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_CANCEL;
        } else {
            resultCode = MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_UPDATE;
        }
        if (!isSmallWindow) {
            setResult(resultCode, getIntent());
        } else {
            if (onDocumentsRefreshListener != null && isChanged) {
                onDocumentsRefreshListener.onRefresh();
            }
        }
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.iv_mirror) {  //镜像
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            // Mirror state is flipped on the text, the wave, both regulator panels and both seek
            // bars together, and saved in the bean. setTextPadding then reorders the padding for
            // the new state.
            if (reverseTextview.isMirror()) {
                reverseTextview.setMirror(false);
                ivMirror.setSelected(false);
                documentPlayBean.setMirror(false);
                waveLoadingView.setMirror(false);
                rlBottomFontSize.setMirror(false);
                rlBottomSpeed.setMirror(false);
                seekBarSpeed.setMirror(false);
                seekBarFontSize.setMirror(false);
            } else {
                reverseTextview.setMirror(true);
                ivMirror.setSelected(true);
                documentPlayBean.setMirror(true);
                waveLoadingView.setMirror(true);
                rlBottomFontSize.setMirror(true);
                rlBottomSpeed.setMirror(true);
                seekBarSpeed.setMirror(true);
                seekBarFontSize.setMirror(true);
            }
            setTextPadding();
        } else if (viewId == R.id.iv_direction) {  //旋转屏幕
            // The selected state of the rotate button tracks the requested orientation: selected
            // means portrait, unselected means landscape.
            if (!ivDirection.isSelected()) {
                ivDirection.setSelected(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ivDirection.setSelected(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (viewId == R.id.iv_play_pause) {  //播放、暂停
            // Touch playback clears the remote flag so setPlayOrPause uses the longer touch hide
            // timer.
            isSpeedAdjustByRemote = false;
            setPlayOrPause();

        } else if (viewId == R.id.iv_menu_more) {  //右侧菜单
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            // Opening the side menu closes the speed and font panels without animation and stops
            // the auto-hide while it is open. Closing it restarts the 6-second hide only if text
            // is playing.
            if (llRightMenu.getVisibility() == View.GONE) {
                if (isLandscape) {
                    setAnimationInLeft(llRightMenu);
                } else {
                    setAnimationInUp(llRightMenu);
                }
                ivMenuMore.setSelected(true);
                processMenu(2);
                isMenuRegulatorVisible = true;
                handler.removeMessages(HIDE_BOTTOM_MENU);
            } else {
                if (isLandscape) {
                    setAnimationOutRight(llRightMenu);
                } else {
                    setAnimationOutDown(llRightMenu);
                }
                ivMenuMore.setSelected(false);
                isMenuRegulatorVisible = false;
                if (reverseTextview.isPlaying()) {
                    handler.removeMessages(HIDE_BOTTOM_MENU);
                    handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU, HIDE_MENU_TIME);
                }
            }
        } else if (viewId == R.id.iv_font_size) {  //字号
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            // The font panel toggles the same way as the side menu. processMenu(1) makes it
            // exclusive with the speed panel and the side menu.
            if (rlBottomFontSize.getVisibility() == View.GONE) {
                setAnimationIn(rlBottomFontSize);
                ivFontSize.setSelected(true);
                processMenu(1);
                isMenuRegulatorVisible = true;
                handler.removeMessages(HIDE_BOTTOM_MENU);
            } else {
                setAnimationOut(rlBottomFontSize);
                ivFontSize.setSelected(false);
                isMenuRegulatorVisible = false;
                if (reverseTextview.isPlaying()) {
                    handler.removeMessages(HIDE_BOTTOM_MENU);
                    handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU, HIDE_MENU_TIME);
                }
            }
        } else if (viewId == R.id.iv_speed) {  //速度
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            // Opening the speed panel also sets the remote flag. A following play or pause
            // therefore hides the panel, or the whole menu, after the shorter 3-second delay.
            if (rlBottomSpeed.getVisibility() == View.GONE) {
                setAnimationIn(rlBottomSpeed);
                ivSpeed.setSelected(true);
                processMenu(0);
                isMenuRegulatorVisible = true;
                handler.removeMessages(HIDE_BOTTOM_MENU);
                isSpeedAdjustByRemote = true;
            } else {
                setAnimationOut(rlBottomSpeed);
                ivSpeed.setSelected(false);
                isMenuRegulatorVisible = false;
                if (reverseTextview.isPlaying()) {
                    handler.removeMessages(HIDE_BOTTOM_MENU);
                    handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU, HIDE_MENU_TIME);
                }
            }
        } else if (viewId == R.id.rl_color_black_white) {  //黑底白字
            // Each colour preset is applied at once and its index is saved. The indices 0 to 4
            // must match the cases in setFontColor.
            setFontColor(0);
            documentPlayBean.setFontColorPos(0);
        } else if (viewId == R.id.rl_color_white_black) {  //白底黑字
            setFontColor(1);
            documentPlayBean.setFontColorPos(1);
        } else if (viewId == R.id.rl_color_pink_red) {  //红色字粉色背景
            setFontColor(2);
            documentPlayBean.setFontColorPos(2);
        } else if (viewId == R.id.rl_color_green_green) {  //绿色字绿色背景
            setFontColor(3);
            documentPlayBean.setFontColorPos(3);
        } else if (viewId == R.id.rl_color_blue_blue) {  //蓝色字蓝色背景
            setFontColor(4);
            documentPlayBean.setFontColorPos(4);
        } else if (viewId == R.id.rl_type_left) {  //靠左显示
            // Alignment indices 0 to 2 are saved as-is and must match the cases in setFontType.
            setFontType(0);
            documentPlayBean.setFontType(0);
        } else if (viewId == R.id.rl_type_center) {  //居中显示
            setFontType(1);
            documentPlayBean.setFontType(1);
        } else if (viewId == R.id.rl_type_right) {  //靠右显示
            setFontType(2);
            documentPlayBean.setFontType(2);
        } else if (viewId == R.id.iv_ble) {  //蓝牙

            // The icon reconnects only when the saved remote is offline and the adapter is on. A
            // queued message 103 is cancelled first, so it cannot start a second attempt.
            if (getBlestatus() == BLE_OFFLINE && bleMac != null) {
                if (!BleManager.getInstance().getBluetoothAdapter().isEnabled()) {
                    return;
                }
                handler.removeMessages(103);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!CustomUtils.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                        return;
                    }
                }
                if (new BleDevice(bleMac).getName() != null && (new BleDevice(bleMac).getName().contains("RT111") || new BleDevice(bleMac).getName().contains("RT113") || new BleDevice(bleMac).getName().contains("RT112"))) {
                    //RT111系列先配对再连接
                    boundAndConnectRT111(bleMac);
                } else {
                    BleManager.getInstance().connect(bleMac, bleGattCallback);
                }
            }
        } else if (viewId == R.id.iv_close) {  //关闭右侧菜单栏
            if (llRightMenu.getVisibility() == View.VISIBLE) {
                if (isLandscape) {
                    setAnimationOutRight(llRightMenu);
                } else {
                    setAnimationOutDown(llRightMenu);
                }
                ivMenuMore.setSelected(false);
                isMenuRegulatorVisible = false;
                if (reverseTextview.isPlaying()) {
                    handler.removeMessages(HIDE_BOTTOM_MENU);
                    handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
                    handler.removeMessages(HIDE_SPEED_BY_REMOTE);
                    handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU, HIDE_MENU_TIME);
                }
            }
        } else if (viewId == R.id.rl_masking) {
            // Tapping the overlay finishes the first-use flow. The wave appears and the timer
            // choice is saved as open.
            if (rlMasking.getVisibility() == View.VISIBLE) {
                rlMasking.setVisibility(View.GONE);
                waveLoadingView.setVisibility(View.VISIBLE);
                documentPlayBean.setSwitchOpen(true);
                isMenuRegulatorVisible = false;
            }
            // The 6-second hide is restarted while playing whether or not the overlay was visible.
            if (reverseTextview.isPlaying()) {
                handler.removeMessages(HIDE_BOTTOM_MENU);
                handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
                handler.removeMessages(HIDE_SPEED_BY_REMOTE);
                handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU, HIDE_MENU_TIME);
            }
        }
    }

    /**
     * Toggles playback based on the play icon's selected state. Pausing cancels the hide timers
     * and shows the menu at once; if a remote is driving, the speed panel is hidden after 3 s.
     * Playing hides the whole menu after 3 s when a remote is driving. Otherwise it hides after 6
     * s, and only if no regulator panel is open.
     */
    private void setPlayOrPause() {
        if (ivPlayPause.isSelected()) {   //暂停播放
            ivPlayPause.setSelected(false);
            reverseTextview.pause();
            handler.removeMessages(HIDE_BOTTOM_MENU);
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            if (rlBottomMenu.getVisibility() == View.GONE) {
                rlBottomMenu.setVisibility(View.VISIBLE);
            }
            if (isSpeedAdjustByRemote) { //遥控器控制播放时，暂停后需将速度调节栏消失
                handler.sendEmptyMessageDelayed(HIDE_SPEED_BY_REMOTE, HIDE_MENU_BY_REMOTE_TIME);
            }
        } else { //开始播放
            ivPlayPause.setSelected(true);
            reverseTextview.play();
            handler.removeMessages(HIDE_BOTTOM_MENU);
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            if (isSpeedAdjustByRemote) {  //遥控器控制播放时，播放后需将速度调节栏、底部菜单消失
                handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU_BY_REMOTE, HIDE_MENU_BY_REMOTE_TIME);
            } else {
                if (!isMenuRegulatorVisible) {
                    handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU, HIDE_MENU_TIME);
                }
            }
        }
    }

    /**
     * 修改文本对齐方式
     *
     * @param type 文本对齐方式 居左，居中，居右
     */
    public void setFontType(int type) {
        // Values other than 0, 1 and 2 match no case and leave both the gravity and the option
        // highlights unchanged.
        switch (type) {
            case 0: //左对齐
                reverseTextview.setGravity(Gravity.LEFT);
                rlTypeLeft.setSelected(true);
                rlTypeCenter.setSelected(false);
                rlTypeRight.setSelected(false);
                break;
            case 1:  //居中
                reverseTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                rlTypeLeft.setSelected(false);
                rlTypeCenter.setSelected(true);
                rlTypeRight.setSelected(false);
                break;
            case 2: //右对齐
                reverseTextview.setGravity(Gravity.RIGHT);
                rlTypeLeft.setSelected(false);
                rlTypeCenter.setSelected(false);
                rlTypeRight.setSelected(true);
                break;
        }
    }

    /**
     * 设置字体颜色
     *
     * @param color 【0：黑白，1：白黑，2：粉红，3：绿绿，4：蓝蓝】
     */
    public void setFontColor(int color) {
        // Each preset sets the page background, the text colour and the reading band colour, and
        // highlights one option. Unknown indices change nothing.
        switch (color) {
            case 0:  //黑底白字
                rlMain.setBackgroundColor(getResources().getColor(R.color.play_black_bg, null));
                reverseTextview.setTextColor(getResources().getColor(R.color.play_white_text, null));
                viewCenterTag.setBackgroundColor(getResources().getColor(R.color.play_red_flag, null));
                rlColorBlackWhite.setSelected(true);
                rlColorWhiteBlack.setSelected(false);
                rlColorPinkRed.setSelected(false);
                rlColorGreenGreen.setSelected(false);
                rlColorBlueBlue.setSelected(false);
                break;
            case 1:  //白底黑字
                rlMain.setBackgroundColor(getResources().getColor(R.color.play_white_bg, null));
                reverseTextview.setTextColor(getResources().getColor(R.color.play_black_text, null));
                viewCenterTag.setBackgroundColor(getResources().getColor(R.color.play_red_flag, null));
                rlColorBlackWhite.setSelected(false);
                rlColorWhiteBlack.setSelected(true);
                rlColorPinkRed.setSelected(false);
                rlColorGreenGreen.setSelected(false);
                rlColorBlueBlue.setSelected(false);
                break;
            case 2:   //粉底红字
                rlMain.setBackgroundColor(getResources().getColor(R.color.play_pink_bg, null));
                reverseTextview.setTextColor(getResources().getColor(R.color.play_red_text, null));
                viewCenterTag.setBackgroundColor(getResources().getColor(R.color.play_green_flag, null));
                rlColorBlackWhite.setSelected(false);
                rlColorWhiteBlack.setSelected(false);
                rlColorPinkRed.setSelected(true);
                rlColorGreenGreen.setSelected(false);
                rlColorBlueBlue.setSelected(false);
                break;
            case 3:   //绿底绿字
                rlMain.setBackgroundColor(getResources().getColor(R.color.play_green_bg, null));
                reverseTextview.setTextColor(getResources().getColor(R.color.play_green_text, null));
                viewCenterTag.setBackgroundColor(getResources().getColor(R.color.play_blue_flag, null));
                rlColorBlackWhite.setSelected(false);
                rlColorWhiteBlack.setSelected(false);
                rlColorPinkRed.setSelected(false);
                rlColorGreenGreen.setSelected(true);
                rlColorBlueBlue.setSelected(false);
                break;
            case 4:   //蓝底蓝字
                rlMain.setBackgroundColor(getResources().getColor(R.color.play_blue_bg, null));
                reverseTextview.setTextColor(getResources().getColor(R.color.play_blue_text, null));
                viewCenterTag.setBackgroundColor(getResources().getColor(R.color.play_orange_flag, null));
                rlColorBlackWhite.setSelected(false);
                rlColorWhiteBlack.setSelected(false);
                rlColorPinkRed.setSelected(false);
                rlColorGreenGreen.setSelected(false);
                rlColorBlueBlue.setSelected(true);
                break;
        }
    }

    /**
     * 底部菜单从下至上显示
     *
     * @param view 底部菜单
     */
    private void setAnimationIn(View view) {
        // Visibility is set before the animation starts. The view slides up from one parent height
        // below its place over 300 ms.
        Log.e(TAG, "setAnimationIn:---------------");
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(300);
        view.setAnimation(animation);
    }

    /**
     * 底部菜单从上至下隐藏
     *
     * @param view 底部菜单
     */
    private void setAnimationOut(View view) {
        // The view is set GONE first, then given a 300 ms slide down by one parent height.
        view.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(300);
        view.setAnimation(animation);
    }

    /**
     * 右侧菜单从下至上显示
     *
     * @param view 右侧菜单
     */
    private void setAnimationInUp(View view) {
        // The same upward slide as setAnimationIn. It is used for the side menu in portrait.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(300);
        view.setAnimation(animation);
    }

    /**
     * 右侧菜单从上至下隐藏
     *
     * @param view 右侧菜单
     */
    private void setAnimationOutDown(View view) {
        // The same downward slide as setAnimationOut. It is used for the side menu in portrait.
        view.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(300);
        view.setAnimation(animation);
    }

    /**
     * 右侧菜单右侧至左侧显示
     *
     * @param view 右侧菜单
     */
    private void setAnimationInLeft(View view) {
        // The offset is relative to the view itself, so 1.0 is its own width. The menu slides in
        // from fully off to the right.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        view.setAnimation(animation);
    }

    /**
     * 右侧菜单向右侧隐藏
     *
     * @param view 右侧菜单
     */
    private void setAnimationOutRight(View view) {
        // Slides out to the right by its own width over 300 ms after being set GONE.
        view.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        view.setAnimation(animation);
    }

    /**
     * 菜单之间的切换
     *
     * @param num 0：速度，1：字号，2：设置
     */
    private void processMenu(int num) {
        // Keeps the speed panel, the font panel and the side menu mutually exclusive. The others
        // are hidden instantly, without animation, and their icons are deselected.
        switch (num) {
            case 0:
                if (rlBottomFontSize.getVisibility() == View.VISIBLE) {
                    rlBottomFontSize.setVisibility(View.GONE);
                    ivFontSize.setSelected(false);
                }
                if (llRightMenu.getVisibility() == View.VISIBLE) {
                    llRightMenu.setVisibility(View.GONE);
                    ivMenuMore.setSelected(false);
                }
                break;
            case 1:
                if (rlBottomSpeed.getVisibility() == View.VISIBLE) {
                    rlBottomSpeed.setVisibility(View.GONE);
                    ivSpeed.setSelected(false);
                }
                if (llRightMenu.getVisibility() == View.VISIBLE) {
                    llRightMenu.setVisibility(View.GONE);
                    ivMenuMore.setSelected(false);
                }
                break;
            case 2:
                if (rlBottomFontSize.getVisibility() == View.VISIBLE) {
                    rlBottomFontSize.setVisibility(View.GONE);
                    ivFontSize.setSelected(false);
                }
                if (rlBottomSpeed.getVisibility() == View.VISIBLE) {
                    rlBottomSpeed.setVisibility(View.GONE);
                    ivSpeed.setSelected(false);
                }
                break;
        }
    }

    private int countNum = 1;
    /**
     * Seek-bar progress is turned into the view's scroll frequency, then the remaining time and
     * the wave are refreshed.
     */
    SeekBar.OnSeekBarChangeListener speedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            documentPlayBean.setSpeedProgress(i);
            // The value runs in reverse: with a maximum of 10, progress 0 gives 12 and progress 10
            // gives 2. computeTime multiplies the remaining distance by this value, so a higher
            // progress means faster scrolling and a shorter remaining time.
            int speedShow = seekBarSpeed.getMax() + 2 - i;
            reverseTextview.setSpeedFrequency(speedShow);
            // The total height is 0 until setTextFormate has measured the text, so no time is
            // computed before the first layout.
            if (reverseTextview.getTotalHeight() != 0) {
                computeTime(reverseTextview.getTotalHeight(), reverseTextview.getSpeedFrequency(), reverseTextview.getmOffset());
            }
            if (b) {
                isSpeedAdjustByRemote = false; //此时说明手动调节速度
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
            isSpeedAdjustByRemote = false; //此时说明手动调节速度
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Programmatic changes (restore or remote) always apply the size. For large files this is
     * deferred 200 ms behind the loading dialog. User drags apply live for small files only; large
     * files wait for onStopTrackingTouch. Every path re-posts lineContent 100 ms later to
     * re-centre and re-scroll.
     */
    SeekBar.OnSeekBarChangeListener fontSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            Log.e(TAG, "onProgressChanged: 字体大小progress-->" + i);
            if (!b) {
                int textSize = seekbarChanged(seekBar);
                if (isBigTxt) {
                    handler.sendEmptyMessage(SHOW_LOADING_MESSAGE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reverseTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            reverseTextview.removeCallbacks(lineContent);
                            reverseTextview.postDelayed(lineContent, 100);
                        }
                    }, 200);
                } else {
                    reverseTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    reverseTextview.removeCallbacks(lineContent);
                    reverseTextview.postDelayed(lineContent, 100);
                }

            } else {
                if (isBigTxt) {
                    return;
                }
                int textSize = seekbarChanged(seekBar);
                reverseTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                reverseTextview.removeCallbacks(lineContent);
                reverseTextview.postDelayed(lineContent, 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
            handler.removeMessages(HIDE_SPEED_BY_REMOTE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The only place a dragged size is applied for large files, so the expensive re-layout
            // happens once per drag.
            if (isBigTxt) {
                handler.sendEmptyMessage(SHOW_LOADING_MESSAGE);
                int textSize = seekbarChanged(seekBar);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reverseTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        reverseTextview.removeCallbacks(lineContent);
                        reverseTextview.postDelayed(lineContent, 100);
                    }
                }, 200);
            }
        }
    };

    /**
     * Saves the progress and records scale before the size changes. Example: offset 900, top space
     * 100 and total 4900 give (900+100)/(4900+100) = 0.2. The size is progress × 10 + 40 px and is
     * stored in the bean.
     */
    private int seekbarChanged(SeekBar seekBar) {
        documentPlayBean.setFontSizeProgress(seekBar.getProgress());
        if (reverseTextview.getTotalHeight() == 0) {
            scale = 0;
        } else {
            scale = (reverseTextview.getmOffset() + reverseTextview.getTextTopSpace()) / (double) (reverseTextview.getTotalHeight() + reverseTextview.getTextTopSpace());
        }
        int textSize = seekBar.getProgress() * 10 + 40;
        documentPlayBean.setFontSizePx(textSize);
        return textSize;
    }

    private LineContent lineContent;

    /**
     * True when called on the main thread, found by comparing the current thread's looper with the
     * main looper.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    @Override
    public void onPlayOver() {
        runOnUiThread(() -> {
            if (!documentPlayBean.isLoopOpen()) {  //播放一次
                ivPlayPause.setSelected(false);
                if (rlBottomMenu.getVisibility() == View.GONE) {
                    setAnimationIn(rlBottomMenu);
                } else {
                    handler.removeMessages(HIDE_BOTTOM_MENU);
                    handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
                    handler.removeMessages(HIDE_SPEED_BY_REMOTE);
                }
            } else {
                reverseTextview.play();
            }
        });
    }

    @SuppressLint("WrongConstant")
    class LineContent implements Runnable {
        private ReverseTextView textView;

        public LineContent(ReverseTextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            Log.e(TAG, "run: 开始 run************");
            isLoading = false;
            handler.sendEmptyMessage(DISMISS_LOADING_MESSAGE);
            int textHeight = textView.getLineHeight();
            setCenterViewHeight(textHeight);
            try {
                setContentTotalHeight();
                reverseTextview.setmOffset((int) ((scale * reverseTextview.getTotalHeight())-reverseTextview.getTextTopSpace()));
            } catch (Exception e) {
                Log.e(TAG, "LineContent run: exception->" + e.getMessage());
            }
        }
    }

    /**
     * 时间波浪显示
     *
     * @param totalHeight      内容总高度
     * @param speedFrequency   滚动速率
     * @param currentPosOffset 当前播放的位置所在的距离顶部的offset
     */
    private void computeTime(int totalHeight, int speedFrequency, int currentPosOffset) {
        // The remaining time in milliseconds is the unplayed distance times the frequency.
        // Example: total 5000, current 1000 and frequency 5 give 20000 ms, shown as 20 s, and
        // progress 20. The wave is updated only when the percentage changes. A negative remaining
        // time leaves the display unchanged.
        int remainTime = (totalHeight - currentPosOffset) * speedFrequency;  //剩余时间 = 未播放的距离 * 速率
        int progress;
        if (totalHeight == 0) {
            progress = 0;
        } else {
            progress = currentPosOffset * 100 / totalHeight;
        }
        if (remainTime >= 0) {
            int surplusTime = remainTime / 1000;
            waveLoadingView.setCenterTitle(CustomUtils.transFom(surplusTime));
            if (progress == oldPercentage) {
                countNum++;
            } else {
                int finalProgress = progress;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waveLoadingView.setProgressValue(finalProgress);
                    }
                });
                oldPercentage = progress;
            }
        }
    }

    @Override
    public void compute(int mOffset) {
        // Adds the top space to both values because the view's offset starts at minus the top
        // space. With a top space of 100 and an offset of −100, the current position becomes 0,
        // which maps to 0%.
        computeTime(reverseTextview.getTotalHeight() + reverseTextview.getTextTopSpace(), reverseTextview.getSpeedFrequency(), mOffset + reverseTextview.getTextTopSpace());
    }

    /**
     * 保存标记内容 （bold样式）
     */
    private void saveMarkSp() {
        // Rebuilds marks from every bold span in the styled text. An empty result deletes the
        // file's preference key; otherwise the ranges are stored under the file path.
        marks.clear();
        StyleSpan[] styleSpans = spannableString.getSpans(0, reverseTextview.getText().length(), StyleSpan.class);
        for (StyleSpan styleSpan : styleSpans) {
            if (styleSpan.getStyle() == Typeface.BOLD) {
                int start = spannableString.getSpanStart(styleSpan);
                int end = spannableString.getSpanEnd(styleSpan);
                marks.add(new IndexRange(start, end));
            }
        }
        if (marks.size() == 0) {
            SharedPreferencesUtils.deleteValue("teleprompter_x17", document.getFilePath());
        } else {
            SharedPreferencesUtils.setBoldMarks("teleprompter_x17", document.getFilePath(), marks);
        }
    }

    /**
     * Handles the selection toolbar. Action 2 opens the editor, action 3 toggles bold on the
     * selected range, and action 4 does nothing here.
     */
    OnSelectListener onSelectListener = new OnSelectListener() {
        @Override
        public void onTextSelected(SelectionInfo selectionInfo) {
            Log.e(TAG, "onTextSelected: info--->" + selectionInfo.toString());
            Log.e(TAG, "onTextSelected: info content.length-->" + selectionInfo.mSelectionContent.length());
            switch (selectionInfo.mType) {
                case 2:  //编辑
                    Log.e(TAG, "onTextSelected: 进入编辑页面");
                    SelectionInfo selectionInfo2 = null;
                    // The selection is passed to the editor only if it ends past the title line. A
                    // selection inside the title opens the editor with no selection.
                    if (selectionInfo.mEnd > strTitle.length()) {
                        selectionInfo2 = selectionInfo;
                    }
                    Intent editIntent = new Intent(DocumentPlayActivity.this, DocumentEditActivity.class);
                    editIntent.putExtra("intent_document", document);
                    editIntent.putExtra("intent_from_document_play", true);
                    editIntent.putExtra("intent_from_document_play_selectinfo", selectionInfo2);
                    // The scroll position is saved before the text is cleared, so a return with
                    // code 108 can restore it after reloading.
                    tempOffset = reverseTextview.getmOffset();
                    reverseTextview.setText("");
                    launcher.launch(editIntent);
                    break;
                case 3:  //加粗标记
                    int lowerPos = selectionInfo.mStart;
                    int upperPos = selectionInfo.mEnd;
                    IndexRange indexRange01 = new IndexRange(lowerPos, upperPos);
                    Log.e(TAG, "onTextSelected: 标记的文本范围-->" + indexRange01.getmLower() + "-" + indexRange01.getmUpper());
                    StyleSpan[] styleSpans = spannableString.getSpans(indexRange01.getmLower(), indexRange01.getmUpper(), StyleSpan.class);
                    Log.e(TAG, "onTextSelected: spans.length-->" + styleSpans.length);
                    // getSpans returns spans overlapping the range. With no overlap the selection
                    // simply becomes bold. Non-bold style spans are skipped.
                    if (styleSpans.length == 0) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange01.getmLower(), indexRange01.getmUpper(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        for (StyleSpan styleSpan : styleSpans) {
                            if (styleSpan.getStyle() == Typeface.BOLD) {  //加粗样式
                                int styleStart = spannableString.getSpanStart(styleSpan);
                                int styleEnd = spannableString.getSpanEnd(styleSpan);
                                IndexRange indexRange02 = new IndexRange(styleStart, styleEnd);
                                Log.e(TAG, "onTextSelected: 粗体文字范围--》" + indexRange02.toString());
                                // An exact match un-bolds. A range inside an existing one splits
                                // it; for example, existing 10–30 and selection 15–20 leave 10–15
                                // and 20–30. A partial overlap merges both into one bold span.
                                if (indexRange02.equals(indexRange01)) { //二次标记且范围一致，则取消标记
                                    spannableString.removeSpan(styleSpan);
                                } else if (indexRange02.contains(indexRange01)) { //二次标记且范围包含在已有标记范围内，则取消选中部分加粗，保留前后文字加粗
                                    spannableString.removeSpan(styleSpan); //移除之前样式
                                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange02.getmLower(), indexRange01.getmLower(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange01.getmUpper(), indexRange02.getmUpper(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                } else if (indexRange02.hasIntersect(indexRange01)) {//二次标记且与已有标记范围有交集，则合并后加粗
                                    spannableString.removeSpan(styleSpan);//移除之前样式
                                    indexRange02.union(indexRange01);
                                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange02.getmLower(), indexRange02.getmUpper(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            }
                        }
                    }
                    // The view is given the updated styled text so the change shows, then the new
                    // ranges are persisted.
                    reverseTextview.setText(spannableString);
                    saveMarkSp();
                    break;
                case 4:  //完成
                    Log.e(TAG, "onTextSelected: 完成-------");
                    break;
            }
        }
    };

    /**
     * Registered as a field so registration happens before the activity starts, as the Activity
     * Result API requires. Code 108 reloads the file and restores the saved scroll. Code 107
     * reloads from the top. Both mark the document as changed.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.e(TAG, "onActivityResult: result.getResultCode-->" + result.getResultCode());
            if (result.getResultCode() == MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_CANCEL) { //接收文档编辑页面的返回
                isChanged = true;
                if (result.getData().getSerializableExtra("intent_document") != null) {
                    document = (Document) result.getData().getSerializableExtra("intent_document");
                    initContent();
                    isNeedScroll = true;
                    handler.sendEmptyMessage(101);
                }
            } else if (result.getResultCode() == MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_UPDATE) {
                Log.e(TAG, "onActivityResult: 编辑页面返回，刷新数据--");
                isChanged = true;
                if (result.getData().getSerializableExtra("intent_document") != null) {
                    document = (Document) result.getData().getSerializableExtra("intent_document");
                    initContent();
                    handler.sendEmptyMessage(101);
                }
            }
        }
    });

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isFocus++;
        Log.e(TAG, "onWindowFocusChanged: hasFous/isFocus-->" + hasFocus + isFocus);
        if (hasFocus) {
            if (isFocus == 0 || isFocus == 1) {
                handler.sendEmptyMessage(101);
            }
        }
    }

    private void setBleIcon() {
        // ivBle may still be null if this runs before initView, so the call is ignored in that
        // case.
        if (ivBle == null) {
            return;
        }
        switch (getBlestatus()) {
            case BLE_NO:
                ivBle.setVisibility(View.GONE);
                break;
            case BLE_OFFLINE:
                ivBle.setVisibility(View.VISIBLE);
                ivBle.setImageResource(R.mipmap.icon_remote_control_offline);
                break;
            case BLE_ONLINE:
                ivBle.setVisibility(View.VISIBLE);
                ivBle.setImageResource(R.mipmap.icon_remote_control_online);
                break;
            case BLE_CONNECTING:
                ivBle.setVisibility(View.VISIBLE);
                // The connecting state uses an animation-list drawable. Its frames run only after
                // start is called on the drawable.
                ivBle.setImageResource(R.drawable.anim_ble_connecting);
                AnimationDrawable animationDrawable = (AnimationDrawable) ivBle.getDrawable();
                animationDrawable.start();
                break;
        }
    }

    @SuppressLint("MissingPermission")
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e(TAG, "onStartConnect: 蓝牙开始连接");
            // Fires for any device's connect attempt. The icon shows connecting only while the
            // saved remote is not connected.
            if (bleMac != null) {
                if (!BleManager.getInstance().isConnected(bleMac)) {
                    setBlestatus(BLE_CONNECTING);
                    setBleIcon();
                }
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(TAG, "onConnectFail: 蓝牙连接失败-->" + bleDevice.getMac());
            if (bleMac != null && bleMac.equals(bleDevice.getMac())) {  //如果是自己的遥控器，其他设备不管
                setBlestatus(BLE_OFFLINE);
                setBleIcon();
                BluetoothDevice device = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(DocumentPlayActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (BleManager.getInstance().isBlueEnable()) {
                        scanAndConnect();
                    }
                }
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onConnectSuccess: 蓝牙连接成功->" + bleDevice.getMac());
            if (bleMac != null && bleMac.equals(bleDevice.getMac())) {
                setBlestatus(BLE_ONLINE);
                setBleIcon();
            }
            handler.postDelayed(() -> {
                Log.e(TAG, "onConnectSuccess: 开启NOTIFY**********");
                BleManager.getInstance().notify(bleDevice, CustomUtils.UUID_SERVER, CustomUtils.UUID_NOTIFY, bleNotifyCallback);
            }, 1000);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Log.e(TAG, "onDisConnected: 蓝牙连接断开-->" + device.getMac());
            BleManager.getInstance().removeConnectGattCallback(device);
            BleManager.getInstance().removeNotifyCallback(device, CustomUtils.UUID_NOTIFY);
            BleManager.getInstance().clearCharacterCallback(device);
            if (bleMac != null && bleMac.equals(device.getMac())) {
                setBlestatus(BLE_CONNECTING);
                setBleIcon();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(DocumentPlayActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                //已配对且订阅未失败时不重连
                if (!isNotifyFailure && device.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                    return;
                }
                if (isNotifyFailure) {
                    isNotifyFailure = false;
                    gatt.close();
                }
                clearPendingReconnect();
                handler.sendEmptyMessageDelayed(103, 2000);
            }
        }
    };

    /**
     * 将绑定的RT111遥控器连接上
     *
     * @param mac 遥控器mac地址
     */
    @SuppressLint("MissingPermission")
    private void boundAndConnectRT111(String mac) {
        // An unbonded device only gets createBond here. The connection follows when the receiver
        // sees BOND_BONDED. An already bonded or bonding device is connected directly.
        BluetoothDevice device = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        Log.e(TAG, "connectBleListener: 配对状态--》" + device.getBondState());
        if (device.getBondState() == BluetoothDevice.BOND_NONE) { //未配对
            device.createBond();
        } else {
            BleManager.getInstance().connect(mac, bleGattCallback);
        }
    }

    /**
     * Set when subscribing fails on a live link, which is then disconnected. onDisConnected reads
     * the flag, closes the GATT and schedules a reconnect.
     */
    private boolean isNotifyFailure = false;

    private BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Log.e(TAG, "onNotifySuccess: -----------------");
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Log.e(TAG, "onNotifyFailure: ------------->" + exception.toString());
            if (bleMac != null) {
                // If the saved remote is still connected, it is dropped so the failure path in
                // onDisConnected can rebuild the link. Otherwise a reconnect is queued after 2 s.
                if (BleManager.getInstance().isConnected(bleMac)) {
                    isNotifyFailure = true;
                    BleManager.getInstance().disconnect(bleMac);
                } else {
                    clearPendingReconnect();
                    handler.sendEmptyMessageDelayed(103, 2000);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BleDevice device, byte[] data) {
            Log.e(TAG, "onCharacteristicChanged: name/mac--->" + device.getName() + "/" + device.getMac());
            Log.e(TAG, "onCharacteristicChanged:" + ConvertUtils.bytes2HexString(data));
            if (!isVisible) {
                return;
            }
            if (isLoading) {
                return;
            }
            if (data.length != 5) //数据异常
            {
                return;
            }
            if (data[0] != 0x78 || data[1] != 0x10) {
                return;
            }
            switch (data[3]) {
                case 0x01:   //开始停止播放
                    isSpeedAdjustByRemote = true; //此时说明不是手动调节速度
                    setPlayOrPause();
                    break;
                case 0x02:   //减小字号
                    // Font steps are clamped to the seek bar's range. setProgress fires the font
                    // listener with fromUser false, so the size is applied on the programmatic
                    // path.
                    int curLeft = seekBarFontSize.getProgress();
                    int newLeft;
                    if (curLeft > 0) {
                        newLeft = curLeft - 1;
                    } else {
                        newLeft = curLeft;
                    }
                    seekBarFontSize.setProgress(newLeft);
                    break;
                case 0x03:   //增大字号
                    int curRight = seekBarFontSize.getProgress();
                    int newRight;
                    if (curRight < seekBarFontSize.getMax()) {
                        newRight = curRight + 1;
                    } else {
                        newRight = curRight;
                    }
                    seekBarFontSize.setProgress(newRight);
                    break;
                case 0x04:   //播放中减小速度进度，暂停时向上翻页
                    // While playing, remotes whose name contains the one model string checked here
                    // are ignored. Other remotes step the speed by one and show the speed panel.
                    if (reverseTextview.isPlaying()) {
                        if (device != null && device.getName() != null && device.getName().contains("RT112")) {
                            return;
                        }
                        int curSpeedMin = seekBarSpeed.getProgress();
                        int newSpeedMin;
                        if (curSpeedMin > 0) {
                            newSpeedMin = curSpeedMin - 1;
                        } else {
                            newSpeedMin = curSpeedMin;
                        }
                        setBottomMenuSpeedVisible();
                        seekBarSpeed.setProgress(newSpeedMin);
                    } else {
                        // While paused, this pages back by one view minus the menu height and one
                        // line, so one line overlaps between pages. Example: 1200 − 150 − 50 =
                        // 1000, so offset 2500 goes to 1500, and offset 600 jumps to the top at
                        // minus the top space.
                        int offset = reverseTextview.getmOffset();
                        int lineHeight = reverseTextview.getLineHeight();
                        int viewHeight = reverseTextview.getHeight() - rlBottomMenu.getHeight() - lineHeight;
                        Log.e(TAG, "onCharacteristicChanged: offset-->" + offset);
                        Log.e(TAG, "onCharacteristicChanged: viewHeight-->" + viewHeight);
                        if (offset < viewHeight) { //不足屏幕滚动
                            reverseTextview.setmOffset(-reverseTextview.getTextTopSpace());
                        } else {
                            reverseTextview.setmOffset(offset - viewHeight);
                        }
                    }
                    break;
                case 0x05:   //播放中增大速度进度，暂停时向下翻页
                    if (reverseTextview.isPlaying()) {
                        if (device != null && device.getName() != null && device.getName().contains("RT112")) {
                            return;
                        }
                        int curSpeedMax = seekBarSpeed.getProgress();
                        int newSpeedMax;
                        if (curSpeedMax >= seekBarSpeed.getMax()) {
                            newSpeedMax = curSpeedMax;
                        } else {
                            newSpeedMax = curSpeedMax + 1;
                        }
                        setBottomMenuSpeedVisible();
                        seekBarSpeed.setProgress(newSpeedMax);
                    } else {
                        // Pages forward by the same step but stops at the total height. Example:
                        // offset 3500, step 1000 and total 4000 land on 4000.
                        int offset = reverseTextview.getmOffset();
                        int lineHeight = reverseTextview.getLineHeight();
                        int viewHeight = reverseTextview.getHeight() - rlBottomMenu.getHeight() - lineHeight;
                        Log.e(TAG, "onCharacteristicChanged: offset->" + offset);
                        Log.e(TAG, "onCharacteristicChanged: viewHeight->" + viewHeight);
                        Log.e(TAG, "onCharacteristicChanged: totalHeight->" + reverseTextview.getTotalHeight());
                        if (offset + viewHeight < reverseTextview.getTotalHeight()) {
                            reverseTextview.setmOffset(offset + viewHeight);
                        } else {
                            reverseTextview.setmOffset(reverseTextview.getTotalHeight());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shows the speed panel, and the menu too if it was hidden, and closes the font panel. It then
     * restarts the 3-second remote hide, so repeated presses keep the panel up until 3 s after the
     * last one.
     */
    private void setBottomMenuSpeedVisible() {//速度调节栏
        isSpeedAdjustByRemote = true; //此时说明不是手动调节速度
        isMenuRegulatorVisible = true;
        handler.removeMessages(HIDE_BOTTOM_MENU);
        handler.removeMessages(HIDE_BOTTOM_MENU_BY_REMOTE);
        handler.removeMessages(HIDE_SPEED_BY_REMOTE);
        if (rlBottomFontSize.getVisibility() == View.VISIBLE) {
            rlBottomFontSize.setVisibility(View.GONE);
        }
        if (rlBottomMenu.getVisibility() == View.VISIBLE) {
            if (rlBottomSpeed.getVisibility() != View.VISIBLE) {
                setAnimationIn(rlBottomSpeed);
            }
        } else {
            setAnimationIn(rlBottomMenu);
            setAnimationIn(rlBottomSpeed);
        }
        ivSpeed.setSelected(true);
        ivFontSize.setSelected(false);
        processMenu(0);
        handler.sendEmptyMessageDelayed(HIDE_BOTTOM_MENU_BY_REMOTE, HIDE_MENU_BY_REMOTE_TIME);
    }

    /**
     * Follows adapter power, ACL links and bonding so the saved remote can be reconnected and its
     * icon kept current. Without BLUETOOTH_CONNECT on Android 12 and later, every broadcast is
     * ignored.
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive: action--->" + action);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(DocumentPlayActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: //监听到手机/平板蓝牙开关状态改变
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (status) {
                        case BluetoothAdapter.STATE_OFF:  //手机/平板蓝牙关闭
                            //将遥控器连接状态改为未连接
                            Log.e(DocumentPlayActivity.TAG, "onReceive:手机/平板蓝牙关闭");
                            // When Bluetooth turns off, the saved remote is marked offline, its
                            // subscription is dropped and BleManager is destroyed.
                            if (bleMac != null) {
                                setBlestatus(BLE_OFFLINE);
                                setBleIcon();
                                BleManager.getInstance().removeNotifyCallback(new BleDevice(bleMac), CustomUtils.UUID_NOTIFY);
                                BleManager.getInstance().destroy();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e(DocumentPlayActivity.TAG, "onReceive: 手机/平板蓝牙关闭中");
                            break;
                        case BluetoothAdapter.STATE_ON:  //手机/平板蓝牙开启
                            Log.e(DocumentPlayActivity.TAG, "onReceive: 手机/平板蓝牙开启");
                            //未配对时重新扫描连接
                            if (bleMac != null) {
                                // When Bluetooth turns on, an unbonded saved remote is found again
                                // by scanning. A bonded one is handled when its ACL link comes up.
                                if (BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(bleMac).getBondState() != BluetoothDevice.BOND_BONDED) {
                                    clearPendingReconnect();
                                    scanAndConnect();
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:  //手机/平板蓝牙开启中
                            Log.e(DocumentPlayActivity.TAG, "onReceive: 手机/平板蓝牙开启中---------");
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    //蓝牙连接上
                    if (!StringUtils.isEmpty(device.getName()) && (device.getName().contains("RT111") || device.getName().contains("RT113")|| device.getName().contains("RT112")) && device.getBondState() == BluetoothDevice.BOND_BONDED) { //遥控器连接添加，连接设备
                        // A bonded remote of the named models whose ACL link came up is connected
                        // over GATT at once. Pending handler work is cleared first so a queued
                        // reconnect does not run as well.
                        if (!BleManager.getInstance().isConnected(device.getAddress())) {  //有设备未连接立即连接
                            clearPendingReconnect();
                            if (BleManager.getInstance().getConnectState(new BleDevice(device)) == BluetoothGatt.STATE_DISCONNECTED || !BleManager.getInstance().isConnected(device.getAddress())) {
                                BleManager.getInstance().connect(device.getAddress(), bleGattCallback);
                            }
                        }
                    }
                    if (bleMac != null && device.getAddress().equals(bleMac)) {
                        // For the saved address, a device matching a separate name string checked
                        // only here is given 2 s. It is then subscribed if connected, or connected
                        // otherwise.
                        if (!StringUtils.isEmpty(device.getName()) && device.getName().contains("RT-110")) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(DocumentPlayActivity.TAG, "run: 是否连接---》" + BleManager.getInstance().isConnected(bleMac));
                                    if (BleManager.getInstance().isConnected(bleMac)) {
                                        setBlestatus(BLE_ONLINE);
                                        setBleIcon();
                                        BleManager.getInstance().notify(new BleDevice(bleMac), CustomUtils.UUID_SERVER, CustomUtils.UUID_NOTIFY, bleNotifyCallback);
                                        return;
                                    } else {
                                        BleManager.getInstance().connect(device.getAddress(), bleGattCallback);
                                    }
                                }
                            }, 2000);
                        }

                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:  //蓝牙断开
                    // When the saved remote's link drops, it shows connecting. For the separately
                    // named device, callbacks are detached after 2 s and message 103 reconnects 2
                    // s after that.
                    if (bleMac != null && device.getAddress().equals(bleMac)) {
                        setBlestatus(BLE_CONNECTING);
                        setBleIcon();
                        if (!StringUtils.isEmpty(device.getName()) && device.getName().contains("RT-110") && !BleManager.getInstance().isConnected(bleMac)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BleManager.getInstance().removeConnectGattCallback(new BleDevice(bleMac));
                                    BleManager.getInstance().removeNotifyCallback(new BleDevice(bleMac), CustomUtils.UUID_NOTIFY);
                                    BleManager.getInstance().clearCharacterCallback(new BleDevice(bleMac));
                                    Log.e(DocumentPlayActivity.TAG, "onDisConnected: bleMac-->" + bleMac);
                                    clearPendingReconnect();
                                    handler.sendEmptyMessageDelayed(103, 2000);
                                }
                            }, 2000);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    Log.e(DocumentPlayActivity.TAG, "onReceive: 配对状态改变----");
                    // 获取额外信息 EXTRA_DEVICE
                    if (device != null) {
                        // 获取蓝牙设备的绑定状态
                        switch (device.getBondState()) {
                            // A completed bond connects remotes matching any of the four name
                            // strings that are not yet connected. This finishes the path that
                            // boundAndConnectRT111 starts with createBond.
                            case BluetoothDevice.BOND_BONDING:
                                Log.e(DocumentPlayActivity.TAG, "onReceive: 配对中---------");
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                // 绑定成功
                                Log.e(DocumentPlayActivity.TAG, "onReceive: 配对成功--------");
                                if (!StringUtils.isEmpty(device.getName()) && (device.getName().contains("RT-110") || device.getName().contains("RT111") || device.getName().contains("RT113")|| device.getName().contains("RT112")) && !BleManager.getInstance().isConnected(device.getAddress())) {
                                    BleManager.getInstance().connect(device.getAddress(), bleGattCallback);
                                }
                                break;
                            case BluetoothDevice.BOND_NONE:
                                // 绑定失败
                                Log.e(DocumentPlayActivity.TAG, "onReceive: 配对失败------");
                                break;
                        }
                    }
                    break;
                }
            }
        }
    }
}
