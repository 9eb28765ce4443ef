/*
 * Static helpers that manage the local document store, exchange documents with a cloud document
 * server over HTTP, and handle small UI and device chores. Local documents are .txt files in
 * folders directly under the user's base path; the folder listers count them, give All_documents
 * the grand total and pass the list through manageFolders for a fixed order. Cloud calls post
 * through OKHttpUtils and report through static callback fields, so a caller registers its
 * listener with the matching setter before starting a request, and a later setter call replaces
 * that listener for every caller. Saved downloads land in All_documents under a free "(n)" name
 * from processPath.
 */
package com.soldafen.teleprompter_x17.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.CloudDocumentDeleteDownloadBean;
import com.soldafen.teleprompter_x17.custom.CloudDocumentUploadBackBean;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.UploadCloudDocumentBean;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.custom.WebTempDocument;
import com.soldafen.teleprompter_x17.ui.WebActivity;
import com.soldafen.teleprompter_x17.view.PopupwindowItemListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import soldafen.clj.fastble.BleManager;
import soldafen.clj.fastble.scan.BleScanRuleConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the callback fields below are process-wide state shared by every caller
 * of the cloud methods.
 */
public class CustomUtils {

    private static final String TAG = "CustomUtils";

    public static int SUBSTRING_CONTENT_AS_TITLE = 5;

    //上传文档到云端的文档摘要的最大长度
    public static int UPLOAD_CLOUD_DOCUMENT_CAPTION_LENGTH = 50;

    public static final String UUID_SERVER = "69400001-B5A3-F393-E0A9-E50E24DCCA99";
    public static final String UUID_WRITE = "69400002-B5A3-F393-E0A9-E50E24DCCA99";
    public static final String UUID_NOTIFY = "69400003-B5A3-F393-E0A9-E50E24DCCA99";

    /**
     * Listener for getCloudDocumentsCaption, read when the HTTP response arrives rather than when
     * the request starts, so a setter call in between redirects the result; null means results are
     * dropped.
     */
    private static CloudDataCallback cloudDataCallback;

    public static interface CloudDataCallback {
        /**
         * Receives the parsed briefs, sorted on success; after a network error, a 404 CODE or
         * unparsable JSON the list arrives empty, not null.
         */
        void callback(ArrayList<CloudDocumentBrief> cloudDocumentBriefs);
    }


    /**
     * Listener for deleteCloudDocuments, shared by all callers and read when the response arrives.
     */
    private static CloudDataDeleteCallback cloudDataDeleteCallback;

    public static interface CloudDataDeleteCallback {
        /**
         * Gets record IDs split by each item's server CODE: 200 goes to the first list, 404 to the
         * second, and items with any other code appear in neither.
         */
        void deleteCallback(List<String> deleteSucRecordIDs, List<String> deleteFailedRecordIDs);

        /**
         * Called instead of deleteCallback on a network error or when the response cannot be
         * parsed as the expected JSON.
         */
        void deleteException();
    }

    /**
     * Listener for uploadDocuments, read when the response arrives.
     */
    private static UploadDocumentsCallback uploadDocumentsCallback;

    public static interface UploadDocumentsCallback {
        /**
         * Each entry carries the folder and file name the server echoes back, not local paths.
         */
        void uploadListCallback(List<CloudDocumentUploadBackBean> succeeds, List<CloudDocumentUploadBackBean> faileds);

        /**
         * Called on network errors, unparsable JSON, and once for each item whose CODE is 405 or
         * 406; in those item cases uploadListCallback still follows once the loop ends.
         */
        void uplaodException();
    }

    /**
     * Listener for downloadCloudDocuments; it can be invoked from the worker threads that method
     * starts as well as from the HTTP callback.
     */
    private static DownloadDocumentsCallback downloadDocumentsCallback;

    public static interface DownloadDocumentsCallback {
        /**
         * Lists hold record IDs; fired only when successes plus failures reach the number of
         * briefs requested.
         */
        void downloadCallback(List<String> downloadSucRecordIDs, List<String> downloadFailedRecordIDs);

        /**
         * Can fire more than once per request: once per failing direct-download thread and once
         * per 405 item.
         */
        void downloadException();
    }

    /**
     * Listener for getCloudDocumentsSize.
     */
    private static CloudDocumentSizeCallback cloudDocumentSizeCallback;

    public static interface CloudDocumentSizeCallback {
        /**
         * Receives the server's Data field parsed as a double, only when CODE is 200.
         */
        void cloudSizeCallback(double cloudDocumentSize);

        /**
         * Fired only on a network error; a non-200 CODE or bad JSON does not reach it.
         */
        void cloudSizeException();
    }

    /**
     * Listener for getVersionCode.
     */
    private static VersionCodeCallback versionCodeCallback;

    public static interface VersionCodeCallback {
        /**
         * Receives either a version string with exactly three dot-separated parts or "1.0.0" when
         * the response is rejected or cannot be parsed.
         */
        void versionCallback(String versionCode);

        /**
         * Gets the network exception; parsing errors do not come here.
         */
        void versionCodeException(Exception e);
    }

