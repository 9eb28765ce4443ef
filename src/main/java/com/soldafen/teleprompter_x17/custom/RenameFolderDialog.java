/*
 * Edits a folder's name, prefilled with its current name, and applies the change by renaming the
 * directory on disk. The list and position given to the constructor point at the caller's Folder
 * entry. On success that entry is updated, the list is passed through CustomUtils.manageFolders,
 * and the result is set on the adapter.
 */
package com.soldafen.teleprompter_x17.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.FolderAdapter;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.io.File;
import java.util.List;

/**
 * Renames a folder on disk; a name that is taken is refused.
 */
public class RenameFolderDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private FolderAdapter folderAdapter;
    private List<Folder> folders;
    private int position;
    private EditText etName;

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public RenameFolderDialog() {
    }

    public RenameFolderDialog(Context context, FolderAdapter folderAdapter, List<Folder> folders, int position) {
        this.context = context;
        this.folderAdapter = folderAdapter;
        this.folders = folders;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved state means the system rebuilt the dialog through the empty constructor, leaving
        // folders null; the folders.get call below would then fail, so the method returns null and
        // no view is shown.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The create-folder layout is reused here; only the title text changes for renaming.
        View view = inflater.inflate(R.layout.layout_create_new_folder, container);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.rename_folder_name);
        etName = view.findViewById(R.id.et_name);
        etName.setText(folders.get(position).getFile().getName());
        view.findViewById(R.id.iv_clean).setOnClickListener(v -> etName.setText(""));
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
            return;
        }
        // Surrounding spaces are dropped before comparing and renaming, so " Notes " becomes
        // "Notes".
        String name = etName.getText().toString().trim();
        Folder folder = folders.get(position);
        // An empty name or an unchanged name closes the dialog without touching the disk or the
        // list.
        if (name.isEmpty() || name.equals(folder.getFile().getName())) {
            dismiss();
            return;
        }
        File renamed = new File(folder.getFile().getParentFile(), name);
        // An existing target and a failed renameTo both show the taken-name toast and leave the
        // dialog open for another try. Because exists is checked first, renameTo never runs
        // against a path that already exists.
        if (renamed.exists() || !folder.getFile().renameTo(renamed)) {
            Toast.makeText(context, context.getResources().getString(R.string.file_name_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // The Folder gets the new File before the list is rebuilt, so it points at the renamed
        // directory.
        folder.setFile(renamed);
        folderAdapter.setDatas(CustomUtils.manageFolders(folders));
        dismiss();
    }
}
