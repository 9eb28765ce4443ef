/*
 * Shows the documents of one folder as a list and handles everything done to them: opening,
 * editing and small-window playback, multi-select delete, move and cloud upload, and importing new
 * files. Importing can go through the system file picker, a local web server reached over Wi-Fi,
 * or a cloud library link. Background parsing threads and web server callbacks never touch views;
 * they post messages to the main-thread handler. The handler shows or dismisses dialogs, reloads
 * the shared documents list through getDocuments, and then gives it to the adapter. On start, a
 * delayed message first converts any .docx files in the list to .txt and only then builds the
 * adapter.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.BaseRecyclerViewAdapter;
import com.soldafen.teleprompter_x17.adapter.DocumentAdapter;
import com.soldafen.teleprompter_x17.custom.CloudDocumentUploadBackBean;
import com.soldafen.teleprompter_x17.custom.CreateNewDocumentDialog;
import com.soldafen.teleprompter_x17.custom.DeleteDocumentDialog;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.DocumentMoreDialog;
import com.soldafen.teleprompter_x17.custom.FileParseFailedDialog;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.ImportCloudAddDialog;
import com.soldafen.teleprompter_x17.custom.ImportExternalDocumentDialog;
import com.soldafen.teleprompter_x17.custom.ImportLargeFileDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDocumentDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDocumentWithProgressDialog;
import com.soldafen.teleprompter_x17.custom.NoWifiDialog;
import com.soldafen.teleprompter_x17.custom.SaveDocumentSucDialog;
import com.soldafen.teleprompter_x17.custom.UnnetworkDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.custom.VerticalSpaceItemDecoration;
import com.soldafen.teleprompter_x17.utils.CopyTextLibrary;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.FileParser;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.OnDocumentsRefreshListener;
import com.soldafen.teleprompter_x17.utils.OnParseListener;
import com.soldafen.teleprompter_x17.view.SlideRecyclerView;
import com.soldafen.teleprompter_x17.wlan.WebServer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The four CreateNewDocumentDialog interfaces let the add button's dialog call back here for each
 * choice: a new document, a Wi-Fi import, a local file import or a cloud import.
 */
