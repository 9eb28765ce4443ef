/*
 * Runs an embedded NanoHTTPD server that lets a browser list, upload, create, move and delete
 * files inside a temporary import folder, then turns those files into .txt documents in the app's
 * storage folder. serve routes each request by method and URI to one handler, and every
 * client-supplied path goes through resolvePath, which rejects paths that resolve outside the temp
 * folder. Uploads only land in the temp folder; nothing reaches storage until the app calls
 * confirmImport, or cancelImport to discard them. confirmImport parses doc, docx and pdf files on
 * worker threads and reports progress and the final result to a Handler using the
 * DOCUMENT_IMPORT_* codes.
 */
package com.soldafen.teleprompter_x17.wlan;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.WebTempDocument;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.FileParser;
import com.soldafen.teleprompter_x17.utils.OnParseListener;
import com.soldafen.teleprompter_x17.utils.StringEncodeUtil;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Every web operation works relative to filePathPrefix, which init sets to the temp folder, while
 * confirmImport writes into strFolderPath, so the browser never touches the storage folder
 * directly.
 */
public class WebServer extends NanoHTTPD {
    private static final String TAG = "WebServer";
    /**
     * Destination for confirmImport; each imported document is written here as a name plus ".txt".
     */
    private String strFolderPath;   //正式的文件存储路径
    private String tempFoderPath;   //临时文件夹路径 导入时使用
    /**
     * Base directory for all request paths; it equals tempFoderPath once init has run.
     */
    private String filePathPrefix;  //webserver 自定义path

    private OnRefreshFileListListener onRefreshFileListListener;
    private OnDeleteFileListener onDeleteFileListener;

    /**
     * Message codes sent to the Handler passed to confirmImport, as msg.what.
     */
    public static final int DOCUMENT_IMPORT_LOADING = 10001;
    public static final int DOCUMENT_IMPORT_COMPLETE = 10002;
    public static final int DOCUMENT_IMPORT_FAILED = 10003;
    /**
     * Sent instead of DOCUMENT_IMPORT_LOADING when exactly one document needs parsing and it is a
     * PDF.
     */
    public static final int DOCUMENT_IMPORT_LOADING_WITH_PRECISE = 10004;
    /**
     * Carries PDF page progress, with the total in arg1 and the current page in arg2.
     */
    public static final int DOCUMENT_IMPORT_LOADING_WITH_PROGRESS = 10005;

    public WebServer(int port, String strFolderPath, String strTempFolderPath) {
        super(port);
        this.strFolderPath = strFolderPath;
        this.tempFoderPath = strTempFolderPath;
        // init must run after both folder fields are set, because it copies the temp path into
        // filePathPrefix.
        init();

    }

    public WebServer(String hostname, int port, String strFolderPath, String strTempFoderPath) {
        super(hostname, port);
        this.strFolderPath = strFolderPath;
        this.tempFoderPath = strTempFoderPath;
        init();
    }

    /**
     * Called back after each successful upload so the caller can reload its file list.
     */
    public void setOnRefreshFileListListener(OnRefreshFileListListener onRefreshFileListListener) {
        this.onRefreshFileListListener = onRefreshFileListListener;
    }

    /**
     * Called back after each successful delete request.
     */
    public void setOnDeleteFileListener(OnDeleteFileListener onDeleteFileListener) {
        this.onDeleteFileListener = onDeleteFileListener;
    }

    private void init() {
        filePathPrefix = tempFoderPath;
        Log.e(TAG, "WebServer: 临时文件夹路径" + filePathPrefix);

    }

    public String getFilePathPrefix() {
        return filePathPrefix;
    }

