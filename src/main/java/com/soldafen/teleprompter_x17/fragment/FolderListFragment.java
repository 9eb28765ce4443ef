/*
 * Shows the folder list in a vertical RecyclerView and sends folder picks, edit mode, rename and
 * delete either to dialogs or to the hosting MainTabActivity. onStart reloads the folders from
 * CustomUtils.getAllFolders, builds a new FolderAdapter and restores the selection kept in
 * activity.selectFolderPosition. Item clicks write that field back and notify the ReSelectFolder
 * listener. Index 1 is treated as the cloud folder: its document count is set from outside through
 * setCloudDocumentNum and carried over by reFreshData, and taps on it are refused for a guest or
 * while the adapter reports loading. setNoNetwork, setLoading and setCloudDocumentNum use the
 * adapter, so they only work after onStart has run.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.BaseRecyclerViewAdapter;
import com.soldafen.teleprompter_x17.adapter.FolderAdapter;
import com.soldafen.teleprompter_x17.custom.CannotUseCloudFolderDialog;
import com.soldafen.teleprompter_x17.custom.CreateNewFolderDialog;
import com.soldafen.teleprompter_x17.custom.DeleteFolderDialog;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.RenameFolderDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.custom.VerticalSpaceItemDecoration;
import com.soldafen.teleprompter_x17.ui.MainTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.view.PopupwindowItemListener;

import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends Fragment implements BaseRecyclerViewAdapter.OnItemClickListener, FolderAdapter.onMoreClickLister {
    private static final String TAG = "FolderListFragment";

    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    /**
     * This field is reassigned, not cleared, in onStart and reFreshData, so any list reference
     * handed to a dialog earlier still points at the previous list.
     */
    public List<Folder> folders = new ArrayList<>();
    private TextView tvEdit;
    /**
     * True while the edit label reads "complete". onItemClick ignores taps in this state, and
     * createNewFolder passes the flag to its dialog.
     */
    private boolean isEdit = false;
    private MainTabActivity activity;

    private ReSelectFolder reSelectFolder;
    private ReRemoveToFolderCallback reRemoveToFolderCallback;

    public void setReRemoveToFolderCallback(ReRemoveToFolderCallback reRemoveToFolderCallback) {
        this.reRemoveToFolderCallback = reRemoveToFolderCallback;
    }


    public void setReSelectFolder(ReSelectFolder reSelectFolder) {
        this.reSelectFolder = reSelectFolder;
    }

    public FolderListFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment manager attaches the view to the container itself.
        View root = inflater.inflate(R.layout.fragment_tab_folder_list, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be MainTabActivity. The activity holds the shared
        // selectFolderPosition and reloads cloud documents.
        activity = (MainTabActivity) getActivity();
        recyclerView = view.findViewById(R.id.recycleview_folder);
        tvEdit = view.findViewById(R.id.tv_edit);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(50,1);
        recyclerView.addItemDecoration(verticalSpaceItemDecoration);


        // Toggles edit mode. Entering sets select on every folder and redraws the list. Leaving
        // clears the flags and then rebuilds the list through reFreshData rather than only
        // redrawing it.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isEdit) {
                    //进入可编辑状态
                    for (Folder folder : folders) {
                        folder.setSelect(true);
                    }
                    adapter.notifyDataSetChanged();
                    isEdit = true;
                    tvEdit.setText(getResources().getString(R.string.complete));
                } else {
                    //退出编辑状态
                    for (Folder folder : folders) {
                        folder.setSelect(false);
                    }
                    reFreshData();
                    isEdit = false;
                    tvEdit.setText(getResources().getString(R.string.edit));
                }
            }
        });


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The document count of entry 1 is read before the reload and written onto the new entry 1, so
     * a count set by setCloudDocumentNum survives. For example, a count of 7 stays 7 after the
     * reload. The list needs at least two entries, otherwise get(1) throws
     * IndexOutOfBoundsException.
     */
    public void reFreshData() {
        Folder folder1 = folders.get(1);
        int num = folder1.getDocumentsNum();
        folders = CustomUtils.getAllFolders();
        folder1 = folders.get(1);
        folder1.setDocumentsNum(num);
        adapter.setDatas(folders);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Every start rebuilds both the list and the adapter. It also asks the activity to reload
        // cloud documents, which later reach setLoading and setCloudDocumentNum.
        folders = CustomUtils.getAllFolders();
        adapter = new FolderAdapter(getActivity(), folders, true);
        activity.refreshCloudDocuments(false);

        tvEdit.setText(getResources().getString(R.string.edit));
        isEdit = false;

        // Closes a folder popup that is still showing from before the fragment stopped.
        if (popupWindowFolder != null && popupWindowFolder.isShowing()) {
            popupWindowFolder.dismiss();
        }

        recyclerView.setAdapter(adapter);

        // The selection is restored from the activity field, so it survives the fragment being
        // stopped and started again.
        adapter.setSelectPostion(activity.selectFolderPosition);

        adapter.setOnItemClickListener(this);
        adapter.setonMoreClickListener(this);


    }

    /**
     * Depends on the adapter created in onStart. A call before that throws NullPointerException.
     */
    public void setNoNetwork(boolean isNo) {
        adapter.setNoNetwork(isNo);
    }


    /**
     * When isMoveOrModify is true, the dialog's completion is passed on to
     * reRemoveToFolderCallback, if one is set. Otherwise creating a folder ends without any
     * callback from this fragment.
     */
    public void createNewFolder(boolean isMoveOrModify) {
        CreateNewFolderDialog createNewFolderDialog = new CreateNewFolderDialog(getActivity(), adapter, folders, isEdit);
        createNewFolderDialog.show(requireActivity().getSupportFragmentManager(), "CreateNewFolderDialog");
        if (isMoveOrModify) {
            createNewFolderDialog.setCreateOverCallback(new CreateNewFolderDialog.CreateOverCallback() {
                @Override
                public void createFolderOver() {
                    if (reRemoveToFolderCallback != null) {
                        reRemoveToFolderCallback.reRemoveToDialog();
                    }
                }
            });

        }
    }


    @Override
    public void onItemClick(RecyclerView.Adapter adapter1, View view, int position) {
        if (isEdit) {
            return;
        }

        // A guest (no email) tapping index 1 gets an explanation dialog, and the selection stays
        // unchanged.
        if (User.getInstance().getEmail() == null && position == 1) {
            //在未登录前，弹出对话框，告知此文件夹无法使用
            CannotUseCloudFolderDialog cannotUseCloudFolderDialog = new CannotUseCloudFolderDialog(getActivity());
            cannotUseCloudFolderDialog.show(requireActivity().getSupportFragmentManager(), "cannotusecloudfolderdialog");
            return;
        }

        // While the cloud folder is still loading, tapping it only shows a toast and does not move
        // the selection.
        if (position == 1 && adapter.isLoading()) {
            // 加载文档事件还未结束
            Toast.makeText(getActivity(), getResources().getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
        } else {

            // The choice is stored in the activity so the next onStart restores it. reSelectFolder
            // must already be set at this point, because it is called without a null check.
            activity.selectFolderPosition = position;

            this.adapter.setSelectPostion(position);
            reSelectFolder.reSelect(position);

        }

    }


    PopupWindow popupWindowFolder = null;

    @Override
    public void onMoreClick(View view, final int position) {
        // Opens the shared folder popup. Only the delete and rename entries are routed to methods
        // here.
        CustomUtils.popupWindowShow(requireActivity(), view, new PopupwindowItemListener() {
            @Override
            public void itemRemoveTo() {

            }

            @Override
            public void itemDelete() {
                deleteFolder(position);
            }

            @Override
            public void itemRenameFolder() {
                renameFolder(position);
            }

            @Override
            public void itemUploadCloud() {

            }
        }, 3);


    }

    private void renameFolder(int position) {
        if(popupWindowFolder !=null){
            popupWindowFolder.dismiss();
        }

        RenameFolderDialog renameFolderDialog = new RenameFolderDialog(getActivity(), adapter, folders, position);
        renameFolderDialog.show(requireActivity().getSupportFragmentManager(), "RenameFolderDialog");

    }

    private void deleteFolder(int position) {
        if(popupWindowFolder != null){
            popupWindowFolder.dismiss();
        }


        // Records, before the dialog opens, whether the folder being deleted is the selected one.
        // The delete callback relies on this snapshot.
        boolean reSelectDefault = false;
        if(position == adapter.getSelectPostion()){
            reSelectDefault = true;
        }


        DeleteFolderDialog deleteFolderDialog = new DeleteFolderDialog(getActivity(), adapter, folders, position);
        deleteFolderDialog.show(requireActivity().getSupportFragmentManager(), "DeleteFolderDialog");
        // The flag is copied into a local that is never reassigned, because Java lets an anonymous
        // class capture only final or effectively final locals.
        boolean finalReSelectDefault = reSelectDefault;
        deleteFolderDialog.setDeleteOver(new DeleteFolderDialog.DeleteOver() {
            @Override
            public void deleteCallback() {
                // If the selected folder was deleted, the selection falls back to index 0 in the
                // activity, the adapter and the listener.
                if(finalReSelectDefault){
                    activity.selectFolderPosition = 0;
                    adapter.setSelectPostion(0);
                    reSelectFolder.reSelect(0);
                }
            }
        });

    }


    public interface ReSelectFolder {
        public void reSelect(int position);
    }

    public interface ReRemoveToFolderCallback{
        public void reRemoveToDialog();
    }


    public void setLoading(boolean isloading) {
        adapter.setLoading(isloading);

    }

    /**
     * Writes the count onto entry 1 and pushes the list to the adapter. This needs onStart to have
     * run and at least two folders.
     */
    public void setCloudDocumentNum(int num){
        folders.get(1).setDocumentsNum(num);
        adapter.setDatas(folders);
    }


    /**
     * Only notifies the listener. Unlike onItemClick, it does not update the adapter highlight or
     * activity.selectFolderPosition.
     */
    public void setSelectPosition(int position){
        reSelectFolder.reSelect(position);
    }


}
