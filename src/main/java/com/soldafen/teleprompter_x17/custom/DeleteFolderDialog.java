/*
 * Dialog that offers two ways to delete one folder from the shared folder list. One keeps its
 * documents by moving them into the All_documents folder under the user's base path; the other
 * deletes the folder together with everything in it. Both choices dismiss the dialog first, then
 * work on the file system, remove the entry at the stored position from the list, refresh the
 * adapter and call the optional callback. In the keep-documents path, any failed move stops the
 * work with a failure toast, and the folder stays both on disk and in the list.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.FolderAdapter;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.io.File;
import java.util.List;

public class DeleteFolderDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private FolderAdapter folderAdapter;
    private List<Folder> folders;
    /**
     * Index into folders of the folder to delete. Both delete paths remove exactly this entry, so
     * it must still match the list when the user taps.
     */
    private int position;
    private static final String TAG = "DeleteFolderDialog";
    private DeleteOver deleteOver;

    public void setDeleteOver(DeleteOver deleteOver) {
        this.deleteOver = deleteOver;
    }

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public DeleteFolderDialog() {
    }

    public DeleteFolderDialog(Context context, FolderAdapter folderAdapter, List<Folder> folders, int position) {
        this.context = context;
        this.folderAdapter = folderAdapter;
        this.folders = folders;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored instance came from the empty constructor with null context, adapter and list,
        // so it is closed before any button can use them.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_delete_folder, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvFolderOnly = view.findViewById(R.id.tv_folder_only);
        TextView tvFolderAndDocument = view.findViewById(R.id.tv_folder_and_document);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvFolderOnly.setOnClickListener(this);
        tvFolderAndDocument.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_folder_only) {   //仅删除文件夹
            dismiss();
            String desPath = User.getInstance().getBasePath() + File.separator + "All_documents";
            String srcPath = folders.get(position).getFile().getAbsolutePath();

            List<File> files = FileUtils.listFilesInDir(srcPath);   //遍历文件夹中的所有文件

            // The loop keeps trying every file after a failure, so results can be mixed. For
            // example, with three files where the second fails, the first and third end up in
            // All_documents, the second stays, and the folder is kept.
            boolean allMoved = true;
            for (File file : files) {   //将文件夹中文件移动到All_documents文件夹中
                String filePath = CustomUtils.processPath(desPath + File.separator + file.getName());
                // After a failed move the folder is kept, so the file that was not moved stays.
                boolean isMove = FileUtils.move(file.getAbsolutePath(), filePath);
                Log.e(TAG, "onClick: isMove=" + isMove);
                allMoved &= isMove;
            }
            if (!allMoved) {
                // The dialog is already dismissed here, so the toast is the only feedback, and the
                // folder list and adapter are left unchanged.
                Toast.makeText(context, context.getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only when every move succeeded, which also holds for an empty folder, so the
            // folder deleted here no longer holds the moved documents.
            FileUtils.delete(srcPath);
            folders.remove(position);
            folderAdapter.notifyDataSetChanged();
            if (deleteOver != null) {
                deleteOver.deleteCallback();
            }
        } else if (id == R.id.tv_folder_and_document) {   //删除文件夹和文件夹里面的文件
            dismiss();

            String path = folders.get(position).getFile().getAbsolutePath();

            // The contents are cleared before the folder itself is deleted. Neither call's result
            // is checked, and the list entry is removed even if they fail.
            FileUtils.deleteAllInDir(path);
            FileUtils.delete(path);
            folders.remove(position);
            folderAdapter.notifyDataSetChanged();
            if (deleteOver != null) {
                deleteOver.deleteCallback();
            }
        } else if (id == R.id.tv_cancel) {    //取消
            dismiss();
        }
    }

    public interface DeleteOver {
        void deleteCallback();
    }
}