    //拼接 webserver 路径, 超出 filePathPrefix 时返回 null
    private String resolvePath(String strPath) {
        String absolutePath;
        // Joins the prefix and the request path with exactly one separator, so "/a.txt" and
        // "a.txt" both become prefix + "/a.txt".
        if (strPath.startsWith(File.separator)) {
            absolutePath = filePathPrefix + strPath;
        } else {
            absolutePath = filePathPrefix + File.separator + strPath;
        }
        try {
            // An empty or null prefix is treated as the filesystem root when computing the allowed
            // base.
            String basePath = new File(filePathPrefix == null || filePathPrefix.isEmpty()
                    ? File.separator : filePathPrefix).getCanonicalPath();
            // Canonicalising resolves ".." and symlinks. With prefix "/data/tmp", "../x" becomes
            // "/data/x", which fails the check below and yields null, while "sub/a.txt" passes.
            String targetPath = new File(absolutePath).getCanonicalPath();
            // Adding a trailing separator before the startsWith test keeps a sibling such as
            // "/data/tmpOther" from counting as inside "/data/tmp".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (targetPath.equals(basePath) || targetPath.startsWith(basePrefix)) {
                // Returns the joined, non-canonical path; callers treat null as a rejected path.
                return absolutePath;
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
        return null;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Log.e(TAG, "serve: -----------");
        // Adds a UTF-8 charset to the request content type when none is given, so parseBody
        // decodes form fields and file names as UTF-8.
        ContentType contentType = new ContentType(session.getHeaders().get("content-type")).tryUTF8();
        session.getHeaders().put("content-type", contentType.getContentTypeHeader());

        String uri = session.getUri();
        if (uri.equals("/")) {
            return index(session);
        }
        LogUtils.e("url: " + uri, session.getMethod());
        if (session.getMethod().equals(Method.GET)) {
            Log.e(TAG, "serve: --------GET--------");
            // Any GET whose URI contains a dot is served as an app asset, with the leading slash
            // stripped, so "/app.js" opens the asset "app.js".
            if (uri.contains(".")) {
                return responseHtmlFile(uri.replaceFirst("/", ""), session);
            }
            LogUtils.e("调用方法 " + uri);
            if (uri.equals("/list")) {
                return list(session);
            }
        } else if (session.getMethod().equals(Method.POST)) {
            Log.e(TAG, "serve: --------POST--------");
            // POST actions are chosen by exact URI; any other URI, or any other method, falls
            // through to response404.
            switch (uri) {
                case "/upload":
                    //文件上传
                    return uploadFile(session);
                case "/create":
                    //创建文件夹
                    return createFolder(session);
                case "/move":
                    //移动文件
                    return moveFile(session);
                case "/delete":
                    //删除文件
                    return deleteFile(session);
                default:
                    break;
            }
        }
        return response404(session);
    }

    private Response responseHtmlFile(String fileName, IHTTPSession session) {

        try {
            // Files are read from the APK assets, not from the temp folder, and the stream is sent
            // chunked, so its length need not be known.
            InputStream inputStream = Utils.getApp().getAssets().open(fileName);
            // The MIME type comes from the file extension, so "style.css" is sent as "text/css;
            // charset=utf-8".
            String mimeType = String.format("%s; charset=utf-8", MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)));
            LogUtils.d("File Name: " + fileName, "Mime Type: " + mimeType);
            return newChunkedResponse(Response.Status.OK, mimeType, inputStream);
        } catch (IOException e) {
            LogUtils.e("输入流获取失败 " + e.getMessage());
            e.printStackTrace();
        }
        return response404(session);

    }

    private Response index(IHTTPSession session) {
        Log.e(TAG, "index: **********");
        // The page is built by plain text substitution of %name% placeholders in the index.html
        // asset.
        String template = ResourceUtils.readAssets2String("index.html");
        String title = "Soldafen";
        String header = "Soldafen";
        String device = DeviceUtils.getModel();
        // rootDir is only logged and is not placed into the page.
        String rootDir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        String prologue = "Supports text (0 ~ 4MB) import in .doc, .docx, .pdf, .txt and other formats";
        String epilogue = "";
        String footer = "SOLDAFEN Teleprompter";
        template = template.replace("%title%", title);
        template = template.replace("%header%", header);
        template = template.replace("%device%", device);
        template = template.replace("%prologue%", prologue);
        template = template.replace("%epilogue%", epilogue);
        template = template.replace("%footer%", footer);

        LogUtils.e(title, device, rootDir, prologue, epilogue, footer);


        Response rsp = newFixedLengthResponse(Response.Status.OK, "text/html", template);
        // Adds the charset explicitly, because the response was created with a bare "text/html"
        // type.
        rsp.addHeader("Content-Type", "text/html; charset=utf-8");
        LogUtils.e(rsp.getMimeType());
        return rsp;
    }

    private Response list(IHTTPSession session) {
        // Expects a "path" query parameter; without one, absolutePath stays null and the request
        // gets the not-found page.
        Map<String, List<String>> params = session.getParameters();

        String absolutePath = null;
        String strPath = null;
        if (!params.isEmpty()) {
            List<String> path = params.get("path");
            if (path != null && !path.isEmpty()) {
                strPath = path.get(0);
                absolutePath = resolvePath(strPath);
            }
        }
        LogUtils.d("Absolute Path = " + absolutePath, "Path = " + strPath);
        if (absolutePath != null) {
            JsonArray array = new JsonArray();
            File directory = new File(absolutePath);
            // listFiles returns null when the path is not a readable directory, which gives an
            // empty JSON array rather than an error.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    LogUtils.d(file.getAbsolutePath());
                    JsonObject object = new JsonObject();
                    // Both "path" and "name" hold the bare file name, for example
                    // {"path":"a.txt","name":"a.txt","size":12}; directories have no "size" entry.
                    object.addProperty("path", file.getName());
                    object.addProperty("name", file.getName());
                    if (file.isFile()) {
                        object.addProperty("size", file.length());
                    }
                    array.add(object);
                }
            }

            LogUtils.d("Json Array = " + array.toString());
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", array.toString());
        }
        return response404(session);
    }

    //文件上传保存到临时文件夹
    private Response uploadFile(IHTTPSession session) {
        Log.e(TAG, "uploadFile: *****************");
        boolean isSuccess = false, isCorrectForm = false;
        Map<String, String> files = new HashMap<>();
        Map<String, String> headers = session.getHeaders();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            LogUtils.e(header.getKey(), header.getValue());
        }
        String requestLength = headers.get("content-length");
        Log.e(TAG, "uploadFile: contentLength-->" + requestLength);
        //4*1024*1024
        if (Long.parseLong(requestLength) > 4194304) {
            return failPage();
        }
        String strTempFilePath = null;
        String fileName = null;

        try {
            // parseBody writes the uploaded part to a temp file and puts that file's path in files
            // under the field name, while the client's file name becomes the "files[]" parameter.
            session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();

            LogUtils.e(params);

            //相对路径
            List<String> path = params.get("files[]");
            if (path != null && !path.isEmpty()) {
                String strPath = path.get(0);
                fileName = new String(strPath);
                Log.e(TAG, "uploadFile: fileName->" + fileName + "/strCharsetName->" + StringEncodeUtil.getEncode(strPath));
                LogUtils.e(fileName, StringEncodeUtil.isGBK(strPath), StringEncodeUtil.getEncode(strPath));
                if (strPath.contains(".")) {
                    //获取到文件的后缀名 判断上传类型
                    String strFormate = strPath.substring(strPath.lastIndexOf(".")).toLowerCase();
                    Log.e(TAG, "uploadFile: strFormate ======>" + strFormate);
                    if (strFormate.equals(".txt") || strFormate.equals(".doc") || strFormate.equals(".docx") || strFormate.equals(".pdf")) {
                        isCorrectForm = true;
                        //拼接临时文件路径
                        strTempFilePath = resolvePath(fileName);
                    } else {
                        Log.e(TAG, "uploadFile: 文件格式不对");
                    }
                }
            }


        } catch (IOException | ResponseException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        //复制文件到相应目录
        if (!files.isEmpty()) {
            for (String key : files.keySet()) {
                LogUtils.e(key, files.get(key));
                // Only the part named "files[]" is copied; other uploaded parts are ignored.
                if (key.equals("files[]")) {
                    String srcFilePath = files.get(key);
                    Log.e(TAG, "uploadFile: srcFilePath -> " + srcFilePath);
                    if (strTempFilePath != null) {
                        Log.e(TAG, "uploadFile: tempFilePath->" + strTempFilePath);
                        // fileName always contains a dot here, because strTempFilePath is set only
                        // inside the branch that checked for one.
                        String strPostFix = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
                        if (strPostFix.equals(".txt") || strPostFix.equals(".doc") || strPostFix.equals(".docx") || strPostFix.equals(".pdf")) {
                            isSuccess = FileUtils.copy(srcFilePath, strTempFilePath);
                        }
                    }
                }
            }
        }
        Log.e(TAG, "uploadFile: isSuccess/isCorrectForm--->" + isSuccess + "/" + isCorrectForm);
        // Both flags must hold: an allowed extension alone is not enough if the copy failed.
        if (isSuccess && isCorrectForm) {
            if (onRefreshFileListListener != null) {
                onRefreshFileListListener.onRefresh();
            }
            return successUploadPage();
        }
        return failPage();
    }

    //确定导入(文件分类)
    public void confirmImport(Handler handler) {
        Log.e(TAG, "confirmImport: 确定导入-------");
        List<File> files = FileUtils.listFilesInDir(tempFoderPath);
        ArrayList<WebTempDocument> fileArrayList = new ArrayList<>();
        for (File file : files) {
            int appendIdx = file.getName().lastIndexOf(".");
            // Files without any extension are skipped and stay in the temp folder.
            if (appendIdx == -1) {
                continue;
            }
            String strPostfix = file.getName().substring(appendIdx).toLowerCase();
            String strPostfixFree = file.getName().substring(0, appendIdx);
            // Each import targets "<storage>/<name>.txt" whatever the source type.
            String destName = this.strFolderPath + File.separator + strPostfixFree + ".txt";
            if (FileUtils.isFileExists(destName)) {
                // When that target exists, CustomUtils.processPath supplies another path, and the
                // base name is cut again from it, between the last "/" and the last ".".
                destName = CustomUtils.processPath(destName);
                strPostfixFree = destName.substring(destName.lastIndexOf("/") + 1, destName.lastIndexOf("."));
            }
            // Only doc, docx and pdf files need parsing; every other extension reaches the else
            // branch and is moved as-is under the .txt name.
            if (strPostfix.equals(MyApplication.getInstance().SUPPORT_DOCX) ||
                    strPostfix.equals(MyApplication.getInstance().SUPPORT_DOC) ||
                    strPostfix.equals(MyApplication.getInstance().SUPPORT_PDF)) {
                // The name is checked against the documents already queued in this call, through
                // CustomUtils.processName, so that queued documents can be kept from sharing one
                // output name.
                String desName = CustomUtils.processName(strPostfixFree, fileArrayList);
                WebTempDocument document = new WebTempDocument(file, desName);
                fileArrayList.add(document);
            } else {
                //移动txt 到工作区
                FileUtils.move(file.getAbsolutePath(), destName);
            }
        }

        if (fileArrayList.size() > 0) {
            // The precise loading code is chosen only when the sole document is a PDF; any mix of
            // two or more documents uses the plain loading code.
            if (fileArrayList.size() == 1) {
                String strPostfix = fileArrayList.get(0).getFile().getName().substring(fileArrayList.get(0).getFile().getName().lastIndexOf(".")).toLowerCase();
                if (strPostfix.equals(MyApplication.getInstance().SUPPORT_PDF)) {
                    handler.sendEmptyMessage(DOCUMENT_IMPORT_LOADING_WITH_PRECISE);
                } else {
                    handler.sendEmptyMessage(DOCUMENT_IMPORT_LOADING);
                }
            } else {
                handler.sendEmptyMessage(DOCUMENT_IMPORT_LOADING);
            }

            //需要解析的文档数量
            int wordFilesSize = fileArrayList.size();
            Log.e(TAG, "confirmImport: 需要解析的文档数量----》" + wordFilesSize);
            // Each parser callback appends one result from its own worker thread, so the list is
            // synchronized and its size counts finished documents.
            List<Boolean> booleans = Collections.synchronizedList(new ArrayList<>());
            // Lets only the first thread that sees every result present send the final message.
            AtomicBoolean notified = new AtomicBoolean();
            for (WebTempDocument document : fileArrayList) {
                File file = document.getFile();
                int appendIdx = document.getFile().getName().lastIndexOf(".");
                String strPostfix = document.getFile().getName().substring(appendIdx).toLowerCase();
                // The target is recomputed from the queued name, and processPath is applied again
                // if that file now exists, for example after a moved .txt took the name.
                String destName = this.strFolderPath + File.separator + document.getDestName() + ".txt";
                if (FileUtils.isFileExists(destName)) {
                    destName = CustomUtils.processPath(destName);
                }
                final String finalDestPath = destName;

                // One thread per document, so with three documents three parses run at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // CustomUtils.divDocOrDocx returning 0 selects the doc-or-pdf branch; any
                        // other value is parsed as docx.
                        if (CustomUtils.divDocOrDocx(file.getAbsolutePath()) == 0) { // doc 或 pdf
                            if (strPostfix.equals(MyApplication.getInstance().SUPPORT_PDF)) {
                                //pdf解析
                                FileParser.readStringFromPdf(file.getAbsolutePath(), new OnParseListener() {
                                    @Override
                                    public void parseProgress(int total, int currentPage) {
                                        // Page progress is forwarded to the Handler as a new
                                        // Message for each callback.
                                        Message msgLoading = new Message();
                                        msgLoading.what = DOCUMENT_IMPORT_LOADING_WITH_PROGRESS;
                                        msgLoading.arg1 = total;
                                        msgLoading.arg2 = currentPage;
                                        handler.sendMessage(msgLoading);
                                    }

                                    @Override
                                    public void parseDocxEnd() {

                                    }

                                    @Override
                                    public void parseOver(String content) {
                                        Log.e(TAG, "uploadFile: 读取完pdf文本内容--------");
                                        // PDF and doc parsers return the text and this code writes
                                        // it; the docx parser is given finalDestPath and writes
                                        // the file itself.
                                        boolean isSuccess = FileIOUtils.writeFileFromString(finalDestPath, content);
                                        Log.e(TAG, "confirmImport: pdf导入文件成功---》" + isSuccess);
                                        // The write result, not just the parse, decides whether
                                        // this document counts as a success.
                                        booleans.add(isSuccess);
                                        //删除Temp里的文档
                                        if (FileUtils.isFileExists(file)) {
                                            FileUtils.delete(file);
                                        }
                                    }

                                    @Override
                                    public void parseException(Exception e) {
                                        Log.e(TAG, "parseException: pdf解析--" + file.getName() + "--失败--");
                                        booleans.add(false);
                                        if (FileUtils.isFileExists(file)) {
                                            FileUtils.delete(file);
                                        }
                                    }
                                });
                            } else { //doc解析
                                FileParser.readStringFromDoc(file.getAbsolutePath(), new OnParseListener() {
                                    @Override
                                    public void parseProgress(int total, int currentPage) {

                                    }

                                    @Override
                                    public void parseDocxEnd() {

                                    }

                                    @Override
                                    public void parseOver(String content) {
                                        Log.e(TAG, "uploadFile: 读取完doc文本内容--------");
                                        boolean isSuccess = FileIOUtils.writeFileFromString(finalDestPath, content);
                                        Log.e(TAG, "confirmImport: doc导入文件成功---》" + isSuccess);
                                        booleans.add(isSuccess);
                                        //删除Temp里的文档
                                        if (FileUtils.isFileExists(file)) {
                                            FileUtils.delete(file);
                                        }
                                    }
                                    @Override
                                    public void parseException(Exception e) {
                                        Log.e(TAG, "parseException: doc解析--" + file.getName() + "--失败--");
                                        booleans.add(false);

                                        if (FileUtils.isFileExists(file)) {
                                            FileUtils.delete(file);
                                        }
                                    }
                                });
                            }
                        } else {
                            //docx解析
                            FileParser.readStringFromDocx(file.getAbsolutePath(), finalDestPath, new OnParseListener() {
                                @Override
                                public void parseProgress(int total, int currentPage) {

                                }
                                @Override
                                public void parseDocxEnd() {
                                    Log.e(TAG, "confirmImport: docx导入文件成功---》");
                                    booleans.add(true);
                                    //删除Temp里的文档
                                    if (FileUtils.isFileExists(file)) {
                                        FileUtils.delete(file);
                                    }
                                }

                                @Override
                                public void parseOver(String content) {

                                }
                                @Override
                                public void parseException(Exception e) {
                                    Log.e(TAG, "parseException: docx解析--" + file.getName() + "--失败--");
                                    booleans.add(false);
                                    //删除Temp里的文档
                                    if (FileUtils.isFileExists(file)) {
                                        FileUtils.delete(file);
                                    }
                                }
                            });
                        }
                        //所有的文档是否解析完成
                        if (booleans.size() == wordFilesSize && notified.compareAndSet(false, true)) {
                            Log.e(TAG, "run: 文档全部解析完成----------->" + booleans.size());
                            boolean hasImportSuccess = false;
                            for (Boolean flag : booleans) {
                                Log.e(TAG, "run: 解析结果----》" + flag);
                                if (flag) {
                                    hasImportSuccess = true;
                                }
                            }
                            // The result is FAILED only when every document failed; results of
                            // false, true, false still report COMPLETE.
                            if (!hasImportSuccess) {
                                handler.sendEmptyMessage(DOCUMENT_IMPORT_FAILED);
                            } else {
                                handler.sendEmptyMessage(DOCUMENT_IMPORT_COMPLETE);
                            }
                        }
                    }
                }).start();
            }

        } else {
            // With no documents to parse, the moves above were the whole import, so completion is
            // reported immediately.
            handler.sendEmptyMessage(DOCUMENT_IMPORT_COMPLETE);
        }
    }

    //取消导入(删除)
    public boolean cancelImport() {
        // Clears the temp folder and returns the library's success flag; nothing is written to
        // storage.
        return FileUtils.deleteFilesInDir(tempFoderPath);
    }

    private Response createFolder(IHTTPSession session) {
        Log.e(TAG, "createFolder: ******************");
        boolean isSuccess = false;
        Map<String, String> files = new HashMap<>();
        try {
            // The body must be parsed before getParameters, otherwise the POST form fields are not
            // in the parameter map.
            session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();
            LogUtils.e(params);

            if (params.isEmpty()) {
                return failPage();
            }

            List<String> path = params.get("path");
            if (path != null && !path.isEmpty()) {
                String strPath = path.get(0);
                LogUtils.e(strPath, StringEncodeUtil.isGBK(strPath), StringEncodeUtil.getEncode(strPath));
                // The GBK re-encoding is only logged; the folder is created from the original
                // strPath.
                String strGBKFileNewName = new String(strPath.getBytes("GBK"));
                LogUtils.e("GBK File New Name :" + strGBKFileNewName);
                String dirPath = resolvePath(strPath);
                if (dirPath != null) {
                    // createOrExistsDir also returns true when the folder already exists, so
                    // creating it twice succeeds.
                    isSuccess = FileUtils.createOrExistsDir(dirPath);
                }
            }

        } catch (IOException | ResponseException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        if (isSuccess) {
            return successUploadPage();
        }
        return failPage();

    }

    private Response moveFile(IHTTPSession session) {
        Log.e(TAG, "moveFile: **************");
        boolean isSuccess = false;
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();
            LogUtils.e(params);

            if (params.isEmpty()) {
                return failPage();
            }

            // Both paths stay null when a parameter is missing or resolves outside the temp
            // folder, and isTrimEmpty then blocks the move.
            String oldAbsolutePath = null;
            List<String> oldPath = params.get("oldPath");
            if (oldPath != null && !oldPath.isEmpty()) {
                String strOldPath = oldPath.get(0);
                oldAbsolutePath = resolvePath(strOldPath);
            }

            String newAbsolutePath = null;
            List<String> newPath = params.get("newPath");
            if (newPath != null && !newPath.isEmpty()) {
                String strNewPath = newPath.get(0);
                newAbsolutePath = resolvePath(strNewPath);
            }
            LogUtils.e(oldAbsolutePath, newAbsolutePath);

            if (!StringUtils.isTrimEmpty(oldAbsolutePath) && !StringUtils.isTrimEmpty(newAbsolutePath)) {
                // Both ends are limited to the temp folder, so this renames or relocates files
                // only within it.
                isSuccess = FileUtils.move(oldAbsolutePath, newAbsolutePath);
            }

        } catch (IOException | ResponseException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        if (isSuccess) {
            return successUploadPage();
        }
        return failPage();
    }

    private Response deleteFile(IHTTPSession session) {
        Log.e(TAG, "deleteFile: ****************");
        boolean isSuccess = false;
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();
            LogUtils.e(params);

            if (params.isEmpty()) {
                return failPage();
            }

            String absolutePath = null;
            List<String> path = params.get("path");
            if (path != null && !path.isEmpty()) {
                String strPath = path.get(0);
                absolutePath = resolvePath(strPath);
            }
            if (!StringUtils.isTrimEmpty(absolutePath)) {
                // Passes the resolved path to FileUtils.delete; a rejected or missing path leaves
                // isSuccess false.
                isSuccess = FileUtils.delete(absolutePath);
            }

        } catch (IOException | ResponseException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        if (isSuccess) {
            // The delete listener fires only when the library reports success.
            if (onDeleteFileListener != null) {
                onDeleteFileListener.onDelete();
            }
            return successUploadPage();
        }
        return failPage();
    }

    private Response successUploadPage() {
        // Success responses from upload, create, move and delete are an empty JSON object with
        // status 200.
        return newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", "{}");
    }

    private Response failPage() {
        // The one-argument NanoHTTPD helper sends status 200 with an HTML type, so clients detect
        // failure from the body, not the status code.
        return newFixedLengthResponse("<!DOCTYPE html><html><body>文件上传失败!</body></html>\n");
    }

    private Response response404(IHTTPSession session) {
        final String uri = session.getUri();
        // The URI is HTML-escaped because it is echoed inside the page; the response status is
        // still 200 from the one-argument helper.
        String strResult = "404 -- Sorry, Can't Found " + TextUtils.htmlEncode(uri) + " !";
        return newFixedLengthResponse("<!DOCTYPE html><html><body>" + strResult + "</body></html>\n");
    }

    @Override
    public ServerSocketFactory getServerSocketFactory() {
        // Pure delegation to NanoHTTPD; this method and the overrides below only add logging
        // around the default behaviour.
        return super.getServerSocketFactory();
    }

    @Override
    public void setServerSocketFactory(ServerSocketFactory serverSocketFactory) {
        super.setServerSocketFactory(serverSocketFactory);
        LogUtils.e(serverSocketFactory.toString());
    }

    @Override
    public TempFileManagerFactory getTempFileManagerFactory() {
        return super.getTempFileManagerFactory();
    }

    @Override
    public void makeSecure(SSLServerSocketFactory sslServerSocketFactory, String[] sslProtocols) {
        super.makeSecure(sslServerSocketFactory, sslProtocols);
        LogUtils.e(Arrays.toString(sslProtocols), sslServerSocketFactory.toString());
    }

    @Override
    public void setTempFileManagerFactory(TempFileManagerFactory tempFileManagerFactory) {
        super.setTempFileManagerFactory(tempFileManagerFactory);
    }

    @Override
    protected ClientHandler createClientHandler(Socket finalAccept, InputStream inputStream) {
        Log.e(TAG, "createClientHandler: -----------");
        try {
            // available only reports bytes already buffered, so 0 here does not mean the request
            // is empty.
            LogUtils.d(finalAccept.toString(), inputStream.available());
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        return super.createClientHandler(finalAccept, inputStream);
    }

    @Override
    protected ServerRunnable createServerRunnable(int timeout) {
        Log.e(TAG, "createServerRunnable: ------timeout------>" + timeout);
        return super.createServerRunnable(timeout);
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {

        try {
            // Logs the response details; the gzip decision itself is left to NanoHTTPD.
            LogUtils.d("useGzipWhenAccepted", r.getMimeType(), r.getRequestMethod(), r.getStatus().getRequestStatus(), r.getData().available());
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        return super.useGzipWhenAccepted(r);
    }

    /**
     * inputStream转为string
     */
    public String convertToString(InputStream inputStream) {
        // Uses the platform default charset, since no charset is passed to the reader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuffer sb = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so the input "a\nb" comes back as "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader, and the stream it wraps, is closed even when reading fails, and the
                // text read so far is returned.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Implemented by the caller and invoked on the server's request thread after an upload
     * succeeds.
     */
    public interface OnRefreshFileListListener {
        void onRefresh();
    }

    /**
     * Invoked on the server's request thread after a delete request succeeds.
     */
    public interface OnDeleteFileListener {
        void onDelete();
    }

}
