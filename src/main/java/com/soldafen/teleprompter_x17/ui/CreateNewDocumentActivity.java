/*
 * Lets the user write a new text document and save it as a .txt file in the folder passed as
 * "intent_folder". Text watchers on both fields show the save button and enable preview only while
 * either field holds non-blank text. Saving, previewing and a back press with text all go through
 * saveOrCreateDocument. That method deletes the last written file, writes a new one through
 * prossSave, then acts according to its caller. The handler shows the success and failure dialogs
 * and closes them after a delay. On phones, the keyboard and focus listeners hide the title bar,
 * and also the title field while content is being typed.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.SaveDocumentFailedDialog;
import com.soldafen.teleprompter_x17.custom.SaveDocumentFailedDialog2;
import com.soldafen.teleprompter_x17.custom.SaveDocumentSucDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.SoftKeyboardStateHelper;

import java.io.File;

/**
 * @ClassName : CreateNewDocumentActivity
 * @Description : 新建文档
 */
public class CreateNewDocumentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CreateNewDocumentActivi";

    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private ImageView ivPreview;
    private TextView tvRight;
    private EditText etTitle;
    private EditText etContent;

    /**
     * Required in the launching intent; basePath is read from its file at once in onCreate.
     */
    private Folder folder;
    private String basePath;
    /**
     * Null until the first save. After that it holds the path last written, so the next save can
     * delete that file and the preview can open it.
     */
    private String destPath;

    private SaveDocumentSucDialog saveDocumentSucDialog;
    private SaveDocumentFailedDialog2 saveDocumentFailedDialog2;

    /**
     * Set by the keyboard listener so the content focus listener knows whether the keyboard is
     * already open when focus moves.
     */
    private boolean keyboardOpen = false;

    private static final int EMPTY_MESSAGE = 101;
    private static final int SAVE_SUC = 102;
    private static final int DISMISS_DIALOG = 103;
    private String documentTitle = "";
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // SAVE_SUC shows the success dialog, and DISMISS_DIALOG closes it 800 ms later.
            // EMPTY_MESSAGE closes the failure dialog one second after saveOrCreateDocument shows
            // it.
            switch (msg.what) {
                case EMPTY_MESSAGE:
                    if(saveDocumentFailedDialog2 != null) {
                        saveDocumentFailedDialog2.dismiss();
                    }
                    break;
                case SAVE_SUC:
                    saveDocumentSucDialog = new SaveDocumentSucDialog();
                    saveDocumentSucDialog.show(getSupportFragmentManager(),"savedocumentsucdialog");
                    handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 800);
                    break;
                case DISMISS_DIALOG:
                    if(saveDocumentSucDialog != null) {
                        saveDocumentSucDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_document);
        initView();

        Log.e(TAG, "onCreate: 新建空白文档" );

        tvTitle.setVisibility(View.GONE);
        ivPreview.setVisibility(View.VISIBLE);
        tvRight.setText(getResources().getString(R.string.save));
        // Stays hidden until a text watcher sees non-blank input.
        tvRight.setVisibility(View.GONE);

        folder = (Folder) getIntent().getSerializableExtra("intent_folder");
        basePath = folder.getFile().getAbsolutePath();

        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.main_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                //键盘打开状态
                keyboardOpen = true;

                // Only one field can hold focus, so this tells which field is being typed in; on a
                // pad the layout is left as it is.
                if(etTitle.hasFocus() && !etContent.hasFocus()) {
                    if(!MyApplication.getInstance().isPad()) {
                        rlTitle.setVisibility(View.GONE);
                    }
                }else if(!etTitle.hasFocus() && etContent.hasFocus()) {
                    if(!MyApplication.getInstance().isPad()) {
                        rlTitle.setVisibility(View.GONE);
                        etTitle.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                //键盘关闭状态
                keyboardOpen = false;

                // Closing the keyboard brings both views back, whichever field had focus.
                if(!MyApplication.getInstance().isPad()) {
                    rlTitle.setVisibility(View.VISIBLE);
                    etTitle.setVisibility(View.VISIBLE);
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
                // The same rule applies across both fields. Typing only spaces keeps the save
                // button hidden, while any non-blank character in either field shows it.
                if(s.toString().trim().length() == 0 && etContent.getText().toString().trim().length() == 0) {
                    tvRight.setVisibility(View.GONE);
                    ivPreview.setSelected(false);
                }else {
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
                if(s.toString().trim().length() == 0 && etTitle.getText().toString().trim().length() == 0) {
                    tvRight.setVisibility(View.GONE);
                    ivPreview.setSelected(false);
                }else {
                    tvRight.setVisibility(View.VISIBLE);
                    ivPreview.setSelected(true);
                }
            }
        });

        // Handles focus moving from title to content while the keyboard stays open. The
        // keyboard-open callback already ran with the title focused and will not run again, so the
        // title field is hidden here.
        etContent.setOnFocusChangeListener((view, b) -> {
            if(b) {
                //虚拟键盘打开，输入框获取焦点
                if(keyboardOpen) {
                    if(!MyApplication.getInstance().isPad()) {
                        rlTitle.setVisibility(View.GONE);
                        etTitle.setVisibility(View.GONE);
                    }
                }
            }
        });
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

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back) {
            onBackPressed();
        }else if (v.getId() == R.id.iv_preview) {
            // Selected only while some text is non-blank. State 0 saves without showing a dialog,
            // then the player opens the path just written.
            if(ivPreview.isSelected()) {
                saveOrCreateDocument(0);
                Document document = new Document(destPath, false);
                Intent intent = new Intent(this, DocumentPlayActivity.class);
                intent.putExtra("intent_document", document);
                startActivity(intent);
            }
        }else if (v.getId() == R.id.tv_right) {
            //保存文档
            saveOrCreateDocument(1);
        }
    }

    @Override
    public void onBackPressed() {
        // With both fields blank there is nothing to keep, so the activity finishes with result
        // 106 and writes no file.
        if(etTitle.getText().toString().trim().length() == 0 && etContent.getText().toString().trim().length() == 0) {
            setResult(MessageKey.INTENT_CREATE_NEW_DOCUMENT_CANCEL, new Intent());
            finish();
        }else {
            Log.e(TAG, "onBackPressed: -----------" );
            saveOrCreateDocument(-1);
        }
    }

    /**
     *
     * @param state -1返回
     *               0点击预览
     *                1点击 tvRight 保存
     */
    private void saveOrCreateDocument(int state) {
        // Deleting the previous file first makes each save replace the last one. Saving as
        // "Notes", then changing the title to "Ideas" and saving again, leaves only Ideas.txt.
        // Its text is kept, so that a failed write can put it back.
        String previousPath = destPath;
        String previousText = null;
        if(destPath != null && FileUtils.isFileExists(destPath)) {
            previousText = FileIOUtils.readFile2String(destPath);
            FileUtils.delete(destPath);
        }

        // State -1 finishes with 105 on success; on failure it shows SaveDocumentFailedDialog,
        // where giving up finishes with 106. State 1 shows the success or failure dialog. State 0
        // does nothing more here and leaves the caller to go on.
        if(prossSave()) {
            //保存成功
            if(state == -1) {
                setResult(MessageKey.INTENT_CREATE_NEW_DOCUMENT, new Intent());
                finish();
            }else if(state == 1) {
                handler.sendEmptyMessage(SAVE_SUC);
            }
        }else {
            //保存失败
            if(previousText != null) {
                FileIOUtils.writeFileFromString(previousPath, previousText);
                destPath = previousPath;
            }
            if(state == -1) {
                SaveDocumentFailedDialog saveDocumentFailedDialog = new SaveDocumentFailedDialog();
                saveDocumentFailedDialog.setOnGiveUpSaveListener(() -> {
                    setResult(MessageKey.INTENT_CREATE_NEW_DOCUMENT_CANCEL, new Intent());
                    finish();
                });
                saveDocumentFailedDialog.setOnContinueListener(() -> saveDocumentFailedDialog.dismiss());
                saveDocumentFailedDialog.show(getSupportFragmentManager(),"SaveDocumentFailedDialog");
            }else if(state == 1) {
                saveDocumentFailedDialog2 = new SaveDocumentFailedDialog2();
                saveDocumentFailedDialog2.show(getSupportFragmentManager(), "SaveDocumentFailedDialog2");
                handler.sendEmptyMessageDelayed(EMPTY_MESSAGE, 1000);
            }
        }
    }

    /**
     * Builds the file name, writes the trimmed content and returns the result of the FileIOUtils
     * write.
     */
    private boolean prossSave() {
        String content = etContent.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        // With no title, the start of the content becomes the name. Content longer than
        // CustomUtils.SUBSTRING_CONTENT_AS_TITLE is cut to that many characters; shorter content
        // is used whole.
        if(title.length() == 0) {
            if(content.length() > CustomUtils.SUBSTRING_CONTENT_AS_TITLE) {
                documentTitle = content.substring(0, CustomUtils.SUBSTRING_CONTENT_AS_TITLE);
            }else {
                documentTitle = content;
            }
        }else {
            // A 45-character title is cut to 40 characters and given "...", making a 43-character
            // name, and a toast tells the user.
            if(title.length() > 40) {
                title = title.substring(0, 40) + "...";
                Toast.makeText(this, getResources().getString(R.string.title_exceed_length_limit), Toast.LENGTH_LONG).show();
            }
            documentTitle = title;
        }

        destPath = basePath + File.separator + documentTitle + ".txt";
        // Only one attempt is made to avoid a clash: if "Notes.txt" exists, "Notes(1).txt" is
        // used. The path then goes through CustomUtils.processPath before the write.
        if(FileUtils.isFileExists(destPath)) {
            String s = destPath.replace(".txt", "");
            destPath = s + "(1).txt";
        }

        destPath = CustomUtils.processPath(destPath);
        boolean isSuc = FileIOUtils.writeFileFromString(destPath, content);
        Log.e(TAG, "prossSave: 保存成功 isSuc = " + isSuc );
        return isSuc;
    }

    @Override
    protected void onDestroy() {
        // Clears pending dialog messages so they do not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