public class DocumentListActivity extends BaseActivity implements View.OnClickListener,
        CreateNewDocumentDialog.OnCreateNewDocument,
        CreateNewDocumentDialog.OnImportExternal,
        CreateNewDocumentDialog.OnImportLocal,
        CreateNewDocumentDialog.OnImportCloud {

    private static final String TAG = "DocumentListActivity";

    private TextView tvTitle,tvRight;
    private ImageView ivSearch,ivFileAdd,ivSelectDelete;
    private SlideRecyclerView recycleview;
    private RelativeLayout rlBottomUtil,rlRemoveTo,rlUpload;

    /**
     * A new decoration is created each time selection mode is entered. The field keeps that same
     * instance so that leaving selection mode can pass it to removeItemDecoration.
     */
    private VerticalSpaceItemDecoration itemDecoration;

    /**
     * Read from the intent in onCreate and dereferenced right away, so the intent must carry it.
     * It is the list source when pos is not 0, the web server root, the destination for local
     * imports, and it is passed on to the search, create and choose-folder screens.
     */
    private Folder folder;
    private DocumentAdapter documentAdapter;

    /**
     * Flipped by the tv_right button. False is normal mode, where taps open documents. True is
     * multi-select mode, where taps toggle selection.
     */
    private boolean isSelectDocument;
    /**
     * Height of the bottom action bar, captured in onWindowFocusChanged. It is passed as the
     * spacing value of the decoration added in selection mode.
     */
    private int decorateHeight;

    /**
     * A value of 0 lists every document through CustomUtils.getAllDocuments; any other value lists
     * only the documents of folder. It comes from the intent extra intent_position and defaults to
     * 0.
     */
    private int pos = 0;
    //服务器端相关
    private static final int PORT=8080;
    /**
     * Created by startAndroidWebServer. stopAndroidWebServer does not clear it, so the import
     * dialog's callback can still call cancelImport or confirmImport after the server has been
     * stopped.
     */
    private WebServer mWebServer;
    /**
     * Backing list for the adapter and for every position lookup in the click listeners.
     * getDocuments replaces this reference with a new list, which is why each reload is followed
     * by setDatas or by building a new adapter.
     */
    private List<Document> documents=new ArrayList<>();
    /**
     * Guards the web server so it is started at most once until it is stopped again.
     */
    private boolean isStarted = false;
    /**
     * strUrl holds the device address plus ":" plus the port, as shown in the Wi-Fi import dialog.
     * tempFolderPath is a temp directory under the external cache; it is emptied in onCreate and
     * handed to the WebServer.
     */
    private String strUrl,tempFolderPath;
    /**
     * Files found under the web server's path prefix during a Wi-Fi import. A non-empty list tells
     * the exit button that something was uploaded and must be cancelled.
     */
    private List<Document> tempDocuments = new ArrayList<>();
    private ImportExternalDocumentDialog importExternalDocumentDialog;
    
    /**
     * Recounted by scanning documents on each tap in selection mode. Select-all compares it with
     * documents.size() to choose between selecting everything and clearing.
     */
    private int selectedNum = 0;//选中的文件个数
    private ImportLargeFileDialog importLargeFileDialog;
    private SaveDocumentSucDialog saveDocumentSucDialog;
    private LoadingDocumentDialog loadingDialog;
    private LoadingDocumentWithProgressDialog loadingWithProgressDialog;//解析pdf文档时显示进度
    private FileParseFailedDialog fileParseFailedDialog;

    /**
     * Message codes for the handler below. They share one switch with the
     * WebServer.DOCUMENT_IMPORT_* codes, so their values must stay distinct from those.
     */
    public static final int MESSAGE_REFRESH_FILE_LIST = 111;
    public static final int MESSAGE_DELETE_FILE = 112;
    public static final int MESSAGE_REFRESH_FILE_LIST_BY_LOCAL_IMPORT = 113;
    public static final int MESSAGE_LARGE_FILE_DEAL = 114;
    public static final int MESSAGE_PARSE_DOC = 115;
    public static final int MESSAGE_PARSE_DOCX = 116;
    public static final int MESSAGE_PARSE_PDF = 117;
    public static final int MESSAGE_SAVE_SUCCESS = 118;
    public static final int MESSAGE_SAVE_DIALOG_DIMISS = 119;
    public static final int MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE = 120;
    /**
     * Posted once from onCreate, 100 ms after start, to run the initial load with .docx
     * conversion.
     */
    private static final int GET_DOCUMENTS_MESSAGE = 110;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. All click
     * targets route to this activity's onClick, which tells them apart by view id.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivSearch = findViewById(R.id.iv_search);
        ivFileAdd = findViewById(R.id.iv_file_add);
        recycleview = findViewById(R.id.recycleview);
        rlBottomUtil = findViewById(R.id.rl_bottom_util);
        ivSelectDelete = findViewById(R.id.iv_select_delete);
        rlUpload = findViewById(R.id.rl_upload);
        rlRemoveTo = findViewById(R.id.rl_remove_to);

        findViewById(R.id.iv_back).setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivFileAdd.setOnClickListener(this);
        ivSelectDelete.setOnClickListener(this);
        findViewById(R.id.iv_select_all).setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        findViewById(R.id.iv_remove_to).setOnClickListener(this);
        findViewById(R.id.iv_upload).setOnClickListener(this);
    }

    /**
     * The field initializer runs while the activity is being built on the main thread, so
     * Looper.myLooper() gives the main looper. Parser threads and web server callbacks post here,
     * and all UI work happens in this switch.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WebServer.DOCUMENT_IMPORT_LOADING://文档导入中
                    Log.e(TAG, "handleMessage: 文档导入中----");
                    // A single loading dialog instance is reused across imports and created only
                    // on first need.
                    if (loadingDialog == null){
                        loadingDialog = new LoadingDocumentDialog();
                    }
                    loadingDialog.show(getSupportFragmentManager(),"loadingdocumentdialog");
                    break;
                case WebServer.DOCUMENT_IMPORT_COMPLETE://文档导入完成
                    Log.e(TAG, "handleMessage: 文档导入完成----");
                    // Both loading dialogs are dismissed because either may be showing: the plain
                    // one for doc and docx, the progress one for pdf.
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    if (loadingWithProgressDialog != null){
                        loadingWithProgressDialog.dismiss();
                    }
                    // The source file has just been replaced by its .txt version, so the list is
                    // reread from disk before binding.
                    getDocuments(pos);
                    if (documentAdapter == null){
                        // On the first completion, before any adapter exists, the adapter is built
                        // and every row listener is attached. No success dialog is shown in that
                        // case.
                        documentAdapter = new DocumentAdapter(DocumentListActivity.this, documents);
                        recycleview.setAdapter(documentAdapter);

                        documentAdapter.setOnItemClickListener(onItemClickListener);

                        documentAdapter.setOnEditClickListener(onEditClickListener);

                        documentAdapter.setOnMoreClickListener(onMoreClickListener);

                        documentAdapter.setOnSmallWindowModeListener(onSmallWindowListener);
                    }else {
                        documentAdapter.setDatas(documents);
                        // When an adapter already exists, the success dialog follows 200 ms after
                        // the refresh. It dismisses itself 800 ms later through
                        // MESSAGE_SAVE_DIALOG_DIMISS.
                        DocumentListActivity.this.handler.sendEmptyMessageDelayed(MESSAGE_SAVE_SUCCESS, 200L);
                    }
                    break;
                // The parse callbacks delete the source file before posting this code. The list is
                // therefore reloaded after the failure dialog so the deleted entry disappears.
                case WebServer.DOCUMENT_IMPORT_FAILED://文档解析失败
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    if (loadingWithProgressDialog != null){
                        loadingWithProgressDialog.dismiss();
                    }
                    if (fileParseFailedDialog == null){
                        fileParseFailedDialog = new FileParseFailedDialog();
                    }
                    fileParseFailedDialog.show(getSupportFragmentManager(),"fileparsefaileddialog");
                    getDocuments(pos);
                    documentAdapter.setDatas(documents);
                    break;
                case MESSAGE_SAVE_SUCCESS:
                    // A fresh dialog is built each time and kept in the field only so the delayed
                    // dismiss message can reach it.
                    saveDocumentSucDialog = new SaveDocumentSucDialog();
                    saveDocumentSucDialog.show(getSupportFragmentManager(),"savedocumentsucdialog");
                    DocumentListActivity.this.handler.sendEmptyMessageDelayed(MESSAGE_SAVE_DIALOG_DIMISS, 800L);
                    break;
                case MESSAGE_SAVE_DIALOG_DIMISS:
                    if (saveDocumentSucDialog != null)
                        saveDocumentSucDialog.dismiss();
                    break;
                // The progress dialog is reset to 0 of 0 before it is shown, so a reused instance
                // does not show the previous file's page count.
                case WebServer.DOCUMENT_IMPORT_LOADING_WITH_PRECISE://文档导入中，显示进度
                    Log.e(TAG, "handleMessage: 文档导入中--有进度---");
                    if (loadingWithProgressDialog == null){
                        loadingWithProgressDialog = new LoadingDocumentWithProgressDialog();
                    }
                    loadingWithProgressDialog.updateData(0, 0);
                    loadingWithProgressDialog.show(getSupportFragmentManager(),"loadingdocumentwithprogressdialog");
                case WebServer.DOCUMENT_IMPORT_LOADING_WITH_PROGRESS://更新解析进度
                    // The values arrive packed by parseProgress in the pdf case: arg1 is the page
                    // total and arg2 is the current page. For page 3 of 10 that gives arg1 = 10
                    // and arg2 = 3, which becomes updateData(3, 10).
                    int total = msg.arg1;
                    int currentPage = msg.arg2;
                    if (loadingWithProgressDialog != null){
                        loadingWithProgressDialog.updateData(currentPage, total);
                    }
                    break;
                // Posted at the end of getDocumentsWithDocx. Unlike the other refresh cases, it
                // builds a new adapter even if one exists, so the list shows the converted .txt
                // files.
                case MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE:
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    if (loadingWithProgressDialog != null){
                        loadingWithProgressDialog.dismiss();
                    }
                    getDocuments(pos);
                    documentAdapter = new DocumentAdapter(DocumentListActivity.this, documents);
                    recycleview.setAdapter(documentAdapter);

                    documentAdapter.setOnItemClickListener(onItemClickListener);
                    documentAdapter.setOnEditClickListener(onEditClickListener);
                    documentAdapter.setOnMoreClickListener(onMoreClickListener);
                    documentAdapter.setOnSmallWindowModeListener(onSmallWindowListener);
                break;
                // Triggered by the web server's refresh callback. It lists the files under the
                // server's path prefix. If that listing is null or empty, the method returns at
                // once and leaves both the dialog and the list unchanged.
                case MESSAGE_REFRESH_FILE_LIST:
                    if (mWebServer != null) {
                        String rootFilePath = mWebServer.getFilePathPrefix();
                        Log.e(TAG, "onReceive: rootFilePath -> " + rootFilePath);
                        File file = new File(rootFilePath);
                        File[] listFiles = file.listFiles();
                        if (listFiles == null || listFiles.length == 0) {
                            return;
                        }
                        // The list is rebuilt from disk on every refresh, so entries for files
                        // removed from the prefix path disappear from the dialog.
                        tempDocuments.clear();
                        for (int i = 0; i < listFiles.length; i++) {
                            tempDocuments.add(new Document(listFiles[i].getAbsolutePath(), false));
                        }
                        // While the Wi-Fi import dialog is open, uploaded files are shown in it
                        // with status 2. The main list is refreshed only when the dialog is not
                        // visible.
                        if (importExternalDocumentDialog != null && importExternalDocumentDialog.isVisible()) {
                            importExternalDocumentDialog.setDocuments(tempDocuments);
                            importExternalDocumentDialog.setStatus(2);
                        } else {
                            getDocuments(pos);
                            if (null == documentAdapter) {
                                documentAdapter = new DocumentAdapter(DocumentListActivity.this, documents);
                                recycleview.setAdapter(documentAdapter);

                                documentAdapter.setOnItemClickListener(onItemClickListener);

                                documentAdapter.setOnEditClickListener(onEditClickListener);

                                documentAdapter.setOnMoreClickListener(onMoreClickListener);

                                documentAdapter.setOnSmallWindowModeListener(onSmallWindowListener);
                            } else {
                                documentAdapter.setDatas(documents);
                            }
                        }
                    }
                    break;
                // A delete reported by the web server and a finished local .txt import need the
                // same work: reread the folder and rebind.
                case MESSAGE_DELETE_FILE:
                case MESSAGE_REFRESH_FILE_LIST_BY_LOCAL_IMPORT:
                    getDocuments(pos);
                    if (null == documentAdapter) {
                        documentAdapter = new DocumentAdapter(DocumentListActivity.this, documents);
                        recycleview.setAdapter(documentAdapter);

                        documentAdapter.setOnItemClickListener(onItemClickListener);

                        documentAdapter.setOnEditClickListener(onEditClickListener);

                        documentAdapter.setOnMoreClickListener(onMoreClickListener);

                        documentAdapter.setOnSmallWindowModeListener(onSmallWindowListener);
                    } else {
                        documentAdapter.setDatas(documents);
                    }
                    break;
                case MESSAGE_LARGE_FILE_DEAL:
                    // The path comes from the local-import callback, which has already copied the
                    // picked file into the folder. That copy is removed here when it exceeds the
                    // size limit, so the oversized file does not stay in the list.
                    String filePath = (String) msg.obj;
                    if (!StringUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                        FileUtils.delete(filePath);//删除大于4m的文件
                    }
                    if (importLargeFileDialog == null) {
                        importLargeFileDialog = new ImportLargeFileDialog();
                    }
                    // The confirm action only logs; the dialog just informs the user.
                    importLargeFileDialog.setOnToConfirm(() -> {
                        Log.e(TAG, "handleMessage: setOnToConfirm---------");
                    });
                    importLargeFileDialog.show(getSupportFragmentManager(), "importlargefiledialog");
                    break;
                // The loading message is queued before the parsing thread starts, so the dialog
                // appears before any result message that thread posts.
                case MESSAGE_PARSE_DOC:
                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING);
                    String strPath = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs on a new thread and reports through the listener. Every
                            // result is sent back to the handler as a message rather than touching
                            // views from that thread.
                            FileParser.readStringFromDoc(strPath, new OnParseListener() {
                                @Override
                                public void parseOver(String text) {
                                    Log.e(TAG, "parseOver:doc文件解析为txt文件完成--------");
                                    // The .txt name replaces everything from the last dot. For
                                    // example, /x/notes.doc gives /x/notes.txt. A dot is
                                    // guaranteed because the import path checks that the file name
                                    // contains one. If notes.txt already exists,
                                    // CustomUtils.processPath picks a different name.
                                    String destPath = strPath.substring(0, strPath.lastIndexOf(".")) + ".txt";
                                    //处理重名文件，重起名字list
                                    if (FileUtils.isFileExists(destPath))
                                        destPath = CustomUtils.processPath(destPath);
                                    FileIOUtils.writeFileFromString(destPath, text);
                                    // The original .doc is deleted only after the text has been
                                    // written. The folder then holds the .txt in its place.
                                    FileUtils.delete(strPath);
                                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_COMPLETE);
                                }

                                @Override
                                public void parseProgress(int total, int currentPage) {

                                }

                                @Override
                                public void parseException(Exception e) {
                                    // On failure the copied source is deleted before reporting, so
                                    // no unparsed file stays in the folder.
                                    if (FileUtils.isFileExists(strPath))
                                        FileUtils.delete(strPath);
                                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_FAILED);
                                }

                                @Override
                                public void parseDocxEnd() {

                                }
                            });
                        }
                    }).start();
                    break;
                case MESSAGE_PARSE_DOCX:
                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING);
                    String strDocxPath = (String) msg.obj;
                    // Unlike the doc and pdf cases, the destination is worked out on the main
                    // thread before parsing and passed into readStringFromDocx. Completion is
                    // signalled through parseDocxEnd, not parseOver.
                    String destPathDocx = strDocxPath.substring(0, strDocxPath.lastIndexOf(".")) + ".txt";
                    //处理重名文件，重起名字list
                    if (FileUtils.isFileExists(destPathDocx))
                        destPathDocx = CustomUtils.processPath(destPathDocx);
                    // The anonymous classes below can only capture effectively final locals, and
                    // destPathDocx may be reassigned above, so a final copy is taken.
                    String finalDestPath = destPathDocx;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileParser.readStringFromDocx(strDocxPath, finalDestPath, new OnParseListener() {
                                @Override
                                public void parseOver(String text) {

                                }

                                @Override
                                public void parseProgress(int total, int currentPage) {

                                }

                                @Override
                                public void parseException(Exception e) {
                                    if (FileUtils.isFileExists(strDocxPath))
                                        FileUtils.delete(strDocxPath);
                                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_FAILED);
                                }

                                @Override
                                public void parseDocxEnd() {
                                    Log.e(TAG, "parseOver:docx文件解析为txt文件完成--------");
                                    FileUtils.delete(strDocxPath);
                                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_COMPLETE);
                                }
                            });
                        }
                    }).start();
                    break;
                case MESSAGE_PARSE_PDF:
                    // Pdf imports use the progress dialog rather than the plain loading dialog,
                    // because the parser reports page progress.
                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING_WITH_PRECISE);
                    String strPdfPath = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileParser.readStringFromPdf(strPdfPath, new OnParseListener() {
                                @Override
                                public void parseOver(String text) {
                                    Log.e(TAG, "parseOver:pdf文件解析为txt文件完成--------");
                                    String destPath = strPdfPath.substring(0, strPdfPath.lastIndexOf(".")) + ".txt";
                                    //处理重名文件，重起名字list
                                    if (FileUtils.isFileExists(destPath))
                                        destPath = CustomUtils.processPath(destPath);
                                    FileIOUtils.writeFileFromString(destPath, text);
                                    FileUtils.delete(strPdfPath);
                                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_COMPLETE);
                                }

                                @Override
                                public void parseProgress(int total, int currentPage) {
                                    // parseProgress runs on the parser thread. The numbers are
                                    // therefore packed into a message for the handler rather than
                                    // pushed into the dialog directly.
                                    Message message = new Message();
                                    message.what = WebServer.DOCUMENT_IMPORT_LOADING_WITH_PROGRESS;
                                    message.arg1 = total;
                                    message.arg2 = currentPage;
                                    DocumentListActivity.this.handler.sendMessage(message);
                                }

                                @Override
                                public void parseException(Exception e) {
                                    if (FileUtils.isFileExists(strPdfPath))
                                        FileUtils.delete(strPdfPath);
                                    DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_FAILED);
                                }

                                @Override
                                public void parseDocxEnd() {

                                }
                            });
                        }
                    }).start();
                    break;
                case GET_DOCUMENTS_MESSAGE:
                    getDocumentsWithDocx(pos);
                    break;
            }
        }
    };

    /**
     * Loads the current list, then starts one thread for each .docx entry to convert it to .txt,
     * and deletes each source once its callback reports. Completion is tracked by counting
     * callback results against the number of .docx files. For example, with three .docx files,
     * three threads run, and the thread that sees the count at 3 when it checks posts
     * MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE. With no .docx files, that message is posted at once.
     */
    private void getDocumentsWithDocx(int pos) {
        // The loading dialog stays up until the completion case dismisses it.
        DocumentListActivity.this.handler.sendEmptyMessage(WebServer.DOCUMENT_IMPORT_LOADING);
        documents.clear();
        List<File> files = new ArrayList<>();
        if (pos == 0) {
            documents = CustomUtils.getAllDocuments();
        } else {
            documents = CustomUtils.getDocuments(folder);
        }
        for (Document document : documents) {
            File file = new File(document.getFilePath());
            // The suffix match is case-insensitive, so Report.DOCX is converted as well.
            if (file.getName().toLowerCase().endsWith(".docx"))
                files.add(file);
        }
        if (files.size() > 0) {
            int fileSize = files.size();
            // Several parser threads add to this list at the same time, so it is wrapped to make
            // each add synchronized.
            List<Boolean> booleans = Collections.synchronizedList(new ArrayList<>());
            for (File f : files) {
                // The .txt name is taken by cutting at the last dot of the absolute path. The file
                // name ends in .docx, so that dot is the one before the extension.
                String destPathDocx = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(".")) + ".txt";
                //处理重名文件，重起名字list
                if (FileUtils.isFileExists(destPathDocx))
                    destPathDocx = CustomUtils.processPath(destPathDocx);
                String finalDestPath = destPathDocx;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileParser.readStringFromDocx(f.getAbsolutePath(), finalDestPath, new OnParseListener() {
                            @Override
                            public void parseOver(String text) {
                                boolean result = FileIOUtils.writeFileFromString(finalDestPath, text);
                                booleans.add(result);
                                if (FileUtils.isFileExists(f))
                                    FileUtils.delete(f);
                            }

                            @Override
                            public void parseProgress(int total, int currentPage) {

                            }

                            @Override
                            public void parseException(Exception e) {
                                booleans.add(false);
                                if (FileUtils.isFileExists(f))
                                    FileUtils.delete(f);
                            }

                            @Override
                            public void parseDocxEnd() {
                                booleans.add(true);
                                if (FileUtils.isFileExists(f))
                                    FileUtils.delete(f);
                            }
                        });
                        // This check runs after readStringFromDocx returns. The completion message
                        // is sent only by a thread that sees the shared count equal to the number
                        // of .docx files at that moment.
                        if (booleans.size() == fileSize) {
                            Log.e(TAG, "run: 文档全部解析完成----------->" + booleans.size());
                            DocumentListActivity.this.handler.sendEmptyMessage(MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE);
                        }
                    }
                }).start();
            }
        } else {
            DocumentListActivity.this.handler.sendEmptyMessage(MESSAGE_PARSE_LOCAL_DOCUMENT_COMPLETE);
        }
    }

    /**
     * Replaces documents with a fresh list read through CustomUtils, using the same pos rule as
     * the field: 0 for all documents, anything else for folder only. Callers must then give the
     * new list to the adapter.
     */
    private void getDocuments(int pos) {
        documents.clear();
        List<File> files = new ArrayList<>();
        if (pos == 0) {
            documents = CustomUtils.getAllDocuments();
        } else {
            documents = CustomUtils.getDocuments(folder);
        }
    }

    /**
     * A single launcher serves play, edit, search, create and choose-folder. Cancel result codes
     * do nothing, update codes reload and rebind the list, and any other code is ignored.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.e(TAG, "onActivityResult: result.getResultCode-->" + result.getResultCode());
                    if (result.getResultCode() == MessageKey.INTENT_RESULT_CODE_CHOOSE_CANCEL ||
                            result.getResultCode() == MessageKey.INTENT_CREATE_NEW_DOCUMENT_CANCEL ||
                            result.getResultCode() == MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_CANCEL ||
                            result.getResultCode() == MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_CANCEL) {

                    } else if (result.getResultCode() == MessageKey.INTENT_RESULT_CODE_CHOOSE_ADJUSTMENT ||
                            result.getResultCode() == MessageKey.INTENT_CREATE_NEW_DOCUMENT ||
                            result.getResultCode() == MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_UPDATE ||
                            result.getResultCode() == MessageKey.INTENT_RESULT_CODE_SEARCH_DOCUMENT_UPDATE ||
                            result.getResultCode() == MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_UPDATE) {
                        getDocuments(pos);
                        if (documentAdapter == null){
                            documentAdapter = new DocumentAdapter(DocumentListActivity.this, documents);
                            recycleview.setAdapter(documentAdapter);

                            documentAdapter.setOnItemClickListener(onItemClickListener);

                            documentAdapter.setOnEditClickListener(onEditClickListener);

                            documentAdapter.setOnMoreClickListener(onMoreClickListener);

                            documentAdapter.setOnSmallWindowModeListener(onSmallWindowListener);
                        }else {
                            documentAdapter.setDatas(documents);
                        }
                    }
                }
            });

    /**
     * The web server calls these two listeners. Each only posts a message, so list and dialog work
     * happens on the main thread in the handler.
     */
    WebServer.OnRefreshFileListListener onRefreshFileListListener = new WebServer.OnRefreshFileListListener() {
        @Override
        public void onRefresh() {
            DocumentListActivity.this.handler.sendEmptyMessage(MESSAGE_REFRESH_FILE_LIST);
        }
    };

    WebServer.OnDeleteFileListener onDeleteFileListener = new WebServer.OnDeleteFileListener() {
        @Override
        public void onDelete() {
            DocumentListActivity.this.handler.sendEmptyMessage(MESSAGE_DELETE_FILE);
        }
    };

    /**
     * In normal mode, a tap first closes any open slide menu; only a tap with no menu open starts
     * playback. In selection mode, a tap toggles that row and recounts. For example, with 2
     * selected, tapping one of them deselects it, the recount gives 1, and the action buttons stay
     * visible. The upload button appears only when the user has an email set.
     */
    BaseRecyclerViewAdapter.OnItemClickListener onItemClickListener = new BaseRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
            if (documentAdapter.isNormalMode()) {
                if (recycleview.isHasSubItemOpen()) {
                    recycleview.closeMenu();
                } else {
                    // A load status of -1 is reset to 0 and the list redrawn before the play
                    // screen opens.
                    if (documents.get(position).getLoadStatus() == -1){
                        documents.get(position).setLoadStatus(0);
                        documentAdapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent(DocumentListActivity.this, DocumentPlayActivity.class);
                    intent.putExtra("intent_document", documents.get(position));
                    launcher.launch(intent);
                }
            } else {
                // The count is zeroed and then rebuilt by a full scan in both branches, so it
                // matches the select flags even if they changed elsewhere.
                selectedNum = 0;
                if (documents.get(position).isSelect()) {
                    documents.get(position).setSelect(false);
                    for (Document document : documents) {
                        if (document.isSelect()) {
                            selectedNum++;
                        }
                    }
                    if (selectedNum > 0) {
                        ivSelectDelete.setVisibility(View.VISIBLE);
                        rlRemoveTo.setVisibility(View.VISIBLE);
                        if (User.getInstance().getEmail() == null) {
                            rlUpload.setVisibility(View.GONE);
                        } else {
                            rlUpload.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ivSelectDelete.setVisibility(View.GONE);
                        rlRemoveTo.setVisibility(View.GONE);
                        rlUpload.setVisibility(View.GONE);
                    }
                } else {
                    documents.get(position).setSelect(true);
                    ivSelectDelete.setVisibility(View.VISIBLE);
                    rlRemoveTo.setVisibility(View.VISIBLE);
                    if (User.getInstance().getEmail() == null) {
                        rlUpload.setVisibility(View.GONE);
                    } else {
                        rlUpload.setVisibility(View.VISIBLE);
                    }
                    for (Document document : documents) {
                        if (document.isSelect()) {
                            selectedNum++;
                        }
                    }
                }
                documentAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens the editor through the shared launcher, so a save result code reloads the list.
     */
    DocumentAdapter.onEditClickListener onEditClickListener = new DocumentAdapter.onEditClickListener() {
        @Override
        public void onEditListener(View view, int position) {
            Intent intent = new Intent(DocumentListActivity.this, DocumentEditActivity.class);
            intent.putExtra("intent_document", documents.get(position));
            launcher.launch(intent);
        }
    };

    DocumentAdapter.onMoreClickListener onMoreClickListener = new DocumentAdapter.onMoreClickListener() {
        @Override
        public void onMoreListener(View view, int position) {
            // Menu index 0 uploads this one document, 1 moves it to another folder, and 2 asks to
            // delete it.
            DocumentMoreDialog moreDialog = new DocumentMoreDialog();
            moreDialog.setOnListItemClickListener(new DocumentMoreDialog.OnListItemClickListener() {
                @Override
                public void onItemListener(int index) {
                    switch (index) {
                        case 0:
                            // Upload needs a network connection and must pass
                            // CustomUtils.canUpload; the failure toast uses the over-4 MB string.
                            // The row is marked as uploading before the upload begins.
                            if (NetworkUtils.isConnected()) {
                                List<Document> uplodaDocuments = new ArrayList<>();
                                uplodaDocuments.add(documents.get(position));
                                if (CustomUtils.canUpload(uplodaDocuments)) {
                                    documentAdapter.setUploadCloud(position);
                                    uploadCloudFolder(uplodaDocuments);
                                } else {
                                    Toast.makeText(DocumentListActivity.this, getResources().getString(R.string.upload_exceed_4m_limit),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                UnnetworkDialog unnetworkDialog = new UnnetworkDialog();
                                unnetworkDialog.show(getSupportFragmentManager(), "unnetworkdialog");
                            }
                            break;
                        case 1:
                            List<Document> removeDocuments = new ArrayList<>();
                            removeDocuments.add(documents.get(position));
                            intentToChooseFolder(removeDocuments);
                            break;
                        case 2:
                            // This form of the delete dialog receives the position and the list
                            // view, unlike the bulk delete in onClick, which receives only the
                            // list and the adapter.
                            DeleteDocumentDialog deleteDocumentDialog = new DeleteDocumentDialog(DocumentListActivity.this,
                                    documents, documentAdapter, position, recycleview);
                            deleteDocumentDialog.show(getSupportFragmentManager(), "DeleteDocumentDialo");
                            break;
                    }
                }
            });
            moreDialog.show(getSupportFragmentManager(), "documentmoredialog");

        }
    };

    /**
     * Opened with startActivity rather than the launcher, so no result code comes back and the
     * list is not reloaded when it closes.
     */
    DocumentAdapter.onSmallWindowModeListener onSmallWindowListener = new DocumentAdapter.onSmallWindowModeListener() {
        @Override
        public void onSmallWindowListener(View view, int position) {
            Log.e(TAG, "onSmallWindowListener: 小窗模式-------------");
            //启动小窗模式
            Intent intent = new Intent(DocumentListActivity.this, DocumentSmallWindowActivity.class);
            intent.putExtra("intent_document", documents.get(position));
            startActivity(intent);
        }
    };

    /**
     * The same port is used to start the server and to build the URL shown to the user, so the two
     * always agree.
     */
    private int getPort() {
        return PORT;
    }

    /**
     * The steps run in order: clear the temp folder, read pos and folder from the intent, bind
     * views, then set the title. The three built-in folder names are replaced by localized
     * strings, and other names are shown as they are. Loading is deferred by 100 ms through
     * GET_DOCUMENTS_MESSAGE rather than done here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);
        Log.e(TAG, "onCreate: -------------");
        tempFolderPath = getExternalCacheDir().getAbsolutePath()+ File.separator + "teleprompter_x17" + File.separator + "temp";
        // The temp folder is emptied on every launch, before the web server can be started with
        // it.
        FileUtils.deleteFilesInDir(tempFolderPath);
        Intent intent = getIntent();
        pos = intent.getIntExtra("intent_position", 0);
        initView();
        ivSearch.setVisibility(View.VISIBLE);
        //获取当前文件夹名称
        folder = (Folder) intent.getSerializableExtra("intent_folder");
        String title = folder.getFile().getName();
        if (title.equals("All_documents")) {
            title = getResources().getString(R.string.all_documents);
        } else if (title.equals("Cloud_folder")) {
            title = getResources().getString(R.string.cloud_folder);
        } else if (title.equals("Default_script_folder")) {
            title = getResources().getString(R.string.default_script_folder);
        }
        tvTitle.setText(title);
        tvRight.setText(getResources().getString(R.string.choose_documents));

        recycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycleview.setCanSlide(false);
        handler.sendEmptyMessageDelayed(GET_DOCUMENTS_MESSAGE, 100L);
        // DocumentPlayActivity can call this listener to run the same reload-and-rebind step used
        // after a launcher result.
        DocumentPlayActivity.setOnDocumentsRefreshListener(new OnDocumentsRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments(pos);
                if (documentAdapter == null){
                    documentAdapter = new DocumentAdapter(DocumentListActivity.this, documents);
                    recycleview.setAdapter(documentAdapter);

                    documentAdapter.setOnItemClickListener(onItemClickListener);

                    documentAdapter.setOnEditClickListener(onEditClickListener);

                    documentAdapter.setOnMoreClickListener(onMoreClickListener);

                    documentAdapter.setOnSmallWindowModeListener(onSmallWindowListener);
                }else {
                    documentAdapter.setDatas(documents);
                }
            }
        });

    }

    /**
     * Starts the server with the current folder as its document root and the temp folder path,
     * then attaches the refresh and delete listeners. It returns true only when it started the
     * server. It returns false if the server was already running or if the constructor or start
     * threw; the exception is printed.
     */
    private boolean startAndroidWebServer() {
        if (!isStarted) {
            int port = getPort();
            try {
                if (port == 0) {
                    throw new Exception();
                }
                //以当前文件夹为文档根目录
                mWebServer = new WebServer(port, folder.getFile().getAbsolutePath(), tempFolderPath);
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
     * Returns true only when a running server was stopped. mWebServer stays set afterwards.
     */
    private boolean stopAndroidWebServer() {
        Log.e(TAG, "stopAndroidWebServer: 准备停止服务");
        if (isStarted) {
            if (mWebServer != null) {
                mWebServer.stop();
                isStarted = false;
                Log.e(TAG, "stopAndroidWebServer: 服务停止");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dispatches by view id. The tv_right branch toggles selection mode, and the other branches
     * act on the selected documents or open other screens.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_right) {
            // Any open slide menu is closed before switching modes, so no row stays half-open.
            recycleview.closeMenu();
            if (isSelectDocument) {
                isSelectDocument = false;
                tvRight.setText(getResources().getString(R.string.choose_documents));
                documentAdapter.setNormalMode(true);
                recycleview.setmIsSlide(true);
                ivFileAdd.setVisibility(View.VISIBLE);
                rlBottomUtil.setVisibility(View.INVISIBLE);
                recycleview.removeItemDecoration(itemDecoration);
            } else {
                // Entering selection mode resets the count and hides delete, move and upload until
                // something is selected. It also turns off sliding and adds a decoration sized by
                // the bar height, with the index of the last item.
                selectedNum = 0;
                isSelectDocument = true;
                tvRight.setText(getResources().getString(R.string.complete));
                documentAdapter.setNormalMode(false);
                recycleview.setmIsSlide(false);
                ivFileAdd.setVisibility(View.GONE);
                rlBottomUtil.setVisibility(View.VISIBLE);
                ivSelectDelete.setVisibility(View.GONE);
                rlRemoveTo.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
                addDecoration(decorateHeight, documents.size() - 1);
            }
        } else if (view.getId() == R.id.iv_file_add) {
            CreateNewDocumentDialog createNewDocumentDialog = new CreateNewDocumentDialog();
            createNewDocumentDialog.setOnCreateNewDocument(this);
            createNewDocumentDialog.setOnImportExternal(this);
            createNewDocumentDialog.setOnImportLocal(this);
            createNewDocumentDialog.setOnImportCloud(this);
            createNewDocumentDialog.show(getSupportFragmentManager(), "CreateNewDocumentDialog");
        } else if (view.getId() == R.id.iv_select_delete) {
            // The bulk delete dialog receives the whole list and the adapter, and works out the
            // selected documents itself.
            DeleteDocumentDialog deleteDocumentDialog = new DeleteDocumentDialog(this, documents, documentAdapter);
            deleteDocumentDialog.show(getSupportFragmentManager(), "DelteDocumentDialog");
        } else if (view.getId() == R.id.iv_remove_to) {
            List<Document> removeDocuments = new ArrayList<>();
            for (Document document : documents) {
                if (document.isSelect()) {
                    removeDocuments.add(document);
                }
            }
            intentToChooseFolder(removeDocuments);
        } else if (view.getId() == R.id.iv_upload) {
            if (!NetworkUtils.isConnected()) {
                UnnetworkDialog unnetworkDialog = new UnnetworkDialog();
                unnetworkDialog.show(getSupportFragmentManager(), "unnetworkdialog");
            } else {
                List<Document> uplodaDocuments = new ArrayList<>();
                for (int i = 0; i < documents.size(); i++) {
                    if (documents.get(i).isSelect()) {
                        uplodaDocuments.add(documents.get(i));
                    }
                }
                // The whole batch is marked as uploading in the adapter only if it passes the size
                // check; otherwise nothing is sent.
                if (CustomUtils.canUpload(uplodaDocuments)) {
                    documentAdapter.setUploadCloud(uplodaDocuments);
                    uploadCloudFolder(uplodaDocuments);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.upload_exceed_4m_limit),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (view.getId() == R.id.iv_select_all) {
            // Fewer than all selected means select all; all selected means clear. For example, 3
            // of 5 becomes 5 of 5, and 5 of 5 becomes 0. An empty list gives 0 < 0, which is
            // false, so it takes the clear branch.
            if (selectedNum < documents.size()) {
                for (Document document : documents) {
                    document.setSelect(true);
                }
                selectedNum = documents.size();
                ivSelectDelete.setVisibility(View.VISIBLE);
                rlRemoveTo.setVisibility(View.VISIBLE);
                if (User.getInstance().getEmail() == null) {
                    rlUpload.setVisibility(View.GONE);
                } else {
                    rlUpload.setVisibility(View.VISIBLE);
                }
            } else {
                for (Document document : documents) {
                    document.setSelect(false);
                }
                selectedNum = 0;
                ivSelectDelete.setVisibility(View.GONE);
                rlRemoveTo.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
            }
            documentAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.iv_search) {
            Intent intent = new Intent(this, DocumentSearchActivity.class);
            intent.putExtra("intent_search_folder", folder);
            launcher.launch(intent);
        }
    }

    /**
     * Set while an upload is running. A second request made before the callback arrives is
     * dropped.
     */
    private boolean isUploading = false;

    /**
     * The parameter shadows the field, so documents in the callback means the batch being
     * uploaded, not the whole list. The callback is registered after uploadDocuments is called.
     * Each branch of the callback clears isUploading.
     */
    public void uploadCloudFolder(List<Document> documents) {
        if (isUploading) {
            return;
        }
        isUploading = true;
        CustomUtils.uploadDocuments(this, documents);
        CustomUtils.setUploadDocumentsCallback(new CustomUtils.UploadDocumentsCallback() {
            @Override
            public void uplaodException() {
                isUploading = false;
                documentAdapter.removeAllUploadStatus();
            }

            @Override
            public void uploadListCallback(List<CloudDocumentUploadBackBean> ids, List<CloudDocumentUploadBackBean> errornIds) {
                isUploading = false;
                // A batch of one reports plain success or failure. A failure marks the row by its
                // folder name and file name. Larger batches add a count to the toast: for example,
                // 3 sent with 1 failure shows the failure text with 1 and marks the failed ids.
                if (documents.size() == 1) {
                    if (ids.size() == 1) {
                        Toast.makeText(DocumentListActivity.this, getResources().getString(R.string.upload_suc), Toast.LENGTH_SHORT).show();
                        documentAdapter.removeUploadStatus(ids);
                    } else if (errornIds.size() == 1) {
                        Toast.makeText(DocumentListActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        String folderName = CustomUtils.getFolderNamebyDocument(documents.get(0));
                        File file = new File(documents.get(0).getFilePath());
                        String fileName = file.getName();
                        documentAdapter.setUploadFail(folderName, fileName);
                    }
                } else {
                    if (errornIds.size() == 0) {
                        String suc = getResources().getString(R.string.upload_suc) + String.format(
                                getResources().getString(R.string.number_document), ids.size());
                        Toast.makeText(DocumentListActivity.this, suc, Toast.LENGTH_SHORT).show();
                        documentAdapter.removeUploadStatus(ids);
                    } else {
                        String fail = getResources().getString(R.string.upload_fail) + String.format(
                                getResources().getString(R.string.number_document), errornIds.size());
                        Toast.makeText(DocumentListActivity.this, fail, Toast.LENGTH_SHORT).show();
                        documentAdapter.setUploadFail(errornIds);
                    }
                }
                // After any result the selection counter and action buttons are reset, though the
                // app stays in selection mode.
                selectedNum = 0;
                ivSelectDelete.setVisibility(View.GONE);
                rlRemoveTo.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar's height is read here because a view has no measured height before layout. By
        // the time the window gains focus, layout has run.
        decorateHeight = rlBottomUtil.getHeight();
    }

    @Override
    protected void onDestroy() {
        // Pending delayed messages, such as the 100 ms load or the dialog dismiss, are dropped so
        // they do not run against a destroyed activity. The server is stopped as well.
        handler.removeCallbacksAndMessages(null);
        stopAndroidWebServer();
        super.onDestroy();
    }

    private void addDecoration(int decorationBottom, int decorationSize) {
        itemDecoration = new VerticalSpaceItemDecoration(decorationBottom, decorationSize);
        recycleview.addItemDecoration(itemDecoration);
    }

    private void intentToChooseFolder(List<Document> list) {
        Intent intent = new Intent(this, ChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        // The list is put into the bundle through a Serializable cast. Both callers pass an
        // ArrayList, which is Serializable.
        bundle.putSerializable("intent_choose_folder", (Serializable) list);
        bundle.putSerializable("intent_folder", folder);
        intent.putExtras(bundle);
        launcher.launch(intent);
    }

    @Override
    public void createNewDocument() {
        // Uses the shared launcher, so a create result code reloads the list.
        Intent intent = new Intent(this, CreateNewDocumentActivity.class);
        intent.putExtra("intent_folder", folder);
        launcher.launch(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void importExternal() {
        // Wi-Fi is required because the web server is reached by the device's local address.
        // Without Wi-Fi, a dialog offers the system Wi-Fi settings and the import stops.
        if (!NetworkUtils.isWifiConnected()) {
            NoWifiDialog noWifiDialog = new NoWifiDialog();
            noWifiDialog.setOnToSetting(() -> {
                Intent intentNetwork = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentNetwork);
            });
            noWifiDialog.show(getSupportFragmentManager(), "nowifidialog");
            return;
        }
        strUrl = CustomUtils.getIpString(this);
        strUrl += ":" + getPort();
        importExternalDocumentDialog = new ImportExternalDocumentDialog(this, strUrl);
        // The server starts before the dialog shows, so the URL shown is already serving. Uploaded
        // files are tracked afresh in tempDocuments.
        startAndroidWebServer();
        tempDocuments.clear();
        importExternalDocumentDialog.setOnDialogClickListener(which -> {
            // Both buttons stop the server first. Exit cancels the import only if something was
            // uploaded, and confirm passes the handler so the import can be reported through the
            // DOCUMENT_IMPORT_* cases.
            stopAndroidWebServer();
            if (which == 0) {//退出
                if (tempDocuments.size() > 0) {
                    mWebServer.cancelImport();
                }
            } else if (which == 1) {//确定
                mWebServer.confirmImport(handler);
            }
        });
        importExternalDocumentDialog.show(getSupportFragmentManager(), "importExternalDocumentDialog");
    }

    @Override
    public void importLocal() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // 设置类型为可打开的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // 设置mimetype为各种类型文件，可以在里面选择，但是导入只有一个
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "application/pdf"});
        launcherIntent.launch(intent);
    }

    /**
     * Copies the picked file into the current folder and dispatches it by size and suffix. A null
     * copy ends the callback. A file over 4 * 1024 * 1024 = 4,194,304 bytes goes to the large-file
     * case, which deletes it. Otherwise .txt just refreshes the list, while .doc, .docx and .pdf
     * are sent, 200 ms later, to their parse case.
     */
    ActivityResultLauncher<Intent> launcherIntent = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.e(TAG, "onActivityResult: result==>" + result.toString());
                    if (result.getResultCode() == RESULT_OK) {
                        Uri uri = result.getData().getData();
                        File file = CustomUtils.uriToFile(DocumentListActivity.this, folder.getFile().getAbsolutePath(), uri);
                        if (file == null) {
                            return;
                        }
                        long fileSize = FileUtils.getFileLength(file.getAbsolutePath());
                        Log.e(TAG, "onActivityResult: fileSize-->" + fileSize);
                        if (fileSize > 1024 * 1024 * 4) {
                            Message message = new Message();
                            if (file != null)
                                message.obj = file.getAbsolutePath();
                            else
                                message.obj = "";
                            message.what = DocumentListActivity.MESSAGE_LARGE_FILE_DEAL;
                            handler.sendMessageDelayed(message, 200L);
                            return;
                        }
                        if (file != null && file.getName().contains(".")) {
                            int dotIndex = file.getName().lastIndexOf(".");
                            // The suffix is lower-cased, so Report.PDF matches ".pdf". A suffix
                            // not in the four checked leaves the copied file in the folder without
                            // refreshing the list.
                            String suffix = file.getName().substring(dotIndex).toLowerCase();
                            if (suffix.equals(".txt")) {
                                DocumentListActivity.this.handler.sendEmptyMessageDelayed(DocumentListActivity.MESSAGE_REFRESH_FILE_LIST_BY_LOCAL_IMPORT, 100L);
                            } else if (suffix.equals(".doc")) {
                                // The content is checked as well as the extension, so a
                                // mislabelled file goes to the parser that matches its actual
                                // format.
                                int type = CustomUtils.divDocOrDocx(file.getAbsolutePath());
                                if (type == 1) {//文件实际上为docx文件，但是后缀为doc，按照docx处理
                                    Message message = new Message();
                                    message.obj = file.getAbsolutePath();
                                    message.what = DocumentListActivity.MESSAGE_PARSE_DOCX;
                                    handler.sendMessageDelayed(message, 200L);
                                } else {//解析doc文件,转txt
                                    Message message = new Message();
                                    message.obj = file.getAbsolutePath();
                                    message.what = DocumentListActivity.MESSAGE_PARSE_DOC;
                                    handler.sendMessageDelayed(message, 200L);
                                }
                            } else if (suffix.equals(".docx")) {
                                int type = CustomUtils.divDocOrDocx(file.getAbsolutePath());
                                if (type == 0) {//文件实际上为doc文件，但是后缀为docx，按照doc处理
                                    Message message = new Message();
                                    message.obj = file.getAbsolutePath();
                                    message.what = DocumentListActivity.MESSAGE_PARSE_DOC;
                                    handler.sendMessageDelayed(message, 200L);
                                } else {//解析docx文件,转txt
                                    Message message = new Message();
                                    message.obj = file.getAbsolutePath();
                                    message.what = DocumentListActivity.MESSAGE_PARSE_DOCX;
                                    handler.sendMessageDelayed(message, 200L);
                                }
                            } else if (suffix.equals(".pdf")) {
                                Message message = new Message();
                                message.obj = file.getAbsolutePath();
                                message.what = DocumentListActivity.MESSAGE_PARSE_PDF;
                                handler.sendMessageDelayed(message, 200L);
                            }
                        }
                    }
                }
            });

    @Override
    public void importCloud() {
        ImportCloudAddDialog importCloudAddDialog = new ImportCloudAddDialog();
        importCloudAddDialog.show(getSupportFragmentManager(), "importcloudadddialog");
        importCloudAddDialog.setOnDialogClickListener((url, which) -> {
            // Only the success value 1 starts a copy of the library from the entered URL. Any
            // other value does nothing.
            if (which == 1) {//添加成功后，下载云库文件
                CopyTextLibrary copyTextLibrary = new CopyTextLibrary(this, url);
                copyTextLibrary.init();
            }
        });
    }
}
