/*
 * Shows a splash screen that, after a 100 ms delay, routes to the first real screen and closes
 * itself. It first installs a process-wide uncaught exception handler that writes to the app's
 * EXCEPTION folder. The routing runnable reads two stored values, a launch flag and the saved
 * user, to choose the target. The remaining lifecycle overrides only log.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.utils.CustomizedExceptionHandler;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity {
    private static final String TAG = "StartActivity";

    /**
     * Bound to the looper of the thread building the activity, which is the main thread, and used
     * only for the delayed routing runnable.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is set, so uncaught errors from here on reach the handler;
        // its directory is the app-specific external files folder named EXCEPTION.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(getExternalFilesDir("EXCEPTION").getAbsolutePath()));
        setContentView(R.layout.activity_start);
        //延时进行页面跳转
        handler.postDelayed(runnable,100);
        Log.e(TAG, "onCreate: -------------");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ------------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: -----------------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: -----------------");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "onWindowFocusChanged: hasFocus---->"+hasFocus );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ----------------");
    }

    /**
     * Dropping the pending runnable stops it from starting the next screen once the splash is
     * destroyed, e.g. when it is left within the 100 ms.
     */
    @Override
    protected void onDestroy() {
        //停止所有消息
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.e(TAG, "onDestroy: -----------------");
    }

    /**
     * 切换跳转界面
     */
    Runnable runnable = () -> {
        // Routing: a false flag opens DeclarationAndTermsActivity. A true flag with no stored user
        // opens login. Otherwise MainTabActivity opens on a pad and MainActivity on a phone.
        boolean isLaunch = SharedPreferencesUtils.getBoolean("teleprompter_x17","message_launch",false);
        Log.e(TAG, "isLaunch--> "+isLaunch);
        if(isLaunch){
            if( SharedPreferencesUtils.getUser("teleprompter_x17","message_user") == null){
                startActivity(new Intent(StartActivity.this, LoginAndRegisterActivity.class));
            }else{
                if(MyApplication.getInstance().isPad()){//平板
                    startActivity(new Intent(StartActivity.this, MainTabActivity.class));
                }else{//手机
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                }
            }
        }else{
            startActivity(new Intent(StartActivity.this, DeclarationAndTermsActivity.class));
        }
        // Finishing here means back from the next screen doesn't return to the splash.
        finish();
    };

}
