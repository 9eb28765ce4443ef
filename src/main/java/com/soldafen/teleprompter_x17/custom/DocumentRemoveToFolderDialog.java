/*
 * Dialog for choosing the folder that the selected documents should be moved to; it does no moving
 * itself. The constructor copies every document whose select flag is set into its own list at that
 * moment. The view lists all folders except the cloud folder and passes the current folder to the
 * adapter. Tapping a folder dismisses the dialog and hands the selected documents and the chosen
 * folder to the move callback. The add icon dismisses and calls the create-folder callback, and
 * cancel calls the cancel callback before dismissing. The header shows the first selected file's
 * name and the count, or is hidden when nothing was selected.
 */
package com.soldafen.teleprompter_x17.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.BaseRecyclerViewAdapter;
import com.soldafen.teleprompter_x17.adapter.FolderChoiceAdapter;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentRemoveToFolderDialog extends DialogFragment implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener {
    private TextView tvCancle,tvFilesName, tvFilesNum;
    private RecyclerView recyclerView;
    private ImageView ivCreateFolder;
    private FolderChoiceAdapter adapter;
    private List<Folder> folders = new ArrayList<>();
    private RemoveCancelCallback removeCancelCallback;
    private CreateNewFolderCallback createNewFolderCallback;
    private RemoveOverCallback removeOverCallback;
    private List<Document> documents = new ArrayList<>();
    /**
     * Filled once in the constructor; later changes to select flags don't change which documents
     * are reported.
     */
    private ArrayList<Document> selectedDocuments = new ArrayList<>();
    private Context context;
    private Folder folder;


    private static final String TAG = "DocumentRemoveToFolderD";

    public void setRemoveCancelCallback(RemoveCancelCallback removeCancelCallback) {
        this.removeCancelCallback = removeCancelCallback;
    }

    public void setCreateNewFolderCallback(CreateNewFolderCallback createNewFolderCallback) {
        this.createNewFolderCallback = createNewFolderCallback;
    }

    public void setRemoveOverCallback(RemoveOverCallback removeOverCallback) {
        this.removeOverCallback = removeOverCallback;
    }

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public DocumentRemoveToFolderDialog() {
    }

    public DocumentRemoveToFolderDialog(Context context, Folder mFolder, List<Document> mDocuments) {
        this.context = context;
        folder = mFolder;
        documents = mDocuments;
        for (Document document : mDocuments) {
            if (document.isSelect()) {
                selectedDocuments.add(document);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored instance came from the empty constructor, so context and folder are null and
        // the selection is empty; closing it avoids showing an unusable list.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_remove_to_folder, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The folder list is fetched each time the view is built. This same list goes to the
        // adapter and is indexed by onItemClick, so a tapped position picks the Folder that was
        // shown.
        folders = CustomUtils.getAllFoldersExceptCloudFolder();
        tvCancle = view.findViewById(R.id.tv_cancel);
        tvCancle.setOnClickListener(this);
        tvFilesName = view.findViewById(R.id.tv_files_name);
        tvFilesNum = view.findViewById(R.id.tv_files_num);
        recyclerView = view.findViewById(R.id.recycleview);
        ivCreateFolder = view.findViewById(R.id.iv_add_folder);
        ivCreateFolder.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(20, 0);
        recyclerView.addItemDecoration(verticalSpaceItemDecoration);

        adapter = new FolderChoiceAdapter(context, folders, folder, true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        //选中的文件
        if (selectedDocuments.size() > 0) {
            // For example, with three selected documents the count string is formatted with 3. The
            // name line shows the first selected file's name followed by the and_so_on text, even
            // when only one document is selected.
            String docsNum = String.format(getResources().getString(R.string.num_of_documents), selectedDocuments.size());
            tvFilesNum.setText(docsNum);
            tvFilesName.setText(new File(selectedDocuments.get(0).getFilePath()).getName() + " " + getResources().getString(R.string.and_so_on));
        } else {
            tvFilesNum.setVisibility(View.GONE);
            tvFilesName.setVisibility(View.GONE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {    //取消
            // Unlike the other two actions, cancel calls its callback before dismissing.
            if (removeCancelCallback != null) {
                removeCancelCallback.removeCancel();
            }
            dismiss();
        } else if (id == R.id.iv_add_folder) {    //添加文件夹
            dismiss();
            if (createNewFolderCallback != null) {
                createNewFolderCallback.creatFolder();
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int adapterPosition) {
        // adapterPosition is used directly as an index into folders, the list that was given to
        // the adapter.
        Log.e(TAG, "onItemClick: 选中了-->" + folders.get(adapterPosition).getFile().getName());
        dismiss();
        if (removeOverCallback != null) {
            // The list passed here is the snapshot of selected documents, not the full document
            // list.
            removeOverCallback.removeOver(selectedDocuments, folders.get(adapterPosition));
        }

    }

    public interface RemoveCancelCallback {
        void removeCancel();
    }

    public interface CreateNewFolderCallback {
        void creatFolder();
    }

    public interface RemoveOverCallback {
        void removeOver(ArrayList<Document> documents, Folder folder);
    }
}
