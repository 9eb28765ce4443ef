/*
 * Edits a stored text document as a title, taken from the file name, and a body, taken from the
 * file's text, and keeps bold ranges for both in shared preferences under the file path. Stored
 * bold ranges use one coordinate space in which the body starts one position after the end of the
 * title. managerTitleAndMarks splits them into title spans and body offsets on load, and
 * saveMarkSp joins them back the same way on save. Body formatting is applied only after the
 * window first gains focus, through handler messages 101 and 102, behind a loading dialog.
 * editTime and saveTime decide whether edits are unsaved, and the back, preview and complete
 * actions write through saveDocument, which names the file after the title and removes the old
 * one.
 */
package com.soldafen.teleprompter_x17.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.SaveDocumentFailedDialog2;
import com.soldafen.teleprompter_x17.custom.SaveDocumentSucDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.custom.WhetherSaveDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.IndexRange;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.utils.SoftKeyboardStateHelper;
import com.soldafen.teleprompter_x17.view.OnSelectListener;
import com.soldafen.teleprompter_x17.view.SelectableTextHelper;
import com.soldafen.teleprompter_x17.view.SelectionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DocumentEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DocumentEditActivity";
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private ImageView ivPreview;
    private TextView tvRight;
    private EditText etTitle, etContent;

    /**
     * Replaced by saveDocument with a Document at the newly written path, so later file reads and
     * mark lookups follow the rename.
     */
    private Document document;
    /**
     * Directory every save writes into, built once from the user's base path and the document's
     * folder name; renames stay inside it.
     */
    private String folderPath;
    private String strContent;//file文件的内容

    private LoadingDialog loadingDialog;
    private SaveDocumentSucDialog saveDocumentSucDialog;
    private SaveDocumentFailedDialog2 saveDocumentFailedDialog2;

    private boolean keyboardOpen = false;
    /**
     * Set after any successful write in this session. It selects the UPDATE result on back, and it
     * selects which title length rebases marks after the play screen returns.
     */
    private boolean hadSavedRecord = false;

    /**
     * Edits are unsaved when editTime is later than saveTime. Every watcher callback moves
     * editTime, including text set from code, and a failed save resets saveTime to 0.
     */
    private long editTime, saveTime;
    private SpannableString spannableStrContent;
    private SpannableString spannableStrTitle;
    private SelectableTextHelper mSelectableTextHelperTitle;
    private SelectableTextHelper mSelectableTextHelperContent;
    private SelectionInfo selectionInfo;
    private String strTitle = "";
    /**
     * Starts as the full file name with its extension. After a save it holds the saved name
     * without ".txt", and its length is the offset saveMarkSp adds to body marks.
     */
    private String variableTitle;//实时变化的title
    private String destPath;//保存完成的file路径
    /**
     * Counts window focus changes starting from -1, so it reads 0 only during the first call of
     * onWindowFocusChanged.
     */
    private int isFocus = -1;

    /**
     * Bold ranges as stored, at first over title plus body. managerTitleAndMarks leaves only body
     * ranges here, rebased to start at 0, and saveMarkSp refills the list from the live spans
     * before storing.
     */
    private ArrayList<IndexRange> marks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_edit);
        initView();
        tvTitle.setVisibility(View.GONE);

        ivPreview.setVisibility(View.VISIBLE);
        tvRight.setText(getResources().getString(R.string.complete));
        // The intent must carry intent_document, because its path keys the stored marks and
        // supplies the title.
        document = (Document) getIntent().getSerializableExtra("intent_document");
        // When opened from the play screen, preview is hidden and the selection passed back is
        // restored on the body once formatting loads.
        if (getIntent().getBooleanExtra("intent_from_document_play", false)) {
            ivPreview.setVisibility(View.GONE);
            selectionInfo = (SelectionInfo) getIntent().getSerializableExtra("intent_from_document_play_selectinfo");
        }
        marks = SharedPreferencesUtils.getBoldMarks("teleprompter_x17", document.getFilePath());
        folderPath = User.getInstance().getBasePath() + File.separator + CustomUtils.getFolderNamebyDocument(document);
        File file = new File(document.getFilePath());
        variableTitle = file.getName();
        destPath = document.getFilePath();
        // The title field shows the file name with one of these extensions taken off; any other
        // name is shown whole.
        strTitle = file.getName();
        if (strTitle.endsWith(".txt")) {
            strTitle = strTitle.replace(".txt", "");
        } else if (strTitle.endsWith(".TXT")) {
            strTitle = strTitle.replace(".TXT", "");
        } else if (strTitle.endsWith(".doc")) {
            strTitle = strTitle.replace(".doc", "");
        } else if (strTitle.endsWith(".DOC")) {
            strTitle = strTitle.replace(".DOC", "");
        } else if (strTitle.endsWith(".docx")) {
            strTitle = strTitle.replace(".docx", "");
        } else if (strTitle.endsWith(".DOCX")) {
            strTitle = strTitle.replace(".DOCX", "");
        }
        spannableStrTitle = new SpannableString(strTitle);
        // Must follow the assignment of spannableStrTitle, which it fills with title spans, and it
        // leaves marks holding only body ranges for setTextFormate.
        managerTitleAndMarks(strTitle);
        strContent = CustomUtils.readFile(document);

        etTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
        etContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On phones the title bar is hidden while the keyboard is open, and with the body focused
        // the title field is hidden too; both come back when the keyboard closes.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.main_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.e(TAG, "onSoftKeyboardOpened: 软键盘打开---");
                keyboardOpen = true;
                if (etTitle.hasFocus() && !etContent.hasFocus()) {
                    if (!MyApplication.getInstance().isPad()) {//如果是手机
                        rlTitle.setVisibility(View.GONE);
                    }
                } else if (!etTitle.hasFocus() && etContent.hasFocus()) {
                    if (!MyApplication.getInstance().isPad()) {//如果是手机
                        rlTitle.setVisibility(View.GONE);
                        etTitle.setVisibility(View.GONE);
                    }
                }
                // In either state, a selection helper whose isHide() returns false gets
                // setViewClick.
                if (mSelectableTextHelperTitle != null && !mSelectableTextHelperTitle.isHide()) {
                    mSelectableTextHelperTitle.setViewClick();
                }
                if (mSelectableTextHelperContent != null && !mSelectableTextHelperContent.isHide()) {
                    mSelectableTextHelperContent.setViewClick();
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.e(TAG, "onSoftKeyboardClosed: 软键盘收起---");
                keyboardOpen = false;
                if (!MyApplication.getInstance().isPad()) {//如果是手机
                    if (rlTitle == null || etTitle == null) return;
                    rlTitle.setVisibility(View.VISIBLE);
                    etTitle.setVisibility(View.VISIBLE);
                }
                if (mSelectableTextHelperTitle != null && !mSelectableTextHelperTitle.isHide()) {
                    mSelectableTextHelperTitle.setViewClick();
                }
                if (mSelectableTextHelperContent != null && !mSelectableTextHelperContent.isHide()) {
                    mSelectableTextHelperContent.setViewClick();
                }
            }
        });

        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code, such as the body loaded by setTextFormate, also lands here
                // and moves editTime. The complete button is hidden and the preview icon
                // unselected only while both fields are blank after trimming.
                editTime = System.currentTimeMillis();
                if (s.toString().trim().length() == 0 && etContent.getText().toString().trim().length() == 0) {
                    tvRight.setVisibility(View.GONE);
                    ivPreview.setSelected(false);
                } else {
                    tvRight.setVisibility(View.VISIBLE);
                    ivPreview.setSelected(true);
                }
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the title watcher, checked from the body's side.
                editTime = System.currentTimeMillis();
                if (s.toString().trim().length() == 0 && etTitle.getText().toString().trim().length() == 0) {
                    tvRight.setVisibility(View.GONE);
                    ivPreview.setSelected(false);
                } else {
                    tvRight.setVisibility(View.VISIBLE);
                    ivPreview.setSelected(true);
                }
            }
        });
    }

    /**
     * Splits marks at a title of the given length. Ranges ending at or before the length become
     * title spans and leave marks. A range straddling the end is cut into a title part and a body
     * part. The rest are rebased by length + 1. With title "Intro" (5), [2,4] stays in the title,
     * [3,9] gives title [3,5] and body [6,9], which becomes [0,3], and [10,15] becomes [4,9].
     */
    private void managerTitleAndMarks(String str) {
        final int length = str.length();
        List<IndexRange> removeTitleMarks = new ArrayList<>();
        List<IndexRange> renewContentMarks = new ArrayList<>();
        if (marks.size() > 0) {
            IndexRange indexRange;
            Iterator<IndexRange> iterator = marks.iterator();
            while (iterator.hasNext()) {
                indexRange = iterator.next();
                if (indexRange.getmUpper() <= length) {
                    removeTitleMarks.add(new IndexRange(indexRange.getmLower(), indexRange.getmUpper()));
                    //删除标题作为内容部分的文档粗体标签
                    iterator.remove();
                } else if (indexRange.getmUpper() > length && indexRange.getmLower() <= length) {
                    removeTitleMarks.add(new IndexRange(indexRange.getmLower(), length));//处理为标题的文档粗体标签
                    renewContentMarks.add(new IndexRange(length + 1, indexRange.getmUpper()));//处理为内容部分的文档粗体标签

                    iterator.remove();
                }
            }
            marks.addAll(renewContentMarks);
            // Sorting relies on IndexRange being Comparable. The loop below then rebases each
            // remaining range in place, so the objects held in marks are changed rather than
            // copied.
            Collections.sort(marks);
            for (IndexRange indexRange1 : marks) {
                int upper = indexRange1.getmUpper();
                int lower = indexRange1.getmLower();
                indexRange1.setmLower(lower - length - 1);
                indexRange1.setmUpper(upper - length - 1);
            }
        }
        // Exclusive-inclusive spans also make text typed at a span's end bold.
        for (IndexRange indexRange : removeTitleMarks) {
            spannableStrTitle.setSpan(new StyleSpan(Typeface.BOLD), indexRange.getmLower(), indexRange.getmUpper(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // From onCreate this runs before the watchers are attached, so it does not move editTime;
        // after the play screen returns, it does.
        etTitle.setText(spannableStrTitle);
    }

    /**
     * Runs once per load through message 102. It builds selection helpers on both fields, wires
     * focus handling, and puts the body text with its bold spans into etContent. A long click or
     * focus gain in one field calls setViewClick on the other field's helper when that helper's
     * isHide() is false.
     */
    private void setTextFormate() {
        mSelectableTextHelperTitle = new SelectableTextHelper.Builder(etTitle)
                .setSelectedColor(getResources().getColor(R.color.selected_blue, null))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.color_button_agree, null))
                .build();
        mSelectableTextHelperTitle.setSelectListener(onSelectTitleListener);
        mSelectableTextHelperTitle.setOnLongClickListener(new SelectableTextHelper.OnLongClickListener() {
            @Override
            public void onlongClick() {
                if (mSelectableTextHelperContent != null && !mSelectableTextHelperContent.isHide()) {
                    mSelectableTextHelperContent.setViewClick();
                }
            }
        });
        mSelectableTextHelperContent = new SelectableTextHelper.Builder(etContent)
                .setSelectedColor(getResources().getColor(R.color.selected_blue, null))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.color_button_agree, null))
                .build();
        mSelectableTextHelperContent.setSelectListener(onSelectContentListener);
        mSelectableTextHelperContent.setOnLongClickListener(new SelectableTextHelper.OnLongClickListener() {
            @Override
            public void onlongClick() {
                if (mSelectableTextHelperTitle != null && !mSelectableTextHelperTitle.isHide()) {
                    mSelectableTextHelperTitle.setViewClick();
                }
            }
        });
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e(TAG, "onFocusChange: -ettitle->" + hasFocus);
                if (hasFocus) {
                    if (mSelectableTextHelperContent != null && !mSelectableTextHelperContent.isHide()) {
                        mSelectableTextHelperContent.setViewClick();
                    }
                }
            }
        });
        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e(TAG, "onFocusChange: -etcontent->" + hasFocus);
                if (hasFocus) {

                    if (mSelectableTextHelperTitle != null && !mSelectableTextHelperTitle.isHide()) {
                        mSelectableTextHelperTitle.setViewClick();
                    }
                    // If the keyboard is already up, focusing the body on a phone hides the title
                    // bar and field at once, as the keyboard listener would.
                    if (keyboardOpen) {
                        if (!MyApplication.getInstance().isPad()) {//如果是手机
                            rlTitle.setVisibility(View.GONE);
                            etTitle.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // marks is already in body coordinates here, as managerTitleAndMarks left it.
        spannableStrContent = new SpannableString(strContent);
        if (marks != null && marks.size() > 0) {
            for (IndexRange indexRange : marks) {
                spannableStrContent.setSpan(new StyleSpan(Typeface.BOLD), indexRange.getmLower(), indexRange.getmUpper(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // This goes through the body watcher, so editTime moves past saveTime at every load.
        etContent.setText(spannableStrContent);
        // Posted so it runs after the text is set and laid out. The loading dialog from message
        // 101 closes. A selection from the play screen is mapped from title-plus-body offsets to
        // body offsets by subtracting strTitle.length() + 1, so with title "Intro" and mStart 12
        // the body selection starts at 6. setSelection throws for offsets outside the body, and
        // the catch then leaves the field as it is.
        etContent.post(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (selectionInfo != null) {

                try {
                    showSoftInputFromWindow(this, etContent);
                    etContent
                            .setSelection(selectionInfo.mStart - strTitle.length() - 1,
                                    selectionInfo.mEnd - strTitle.length() - 1);


                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Makes the field focusable in touch mode before requesting focus, then sets the window to
     * keep the soft keyboard visible.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 仅在第一次获得焦点时加载文本格式
     *
     * @param hasFocus 应用是否获取了焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first call sees isFocus at 0, and formatting loads only if that call gains
        // focus. Later focus changes, such as a dialog closing, do not reload.
        isFocus += 1;
        Log.e(TAG, "onWindowFocusChanged: isFocus-->" + isFocus);
        if (hasFocus && isFocus == 0) {
            handler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onBackPressed() {
        // No edit since the last save, so the screen finishes at once. The UPDATE result with the
        // latest path is returned only when a write succeeded in this session.
        if (saveTime > editTime) {
            int resultCode;
            Intent intent = getIntent();
            if (hadSavedRecord) {
                resultCode = MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_UPDATE;
                intent.putExtra("intent_document", new Document(destPath, false));
            } else {
                resultCode = MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_CANCEL;
            }
            etContent.setText("");
            setResult(resultCode, intent);
            finish();
        } else {
            // With unsaved edits the dialog decides, and nothing finishes until its callback runs.
            WhetherSaveDialog whetherSaveDialog = new WhetherSaveDialog();
            whetherSaveDialog.setOnSaveEdit(new WhetherSaveDialog.OnSaveEdit() {
                @Override
                public void saveEdit(boolean save) {
                    int resultCode;
                    Intent intent = getIntent();
                    if (save) {
                        resultCode = MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_UPDATE;
                        // A failed write keeps the screen open with the edits; the old file stays.
                        String savedPath = saveDocument(false);
                        if (savedPath == null) {
                            handler.sendEmptyMessage(104);
                            return;
                        }
                        destPath = savedPath;
                        // Marks are stored under the new path after saveDocument has deleted those
                        // of the old one.
                        saveMarkSp(destPath);
                        intent.putExtra("intent_document", new Document(destPath, false));
                    } else {
                        resultCode = MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_CANCEL;
                    }
                    setResult(resultCode, intent);
                    finish();
                }
            });
            whetherSaveDialog.show(getSupportFragmentManager(), "whethersavedialog");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed messages such as 102, 105 and 106, so none runs after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns the path written, the original path when both the title and the body are blank
     * (nothing is written, though saveTime still advances), or null on a write failure, which
     * leaves the old file and counts the edits as unsaved. Message 103 or 104 is sent only when
     * needShowDialog is true.
     */
    private String saveDocument(boolean needShowDialog) {
        // saveTime is set first, so even the blank case below counts as saved.
        saveTime = System.currentTimeMillis();
        String path = document.getFilePath();
        String strBody = etContent.getText().toString().trim();
        String strTitle = etTitle.getText().toString().trim();
        if (strTitle.length() == 0 && strBody.length() == 0) {
            return document.getFilePath();
        }
        // A file named after the previous title goes too once the new one is written, so that
        // repeated saves do not leave copies behind.
        String previousTitlePath = folderPath + File.separator + variableTitle + ".txt";
        if (strTitle.length() == 0) {
            // An empty title takes the first SUBSTRING_CONTENT_AS_TITLE characters of the body as
            // the name. A title longer than 40 characters keeps 40 and gains "...", so a
            // 45-character title becomes a 43-character name.
            if (strBody.length() > CustomUtils.SUBSTRING_CONTENT_AS_TITLE) {
                variableTitle = strBody.substring(0, CustomUtils.SUBSTRING_CONTENT_AS_TITLE);
            } else {
                variableTitle = strBody;
            }
        } else {
            if (strTitle.length() > 40) {
                variableTitle = strTitle.substring(0, 40) + "...";
            } else {
                variableTitle = strTitle;
            }
        }
        String basePath = folderPath + File.separator + variableTitle + ".txt";
        // The file being edited is written over in place; another file of that name makes it
        // "(1)", and CustomUtils.processPath numbers it further while that name is taken too.
        if (!basePath.equals(path)) {
            if (FileUtils.isFileExists(basePath)) {//如果文件存在则自动改名
                basePath = basePath.replace(".txt", "");
                basePath = basePath + "(1)" + ".txt";
            }
            basePath = CustomUtils.processPath(basePath);
            // Marks are counted from the name the file really gets, as it is reopened under it.
            String savedName = new File(basePath).getName();
            variableTitle = savedName.substring(0, savedName.length() - ".txt".length());
        }
        // Only the body goes into the file; the title lives in the file name.
        if (FileIOUtils.writeFileFromString(basePath, strBody)) {
            hadSavedRecord = true;
            // The old file and its stored marks are deleted only after the new one is written.
            for (String oldPath : new String[]{path, previousTitlePath}) {
                // An old path is skipped when it is the file just written, and its marks are
                // dropped only when its deletion succeeds.
                if (!oldPath.equals(basePath) && FileUtils.isFileExists(oldPath) && FileUtils.delete(oldPath)) {
                    SharedPreferencesUtils.deleteValue("teleprompter_x17", oldPath);
                }
            }
            // The old path's marks go in every successful save, whether or not the file moved;
            // callers store fresh ones with saveMarkSp afterwards.
            SharedPreferencesUtils.deleteValue("teleprompter_x17", path);
            MyApplication.getInstance().deleteFirstLineMap(path);
            document = new Document(basePath, false);
            if (needShowDialog) {
                handler.sendEmptyMessage(103);
            }
            return basePath;
        } else {
            saveTime = 0; // 未保存，编辑仍算新的
            if (needShowDialog) {
                handler.sendEmptyMessage(104);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_preview) {
            // Saves only when there are unsaved edits; otherwise destPath already names the
            // current file.
            if (editTime > saveTime) {
                // A failed write keeps the screen open with the edits; the old file stays.
                String savedPath = saveDocument(false);
                if (savedPath == null) {
                    handler.sendEmptyMessage(104);
                    return;
                }
                destPath = savedPath;
                saveMarkSp(destPath);
            }
            Document doc = new Document(destPath, false);
            Intent intent = new Intent(this, DocumentPlayActivity.class);
            intent.putExtra("intent_document", doc);
            // The body is emptied before the play screen opens, and the launcher callback reloads
            // it for the result codes it handles.
            etContent.setText("");
            launcher.launch(intent);
        } else if (v.getId() == R.id.tv_right) {
            etTitle.clearFocus();
            etContent.clearFocus();
            // Unsaved edits are written with saveDocument showing its own dialog. With none, only
            // the success dialog is shown, since nothing needs writing.
            if (editTime > saveTime) {
                String savedPath = saveDocument(true);
                if (savedPath != null) {
                    destPath = savedPath;
                    saveMarkSp(destPath);
                }
            } else {
                handler.sendEmptyMessage(103);
            }
        }
    }

    private void initView() {
        rlTitle = findViewById(R.id.rl_title);
        tvTitle = findViewById(R.id.tv_title);
        ivPreview = findViewById(R.id.iv_preview);
        tvRight = findViewById(R.id.tv_right);
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivPreview.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    /**
     * Created on the looper of the thread that constructs the activity, so messages run there. 101
     * and 102 load formatting 500 ms apart behind a loading dialog. 103 and 104 show the save
     * success or failure dialog, and 105 and 106 dismiss them 800 ms later.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    loadingDialog = new LoadingDialog();
                    loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
                    handler.sendEmptyMessageDelayed(102, 500);
                    break;
                case 102:
                    setTextFormate();
                    break;
                case 103:
                    saveDocumentSucDialog = new SaveDocumentSucDialog();
                    saveDocumentSucDialog.show(getSupportFragmentManager(), "savedocumentsucdialog");
                    handler.sendEmptyMessageDelayed(105, 800);
                    break;
                case 104:
                    saveDocumentFailedDialog2 = new SaveDocumentFailedDialog2();
                    saveDocumentFailedDialog2.show(getSupportFragmentManager(), "savedocumentfaileddialog");
                    handler.sendEmptyMessageDelayed(106, 800);
                    break;
                case 105:
                    if (saveDocumentSucDialog != null) {
                        saveDocumentSucDialog.dismiss();
                    }
                    break;
                case 106:
                    if (saveDocumentFailedDialog2 != null) {
                        saveDocumentFailedDialog2.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 选中文本监听
     */
    private void doTextSelected(SelectionInfo info, SpannableString mSpannableString, EditText edittext) {
        Log.e(TAG, "onTextSelected: info--->" + info.toString());
        Log.e(TAG, "onTextSelected: info content.length-->" + info.mSelectionContent.length());
        // The helper's selection is mirrored on the field before any action.
        edittext.setSelection(info.mStart, info.mEnd);
        // Type 3 toggles bold over mStart to mEnd. Types 1 and 4 collapse the selection to its
        // end, and other types only keep the selection.
        switch (info.mType) {
            case 3://加粗/取消加粗
                IndexRange indexRange = new IndexRange(info.mStart, info.mEnd);
                Log.e(TAG, "onTextSelected: 标记的文本范围-->" + indexRange.getmLower() + "-" + indexRange.getmUpper());
                // With no StyleSpan in the range, the selection turns bold. Otherwise each bold
                // span is compared with the selection. A span equal to it is removed. A span
                // containing it is split around it, so bold [2,10] with [4,6] selected leaves
                // [2,4] and [6,10]. An overlapping span is replaced by indexRange1 after union
                // with the selection. Non-bold spans are left alone.
                StyleSpan[] styleSpans = mSpannableString.getSpans(indexRange.getmLower(), indexRange.getmUpper(), StyleSpan.class);
                if (styleSpans.length == 0) {//说明选的全是非粗体文字
                    mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange.getmLower(), indexRange.getmUpper(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    IndexRange indexRange1;
                    for (StyleSpan styleSpan : styleSpans) {
                        if (styleSpan.getStyle() == Typeface.BOLD) {//如果是粗体
                            indexRange1 = new IndexRange(mSpannableString.getSpanStart(styleSpan), mSpannableString.getSpanEnd(styleSpan));
                            Log.e(TAG, "onTextSelected: 粗体文字范围--》" + indexRange1.toString());
                            if (indexRange1.equals(indexRange)) {
                                mSpannableString.removeSpan(styleSpan);
                            } else if (indexRange1.contains(indexRange)) {
                                mSpannableString.removeSpan(styleSpan);
                                mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange1.getmLower(), indexRange.getmLower(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange.getmUpper(), indexRange1.getmUpper(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else if (indexRange1.hasIntersect(indexRange)) {
                                mSpannableString.removeSpan(styleSpan);
                                indexRange1.union(indexRange);
                                mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), indexRange1.getmLower(), indexRange1.getmUpper(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
                // The edited copy replaces the field's text, which passes through the watcher and
                // counts as an edit.
                edittext.setText(mSpannableString);
                break;
            case 1:
                edittext.setSelection(info.mEnd);
                break;
            case 4://完成
                Log.e(TAG, "onTextSelected: 完成-------");
                edittext.setSelection(info.mEnd);
                break;
        }
    }

    /**
     * Each listener hands doTextSelected a fresh copy of its field's current text, so spans change
     * only through the setText at its end.
     */
    OnSelectListener onSelectTitleListener = new OnSelectListener() {

        @Override
        public void onTextSelected(SelectionInfo info) {
            doTextSelected(info, new SpannableString(etTitle.getText()), etTitle);
        }
    };
    OnSelectListener onSelectContentListener = new OnSelectListener() {

        @Override
        public void onTextSelected(SelectionInfo info) {
            doTextSelected(info, new SpannableString(etContent.getText()), etContent);
        }
    };

    /**
     * 保存文件粗体到sp
     *
     * @param toPath
     */
    private void saveMarkSp(String toPath) {
        Log.e(TAG, "saveMarkSp: variableTitle-->" + variableTitle);
        // The list read on load is discarded, and marks is rebuilt from the spans now in both
        // fields.
        marks.clear();
        if (spannableStrTitle != null && variableTitle != null) {
            // Title spans are read from the field, up to the length of variableTitle, the name just
            // saved.
            Editable title = etTitle.getText();
            StyleSpan[] styleSpans = title.getSpans(0, variableTitle.length(), StyleSpan.class);
            for (StyleSpan styleSpan : styleSpans) {
                if (styleSpan.getStyle() == Typeface.BOLD) {//如果是粗体
                    int start = title.getSpanStart(styleSpan);
                    int end = title.getSpanEnd(styleSpan);
                    Log.e(TAG, "saveMarkSp: title start-end-->" + start + "-" + end);
                    marks.add(new IndexRange(start, end));
                }
            }
        }
        // spannableStrContent is set only in setTextFormate, so body marks are collected only once
        // formatting has loaded.
        if (spannableStrContent != null && etContent != null && variableTitle != null) {
            Editable content = etContent.getText();
            StyleSpan[] styleSpans = content.getSpans(0, content.length(), StyleSpan.class);
            for (StyleSpan styleSpan : styleSpans) {
                if (styleSpan.getStyle() == Typeface.BOLD) {//如果是粗体
                    // Body offsets are shifted by the saved title's length + 1, the same split
                    // managerTitleAndMarks undoes on reload. With variableTitle "Talk", body bold
                    // [0,3] is stored as [5,8] and comes back as [0,3].
                    int start = content.getSpanStart(styleSpan) + variableTitle.length() + 1;
                    int end = content.getSpanEnd(styleSpan) + variableTitle.length() + 1;
                    Log.e(TAG, "saveMarkSp: content start-end-->" + start + "-" + end);
                    marks.add(new IndexRange(start, end));
                }
            }
        }
        Log.e(TAG, "saveMarkSp:  marks.size-->" + marks.size());
        // An empty result removes the key rather than storing an empty list.
        if (marks.size() == 0) {
            SharedPreferencesUtils.deleteValue("teleprompter_x17", toPath);
        } else {
            SharedPreferencesUtils.setBoldMarks("teleprompter_x17", toPath, marks);
        }
    }

    /**
     * Registered as a field, so it is in place before the activity starts, as the Activity Result
     * API requires. Codes 112 and 113 from the play screen reload the saved text and its marks,
     * split again at the title the file was saved under.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.e(TAG, "onActivityResult: result.getResultCode-->" + result.getResultCode());
            if (result.getResultCode() == MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_CANCEL ||
                    result.getResultCode() == MessageKey.INTENT_RESULT_CODE_PLAY_DOCUMENT_UPDATE) {
                Log.e(TAG, "onActivityResult: 文档播放页面返回--------");
                // The stored marks were offset by the length of the name saved in this session, or
                // by the original title if nothing was saved, so the split must use that same
                // title.
                String savedTitle = hadSavedRecord ? variableTitle : strTitle;
                strContent = CustomUtils.readFile(document);
                marks = SharedPreferencesUtils.getBoldMarks("teleprompter_x17", document.getFilePath());
                spannableStrTitle = new SpannableString(savedTitle);
                managerTitleAndMarks(savedTitle);
                // Reloading reruns the loading dialog and setTextFormate, which builds new
                // selection helpers on both fields.
                handler.sendEmptyMessage(101);
            }
        }
    });
}
