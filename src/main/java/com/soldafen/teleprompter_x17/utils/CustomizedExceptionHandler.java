/*
 * Handles uncaught exceptions by writing the stack trace to a timestamped text file in a
 * Crash_Reports folder under the given path. It then hands the exception on to the handler that
 * was the default when this object was built. A null path skips the file and only passes the
 * exception on.
 */
package com.soldafen.teleprompter_x17.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CustomizedExceptionHand";


    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;

    public CustomizedExceptionHandler(String localPath){
        this.localPath = localPath;
        // Read once here, so the handler it passes to is whichever default was installed when this
        // object was constructed.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();
            if(localPath != null){
                writeToFile(stacktrace);
            }
            // Passing on after the report is written keeps the platform's usual crash handling.
            defaultUEH.uncaughtException(t, e);
    }
    private void writeToFile(String currentStacktrace) {
            try {
                File appDir = new File(new File(localPath),"Crash_Reports");
                Log.e(TAG, "writeToFile: path-->"+appDir.getAbsolutePath());
                if(!appDir.exists()){
                    appDir.mkdirs();
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // Names the report after the current local time as
                // year_month_day_hour_minute_second.txt. FileWriter replaces an existing file, so
                // a second crash in the same second overwrites the first report.
                String fileName = simpleDateFormat.format(new Date())+".txt";
                File report=new File(appDir,fileName);

                FileWriter fileWriter=new FileWriter(report);
                fileWriter.append(currentStacktrace);
                fileWriter.flush();;
                fileWriter.close();
            } catch (Exception ex) {
                Log.e("ExceptionHandler", ex.getMessage());
            }
    }

}
