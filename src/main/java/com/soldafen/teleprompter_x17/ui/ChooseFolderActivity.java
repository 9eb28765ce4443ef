/*
 * Moves the documents passed in the intent to a local folder the user taps. A cancel or back sets
 * INTENT_RESULT_CODE_CHOOSE_CANCEL. A finished move sets INTENT_RESULT_CODE_CHOOSE_ADJUSTMENT
 * before the completion dialog closes the screen. A tap first checks every document for a name
 * clash in the target folder, then moves them all with one shared choice. New folders can be
 * created from the title bar.
 */
package com.soldafen.teleprompter_x17.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.BaseRecyclerViewAdapter;
import com.soldafen.teleprompter_x17.adapter.FolderChoiceAdapter;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.CreateNewFolderDialog;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.MovedCompletedDialog;
import com.soldafen.teleprompter_x17.custom.RemoveRepeatedDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.MessageKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件夹（手机）：把选中的文档移动到所选的本地文件夹。
 * Moving returns 103, Back returns 104.
 */
public class ChooseFolderActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener {

    private List<Folder> folders;
    private FolderChoiceAdapter adapter;
    private ArrayList<Document> documents;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        // The document list extra is required, since the copy constructor needs a non-null list.
        // The current folder extra is handed to the adapter along with the folders.
        documents = new ArrayList<>((List<Document>) getIntent().getSerializableExtra("intent_choose_folder"));
        Folder folder = (Folder) getIntent().getSerializableExtra("intent_folder");

        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.choose_folder));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add_folder).setOnClickListener(this);
        TextView tvFilesName = findViewById(R.id.tv_files_name);
        TextView tvFilesNum = findViewById(R.id.tv_files_num);
        // With an empty list the summary views keep their layout defaults. Otherwise they show the
        // count and the first file name followed by an "and so on" text.
        if (documents.size() > 0) {
            tvFilesNum.setText(String.format(getResources().getString(R.string.num_of_documents), documents.size()));
            tvFilesName.setText(new File(documents.get(0).getFilePath()).getName() + " " + getResources().getString(R.string.and_so_on));
        }

        // The cloud folder is left out, so documents only move between local folders.
        folders = CustomUtils.getAllFoldersExceptCloudFolder();
        RecyclerView recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FolderChoiceAdapter(this, folders, folder);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        setResult(MessageKey.INTENT_RESULT_CODE_CHOOSE_CANCEL);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_add_folder) {
            // The dialog gets the same folder list and adapter that the list view uses.
            new CreateNewFolderDialog(this, adapter, folders, false).show(getSupportFragmentManager(), "createnewfolderdialog");
        }
    }

    /**
     * A name taken in the target folder asks once whether to keep both or to overwrite.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        Folder toFolder = folders.get(position);
        for (Document document : documents) {
            File target = new File(toFolder.getFile(), new File(document.getFilePath()).getName());
            // A clash only counts when the target is a different folder, because a document
            // already in that folder would just find itself. The dialog opens for the first clash
            // found, and its choice applies to every document.
            if (!target.getParentFile().equals(new File(document.getFilePath()).getParentFile()) && target.exists()) {
                RemoveRepeatedDialog removeRepeatedDialog = new RemoveRepeatedDialog();
                // Index 0 keeps both files by renaming the moved copy. Any other index moves files
                // under their original names.
                removeRepeatedDialog.setOnClickListener(index -> removeToFolder(index == 0, toFolder));
                removeRepeatedDialog.show(getSupportFragmentManager(), "removerepeateddialog");
                return;
            }
        }
        // No clash was found, so every document moves under its own name.
        removeToFolder(false, toFolder);
    }

    private void removeToFolder(boolean keepBoth, Folder toFolder) {
        for (Document document : documents) {
            File from = new File(document.getFilePath());
            String toPath = new File(toFolder.getFile(), from.getName()).getAbsolutePath();
            // Documents already in the chosen folder are skipped. They are neither moved nor
            // removed from the first-line map.
            if (from.getParentFile().equals(toFolder.getFile())) {
                continue;
            }
            if (keepBoth) {
                // For keep-both, the target path is passed through CustomUtils.processPath before
                // the move, so the copy is not written to the clashing name.
                toPath = CustomUtils.processPath(toPath);
            }
            FileUtils.move(from.getAbsolutePath(), toPath);
            // The moved file's old path is removed from the application's first-line map, since
            // that path no longer holds the document.
            MyApplication.getInstance().deleteFirstLineMap(from.getAbsolutePath());
        }
        // The adjustment result is set even when every document was skipped.
        setResult(MessageKey.INTENT_RESULT_CODE_CHOOSE_ADJUSTMENT);
        MovedCompletedDialog movedCompletedDialog = new MovedCompletedDialog(this);
        movedCompletedDialog.setOnToConfirm(this::finish);
        movedCompletedDialog.show(getSupportFragmentManager(), "MovedCompletedDialog");
    }
}
