/*
 * Manages one process-wide embedded web server for file import and lets only one requester own it
 * at a time. start prepares an emptied temp folder in the app cache, then builds and starts the
 * server on the fixed port. It records the caller's tag as owner. stop, confirmImport,
 * cancelImport and release act only when the caller's tag matches that owner, and release also
 * clears every field so another requester can start. getTempDocuments lists whatever files sit in
 * the temp folder, and public methods that touch state are synchronized on the single instance.
 */
package com.soldafen.teleprompter_x17.wlan;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.custom.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebServerManager {
    private static final String TAG = "WebServerManager";

    public static final int DEFAULT_PORT = 8080;
    /**
     * Created eagerly, so every caller of getInstance shares the same server state.
     */
    private static final WebServerManager INSTANCE = new WebServerManager();
    private WebServer webServer;
    private String ownerTag;
    private String tempFolderPath;
    /**
     * After stop this becomes false while webServer, ownerTag and tempFolderPath stay set, so the
     * owner can still confirm or cancel an import and read temp documents until release or the
     * next start.
     */
    private boolean started;

    private WebServerManager() {
    }

    public static WebServerManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        return DEFAULT_PORT;
    }

    public synchronized boolean start(String requesterTag,
                                      Context context,
                                      String currFolderPath,
                                      WebServer.OnRefreshFileListListener listener,
                                      WebServer.OnDeleteFileListener deleteFileListener) {
        if (started) {
            Log.w(TAG, "Reject start request because WebServer is already running. owner="
                    + ownerTag
                    + ", requester=" + requesterTag);
            return false;
        }

        if (context == null || currFolderPath == null || currFolderPath.isEmpty()) {
            Log.w(TAG, "Reject start request because context or folderPath is empty. requester=" + requesterTag);
            return false;
        }

        // started is known to be false here, so this always clears leftover state, taking
        // ownership away from a requester that stopped without releasing.
        releaseInactiveServerLocked();
        // Deletes files left in the temp folder by any earlier session before the new server uses
        // it.
        String tempFolder = prepareTempFolderPath(context);
        if (tempFolder.isEmpty()) {
            Log.w(TAG, "Reject start request because tempFolderPath is empty. requester=" + requesterTag);
            return false;
        }
        try {
            WebServer server = new WebServer(DEFAULT_PORT, currFolderPath, tempFolder);
            server.setOnRefreshFileListListener(listener);
            server.setOnDeleteFileListener(deleteFileListener);
            server.start();

            // Fields are assigned only after server.start() returns, so a failed start leaves the
            // manager unowned.
            webServer = server;
            ownerTag = requesterTag;
            tempFolderPath = tempFolder;
            started = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to start WebServer. requester=" + requesterTag + ", folderPath=" + currFolderPath, e);
            // Clears state again so nothing from the failed attempt survives.
            releaseInactiveServerLocked();
            return false;
        }
    }

    public synchronized boolean stop(String requesterTag) {
        if (!isOwnedBy(requesterTag)) {
            Log.w(TAG, "Ignore stop request from non-owner. owner=" + ownerTag + ", requester=" + requesterTag);
            return false;
        }
        // Returns false for an owner whose server is already stopped, and ownership is kept either
        // way.
        if (started && webServer != null) {
            webServer.stop();
            started = false;
            return true;
        }
        return false;
    }

    public synchronized boolean confirmImport(String requesterTag, Handler handler) {
        if (isOwnedBy(requesterTag) && webServer != null) {
            webServer.confirmImport(handler);
            return true;
        }
        Log.w(TAG, "Ignore confirmImport request because there is no matching WebServer. requester=" + requesterTag);
        return false;
    }

    public synchronized boolean cancelImport(String requesterTag) {
        if (isOwnedBy(requesterTag) && webServer != null) {
            return webServer.cancelImport();
        }
        Log.w(TAG, "Ignore cancelImport request because there is no matching WebServer. requester=" + requesterTag);
        return false;
    }

    public synchronized void release(String requesterTag) {
        if (!isOwnedBy(requesterTag)) {
            return;
        }
        if (started && webServer != null) {
            webServer.stop();
        }
        // Runs whether or not the server was running, so an owner can give up a stopped server.
        clearStateLocked();
    }

    @NonNull
    public synchronized List<Document> getTempDocuments() {
        List<Document> documentList = new ArrayList<>();
        if (tempFolderPath == null || tempFolderPath.isEmpty()) {
            return documentList;
        }

        final File tempDirectory = new File(tempFolderPath);
        // listFiles returns null when the path is not a readable directory, and that case yields
        // the empty list.
        final File[] files = tempDirectory.listFiles();
        if (files == null) {
            return documentList;
        }

        for (File file : files) {
            // Every entry becomes a Document, including any subdirectory.
            Document document = new Document(file.getAbsolutePath(), false);
            documentList.add(document);
        }
        return documentList;
    }

    @NonNull
    private static String prepareTempFolderPath(@NonNull Context context) {
        // Prefers external cache storage and falls back to internal cache when external is
        // unavailable.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            // The empty string tells start to reject the request.
            return "";
        }

        // Ensure the temp directory exists and starts out empty
        final File tempFile = new File(cacheDir, "teleprompter_x17" + File.separator + "temp");
        FileUtils.createOrExistsDir(tempFile);
        FileUtils.deleteFilesInDir(tempFile);
        return tempFile.getAbsolutePath();
    }

    private boolean isOwnedBy(String requesterTag) {
        // A null ownerTag means unowned, so no tag matches it, and a null requester never matches
        // an owner.
        return ownerTag != null && ownerTag.equals(requesterTag);
    }

    private void releaseInactiveServerLocked() {
        if (!started) {
            clearStateLocked();
        }
    }

    private void clearStateLocked() {
        webServer = null;
        ownerTag = null;
        tempFolderPath = null;
        started = false;
    }
}