    /**
     * 检测邮箱地址是否合法
     *
     * @param email
     * @return true合法 false不合法
     */
    public static boolean isEmailAddress(String email) {
        String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    //字母加数字，6到20之间
    public static boolean isMatchPassword(String pwd) {
        // Both lookaheads must succeed, so at least one ASCII letter and one digit are required,
        // and the character class admits only those two kinds over 6 to 20 characters. "abc123"
        // passes, "abcdef" fails for lack of a digit, "abc_123" fails on the underscore, and a
        // 21-character mix fails on length.
        Pattern pattern = Pattern.compile("^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,20}$");
        Matcher match = pattern.matcher(pwd);
        if (match.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Colors and links the localized user-agreement and privacy-policy phrases found in the
     * TextView's current text; each tap opens WebActivity with a page chosen by language. Both
     * phrases must occur in the text: indexOf returns -1 for a missing one, and setSpan with a
     * negative start throws.
     */
    public static void showAgreementAndPrivacy(Context context, TextView textView) {
        String content = textView.getText().toString();
        String userAgreement = context.getResources().getString(R.string.user_agreement);
        String privacyPolicy = context.getResources().getString(R.string.privacy_policy);
        int userAgreeStart = content.indexOf(userAgreement);
        int privacyPoicyStart = content.indexOf(privacyPolicy);
        SpannableString spannableString = new SpannableString(content);
        // SPAN_EXCLUSIVE_INCLUSIVE extends the span over text later inserted right after the
        // phrase, but not over text inserted right before it.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme, null)), userAgreeStart, userAgreeStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme, null)), privacyPoicyStart, privacyPoicyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The _cn page is chosen when CharUtils.isZh(context) is true, otherwise the
                // default page; the address travels to WebActivity in a Bundle under the key
                // "URL".
                String userAgreementUrl = CharUtils.isZh(context)
                        ? "http://cloud-server.example:8020/Teleprompter/user_agreement_cn.html" :
                        "http://cloud-server.example:8020/Teleprompter/user_agreement.html";
                Intent intent = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", userAgreementUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips ClickableSpan's default link color and underline, so the
                // theme color from the ForegroundColorSpan stays visible and no underline is
                // drawn.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan1, userAgreeStart, userAgreeStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Same language choice and "URL" extra as the agreement link, pointing at the
                // privacy-policy pages instead.
                String privacyPolicyUrl = CharUtils.isZh(context)
                        ? "http://cloud-server.example:8020/Teleprompter/privacy_policy_cn.html"
                        : "http://cloud-server.example:8020/Teleprompter/privacy_policy.html";
                Intent intent = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", privacyPolicyUrl);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2, privacyPoicyStart, privacyPoicyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // hides the colored block it would otherwise paint over a pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * 获取 所有 存有文档的目录
     *
     * @return
     */
    public static List<Folder> getAllFolders() {
        // Lists every entry directly under the base path as a Folder counting its own lowercase
        // ".txt" names, then replaces the All_documents count with the sum over all entries.
        // Example: All_documents 2, Cloud_folder 1, Scripts 3 gives All_documents 6, while
        // Cloud_folder and Scripts keep 1 and 3. The result goes through manageFolders for
        // ordering.
        List<Folder> folders = new ArrayList<>();
        List<File> files = FileUtils.listFilesInDir(User.getInstance().getBasePath());
        int all_documents_num = 0;
        for (int i = 0; i < files.size(); i++) {
            int all = 0;
            List<File> items = FileUtils.listFilesInDir(files.get(i).getAbsolutePath());
            for (File item : items) {
                // endsWith is case-sensitive, so "A.TXT" is not counted here even though readFile
                // can open it.
                if (item.getName().endsWith(".txt")) {
                    all++;
                }
            }
            all_documents_num += all;
            folders.add(new Folder(files.get(i), all, false));
        }
        if (folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                // Only the first folder named All_documents gets the total; the loop stops there.
                if (folders.get(i).getFile().getName().equals("All_documents")) {
                    folders.get(i).setDocumentsNum(all_documents_num);
                    break;
                }
            }
        }
        return manageFolders(folders);
    }

    /**
     * Returns only the All_documents entry, holding the grand total across every entry under the
     * base path counted as in getAllFolders. When the base path lists nothing, the Folder from the
     * no-argument constructor comes back without file, count or selection set here.
     */
    public static Folder getAllFolder() {
        Folder folder = new Folder();
        List<File> files = FileUtils.listFilesInDir(User.getInstance().getBasePath());
        if (files.size() > 0) {
            int all_documents_num = 0;
            for (int i = 0; i < files.size(); i++) {
                int all = 0;
                List<File> items = FileUtils.listFilesInDir(files.get(i).getAbsolutePath());
                for (File item : items) {
                    if (item.getName().endsWith(".txt")) {
                        all++;
                    }
                }
                all_documents_num += all;
            }
            // The file is built from the base path and the name, so it is set whether or not an
            // All_documents directory exists.
            folder.setFile(new File(User.getInstance().getBasePath(), "All_documents"));
            folder.setDocumentsNum(all_documents_num);
            folder.setSelect(false);
        }
        return folder;
    }

    /**
     * 文件夹列表，不包括云端文件夹
     *
     * @return
     */
    public static List<Folder> getAllFoldersExceptCloudFolder() {
        // Same as getAllFolders except that Cloud_folder is left out of both the list and the
        // total. Example: All_documents 2, Cloud_folder 1, Scripts 3 gives All_documents 5 and
        // Scripts 3, with no cloud entry.
        List<Folder> folders = new ArrayList<>();
        List<File> files = FileUtils.listFilesInDir(User.getInstance().getBasePath());
        int all_documents_num = 0;
        for (int i = 0; i < files.size(); i++) {
            if (!files.get(i).getName().equals("Cloud_folder")) {
                int all = 0;
                List<File> items = FileUtils.listFilesInDir(files.get(i).getAbsolutePath());
                for (File item : items) {
                    if (item.getName().endsWith(".txt")) {
                        all++;
                    }
                }
                all_documents_num += all;
                folders.add(new Folder(files.get(i), all, false));
            }
        }
        if (folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getFile().getName().equals("All_documents")) {
                    folders.get(i).setDocumentsNum(all_documents_num);
                    break;
                }
            }
        }
        return manageFolders(folders);
    }

    /**
     * 重新调整目录顺序
     *
     * @param folders
     * @return
     */
    public static List<Folder> manageFolders(List<Folder> folders) {
        // Rebuilds the given list in place and returns that same list: All_documents, Cloud_folder
        // and Default_script_folder first in that fixed order when present, then all other folders
        // sorted by Folder's natural order. If two entries share one of the three special names,
        // only the last one is kept.
        List<Folder> live_list = new ArrayList<>();
        List<Folder> other_list = new ArrayList<>();
        Folder all_document = null, cloud_folder = null, default_script = null;
        for (int i = 0; i < folders.size(); i++) {
            Folder folder = folders.get(i);
            if (folder.getFile().getName().equals("All_documents")) {
                all_document = folder;
            } else if (folder.getFile().getName().equals("Cloud_folder")) {
                cloud_folder = folder;
            } else if (folder.getFile().getName().equals("Default_script_folder")) {
                default_script = folder;
            } else {
                other_list.add(folder);
            }
        }

        if (all_document != null) {
            live_list.add(all_document);
        }
        if (cloud_folder != null) {
            live_list.add(cloud_folder);
        }
        if (default_script != null) {
            live_list.add(default_script);
        }

        // The caller's list is cleared only after every folder has been copied into live_list or
        // other_list, so no entry is lost by the clear.
        folders.clear();
        if (other_list.size() > 0) {
            Collections.sort(other_list);
        }
        folders.addAll(live_list);
        folders.addAll(other_list);
        return folders;
    }

    /**
     * Counts lowercase ".txt" names directly inside the folder, without descending into
     * subfolders.
     */
    public static int getDocumentsNum(Folder folder) {
        int all = 0;
        List<File> items = FileUtils.listFilesInDir(folder.getFile().getAbsolutePath());
        for (File item : items) {
            if (item.getName().endsWith(".txt")) {
                all++;
            }
        }
        return all;
    }

    /**
     * 获取某个目录下的文本文件
     *
     * @param folder
     * @return
     */
    public static List<Document> getDocuments(Folder folder) {
        // Wraps each lowercase ".txt" file directly in the folder as an unselected Document and
        // sorts by Document's natural order.
        List<Document> documents = new ArrayList<>();
        List<File> items = FileUtils.listFilesInDir(folder.getFile().getAbsolutePath());
        for (File item : items) {
            if (item.getName().endsWith(".txt")) {
                documents.add(new Document(item.getAbsolutePath(), false));
            }
        }
        try {
            // A failure during sorting is swallowed, leaving the list in directory listing order.
            Collections.sort(documents);
        } catch (Exception e) {

        }
        return documents;
    }

    /**
     * 获取某个目录下文件，并检索
     *
     * @param context
     * @param folder
     * @param keyword
     * @return
     */
    public static List<Document> getDocuments(Context context, Folder folder, String keyword) {
        // A null folder, file or name yields an empty list. With an empty keyword, every document
        // of the folder is returned when MyApplication reports isPad(), otherwise an empty list.
        // With a keyword, only documents whose file name contains it, case-sensitively and
        // including the extension, are returned, sorted.
        if (folder == null
                || folder.getFile() == null || folder.getFile().getName() == null) {
            return new ArrayList<>();
        }
        // Accepts any regular file when the keyword is empty, else a regular file whose name
        // contains it; the later ".txt" check narrows the result further.
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (StringUtils.isEmpty(keyword)) {
                    return pathname.isFile();
                }
                return pathname.isFile() && pathname.getName().contains(keyword);
            }
        };
        // All_documents searches every folder through getAllDocuments rather than only the
        // All_documents directory, so results can come from any folder, Cloud_folder included.
        if (folder.getFile().getName().equals("All_documents")) {
            List<Document> documents = getAllDocuments();
            if (StringUtils.isEmpty(keyword)) {
                if (MyApplication.getInstance().isPad()) {
                    return documents;
                } else {
                    return new ArrayList<>();
                }
            }
            List<Document> docs = new ArrayList<>();
            for (Document document : documents) {
                File file = new File(document.getFilePath());
                // Matching on the name with its extension means a keyword such as "txt" selects
                // every document.
                if (file.getName().contains(keyword)) {
                    docs.add(document);
                }
            }
            Collections.sort(docs);
            return docs;
        } else {
            List<Document> docs = new ArrayList<>();
            if (StringUtils.isEmpty(keyword) && !MyApplication.getInstance().isPad()) {
                return docs;
            }
            // Only regular files directly inside the folder are listed; directories fail
            // pathname.isFile().
            List<File> files = FileUtils.listFilesInDirWithFilter(folder.getFile(), fileFilter);
            if (files.size() > 0) {
                for (File file : files) {
                    if (file.getName().endsWith(".txt")) {
                        docs.add(new Document(file.getAbsolutePath(), false));
                    }
                }
            }
            Collections.sort(docs);
            return docs;
        }
    }

    /**
     * 通过一个文档获取其所在的文件夹
     *
     * @param document
     * @return
     */
    public static String getFolderNamebyDocument(Document document) {
        // Takes the segment before the last '/', the parent directory's name:
        // "/base/Scripts/a.txt" gives "Scripts". The path needs at least one '/'; otherwise the
        // index becomes -1 and an ArrayIndexOutOfBoundsException is thrown.
        String paths[] = document.getFilePath().split("/");
        String folderName = paths[paths.length - 2];
        return folderName;
    }

    /**
     * 返回所有文件内所有文本文件
     *
     * @return
     */
    public static List<Document> getAllDocuments() {
        // Collects the ".txt" documents of every folder from getAllFolders, Cloud_folder included,
        // and sorts the combined list. Each directory is listed once, so the All_documents
        // directory contributes only its own files and no path appears twice.
        List<Document> documents = new ArrayList<>();
        List<Folder> folders = getAllFolders();
        for (Folder folder : folders) {
            documents.addAll(getDocuments(folder));
        }
        Collections.sort(documents);
        return documents;
    }

    // 读取文件开头至少50个字符
    public static String readLineFile(String file, int Num) {
        // Charset comes from FileParser, falling back to UTF-8 when it returns null. Text is read
        // in chunks of up to 50 chars until at least 50 are collected or the file ends, so the
        // result holds fewer than 100 chars; after an exception the chars read so far are
        // returned.
        Log.e(TAG, "readLineFile: filePath-->" + file);
        String charsetName = FileParser.getTextFileCharset(file);
        if (charsetName == null) {
            Log.e(TAG, "readLineFile: charsetName-->null");
            charsetName = "UTF-8";
        }
        StringBuilder content = new StringBuilder();

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    new FileInputStream(file), charsetName);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // A first read of 30 chars followed by one of 50 gives 80 chars before the length
            // check ends the loop.
            char[] buffer = new char[50];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                content.append(buffer, 0, n);
                Log.e(TAG, "readLineFile: content========>" + content);
                if (content.length() >= 50) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readLineFile: 异常--》" + e.toString());
        }
        return content.toString();
    }

    /**
     * Picks the reader by exact suffix: ".txt" or ".TXT" is decoded with the charset FileParser
     * detects, ".doc" or ".DOC" goes through FileParser.readStringFromDoc. Any other suffix,
     * including mixed case like ".Txt", returns "".
     */
    public static String readFile(Document document) {
        String content = "";
        File file = new File(document.getFilePath());
        if (file.getName().endsWith(".txt")) {
            String charsetName = FileParser.getTextFileCharset(document.getFilePath());
            content = FileIOUtils.readFile2String(document.getFilePath(), charsetName);
        } else if (file.getName().endsWith(".TXT")) {
            String charsetName = FileParser.getTextFileCharset(document.getFilePath());
            content = FileIOUtils.readFile2String(document.getFilePath(), charsetName);
        } else if (file.getName().endsWith(".doc")) {
            content = FileParser.readStringFromDoc(document.getFilePath());
        } else if (file.getName().endsWith(".DOC")) {
            content = FileParser.readStringFromDoc(document.getFilePath());
        }
        return content;
    }

    //获得字符串编码
    public static String getCharsetName(String fileName) {
        // Sniffs a byte-order mark. The first two bytes form a big-endian value: EF BB needs BF as
        // third byte to give UTF-8, else US-ASCII; FF FE gives "Unicode"; FE FF gives UTF-16BE;
        // anything else gives GBK. If the file cannot be opened, the initial US-ASCII is returned.
        String charsetName = "US-ASCII";
        try {
            File file = new File(fileName);
            FileInputStream fileInputStream = new FileInputStream(file);
            // read() returns -1 at end of file, so an empty file gives (-1 << 8) + -1 = -257 and a
            // one-byte file holding 0x41 gives 0x40FF; both fall to the GBK default.
            int p = (fileInputStream.read() << 8) + fileInputStream.read();
            switch (p) {
                case 0xefbb:
                    charsetName = "UTF-8";
                    if ((fileInputStream.read()) != 0xbf) {
                        charsetName = "US-ASCII";
                    }
                    break;
                case 0xfffe:
                    charsetName = "Unicode";
                    break;
                case 0xfeff:
                    charsetName = "UTF-16BE";
                    break;
                default:
                    charsetName = "GBK";
            }
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charsetName;
    }

    /**
     * Returns finalPath unchanged if nothing exists there; otherwise keeps proposing names in the
     * same directory until one is free. "/d/a.txt" taken gives "/d/a(1).txt"; if that is taken
     * too, the trailing "(1)" is found and bumped to "/d/a(2).txt". A name with no dot gains
     * ".txt", and an extension absent from MyApplication's supportFormates is swapped for ".txt".
     */
    public static String processPath(String finalPath) {
        int number = 0;
        while (FileUtils.isFileExists(finalPath)) {
            StringBuilder stringBuilder = new StringBuilder();
            String name = finalPath.split("/")[finalPath.split("/").length - 1];
            int pointIndex = name.lastIndexOf(".");
            String extra = "";
            if (pointIndex == -1) {
                name += ".txt";
                extra = ".txt";
                pointIndex = name.lastIndexOf(".");
            } else {
                // Lowercasing means a taken "/d/A.TXT" turns into "/d/A(1).txt" when ".txt" is in
                // supportFormates.
                extra = name.substring(pointIndex).toLowerCase();
                if (!MyApplication.getInstance().supportFormates.contains(extra)) {
                    extra = ".txt";
                }
            }
            Log.e(TAG, "processPath: 文件名称->" + name);
            name = name.substring(0, pointIndex);
            // The directory part is everything before the last '/', so finalPath must contain a
            // '/'; otherwise substring receives -1 and throws.
            stringBuilder.append(finalPath.substring(0, finalPath.lastIndexOf("/"))).append("/");
            // Matches "(digits)" only at the very end of the base name, so "a(2)b" counts as
            // having no copy number and becomes "a(2)b(1)".
            Pattern p = Pattern.compile("[\\(][0-9]+[\\)]$");
            Matcher mat = p.matcher(name);
            if (mat.find()) {
                Log.e(TAG, "processPath: mat.start->" + mat.start());
                Log.e(TAG, "processPath: mat.group->" + mat.group());
                stringBuilder.append(name.substring(0, mat.start()));
                // A digit run too long for an int, such as "(99999999999)", makes parseInt throw
                // NumberFormatException.
                int copyNumber = Integer.parseInt(mat.group().replace("(", "").replace(")", ""));
                stringBuilder.append("(" + (copyNumber + 1) + ")").append(extra);
            } else {
                // number only grows for names without a suffix; after the first pass the name
                // carries "(1)" and later passes take the other branch.
                number++;
                stringBuilder.append(name).append("(" + number + ")").append(extra);
            }
            finalPath = stringBuilder.toString();
        }
        Log.e(TAG, "processPath: path -> " + finalPath);
        return finalPath;
    }

    /**
     * Makes fileName differ from every destName in documentList, by exact case-sensitive
     * comparison and with no extension handling. With list entries "doc" and "doc(1)": the first
     * pass turns "doc" into "doc(1)", the second finds "doc(1)" and bumps it to "doc(2)", the
     * third finds no match and returns "doc(2)".
     */
    public static String processName(String fileName, ArrayList<WebTempDocument> documentList) {
        int number = 0;
        boolean flag = true;
        while (flag) {
            flag = false;
            for (int i = 0; i < documentList.size(); i++) {
                if (fileName.equals(documentList.get(i).getDestName())) {
                    number++;
                    flag = true;
                    Pattern p = Pattern.compile("[\\(][0-9]+[\\)]$");
                    Matcher mat = p.matcher(fileName);
                    if (mat.find()) {
                        int index = mat.start();
                        int copyNumber = Integer.parseInt(mat.group().replace("(", "").replace(")", ""));
                        String baseName = fileName.substring(0, index);
                        fileName = baseName + "(" + (copyNumber + 1) + ")";
                    } else {
                        fileName = fileName + "(" + number + ")";
                    }
                    // Leaving the for loop after each rename restarts the scan from the first
                    // entry, because an entry already passed may equal the new name.
                    break;
                }
            }
        }
        return fileName;
    }

    //获取系统时间
    public static String getDate() {
        // A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; the pattern
        // gives a zero-padded year-month-day string in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String result = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        return result;
    }

    /**
     * Returns the whole file as Base64 text; an empty path string gives "". Base64.DEFAULT wraps
     * the output with line breaks every 76 characters. An IOException, a missing file included, is
     * rethrown as RuntimeException, so callers see an unchecked exception.
     */
    public static String fileToBinStr(File tmpfile) {
        String path = tmpfile.getPath();
        if (path.equals("")) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(tmpfile);
            // available() on a FileInputStream sizes the buffer from the bytes remaining in the
            // file.
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            String encodedImage = Base64.encodeToString(data, Base64.DEFAULT);
            return encodedImage;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("transform file into bin String 出错", e);
        }
    }

    /**
     * True only when no permission in the array is denied; an empty array gives true, and the loop
     * stops at the first denial.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        boolean flag = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * False when the system returns no LocationManager, otherwise whether the GPS provider is
     * currently enabled.
     */
    public static boolean checkGPSIsOpen(Context mContext) {
        LocationManager locationManager
                = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e(TAG, "checkGPSIsOpen: locationManager为null----");
            return false;
        }
        Log.e(TAG, "checkGPSIsOpen: locationManager--->" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Tells whether a GPS provider exists at all, whether or not it is switched on, unlike
     * checkGPSIsOpen.
     */
    public static boolean hasGPSDevice(Context context) {
        LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null) {
            return false;
        }
        final List<String> providers = mgr.getAllProviders();
        if (providers == null) {
            return false;
        }

        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Estimates the screen diagonal in inches from pixels over dots per inch on each axis and
     * treats 6.93 inches or more as a pad. A 1080 x 2340 screen at 400 dpi gives 2.7 and 5.85
     * inches, about 6.44, so false; 1600 x 2560 at 240 dpi gives about 12.58, so true.
     */
    public static boolean isPad(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // Dividing an int pixel count by the float dpi keeps the fraction, so small screens are
        // not rounded down to whole inches.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        Log.e(TAG, "isPad: screenInches->" + screenInches);
        return screenInches >= 6.93;
    }

    /**
     * Returns the shorter screen side in dp, so the value does not change with orientation: 1080 x
     * 2340 px at density 2.75 gives 392.7 and 850.9 dp, hence 392.7.
     */
    public static float getSmallWidthDp() {
        int heightPixels = ScreenUtils.getScreenHeight();
        int widthPixels = ScreenUtils.getScreenWidth();
        float density = ScreenUtils.getScreenDensity();
        float hDp = heightPixels / density;
        float wDp = widthPixels / density;
        return wDp < hDp ? wDp : hDp;
    }

    //文本内容高度加上下内边距
    public static int getTextViewHeight(TextView textView) {
        // Bottom of the last laid-out line plus compound top and bottom padding. getLayout() is
        // null until the view has been laid out, so calling this earlier throws
        // NullPointerException.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * 通过代码，编码格式转码，获取字符串
     *
     * @return
     */
    public static String convertCodeAndGetText(String path, String code) {
        // Decodes the whole file with the charset named by code and appends every line with "\n",
        // so "\r\n" endings become "\n" and non-empty text ends in "\n". An unknown charset name
        // raises UnsupportedEncodingException, an IOException, so "" comes back; a read error
        // returns the lines gathered so far.
        String result = "";
        File file = new File(path);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            // The three peeked bytes are rewound by reset(), so the decoder still sees them,
            // byte-order mark included; mark(4) keeps enough buffer for that reset.
            bufferedInputStream.mark(4);
            byte[] first3bytes = new byte[3];
            bufferedInputStream.read(first3bytes);
            bufferedInputStream.reset();
            BufferedReader br = new BufferedReader(new InputStreamReader(bufferedInputStream, code));
            String str = "";
            while ((str = br.readLine()) != null) {
                result += str + "\n";
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "convertCodeAndGetText: text->" + result);
        return result;
    }

    /**
     * 获取复制占到位置
     *
     * @param documents
     * @param folderName
     * @param fileName
     * @return
     */
    public static List<Integer> getTargetPostions(List<Document> documents, String folderName, List<String> fileName) {
        // Collects indices of documents whose file name is in fileName and whose parent folder is
        // folderName, in document order. A name listed twice in fileName adds the same index
        // twice.
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            for (int j = 0; j < fileName.size(); j++) {
                if (fileName.get(j).equals(new File(documents.get(i).getFilePath()).getName())
                        && folderName.equals(getFolderNamebyDocument(documents.get(i)))) {
                    positions.add(i);
                }
            }
        }
        return positions;
    }

    /**
     * 获取需要定位到的位置
     *
     * @param documents
     * @param folderName
     * @param fileName
     * @return
     */
    public static int getTargetPosition(List<Document> documents, String folderName, String fileName) {
        // Same match as getTargetPostions for a single name; the loop runs to the end, so the last
        // match wins and -1 means none.
        int position = -1;
        for (int i = 0; i < documents.size(); i++) {
            if (fileName.equals(new File(documents.get(i).getFilePath()).getName())
                    && folderName.equals(getFolderNamebyDocument(documents.get(i)))) {
                position = i;
            }
        }
        return position;
    }

    public static String getIpString(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipString = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
        return ipString;
    }

    /**
     * Replaces the shared listener for all callers; null stops delivery of later results.
     */
    public static void setCloudDataCallback(CloudDataCallback cloudDataCallback) {
        CustomUtils.cloudDataCallback = cloudDataCallback;
    }

    /**
     * Posts the user's email as form field emailName and turns each element of the response's Data
     * array into a CloudDocumentBrief. A CODE of 200 delivers the sorted list; an error, a 404
     * CODE or a JSON error delivers the empty list, and the first two also show a toast. Any other
     * CODE delivers nothing.
     */
    public static void getCloudDocumentsCaption(Context context) {
        Log.e(TAG, "getCloudDocumentsCaption: 获取云文档概要-------");
        // Created before the request and captured by the callback, so every failure path can hand
        // back the same, still-empty list.
        ArrayList<CloudDocumentBrief> cloudDocumentBriefs = new ArrayList<>();
        String url = "http://cloud-server.example:8020/DocInfo/GetAllDocInfo";
        Map<String, String> params = new HashMap<>();
        params.put("emailName", User.getInstance().getEmail());
        OKHttpUtils.build()
                .postOkHttp(url, params)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: -->" + e.getMessage());
                        if (cloudDataCallback != null) {
                            cloudDataCallback.callback(cloudDocumentBriefs);
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse: 获取云文档概要json-->" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("CODE"));
                            if (code == 200) {
                                //获取云文档brief list成功
                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = (JSONObject) dataArray.get(i);
                                    String title = json.getString("fileName");
                                    String caption = json.getString("caption");
                                    int fileSize = json.getInt("fileSize");
                                    String recordID = json.getString("docID");
                                    String lastMod = json.getString("fileUpdateTime");
                                    String docFileUrl = json.getString("docFileUrl");
                                    CloudDocumentBrief cloudDocumentBrief =
                                            new CloudDocumentBrief(title, caption, lastMod, recordID, fileSize, docFileUrl);
                                    cloudDocumentBriefs.add(cloudDocumentBrief);
                                }
                                if (cloudDataCallback != null) {
                                    // Sorting relies on CloudDocumentBrief's natural order and
                                    // happens only on the success path.
                                    Collections.sort(cloudDocumentBriefs);
                                    cloudDataCallback.callback(cloudDocumentBriefs);
                                }
                            } else if (code == 404) {
                                //获取云文档brief list失败
                                if (cloudDataCallback != null) {
                                    cloudDataCallback.callback(cloudDocumentBriefs);
                                }
                                Toast.makeText(context, context.getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            if (cloudDataCallback != null) {
                                cloudDataCallback.callback(cloudDocumentBriefs);
                            }
                            Log.e(TAG, "onResponse: 获取云文档概要异常-->" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaces the shared delete listener; null stops notifications.
     */
    public static void setCloudDataDeleteCallback(CloudDataDeleteCallback dataDeleteCallback) {
        cloudDataDeleteCallback = dataDeleteCallback;
    }

    /**
     * Sends one JSON request listing the record ID of every brief plus the user's email, then
     * sorts the per-item answers into deleted and failed IDs. The listener gets one deleteCallback
     * per parsed response, or deleteException on a network or JSON error.
     */
    public static void deleteCloudDocuments(Context context, List<CloudDocumentBrief> list) {
        CloudDocumentDeleteDownloadBean cloudDocumentDeleteBean = new CloudDocumentDeleteDownloadBean();
        cloudDocumentDeleteBean.setEmailName(User.getInstance().getEmail());
        List<CloudDocumentDeleteDownloadBean.RequestDocInfo> requestDocInfoList
                = new ArrayList<>();
        for(CloudDocumentBrief brief:list){
            CloudDocumentDeleteDownloadBean.RequestDocInfo requestDocInfo =
                    new CloudDocumentDeleteDownloadBean.RequestDocInfo(brief.getRecordID());
            requestDocInfoList.add(requestDocInfo);
        }
        cloudDocumentDeleteBean.setRequestDocInfo(requestDocInfoList);
        // Gson builds the body from the bean's field names or their Gson annotations, so those
        // decide the request keys.
        Gson gson = new Gson();
        String strJson = gson.toJson(cloudDocumentDeleteBean);
        Log.e(TAG, "删除云文档 strJson-->" + strJson);
        // Fresh lists per call, filled only inside onResponse.
        List<String> deleteSucRecordIDs = new ArrayList<>();
        List<String> deleteFailedRecordIDs = new ArrayList<>();

        OKHttpUtils.build()
                .postOkHttpByJson("http://cloud-server.example:8020/DocInfo/DeleteDocInfo", strJson)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: -->" + e.getMessage());
                        Toast.makeText(context, context.getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                        if (cloudDataDeleteCallback != null) {
                            cloudDataDeleteCallback.deleteException();
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse:删除云文档返回json result-->" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray resultDataArray = jsonObject.getJSONArray("resultData");
                            for (int i = 0; i < resultDataArray.length(); i++) {
                                JSONObject json = (JSONObject) resultDataArray.get(i);
                                int code = Integer.parseInt(json.getString("CODE"));
                                // Each resultData element carries its own CODE, so one request can
                                // report some deletions succeeded and others failed.
                                if (code == 200) {
                                    //删除成功
                                    String recordId = json.getJSONObject("resultItem").getString("RecordID");
                                    deleteSucRecordIDs.add(recordId);
                                } else if (code == 404) {
                                    //删除失败
                                    String recordId = json.getJSONObject("resultItem").getString("RecordID");
                                    deleteFailedRecordIDs.add(recordId);
                                }
                            }
                            if (cloudDataDeleteCallback != null) {
                                cloudDataDeleteCallback.deleteCallback(deleteSucRecordIDs, deleteFailedRecordIDs);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: 删除云文件异常-->" + e.getMessage());
                            if (cloudDataDeleteCallback != null) {
                                cloudDataDeleteCallback.deleteException();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaces the shared upload listener.
     */
    public static void setUploadDocumentsCallback(UploadDocumentsCallback callback) {
        uploadDocumentsCallback = callback;
    }

    /**
     * Reads every document, builds one JSON batch holding folder name, file name, byte size,
     * caption and full text per document, and posts it. Per-item CODEs: 200 records a success, 404
     * a failure, 405 and 406 show a toast and fire uplaodException. uploadListCallback runs once
     * after the loop, so a listener can receive both calls for one request.
     */
    public static void uploadDocuments(Context context, List<Document> documents) {
        UploadCloudDocumentBean cloudDocumentUploadBean = new UploadCloudDocumentBean();
        cloudDocumentUploadBean.setEmailName(User.getInstance().getEmail());
        List<UploadCloudDocumentBean.RequestDocInfo> requestDocInfoList
                = new ArrayList<>();
        for (Document document : documents) {
            String content = "";
            File file = new File(document.getFilePath());
            // Same suffix rules as readFile: only ".txt", ".TXT", ".doc" and ".DOC" are read; any
            // other file uploads with empty content.
            if (file.getName().endsWith(".txt")) {
                String charsetName = FileParser.getTextFileCharset(document.getFilePath());
                content = FileIOUtils.readFile2String(document.getFilePath(), charsetName);
            } else if (file.getName().endsWith(".TXT")) {
                String charsetName = FileParser.getTextFileCharset(document.getFilePath());
                content = FileIOUtils.readFile2String(document.getFilePath(), charsetName);
            } else if (file.getName().endsWith(".doc")) {
                content = FileParser.readStringFromDoc(document.getFilePath());
            } else if (file.getName().endsWith(".DOC")) {
                content = FileParser.readStringFromDoc(document.getFilePath());
            }

            // A null from the readers becomes "", so the caption step below does not throw.
            if(content==null){
                content = "";
            }
            String caption = "";
            if(content.length()>UPLOAD_CLOUD_DOCUMENT_CAPTION_LENGTH){
                caption = content.substring(0,UPLOAD_CLOUD_DOCUMENT_CAPTION_LENGTH);
            }else{
                caption = content;
            }
            UploadCloudDocumentBean.RequestDocInfo requestDocInfo =
                    new UploadCloudDocumentBean.RequestDocInfo(getFolderNamebyDocument(document),
                            new File(document.getFilePath()).getName(),
                            new File(document.getFilePath()).length(), caption, content);
            requestDocInfoList.add(requestDocInfo);
        }

        cloudDocumentUploadBean.setRequestDocInfo(requestDocInfoList);
        Gson gson = new Gson();
        // The whole batch, document text included, goes into a single request body.
        String strJson = gson.toJson(cloudDocumentUploadBean);
        List<CloudDocumentUploadBackBean> uploadSucs = new ArrayList<>();
        List<CloudDocumentUploadBackBean> uploadFaileds = new ArrayList<>();
        OKHttpUtils.build()
                .postOkHttpByJson("http://cloud-server.example:8020/DocInfo/UploadDocInfo", strJson)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: 上传文档到服务器错误-->" + e.getMessage());
                        // Only a message of exactly "timeout" gets the "Time Out!" toast; any
                        // other error shows the network message.
                        if (e.getMessage().equals("timeout")) {
                            Toast.makeText(context, "Time Out!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                        }

                        if (uploadDocumentsCallback != null) {
                            uploadDocumentsCallback.uplaodException();
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse: 上传文档返回的json-->" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray resultDataArray = jsonObject.getJSONArray("resultData");
                            for (int i = 0; i < resultDataArray.length(); i++) {
                                JSONObject json = (JSONObject) resultDataArray.get(i);
                                int code = Integer.parseInt(json.getString("CODE"));
                                Log.e(TAG, "onResponse: code-->" + code);
                                if (code == 200) {
                                    JSONObject jo = json.getJSONObject("resultItem");
                                    String docFolderName = jo.getString("DocFolderName");
                                    Log.e(TAG, "onResponse: docFolderName-->" + docFolderName);
                                    String docFileName = jo.getString("DocFileName");
                                    Log.e(TAG, "onResponse: docFileName-->" + docFileName);
                                    uploadSucs.add(new CloudDocumentUploadBackBean(docFolderName, docFileName));
                                } else if (code == 404) {
                                    JSONObject jo = json.getJSONObject("resultItem");
                                    String docFolderName = jo.getString("DocFolderName");
                                    String docFileName = jo.getString("DocFileName");
                                    uploadFaileds.add(new CloudDocumentUploadBackBean(docFolderName, docFileName));
                                } else if (code == 405) {
                                    Toast.makeText(context, context.getResources().getString(R.string.upload_fail)
                                            + "\r" + context.getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                                    if (uploadDocumentsCallback != null) {
                                        uploadDocumentsCallback.uplaodException();
                                    }
                                } else if (code == 406) {
                                    Toast.makeText(context, context.getResources().getString(R.string.cloud_storage_insufficient),
                                            Toast.LENGTH_LONG).show();
                                    if (uploadDocumentsCallback != null) {
                                        uploadDocumentsCallback.uplaodException();
                                    }
                                }
                            }
                            if (uploadDocumentsCallback != null) {
                                uploadDocumentsCallback.uploadListCallback(uploadSucs, uploadFaileds);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: e--->" + e.getMessage());
                            if (uploadDocumentsCallback != null) {
                                uploadDocumentsCallback.uplaodException();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaces the shared download listener.
     */
    public static void setDownloadDocumentsCallback(DownloadDocumentsCallback callback) {
        downloadDocumentsCallback = callback;
    }

    /**
     * Splits the briefs: those with a docFileUrl are fetched directly, one new thread each, and
     * the rest go to the server in one JSON request that returns their text. Both paths add record
     * IDs to the same two synchronized lists, and whichever path brings successes plus failures up
     * to list.size() fires downloadCallback. A thread that throws calls downloadException and adds
     * to neither list.
     */
    public static void downloadCloudDocuments(Context context, List<CloudDocumentBrief> list) {
        CloudDocumentDeleteDownloadBean cloudDocumentDeleteBean = new CloudDocumentDeleteDownloadBean();
        cloudDocumentDeleteBean.setEmailName(User.getInstance().getEmail());
        List<CloudDocumentDeleteDownloadBean.RequestDocInfo> requestDocInfoList = new ArrayList<>();
        List<CloudDocumentBrief> cloudDocumentBriefUrl = new ArrayList<>();//存放可通过url直接下载的文档
        for (CloudDocumentBrief brief : list) {
            // An empty docFileUrl means the server must send the content, so only the record ID is
            // requested for it.
            if (brief.getDocFileUrl().isEmpty()) {
                CloudDocumentDeleteDownloadBean.RequestDocInfo requestDocInfo = new CloudDocumentDeleteDownloadBean.RequestDocInfo(brief.getRecordID());
                requestDocInfoList.add(requestDocInfo);
            } else {
                cloudDocumentBriefUrl.add(brief);
            }
        }
        // Synchronized because the download threads and the HTTP callback may append at the same
        // time.
        List<String> downloadSucs = Collections.synchronizedList(new ArrayList<>());
        List<String> downloadFaileds = Collections.synchronizedList(new ArrayList<>());
        if (!cloudDocumentBriefUrl.isEmpty()) {
            //通过url直接下载云文件，上传的docFileUrl不为空
            for (CloudDocumentBrief brief : cloudDocumentBriefUrl) {
                // One raw Thread per URL; the threads run in parallel and finish in any order.
                new Thread(() -> {
                    try {
                        URL url = new URL(brief.getDocFileUrl());
                        URLConnection connection = url.openConnection();
                        InputStream inputStream = connection.getInputStream();
                        //保存的文件长度
                        int length = connection.getContentLength();
                        Log.e(TAG, "downloadByFileDirect: 文件长度-->" + length);

                        //文件名
                        String basePath = User.getInstance().getBasePath()+ File.separator
                                +"All_documents" + File.separator;
                        // getName keeps only the last segment of the title, so the file is written
                        // straight into All_documents.
                        String fileName = new File(brief.getTitle()).getName();
                        OutputStream outputStream = null;
                        //文件保存位置
                        String path = basePath + fileName;
                        // A taken "a.txt" first becomes "a(1).txt"; processPath then moves on to
                        // "a(2).txt" and beyond while those are taken.
                        if (FileUtils.isFileExists(path)) {
                            path = path.replace(".txt", "") + "(1)" + ".txt";
                        }
                        path = processPath(path);
                        Log.e(TAG, "downloadByFileDirect: path-->" + path);
                        // Copies the stream in 1 KB blocks until end of stream; the content length
                        // logged above does not limit the copy.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        outputStream = new FileOutputStream(path);
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                        Log.e(TAG, "downloadByFileDirect: download-finish---");
                        outputStream.close();
                        inputStream.close();
                        // The record ID is added only after the file has been fully written and
                        // both streams closed.
                        downloadSucs.add(brief.getRecordID());
                        Log.e(TAG, "downloadCloudDocuments: cloudDocumentBriefs.size->" + list.size());
                        Log.e(TAG, "downloadCloudDocuments: downloadSucs.size->" + downloadSucs.size());
                        Log.e(TAG, "downloadCloudDocuments: downloadFaileds.size->" + downloadFaileds.size());
                        // The size check counts results from both paths, so the callback fires
                        // from whichever thread or response completes the set: with list.size() of
                        // 3 and two direct downloads done, the server response supplying the third
                        // triggers it.
                        if (downloadDocumentsCallback != null && (downloadSucs.size() + downloadFaileds.size()) == list.size()) {
                            downloadDocumentsCallback.downloadCallback(downloadSucs, downloadFaileds);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "downloadByFileDirect: 下载文件异常-->" + e.toString());
                        if (downloadDocumentsCallback != null) {
                            downloadDocumentsCallback.downloadException();
                        }
                    }
                }).start();
            }
        }
        // Skipped when every brief had a URL, so no empty request is sent.
        if (!requestDocInfoList.isEmpty()) {
            cloudDocumentDeleteBean.setRequestDocInfo(requestDocInfoList);
            Gson gson = new Gson();
            String strJson = gson.toJson(cloudDocumentDeleteBean);
            Log.e(TAG, "下载云文档 strJson-->" + strJson);
            OKHttpUtils.build()
                    .postOkHttpByJson("http://cloud-server.example:8020/DocInfo/DownloadDocInfo", strJson)
                    .setCallback(new OKHttpUtils.OkHttpCallback() {
                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "onError: 下载云文档错误-->" + e.getMessage());
                            Toast.makeText(context, context.getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                            if (downloadDocumentsCallback != null) {
                                downloadDocumentsCallback.downloadException();
                            }
                        }

                        @Override
                        public void onResponse(String result) {
                            Log.e(TAG, "onResponse: 下载文档的json->" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray resultDataArray = jsonObject.getJSONArray("resultData");
                                for (int i = 0; i < resultDataArray.length(); i++) {
                                    JSONObject json = (JSONObject) resultDataArray.get(i);
                                    int code = Integer.parseInt(json.getString("CODE"));
                                    // The record ID counts as a success before saveDocument writes
                                    // the file; the write result is only logged.
                                    if (code == 200) {
                                        //下载成功
                                        JSONObject jo = json.getJSONObject("resultItem");
                                        String recordID = jo.getString("RecordID");
                                        downloadSucs.add(recordID);
                                        String docFileName = jo.getString("DocFileName");
                                        String docContent = jo.getString("DocContent");

                                        //保存文档
                                        saveDocument(context, docFileName, docContent);
                                    } else if (code == 404) {
                                        //下载失败
                                        String recordId = json.getJSONObject("resultItem").getString("RecordID");
                                        downloadFaileds.add(recordId);
                                    } else if (code == 405) {
                                        Toast.makeText(context, context.getResources().getString(R.string.download_failed)
                                                + "\r" + context.getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                                        if (downloadDocumentsCallback != null) {
                                            downloadDocumentsCallback.downloadException();
                                        }
                                    }
                                }
                                if (downloadDocumentsCallback != null && (downloadSucs.size() + downloadFaileds.size()) == list.size()) {
                                    downloadDocumentsCallback.downloadCallback(downloadSucs, downloadFaileds);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "onResponse: 云文档下载异常-->" + e.getMessage());
                                if (downloadDocumentsCallback != null) {
                                    downloadDocumentsCallback.downloadException();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }

    /**
     * Replaces the shared size listener.
     */
    public static void setCloudDocumentSizeCallback(CloudDocumentSizeCallback callback) {
        cloudDocumentSizeCallback = callback;
    }

    /**
     * Posts the user's email and hands Data, parsed as a double, to the listener when CODE is 200.
     * Any other CODE shows a toast without notifying the listener, and a JSON error is only
     * printed.
     */
    public static void getCloudDocumentsSize(Context context) {
        Log.e(TAG, "getCloudDocumentsSize: 获取云文档大小----");
        String url = "http://cloud-server.example:8020/DocInfo/GetTotalDocFileSize";
        Map<String, String> params = new HashMap<>();
        params.put("emailName", User.getInstance().getEmail());
        OKHttpUtils.build()
                .postOkHttp(url, params)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        if (cloudDocumentSizeCallback != null) {
                            cloudDocumentSizeCallback.cloudSizeException();
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse: 获取云文档大小-->" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("CODE"));
                            if (code == 200) {
                                // Data is read with getString before Double.parseDouble, so the
                                // server may send it either quoted or as a bare number.
                                double datas = Double.parseDouble(jsonObject.getString("Data"));
                                if (cloudDocumentSizeCallback != null) {
                                    cloudDocumentSizeCallback.cloudSizeCallback(datas);
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores downloaded text in All_documents: keeps only the last segment of fileName, adds
     * ".txt" when there is no dot, and replaces a supported extension with ".txt", so "notes.doc"
     * becomes "notes.txt" when ".doc" is in supportFormates. A taken name gets "(1)" and
     * processPath finds the next free number.
     */
    private static void saveDocument(Context context, String fileName, String content) {
        fileName = new File(fileName).getName();
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            fileName += ".txt";
            index = fileName.lastIndexOf(".");
        }
        String extra = fileName.substring(index).toLowerCase();
        // The lowercased extension is looked up, and replace() swaps every occurrence of it in the
        // name.
        if (MyApplication.getInstance().supportFormates.contains(extra)) {
            fileName = fileName.replace(extra, ".txt");
        }
        String basePathString = User.getInstance().getBasePath() + File.separator + "All_documents" + File.separator + fileName;
        if (FileUtils.isFileExists(basePathString)) {
            basePathString = basePathString.replace(".txt", "") + "(1)" + ".txt";
        }
        String finalPath = processPath(basePathString);

        Log.e(TAG, "saveDocument: 保存路径-->" + finalPath);
        // writeFileFromString's result is only logged; callers are not told when the write fails.
        boolean flag = FileIOUtils.writeFileFromString(finalPath, content);
        Log.e(TAG, "saveDocument: 保存是否成功->" + flag);
    }

    //将秒数转成时间h:m:s
    public static String transFom(int count) {
        // Splits seconds into hours, minutes and seconds, zero-padding each below 10: 3725 gives
        // 1, 2 and 5, printed "01:02:05". Hours are not capped, so 360000 prints "100:00:00".
        String msg = "";
        int h = count / 3600;
        int m = (count % 3600) / 60;
        int s = (count % 3600) % 60;
        msg = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
        return msg;
    }

    /**
     * Maps the default locale's language code to a fixed index; "ja" gives 4, and any code not in
     * the table, such as "pt", gets 1, the same as "en".
     */
    public static int getLanguageImage() {
        //获取当前设置语言环境
        Locale locale = Locale.getDefault();
        String s = locale.getLanguage();
        Map<String, Integer> imagePairs = new HashMap<>();
        imagePairs.put("zh", 0);
        imagePairs.put("en", 1);
        imagePairs.put("fr", 2);
        imagePairs.put("it", 3);
        imagePairs.put("ja", 4);
        imagePairs.put("de", 5);
        imagePairs.put("nl", 6);
        imagePairs.put("es", 7);
        Integer image = imagePairs.get(s);
        return image == null ? 1 : image;
    }

    /**
     * The img source is parsed as a drawable resource id, matching the ids descString writes; a
     * non-numeric source throws NumberFormatException. Width and height both take
     * main_activity_dialog_reminder_content_height, so every image is drawn square.
     */
    public static Html.ImageGetter getImageGetterInstance(Context context) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable drawable = context.getResources().getDrawable(id, null);
                drawable.setBounds(0, 0,
                        (int) context.getResources().getDimension(R.dimen.main_activity_dialog_reminder_content_height),
                        (int) context.getResources().getDimension(R.dimen.main_activity_dialog_reminder_content_height));
                return drawable;
            }
        };
        return imageGetter;
    }

    /**
     * Builds HTML with two inline images between three message strings; each img src is a resource
     * id number that getImageGetterInstance turns back into a drawable.
     */
    public static String descString(Context context) {
        String s1 = context.getResources().getString(R.string.add_rt110_remote_message_1);
        String s2 = context.getResources().getString(R.string.add_rt110_remote_message_3);
        String s3 = context.getResources().getString(R.string.add_rt110_remote_message_4);
        String result = s1 + "<img src='" + R.mipmap.icon_ble_unconnect + "'/>"
                + s2 + "<img src='" + R.mipmap.icon_personal_center + "'/>" + s3;
        return result;
    }

    /**
     * Limits scanning to the single device name in names and converts seconds to milliseconds with
     * a long literal, so the product is computed as a long and cannot overflow int; the rule is
     * then installed on the BleManager singleton.
     */
    public static void setScanTime(int second) {
        String[] names = new String[]{"SOLDAFEN-RT"};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, names)
                .setScanTimeOut(second * 1000L)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Returns 1 when the file opens as a zip archive, as .docx files do, and 0 otherwise,
     * including a missing file or a plain .doc.
     */
    public static int divDocOrDocx(String path) {
        int flag = 0;
        try {
            ZipFile zf = new ZipFile(new File(path));
            flag = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * For a file URI returns a File on its path; for a content URI copies the stream into
     * fileDirPath under the provider's display name and returns that copy. A null URI, any other
     * scheme, or an IOException while opening the stream gives null.
     */
    public static File uriToFile(Context context, String fileDirPath, Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = context.getContentResolver();
            String fileName = getFileNameByUri(context, uri);
            try {
                InputStream inputStream = contentResolver.openInputStream(uri);
                // getName strips any directory part from the display name, so the copy lands
                // directly in fileDirPath.
                File outFile = new File(fileDirPath, new File(fileName).getName());
                FileIOUtils.writeFileFromIS(outFile, inputStream);
                file = outFile;
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Reads the DISPLAY_NAME column of the first row; a null cursor leaves "".
     */
    public static String getFileNameByUri(Context context, Uri uri) {
        String fileName = "";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            fileName = cursor.getString(nameIndex);
            cursor.close();
        }
        return fileName;
    }

    public static void setVersionCodeCallback(VersionCodeCallback callback) {
        versionCodeCallback = callback;
    }

    /**
     * GETs url and checks resultStatus, an appSource equal to the fixed product text, and a
     * versionCode with exactly three dot parts: "2.3.1" is passed on, while "2.3", a different
     * appSource, a false status or any exception after the response gives "1.0.0". A network error
     * goes to versionCodeException with a toast.
     */
    public static void getVersionCode(Context context, String url) {
        OKHttpUtils.build()
                .getOkHttp(url)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: 访问异常-------------");
                        if (versionCodeCallback != null) {
                            versionCodeCallback.versionCodeException(e);
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse: result--->" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.getBoolean("resultStatus");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("resultData");
                                String comInfo = data.getString("appSource");
                                String ver = data.getString("versionCode");
                                // split takes a regex, so the dot is escaped; an unescaped "."
                                // would match every character and leave no parts.
                                String[] strings = ver.split("\\.");
                                if (comInfo.equals("SOLDAFEN TELEPROMPTER")
                                        && strings.length == 3) {
                                    if (versionCodeCallback != null) {
                                        versionCodeCallback.versionCallback(ver);
                                    }
                                } else {
                                    if (versionCodeCallback != null) {
                                        versionCodeCallback.versionCallback("1.0.0");
                                    }
                                }
                            } else {
                                if (versionCodeCallback != null) {
                                    versionCodeCallback.versionCallback("1.0.0");
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: exception-->" + e.toString());
                            e.printStackTrace();
                            if (versionCodeCallback != null) {
                                versionCodeCallback.versionCallback("1.0.0");
                            }
                        }
                    }
                });
    }

    /**
     * Opens the app's store page through a market: URI bound to the store package; NEW_TASK lets a
     * non-Activity context start it. When no app handles the intent, the exception is caught and a
     * failure toast shown.
     */
    public static void launchAppToGooglePlay(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=com.soldafen.teleprompter_x17");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.submint_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the app's web page with any ACTION_VIEW handler; unlike the store launcher above there
     * is no catch and no NEW_TASK flag, so the context should be an Activity.
     */
    public static void launchApp(Context context) {
        Uri uri = Uri.parse("https://sj.qq.com/appdetail/com.soldafen.teleprompter_x17");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Shows a popup menu next to view. index picks the rows: 1 upload, move, delete; 2 move,
     * delete; 3 rename, delete; 4 delete only; cancel is never hidden. itemCount is the visible
     * row count including cancel and sizes the height estimate; any other index leaves itemCount 0
     * with all five rows visible.
     */
    public static void popupWindowShow(Context context, View view, PopupwindowItemListener shareItemListener, int index) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        Log.e(TAG, "onMoreListener: view在屏幕上的位置--》" + location[0] + "/" + location[1]);
        // offset is arrow_offset minus half the arrow width, used below to line the arrow up with
        // the anchor's center.
        float offset = context.getResources().getDimension(R.dimen.arrow_offset) - context.getResources().getDimension(R.dimen.arrow_width) / 2;
        float popupWidth = context.getResources().getDimension(R.dimen.tab_main_activity_popup_width2);
        int itemCount = 0;
        switch (index) {
            case 1:
                //上传移动删除
                itemCount = 4;
                break;
            case 2:
                //移动删除
                itemCount = 3;
                break;
            case 3:
                //重命名删除
                itemCount = 3;
                break;
            case 4:
                //只能删除
                itemCount = 2;
                break;
        }
        // Estimated height, rows times item height plus the arrow height, computed from dimensions
        // because the popup has not been measured yet.
        float popupHeight = context.getResources().getDimension(R.dimen.tab_main_activity_popup_item_height) * itemCount + context.getResources().getDimension(R.dimen.arrow_height);
        float viewHeight = view.getMeasuredHeight();
        View popupView;
        boolean downShow = false;
        // If anchor top plus view and popup height reaches the screen bottom minus the nav bar,
        // the "down" layout is used and the popup goes above the anchor. Example: top 2000, view
        // 100, popup 400 on a 2400 px screen with a 120 px bar gives 2500, at least 2280, so
        // above.
        if ((location[1] + popupHeight + viewHeight) >=
                ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) {
            popupView = LayoutInflater.from(context).inflate
                    (R.layout.layout_tab_pop_down, null);
            downShow = true;
        } else {
            popupView = LayoutInflater.from(context).inflate
                    (R.layout.layout_tab_pop_up, null);
            downShow = false;
        }
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        RelativeLayout upload = popupView.findViewById(R.id.rl_upload_cloud);
        RelativeLayout move = popupView.findViewById(R.id.rl_remove_to);
        RelativeLayout delete = popupView.findViewById(R.id.rl_delete_document);
        RelativeLayout cancel = popupView.findViewById(R.id.rl_cancel);
        RelativeLayout rename = popupView.findViewById(R.id.rl_rename_folder);

        // Each action dismisses the popup before calling the listener; a null listener only closes
        // it.
        upload.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (shareItemListener != null) {
                shareItemListener.itemUploadCloud();
            }
        });
        move.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (shareItemListener != null) {
                shareItemListener.itemRemoveTo();
            }
        });
        rename.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (shareItemListener != null) {
                shareItemListener.itemRenameFolder();
            }
        });
        delete.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (shareItemListener != null) {
                shareItemListener.itemDelete();
            }
        });
        cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        // The rows hidden here must match itemCount above, or the height estimate and the
        // placement drift.
        switch (index) {
            case 1:
                //上传移动删除
                rename.setVisibility(View.GONE);
                break;
            case 2:
                //移动删除
                upload.setVisibility(View.GONE);
                rename.setVisibility(View.GONE);
                break;
            case 3:
                //重命名删除
                upload.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
                break;
            case 4:
                //只能删除
                upload.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
                rename.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Places the popup so that the point popupWidth - offset from its left edge lies over the
        // anchor's horizontal center.
        int x = (int) (location[0] + view.getWidth() / 2 - (popupWidth - offset));
        int y = 0;
        if (downShow) {
            Log.e(TAG, "onMoreListener: 展示在上部---");
            // Above: the popup top sits its estimated height plus a quarter of item_folder_size_2
            // above the anchor's top.
            float spaceAbove = context.getResources().getDimension(R.dimen.item_folder_size_2) / 4;
            y = (int) (location[1] - popupHeight - spaceAbove);
        } else {
            Log.e(TAG, "onMoreListener: 展示在下部----");
            // Below: the popup top starts at the anchor's bottom edge, in the screen coordinates
            // that showAtLocation with NO_GRAVITY expects.
            y = location[1] + view.getHeight();
        }
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                x, y);
    }

    /**
     * Returns year, month and day of month in the default time zone; Calendar.MONTH counts from 0,
     * hence the +1, so January is 1.
     */
    public static int[] getCurrentDate(){
        int[] currentDate = new int[3];
        Calendar calendar = Calendar.getInstance();
        currentDate[0] = calendar.get(Calendar.YEAR);
        currentDate[1] = calendar.get(Calendar.MONTH)+1;
        currentDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
        return currentDate;
    }

    //单个文件不超过4MB才能上传
    public static boolean canUpload(List<Document> documents){
        // False as soon as any file exceeds 4194304 bytes (4 × 1024 × 1024); exactly that size
        // still passes, an empty list gives true, and a missing file reports length 0 and passes.
        boolean ok = true;
        for(Document document:documents){
            File file = new File(document.getFilePath());
            long size = file.length();
            if(size>4194304L){
                ok = false;
                break;
            }
        }
        return ok;
    }

    /**
     * 判断奇偶数
     * */
    public static boolean isOdd(int num) {
        //判断奇数
        return (num & 1)== 1;
    }
}
