/*
 * Shows the documents of one folder in a list with live search, a multi-select mode, and actions
 * to play, edit, open in a small window, move, delete and upload documents. The documents field is
 * the shared list: it is replaced on every folder switch or search, handed to the adapter by
 * setDatas, and passed whole to the move and delete dialogs, which work from each document's
 * select flag. The host MainTabActivity supplies the selected folder position, the folder list and
 * the activity launcher. Four optional callbacks report changes back to the host. setFolder and
 * setAllFolder write to tvFolderName, so they need onViewCreated to have run first.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.BaseRecyclerViewAdapter;
import com.soldafen.teleprompter_x17.adapter.DocumentAdapter;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.CloudDocumentUploadBackBean;
import com.soldafen.teleprompter_x17.custom.DeleteDocumentDialog;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.custom.DocumentRemoveToFolderDialog;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.MovedCompletedDialog;
import com.soldafen.teleprompter_x17.custom.RemoveRepeatedDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.DocumentEditActivity;
import com.soldafen.teleprompter_x17.ui.DocumentPlayActivity;
import com.soldafen.teleprompter_x17.ui.DocumentSmallWindowActivity;
import com.soldafen.teleprompter_x17.ui.MainTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.view.PopupwindowItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays fragment containing script list
 */

public class FileListFragment extends Fragment implements TextWatcher, View.OnClickListener,
        BaseRecyclerViewAdapter.OnItemClickListener, DocumentAdapter.onMoreClickListener,
        DocumentAdapter.onEditClickListener,DocumentAdapter.onSmallWindowModeListener {

    private static final String TAG = "FileListFragment";

    private MainTabActivity mainTabActivity;
    private TextView tvFolderName;
    private EditText etSearch;
    private RecyclerView recyclerView;
    private TextView tvChoiceDocumenet, tvNofindDocument;
    /**
     * Reassigned rather than mutated by folder switches and searches, so the adapter only sees a
     * new list after setDatas or a new adapter in onStart.
     */
    private List<Document> documents = new ArrayList<>();
    /**
     * True while multi-select mode is on. The tv_select_document click toggles it, and onStart and
     * setFormate reset it.
     */
    private boolean isSelectDocument;
    /**
     * Count of documents whose select flag is set. onItemClick recounts it over the whole list,
     * and selectAllDocument uses it to choose between selecting all and clearing all.
     */
    private int selectedNum = 0;

    public Folder folder;
    public DocumentAdapter adapter;

    /**
     * All four callbacks are optional: every call site checks for null before invoking one.
     */
    private RefreshFolderListCallback refreshFolderListCallback;
    private MultiChoiceFileCallback multiChoiceFileCallback;
    private ManageFunctionCallback manageFunctionCallback;
    private CreateNewFolderCallback createNewFolderCallback;

    /**
     * Blocks a second upload from starting until one of the upload callbacks clears it.
     */
    private boolean isUploading = false;

    public void setCreateNewFolderCallback(CreateNewFolderCallback callback) {
        this.createNewFolderCallback = callback;
    }

    public void setRefreshFolderListCallback(RefreshFolderListCallback callback) {
        this.refreshFolderListCallback = callback;
    }

    public void setMultiChoiceFileCallback(MultiChoiceFileCallback callback) {
        this.multiChoiceFileCallback = callback;
    }

    public void setManageFunctionCallback(ManageFunctionCallback callback) {
        this.manageFunctionCallback = callback;
    }

    /**
     * Shows the folder's name, with the three reserved directory names replaced by localized
     * labels, then reloads that folder's documents. The adapter is only updated once onStart has
     * created it.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;

        String name = folder.getFile().getName();

        if (name.equals("All_documents")) {
            name = getResources().getString(R.string.all_script);
        } else if (name.equals("Cloud_folder")) {
            name = getResources().getString(R.string.cloud_script_folder);
        } else if (name.equals("Default_script_folder")) {
            name = getResources().getString(R.string.default_script_folder);
        }

        tvFolderName.setText(name);
        // Empties the previous list object before the field points to the new one.
        documents.clear();
        documents = CustomUtils.getDocuments(folder);
        if (adapter != null) {
            adapter.setDatas(documents);
        }
    }

    /**
     * Same flow as setFolder, but the folder and its documents come from CustomUtils'
     * all-documents helpers instead of a given folder.
     */
    public void setAllFolder() {
        this.folder = CustomUtils.getAllFolder();
        String name = folder.getFile().getName();

        if (name.equals("All_documents")) {
            name = getResources().getString(R.string.all_script);
        } else if (name.equals("Cloud_folder")) {
            name = getResources().getString(R.string.cloud_script_folder);
        } else if (name.equals("Default_script_folder")) {
            name = getResources().getString(R.string.default_script_folder);
        }

        tvFolderName.setText(name);
        documents.clear();
        documents = CustomUtils.getAllDocuments();
        if (adapter != null) {
            adapter.setDatas(documents);
        }
    }

    /**
     * Setting the text fires onTextChanged, which reloads the current folder with an empty query.
     */
    public void clearSearch() {
        etSearch.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_file_list, container, false);
    }

    /**
     * The cast assumes the host is a MainTabActivity. The search box and the select toggle both
     * report to this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainTabActivity = (MainTabActivity) getActivity();

        tvFolderName = view.findViewById(R.id.tv_folder_name);
        tvNofindDocument = view.findViewById(R.id.tv_no_find_document);

        etSearch = view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);

        recyclerView = view.findViewById(R.id.recycleview_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        tvChoiceDocumenet = view.findViewById(R.id.tv_select_document);
        tvChoiceDocumenet.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Chooses the folder from the host's selected position. Position 0 means all documents.
     * Position 1 is the cloud folder, which is only logged here, so folder and documents keep
     * their previous values. Any other position indexes the host's folder list.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mainTabActivity.selectFolderPosition == 0) {
            folder = CustomUtils.getAllFolder();
            documents = CustomUtils.getAllDocuments();
        } else if (mainTabActivity.selectFolderPosition == 1) {
            Log.e(TAG, "onStart 选中的是云文件夹");
        } else {
            // Clamps a stale position to the last folder. For example, position 5 with 3 folders
            // becomes index 2.
            if (mainTabActivity.selectFolderPosition >= mainTabActivity.folderListFragment.folders.size()) {
                mainTabActivity.selectFolderPosition = mainTabActivity.folderListFragment.folders.size() - 1;
            }
            folder = mainTabActivity.folderListFragment.folders.get(mainTabActivity.selectFolderPosition);
            documents = CustomUtils.getDocuments(folder);
        }

        // A fresh adapter is built on every start, so select mode is switched off and the host is
        // told to hide the manage bar and leave multi-choice.
        adapter = new DocumentAdapter(getActivity(), documents);
        tvChoiceDocumenet.setText(getResources().getString(R.string.select_script));
        isSelectDocument = false;

        if (manageFunctionCallback != null) {
            manageFunctionCallback.displayFun(false);
        }

        if (multiChoiceFileCallback != null) {
            multiChoiceFileCallback.multiChoiceFile(false);
        }

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnMoreClickListener(this);
        adapter.setOnEditClickListener(this);
        adapter.setOnSmallWindowModeListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reruns the search on each keystroke against the current folder. It falls back to the
     * all-documents folder when folder, its file or the file name is missing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (folder == null || folder.getFile() == null || folder.getFile().getName() == null) {
            folder = CustomUtils.getAllFolder();
        }
        documents = CustomUtils.getDocuments(getActivity(), folder, s.toString());
        if (adapter != null) {
            adapter.setDatas(documents);
        }
        // An empty result shows the "not found" text in place of the list.
        if (documents.size() == 0) {
            tvNofindDocument.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvNofindDocument.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Toggles multi-select mode. Entering resets selectedNum to 0, puts the adapter in non-normal
     * mode and relabels the button as complete. Leaving reverses the label and mode. Either way
     * the host is told through multiChoiceFileCallback.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_document) {
            if (this.isSelectDocument) {
                isSelectDocument = false;
                tvChoiceDocumenet.setText(getResources().getString(R.string.select_script));
                this.adapter.setNormalMode(true);
                if (multiChoiceFileCallback != null) {
                    multiChoiceFileCallback.multiChoiceFile(false);
                }
            } else {
                selectedNum = 0;
                isSelectDocument = true;
                tvChoiceDocumenet.setText(getResources().getString(R.string.complete));
                this.adapter.setNormalMode(false);
                if (multiChoiceFileCallback != null) {
                    multiChoiceFileCallback.multiChoiceFile(true);
                }
            }
        }
    }

    /**
     * Lets the host force the fragment back to normal mode, with the same effects as leaving
     * select mode through the button.
     */
    public void setFormate() {
        isSelectDocument = false;
        tvChoiceDocumenet.setText(getResources().getString(R.string.select_script));
        if (multiChoiceFileCallback != null) {
            multiChoiceFileCallback.multiChoiceFile(false);
        }
        this.adapter.setNormalMode(true);
    }

    /**
     * In normal mode, a tap plays the document through the host's launcher. In select mode it
     * toggles the document's flag and recounts all flags. For example, with 2 selected,
     * unselecting one leaves 1 and keeps the manage bar shown; unselecting the last leaves 0 and
     * hides it.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        if (this.adapter.isNormalMode()) {
            Intent intent = new Intent(getActivity(), DocumentPlayActivity.class);
            intent.putExtra("intent_document", documents.get(position));
            mainTabActivity.launcher.launch(intent);
        } else {
            selectedNum = 0;
            if (documents.get(position).isSelect()) {
                documents.get(position).setSelect(false);
                for (Document document : documents) {
                    if (document.isSelect()) {
                        selectedNum++;
                    }
                }
                if (selectedNum > 0 && manageFunctionCallback != null) {
                    manageFunctionCallback.displayFun(true);
                } else if (selectedNum == 0 && manageFunctionCallback != null) {
                    manageFunctionCallback.displayFun(false);
                }
            } else {
                documents.get(position).setSelect(true);
                for (Document document : documents) {
                    if (document.isSelect()) {
                        selectedNum++;
                    }
                }

                // Selecting always leaves at least one document selected, so the bar is shown
                // without checking the count.
                if (manageFunctionCallback != null) {
                    manageFunctionCallback.displayFun(true);
                }
            }

            // Refreshes every row through the adapter passed in by the click, so the checkmarks
            // match the flags.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works as a toggle. With 5 documents and 3 selected, it selects all 5 and sets selectedNum to
     * 5; a second call clears all flags and sets it to 0. An empty list takes the clear branch.
     */
    public void selectAllDocument() {
        if (selectedNum < documents.size()) {
            for (Document document : documents) {
                document.setSelect(true);
            }
            selectedNum = documents.size();
            if (manageFunctionCallback != null) {
                manageFunctionCallback.displayFun(true);
            }
        } else {
            for (Document document : documents) {
                document.setSelect(false);
            }
            selectedNum = 0;
            if (manageFunctionCallback != null) {
                manageFunctionCallback.displayFun(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog gets the whole list and the adapter. Once a deletion finishes, the host refreshes
     * its folder list.
     */
    public void deleteSelectedDocument() {
        DeleteDocumentDialog deleteDocumentDialog = new DeleteDocumentDialog(getActivity(), this.documents, adapter);
        deleteDocumentDialog.show(requireActivity().getSupportFragmentManager(), "DelteDocumentDialog");
        deleteDocumentDialog.setDeleteOverCallback(() -> {
            if (refreshFolderListCallback != null) {
                refreshFolderListCallback.refreshFolderList();
            }
        });
    }

    /**
     * The dialog gets the current folder and the whole list. It returns the chosen documents and
     * the target folder to managerSelectedDocumentsRemove, and passes any create-folder request on
     * to the host.
     */
    public void removeDocumentTo() {
        DocumentRemoveToFolderDialog documentRemoveToFolderDialog = new DocumentRemoveToFolderDialog(getActivity(), folder, documents);
        documentRemoveToFolderDialog.show(requireActivity().getSupportFragmentManager(), "documentRemoveToFolderDialog");
        documentRemoveToFolderDialog.setRemoveOverCallback((selectedDocumentList, toFolder) -> {
            managerSelectedDocumentsRemove(selectedDocumentList, toFolder);
        });

        documentRemoveToFolderDialog.setCreateNewFolderCallback(() -> {
            if (createNewFolderCallback != null) {
                createNewFolderCallback.createNewFolder();
            }
        });
    }

    /**
     * Gathers the flagged documents and checks them with CustomUtils.canUpload. If they pass, the
     * rows are marked as uploading before the upload starts; otherwise the size-limit toast is
     * shown.
     */
    public void uploadTo() {
        List<Document> documentList = new ArrayList<>();
        for (Document document : documents) {
            if (document.isSelect()) {
                documentList.add(document);
            }
        }

        if (CustomUtils.canUpload(documentList)) {
            this.adapter.setUploadCloud(documentList);
            uploadCloudFolder(documentList);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.upload_exceed_4m_limit), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMoreListener(View v, int pos) {
        // Type 2 is used when the user has no email and 1 otherwise. The value is passed to the
        // popup.
        int type = User.getInstance().getEmail() == null ? 2 : 1;
        CustomUtils.popupWindowShow(requireActivity(), v, new PopupwindowItemListener() {
            @Override
            public void itemUploadCloud() {
                // Uploads just the tapped document, with the same size check as uploadTo.
                List<Document> documentList = new ArrayList<>();
                documentList.add(documents.get(pos));
                if (CustomUtils.canUpload(documentList)) {
                    adapter.setUploadCloud(pos);
                    uploadCloudFolder(documentList);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.upload_exceed_4m_limit), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void itemRemoveTo() {
                // Flags the tapped document before opening the move dialog with the whole list.
                // The cancel callback clears the flag again so it does not stay selected.
                documents.get(pos).setSelect(true);
                DocumentRemoveToFolderDialog documentRemoveToFolderDialog = new DocumentRemoveToFolderDialog(getActivity(), folder, documents);
                documentRemoveToFolderDialog.show(requireActivity().getSupportFragmentManager(), "documentRemoveToFolderDialog");
                documentRemoveToFolderDialog.setRemoveOverCallback((selectedDocumentList, toFolder) -> {
                    managerSelectedDocumentsRemove(selectedDocumentList, toFolder);
                });

                documentRemoveToFolderDialog.setCreateNewFolderCallback(() -> {
                    if (createNewFolderCallback != null) {
                        createNewFolderCallback.createNewFolder();
                    }
                });

                documentRemoveToFolderDialog.setRemoveCancelCallback(() -> {
                    documents.get(pos).setSelect(false);
                });
            }

            @Override
            public void itemDelete() {
                // Deletes only the tapped row, identified by pos. On success the host refreshes
                // its folder list.
                DeleteDocumentDialog deleteDocumentDialog = new DeleteDocumentDialog(getActivity(), documents, adapter, pos, null);
                deleteDocumentDialog.show(requireActivity().getSupportFragmentManager(), "DelteDocumentDialog");
                deleteDocumentDialog.setDeleteOverCallback(() -> {
                    if (refreshFolderListCallback != null) {
                        refreshFolderListCallback.refreshFolderList();
                    }
                });
            }

            @Override
            public void itemRenameFolder() {

            }
        }, type);
    }
    /**
     * Uses startActivity rather than the host's launcher, so no result from the small window
     * reaches the host.
     */
    @Override
    public void onSmallWindowListener(View view, int position) {
        Intent intent = new Intent(getActivity(), DocumentSmallWindowActivity.class);
        intent.putExtra("intent_document", documents.get(position));
        startActivity(intent);
    }
    /**
     * Skips documents already in the target folder, compared by folder name. At the first
     * file-name clash in the target it shows the repeat dialog and returns: choice 0 moves with
     * renaming and choice 1 moves without it. For example, moving Notes.txt into a folder that
     * already holds Notes.txt opens the dialog. With no clash, everything moves without renaming.
     */
    private void managerSelectedDocumentsRemove(ArrayList<Document> selectedDocumentList, Folder toFolder) {
        for (Document document : selectedDocumentList) {
            if (!CustomUtils.getFolderNamebyDocument(document).equals(toFolder.getFile().getName())) {
                String toPath = toFolder.getFile().getAbsolutePath() + File.separator + new File(document.getFilePath()).getName();
                if (FileUtils.isFileExists(toPath)) {
                    RemoveRepeatedDialog removeRepeatedDialog = new RemoveRepeatedDialog();
                    removeRepeatedDialog.setOnClickListener(index -> {
                        if (index == 0) {
                            removeToFolder(true, toFolder, selectedDocumentList);
                        } else if (index == 1) {
                            removeToFolder(false, toFolder, selectedDocumentList);
                        }
                    });

                    removeRepeatedDialog.show(requireActivity().getSupportFragmentManager(), "removerepeateddialog");
                    return;
                }
            }
        }
        removeToFolder(false, toFolder, selectedDocumentList);
    }

    /**
     * Moves each document that is not already in the target folder. When isReplace is true and the
     * target name exists, the file is renamed with a "(1)" suffix before moving.
     */
    private void removeToFolder(boolean isReplace, Folder toFolder, ArrayList<Document> selectedDocumentList) {
        for (Document document : selectedDocumentList) {
            if (!CustomUtils.getFolderNamebyDocument(document).equals(toFolder.getFile().getName())) {
                String fromPath = document.getFilePath();
                String docName = new File(document.getFilePath()).getName();
                // A name without a dot ends the whole method at once, so the completion dialog and
                // the refreshes below do not run.
                if (!docName.contains(".")) {
                    return;
                }

                String toPath = toFolder.getFile().getAbsolutePath() + File.separator + docName;
                String type = docName.substring(docName.lastIndexOf(".")).toLowerCase();
                if (isReplace) {
                    if (FileUtils.isFileExists(toPath)) {
                        if (type.equals(".txt")) {
                            toPath = toPath.replace(type, "") + "(1).txt";
                        } else if (type.equals(".doc")) {
                            toPath = toPath.replace(type, "") + "(1).doc";
                        } else if (type.equals(".docx")) {
                            toPath = toPath.replace(type, "") + "(1).docx";
                        } else if (type.equals(".pdf")) {
                            toPath = toPath.replace(type, "") + "(1).pdf";
                        }
                        toPath = CustomUtils.processPath(toPath);
                    }
                }
                FileUtils.move(fromPath, toPath);
                // Removes the entry for the old path from the application's first-line map, since
                // the file no longer lives there.
                MyApplication.getInstance().deleteFirstLineMap(fromPath);
            }
        }

        MovedCompletedDialog movedCompletedDialog = new MovedCompletedDialog(getActivity());
        movedCompletedDialog.show(requireActivity().getSupportFragmentManager(), "MovedCompletedDialog");

        // Reloads the current view so moved documents leave the list. The all-documents view must
        // be rebuilt with setAllFolder rather than setFolder.
        if (folder.getFile().getName().equals("All_documents")) {
            setAllFolder();
        } else {
            setFolder(folder);
        }

        if (refreshFolderListCallback != null) {
            refreshFolderListCallback.refreshFolderList();
        }

        if(manageFunctionCallback != null) {
            manageFunctionCallback.displayFun(false);
        }
    }

    /**
     * Returns at once while another upload is running. The result callback is registered on
     * CustomUtils after the upload is started.
     */
    public void uploadCloudFolder(List<Document> documentList) {
        if (isUploading) {
            return;
        }

        isUploading = true;

        CustomUtils.uploadDocuments(getActivity(), documentList);

        CustomUtils.setUploadDocumentsCallback(new CustomUtils.UploadDocumentsCallback() {
            @Override
            public void uplaodException() {
                // On an exception, the busy flag is cleared and every row's uploading mark is
                // removed.
                isUploading = false;
                adapter.removeAllUploadStatus();
            }

            @Override
            public void uploadListCallback(List<CloudDocumentUploadBackBean> uploadSuccessList, List<CloudDocumentUploadBackBean> uploadFailList) {
                isUploading = false;
                // A single document gets a plain success or fail toast. A failure is marked on the
                // row by folder name and file name.
                if (documentList.size() == 1) {
                    if (uploadSuccessList.size() == 1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.upload_suc), Toast.LENGTH_SHORT).show();
                        adapter.removeUploadStatus(uploadSuccessList);
                    } else if (uploadFailList.size() == 1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        adapter.setUploadFail(CustomUtils.getFolderNamebyDocument(documentList.get(0)), new File(documentList.get(0).getFilePath()).getName());
                    }
                } else {
                    // For several documents, the toast shows the success count only when none
                    // failed. Otherwise it shows the fail count, and only the failed list is
                    // passed to the adapter. For example, 3 uploads with 1 failure show the fail
                    // text with 1.
                    if (uploadFailList.size() == 0) {
                        String msg = getResources().getString(R.string.upload_suc) + String.format(getResources().getString(R.string.number_document), uploadSuccessList.size());
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        adapter.removeUploadStatus(uploadSuccessList);
                    } else {
                        String msg = getResources().getString(R.string.upload_fail) + String.format(getResources().getString(R.string.number_document), uploadFailList.size());
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        adapter.setUploadFail(uploadFailList);
                    }
                }

                // Whatever the outcome, the host's cloud list is refreshed, the selection count is
                // reset and the manage bar is hidden.
                mainTabActivity.refreshCloudDocuments(false);
                selectedNum = 0;
                if (manageFunctionCallback != null) {
                    manageFunctionCallback.displayFun(false);
                }
            }
        });
    }

    /**
     * Opens the editor through the host's launcher, in the same way a tap in normal mode opens
     * playback.
     */
    @Override
    public void onEditListener(View v, int pos) {
        Intent intent = new Intent(getActivity(), DocumentEditActivity.class);
        intent.putExtra("intent_document", documents.get(pos));
        mainTabActivity.launcher.launch(intent);
    }
    /**
     * Lets the host create a folder when the move dialog asks for one.
     */
    public interface CreateNewFolderCallback {
        void createNewFolder();
    }

    /**
     * Tells the host that documents were deleted or moved, so it can reload its folder list.
     */
    public interface RefreshFolderListCallback {
        void refreshFolderList();
    }

    /**
     * Receives true when select mode is entered, and false when it is left or reset on start.
     */
    public interface MultiChoiceFileCallback {
        void multiChoiceFile(boolean isMultiChoiceFileClick);
    }

    /**
     * Receives true only right after a selection that leaves at least one document selected, and
     * false after clearing, starting, moving or uploading.
     */
    public interface ManageFunctionCallback {
        void displayFun(boolean isUploadToFolder);
    }
}
