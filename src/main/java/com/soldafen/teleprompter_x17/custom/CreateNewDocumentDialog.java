/*
 * Dialog offering four ways to add a document: create a new one, import from outside, import a
 * local file or import from the cloud. Each choice has its own single-method listener interface
 * and setter. Tapping a card first dismisses the dialog and then calls the matching listener if
 * one was set. The cancel text only dismisses. Callers register the listeners they need before
 * showing the dialog, and a card whose listener is unset simply closes the dialog.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

public class CreateNewDocumentDialog extends DialogFragment implements View.OnClickListener {

    private OnCreateNewDocument onCreateNewDocument;
    private OnImportExternal onImportExternal;
    private OnImportLocal onImportLocal;
    private OnImportCloud onImportCloud;

    public interface OnImportCloud {
        void importCloud();
    }

    public void setOnImportCloud(OnImportCloud onImportCloud) {
        this.onImportCloud = onImportCloud;
    }

    public interface OnCreateNewDocument {
        void createNewDocument();
    }

    public void setOnCreateNewDocument(OnCreateNewDocument onCreateNewDocument) {
        this.onCreateNewDocument = onCreateNewDocument;
    }


    public interface OnImportExternal{
        void importExternal();
    }

    public void setOnImportExternal(OnImportExternal onImportExternal) {
        this.onImportExternal = onImportExternal;
    }

    public interface OnImportLocal {
        void importLocal();
    }

    public void setOnImportLocal(OnImportLocal onImportLocal) {
        this.onImportLocal = onImportLocal;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_create_new_document, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        CardView cardCreateNew = view.findViewById(R.id.card_create_new);
        CardView cardImportNew = view.findViewById(R.id.card_import_new);
        CardView cardImportLocal = view.findViewById(R.id.card_import_local);
        CardView cardImportCloud = view.findViewById(R.id.card_import_cloud);

        tvCancel.setOnClickListener(this);
        cardCreateNew.setOnClickListener(this);
        cardImportNew.setOnClickListener(this);
        cardImportLocal.setOnClickListener(this);
        cardImportCloud.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.card_create_new) {
            // In every branch dismiss runs first, so each callback starts after the close has been
            // requested.
            dismiss();
            if (onCreateNewDocument != null) {
                onCreateNewDocument.createNewDocument();
            }
        } else if (id == R.id.card_import_new) {
            dismiss();
            if (onImportExternal != null) {
                onImportExternal.importExternal();
            }
        } else if (id == R.id.card_import_local) {
            dismiss();
            if (onImportLocal != null) {
                onImportLocal.importLocal();
            }
        } else if (id == R.id.card_import_cloud) {
            dismiss();
            if (onImportCloud != null) {
                onImportCloud.importCloud();
            }
        }
    }
}
