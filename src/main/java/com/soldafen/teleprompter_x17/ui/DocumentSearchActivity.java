/*
 * Searches the documents of one folder, which arrives in the launching intent, and lists the
 * matches with a found-count label. It filters again on every keystroke and when the search button
 * is pressed. Each row can open playback, the editor, small-window mode, or a more dialog for
 * upload, move and delete. The editor and the folder chooser share one result launcher, and two
 * result codes from it clear the search and reload the whole folder. All row handlers look up
 * documents by position in findDocuments, so that list has to be the same list the adapter last
 * received.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.BaseRecyclerViewAdapter;
import com.soldafen.teleprompter_x17.adapter.DocumentAdapter;
import com.soldafen.teleprompter_x17.custom.CloudDocumentUploadBackBean;
import com.soldafen.teleprompter_x17.custom.DeleteDocumentDialog;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.DocumentMoreDialog;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.UnnetworkDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.view.SlideRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocumentSearchActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener, DocumentAdapter.onMoreClickListener, DocumentAdapter.onEditClickListener, DocumentAdapter.onSmallWindowModeListener {
    private static final String TAG = "DocumentSearchActivity";
    private EditText etSearch;//输入框
    private TextView tvHasFind;//查找结果
    private SlideRecyclerView recycleview;//列表
    private DocumentAdapter documentAdapter;//适配器
    /**
     * Each filter call replaces this list with a new one instead of filling it in place. Positions
     * from adapter callbacks index into whichever list was assigned last.
     */
    private List<Document> findDocuments = new ArrayList<>();
    private Folder folder;//当前文件夹
    //初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_search);
        //初始化控件
        etSearch = findViewById(R.id.et_search);
        tvHasFind = findViewById(R.id.tv_has_find);
        recycleview = findViewById(R.id.recycleview);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        //初始化状态
        tvHasFind.setVisibility(View.INVISIBLE);
        // The folder is read once and reused for every later filter, move and reload.
        folder = (Folder) getIntent().getSerializableExtra("intent_search_folder");
        // This first load uses a null keyword and runs before the adapter exists. That is why
        // getFilterDocuments checks the adapter for null.
        getFilterDocuments(folder,null);
        recycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        documentAdapter = new DocumentAdapter(this, findDocuments);
        recycleview.setAdapter(documentAdapter);
        // Sliding is turned off, so rows do not swipe open menus on this screen.
        recycleview.setCanSlide(false);
        documentAdapter.setOnItemClickListener(this);
        documentAdapter.setOnEditClickListener(this);
        documentAdapter.setOnMoreClickListener(this);
        documentAdapter.setOnSmallWindowModeListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Live filtering passes the raw text, while the search button trims it first.
                // Typing " a" filters on " a", but pressing search filters on "a".
                getFilterDocuments(folder,charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 通过关键字过滤文档
     * @param filterWord
     */
    private void getFilterDocuments(Folder folder,String filterWord) {
        // This empties the old list object before the reference is pointed at the freshly fetched
        // list.
        findDocuments.clear();
        findDocuments = CustomUtils.getDocuments(this,folder,filterWord);
        tvHasFind.setVisibility(View.VISIBLE);
        // An empty result shows the no-match string. Otherwise the count is formatted into the
        // label, so 5 matches fill has_find_document_num with 5.
        if (findDocuments.size() == 0) {
            tvHasFind.setText(getResources().getString(R.string.has_no_find_document));
        } else {
            String format = String.format(getResources().getString(R.string.has_find_document_num), findDocuments.size());
            tvHasFind.setText(format);
        }
        if (documentAdapter != null){
            documentAdapter.setDatas(findDocuments);
        }
    }

    //系统返回
    @Override
    public void onBackPressed() {
        // The back arrow and system Back both come here. They return an empty intent with the
        // search-update result code so the caller can refresh.
        Intent intent = new Intent();
        setResult(MessageKey.INTENT_RESULT_CODE_SEARCH_DOCUMENT_UPDATE, intent);
        finish();
    }

    //点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_search) {
            InputMethodManager imm = null;
            imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            //有焦点时才隐藏输入法
            if (imm != null && getCurrentFocus() != null) {
                //隐藏输入法
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            String keyword = etSearch.getText().toString().trim();
            getFilterDocuments(folder,keyword);
            documentAdapter.setDatas(findDocuments);
        }
    }

    //点击文档进入播放页面
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // While a row menu is open, a tap only closes it. Playback starts on a later tap.
        if (recycleview.isHasSubItemOpen()) {
            recycleview.closeMenu();
        } else {
            Log.e(TAG, "onItemClick: 点击位置->" + position);
            Intent documentPlayIntent = new Intent(this, DocumentPlayActivity.class);
            documentPlayIntent.putExtra("intent_document", findDocuments.get(position));
            startActivity(documentPlayIntent);
        }
    }

    /**
     * Registering in a field initializer happens before the activity starts, which the Activity
     * Result API requires. Both the editor and the folder chooser report back here.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            switch (result.getResultCode()) {
                case MessageKey.INTENT_RESULT_CODE_CHOOSE_ADJUSTMENT:
                case MessageKey.INTENT_RESULT_CODE_EDIT_DOCUMENT_UPDATE:
                    // Clearing the box and reloading with a null keyword shows the whole folder
                    // again after an edit or an adjustment.
                    etSearch.setText("");
                    getFilterDocuments(folder,null);
                    documentAdapter.setDatas(findDocuments);//刷新适配器
                    break;
                default:
                    break;
            }
        }
    });

    //点击编辑
    @Override
    public void onEditListener(View v, int position) {
        Intent documentEditIntent = new Intent(this, DocumentEditActivity.class);
        // The edited document is taken from the current filtered list at the tapped position.
        documentEditIntent.putExtra("intent_document",findDocuments.get(position));
        launcher.launch(documentEditIntent);
    }

    /** 显示选择文件夹页面移动文档
     *  适用于 1.单个文档移动，2.多个文档移动
     * @param documents
     */
    private void intentToChooseFolder(List<Document> documents){
        Intent intentChooseFolder = new Intent(this, ChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        // The list is stored as Serializable so the folder chooser can read it back from the
        // extras, together with the source folder.
        bundle.putSerializable("intent_choose_folder", (Serializable) documents);
        bundle.putSerializable("intent_folder",folder);
        intentChooseFolder.putExtras(bundle);
        launcher.launch(intentChooseFolder);
    }
    //点击更多
    @Override
    public void onMoreListener(View v, int position) {
        DocumentMoreDialog documentMoreDialog = new DocumentMoreDialog();
        documentMoreDialog.setOnListItemClickListener((whichButton) -> {
            // Button 0 uploads, 1 moves to another folder, and 2 deletes. Any other value does
            // nothing.
            switch (whichButton) {
                case 0:
                    // Offline, only the no-network dialog shows and the row is never marked as
                    // uploading.
                    if (NetworkUtils.isConnected()) {
                        List<Document> documentList = new ArrayList<>();
                        documentList.add(findDocuments.get(position));
                        // The row is marked as uploading before the upload starts, so the
                        // callbacks below have a marker to clear or turn into a failure.
                        documentAdapter.setUploadCloud(position);
                        uploadCloudFolder(documentList);
                    } else {
                        UnnetworkDialog unnetworkDialog = new UnnetworkDialog();
                        unnetworkDialog.show(getSupportFragmentManager(), "unnetworkdialog");
                    }
                    break;
                case 1:
                    // A move wraps the one document in a list, the same form the chooser uses for
                    // several documents.
                    List<Document> documentList = new ArrayList<>();
                    documentList.add(findDocuments.get(position));
                    intentToChooseFolder(documentList);
                    break;
                case 2:
                    // The delete dialog gets the live list, the adapter, the position and the
                    // recycler view, so it can change the list and close menus itself.
                    DeleteDocumentDialog deleteDocumentDialog = new DeleteDocumentDialog(this, findDocuments,  documentAdapter, position, recycleview);
                    deleteDocumentDialog.show(getSupportFragmentManager(), "DeleteDocumentDialo");
                    break;
                default:
                    break;
            }
        });
        documentMoreDialog.show(getSupportFragmentManager(), "documentmoredialog");
    }
    /**
     * 上传文档到云端
     * @param documents
     */
    public void uploadCloudFolder(List<Document> documents) {
        // The upload is started first, then the callback that reports its outcome is set.
        CustomUtils.uploadDocuments(this,documents);
        CustomUtils.setUploadDocumentsCallback(new CustomUtils.UploadDocumentsCallback() {
            @Override
            public void uplaodException() {
                // On an exception, every upload marker in the adapter is cleared, not only the one
                // for this request.
                DocumentSearchActivity.this.documentAdapter.removeAllUploadStatus();
            }

            @Override
            public void uploadListCallback(List<CloudDocumentUploadBackBean> list, List<CloudDocumentUploadBackBean> failList) {
                // A one-document request reports success or failure with no count. The more dialog
                // in this class always sends one document, so it takes this branch.
                if (documents.size() == 1) {
                    if (list.size() == 1) {
                        Toast.makeText(DocumentSearchActivity.this, getResources().getString(R.string.upload_suc), Toast.LENGTH_SHORT).show();
                        DocumentSearchActivity.this.documentAdapter.removeUploadStatus(list);
                    } else if (failList.size() == 1) {
                        Toast.makeText(DocumentSearchActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        // A single failure is matched by the document's folder name plus its file
                        // name, for example "notes.txt" from a path ending in /notes.txt.
                        DocumentSearchActivity.this.documentAdapter.setUploadFail(CustomUtils.getFolderNamebyDocument(documents.get(0)),
                                new File(documents.get(0).getFilePath()).getName());
                    }
                } else {
                    // With several documents, any failure switches the message to the failure
                    // count. For 3 documents with 1 failure, the fail text is shown with 1 and
                    // only the failed entries are marked.
                    if (failList.size() == 0) {
                        String format = getResources().getString(R.string.upload_suc) + String.format(getResources().getString(R.string.number_document), list.size());
                        Toast.makeText(DocumentSearchActivity.this, format, Toast.LENGTH_SHORT).show();
                        DocumentSearchActivity.this.documentAdapter.removeUploadStatus(list);
                    } else {
                        String format = getResources().getString(R.string.upload_fail) + String.format(getResources().getString(R.string.number_document), failList.size());
                        Toast.makeText(DocumentSearchActivity.this, format, Toast.LENGTH_SHORT).show();
                        DocumentSearchActivity.this.documentAdapter.setUploadFail(failList);
                    }
                }
            }
        });
    }

    @Override
    public void onSmallWindowListener(View v, int position) {
        Log.e(TAG, "onSmallWindowListener: 小窗模式-------------");
        // Small-window mode gets the tapped document from the current filtered list.
        Intent smallWindowIntent = new Intent(this, DocumentSmallWindowActivity.class);
        smallWindowIntent.putExtra("intent_document",findDocuments.get(position));
        startActivity(smallWindowIntent);
    }
}
