/*
 * Dialog that creates a new folder under the current user's base path and adds it to a caller's
 * folder list. On open it fills the name field with the first default name that no existing file
 * uses. The save button is marked selected whenever the field is empty, and a selected save does
 * nothing. On save it rejects names that already exist, creates the directory, appends a Folder,
 * passes the list through CustomUtils.manageFolders and hands the result to whichever adapter it
 * was built with. It then closes and notifies the CreateOverCallback.
 */
package com.soldafen.teleprompter_x17.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.FolderAdapter;
import com.soldafen.teleprompter_x17.adapter.FolderChoiceAdapter;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.io.File;
import java.util.List;

public class CreateNewFolderDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "CreateNewFolderDialog";

    private EditText etName;
    private ImageView ivClean;
    private TextView tvCancel;
    private TextView tvSave;

    private FolderAdapter folderAdapter;
    private FolderChoiceAdapter folderChoiceAdapter;
    /**
     * The caller's list. The new Folder is appended to it, and then this field is replaced by the
     * list manageFolders returns.
     */
    private List<Folder> folders;

    private CreateOverCallback createOverCallback;

    private boolean isEdit;

    private Context context;

    /**
     * Counter for the default name's suffix. It starts at 1 and only rises.
     */
    private int preNum = 1;
    private String preName = null;

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public CreateNewFolderDialog() {
    }

    /**
     * Only one of the two adapter fields is set, depending on which constructor is used;
     * manageData checks both for null.
     */
    public CreateNewFolderDialog(Context context, FolderAdapter folderAdapter, List<Folder> folders, boolean isEdit) {
        this.context = context;
        this.folderAdapter = folderAdapter;
        this.folders = folders;
        this.isEdit = isEdit;
    }

    public  CreateNewFolderDialog(Context context, FolderChoiceAdapter folderAdapter, List<Folder> folders, boolean isEdit) {
        this.context = context;
        this.folderChoiceAdapter = folderAdapter;
        this.folders = folders;
        this.isEdit = isEdit;
    }

    public interface CreateOverCallback{
        void createFolderOver();
    }

    public void setCreateOverCallback(CreateOverCallback createOverCallback) {
        this.createOverCallback = createOverCallback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
            // With a null view onViewCreated is not called, so nothing reads the context that was
            // never restored.
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_create_new_folder, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etName = view.findViewById(R.id.et_name);
        // Needs the context from the constructor to read the default name string.
        reSetName();
        if (preName != null) {
            etName.setText(preName);
        }
        ivClean = view.findViewById(R.id.iv_clean);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSave = view.findViewById(R.id.tv_save);

        ivClean.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The watcher is added after the default name is set, so that first setText does not
        // change the save button, whose starting state comes from the layout.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    tvSave.setSelected(false);
                } else {
                    tvSave.setSelected(true);
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_save) {
            // A selected save button means the name is empty
            if (tvSave.isSelected()) return;

            // The path is the base path, a separator and the trimmed name; e.g. base /x and name "
            // A " give /x/A.
            String pathFolder = User.getInstance().getBasePath() + File.separator + etName.getText().toString().trim();
            // If any file or folder with that name exists, a toast is shown, nothing is created
            // and the dialog stays open.
            if (FileUtils.isFileExists(pathFolder)) {
                Toast.makeText(context, context.getResources().getString(R.string.file_name_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(pathFolder);
            FileUtils.createOrExistsDir(file);
            Folder folder = new Folder(file, 0, isEdit);
            folders.add(folder);
            // The adapters receive the list that manageFolders returns, not the one just appended
            // to.
            manageData();
            dismiss();
            // The callback fires after dismiss, when the adapters already hold the new list.
            if (createOverCallback != null) {
                createOverCallback.createFolderOver();
            }
        } else if (id == R.id.iv_clean) {
            // Clearing the text also triggers the watcher, which selects save too; the next line
            // sets the same state directly.
            etName.setText("");
            tvSave.setSelected(true);
        }
    }

    private void manageData() {
        folders = CustomUtils.manageFolders(folders);
        if (folderAdapter != null) {
            folderAdapter.setDatas(folders);
        }
        if (folderChoiceAdapter != null) {
            folderChoiceAdapter.setDatas(folders);
        }
    }

    // Picks the first default folder name (two-digit suffix) that does not exist yet
    private void reSetName() {
        // The suffix is zero-padded to two digits: 1 gives 01, 9 gives 09, and 10 stays 10.
        String num = (preNum > 9 ? preNum + "" : "0" + preNum);
        preName = context.getResources().getString(R.string.new_script_folder) + num;
        // Each existing name raises preNum by one and tries again; e.g. with the 01 and 02 names
        // taken, preName ends as the base string plus 03.
        if (FileUtils.isFileExists(User.getInstance().getBasePath() + File.separator + preName)) {
            preNum++;
            reSetName();
        }
    }
}
