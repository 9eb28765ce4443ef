/*
 * Process-wide application object that other code reaches through getInstance once onCreate has
 * run. At startup it prepares the shared-preferences helper, records whether the device is a
 * tablet, fills the list of accepted document extensions, configures the shared BleManager and
 * reloads the saved first-line map. The default-file flag and the first-line map are both mirrored
 * into the "teleprompter_x17" preferences. The flag's key ends with the current user's email, so
 * each user keeps a separate value.
 */
package com.soldafen.teleprompter_x17.application;

import android.app.Application;
import android.util.Log;

import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldafen.clj.fastble.BleManager;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    /**
     * Set in onCreate and null before that.
     */
    private static MyApplication app;

    public List<String> supportFormates = new ArrayList<>();

    public final String SUPPORT_TXT = ".txt";
    public final String SUPPORT_DOC = ".doc";
    public final String SUPPORT_DOCX = ".docx";
    public final String SUPPORT_PDF = ".pdf";

    private boolean isPad = false;

    private boolean defaultFileFlag = false;

    public MyApplication() {

    }

    public boolean isPad() {
        return isPad;
    }

    public boolean isDefaultFileFlag() {
        // Read from preferences on every call, so a change of user email switches to that user's
        // stored value. With no email, nothing is appended to the key, and false is the default.
        this.defaultFileFlag = SharedPreferencesUtils.getBoolean("teleprompter_x17", "message_create_default_file" + (User.getInstance().getEmail() == null ? "" : User.getInstance().getEmail()), false);
        return defaultFileFlag;
    }

    public void setDefaultFileFlag(boolean defaultFileFlag) {
        this.defaultFileFlag = defaultFileFlag;
        SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_create_default_file" + (User.getInstance().getEmail() == null ? "" : User.getInstance().getEmail()), defaultFileFlag);
    }

    public HashMap<String,String> firstLineMap = new HashMap<>();

    public void addFirstLineMap(String key,String values) {
        // Each put rewrites the whole map into preferences, so memory and storage hold the same
        // entries.
        firstLineMap.put(key, values);
        SharedPreferencesUtils.setFirstLineMap("teleprompter_x17", "message_firstline_map", firstLineMap);
    }

    public void deleteFirstLineMap(String key) {
        // Unknown keys are ignored and cause no write.
        if (firstLineMap.containsKey(key)) {
            firstLineMap.remove(key);
            SharedPreferencesUtils.setFirstLineMap("teleprompter_x17", "message_firstline_map", firstLineMap);
        }
    }

    public static MyApplication getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences helper is set up first, because the last step of startup reads the
        // first-line map through it.
        SharedPreferencesUtils.init(this);
        app = this;
        if (CustomUtils.isPad(this)) {
            isPad = true;
            Log.e(TAG, "设备为平板");
        } else {
            isPad = false;
            Log.e(TAG, "设备为手机");
        }
        getSupportFormate();
        BleManager.getInstance().init(this);
        // Turns on library logging and sets the reconnect, split-write, connect-timeout and
        // operation-timeout values on the shared manager; each setter returns the manager, so the
        // calls chain.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(0, 5000 )
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        CustomUtils.setScanTime(0);

        CustomUtils.getSmallWidthDp();
        // Replaces the empty map the field started with by the saved map, so entries added before
        // this point are lost.
        firstLineMap = SharedPreferencesUtils.getFirstLineMap("teleprompter_x17", "message_firstline_map");
    }

    /**
     * Appends txt, docx, doc and pdf without checking for entries already present; onCreate calls
     * it once.
     */
    private void getSupportFormate() {
        supportFormates.add(SUPPORT_TXT);
        supportFormates.add(SUPPORT_DOCX);
        supportFormates.add(SUPPORT_DOC);
        supportFormates.add(SUPPORT_PDF);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
