/*
 * Confirmation dialog that deletes local documents itself. For each document to delete, it passes
 * the path to SharedPreferencesUtils.deleteValue, MyApplication's deleteFirstLineMap and
 * FileUtils.delete, then removes the document from the shared list. The three-argument constructor
 * selects multi mode, which deletes every document whose select flag is set; the five-argument one
 * deletes only the document at the given position and closes the list view's swipe menu. The list
 * is changed in place, so the caller sees the removals. After a delete the adapter is refreshed,
 * the optional callback runs, and only then is the dialog dismissed.
 */
package com.soldafen.teleprompter_x17.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.DocumentAdapter;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.view.SlideRecyclerView;

import java.util.Iterator;
import java.util.List;

public class DeleteDocumentDialog extends DialogFragment implements View.OnClickListener {
    private List<Document> documents;
    private DocumentAdapter documentAdapter;
    private Context context;
    /**
     * Meaningful only in single mode; it stays -1 in multi mode and is not read there.
     */
    private int position = -1;
    private SlideRecyclerView recyclerView;
    private static final String TAG = "DeleteDocumentDialog";
    private boolean isSingleDelete;

    private DeleteOverCallback deleteOverCallback;

    public void setDeleteOverCallback(DeleteOverCallback deleteOverCallback) {
        this.deleteOverCallback = deleteOverCallback;
    }

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public DeleteDocumentDialog() {
    }

    /**
     * 删除选中的文件
     * @param context
     * @param documents 集合信息
     * @param documentAdapter 适配器
     */
    public DeleteDocumentDialog(Context context, List<Document> documents, DocumentAdapter documentAdapter) {
        this.context = context;
        this.documents = documents;
        this.documentAdapter = documentAdapter;
        isSingleDelete = false;
    }

    /**
     * 删除单条文档
     * @param context
     * @param documents 集合信息
     * @param documentAdapter  适配器
     * @param position  删除位置
     * @param recyclerView  列表视图
     */
    public DeleteDocumentDialog(Context context, List<Document> documents, DocumentAdapter documentAdapter, int position, SlideRecyclerView recyclerView) {
        this.context = context;
        this.documents = documents;
        this.documentAdapter = documentAdapter;
        this.position = position;
        this.recyclerView = recyclerView;
        isSingleDelete = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored instance has null list, adapter and context, so a later click on delete would
        // fail on them; closing it here prevents that.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_delete_select_documents, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvDeleteDocument = view.findViewById(R.id.tv_delete_document);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvDeleteDocument.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_delete_document) {
            if (!isSingleDelete) {
                // The iterator's own remove lets entries be dropped while walking the list without
                // a ConcurrentModificationException. For example, with [A, B, C] where A and C are
                // selected, both are deleted and the list ends as [B].
                Iterator<Document> iterator = documents.iterator();
                while (iterator.hasNext()) {
                    Document doc = iterator.next();
                    if (doc.isSelect()) {
                        SharedPreferencesUtils.deleteValue("teleprompter_x17", doc.getFilePath());
                        FileUtils.delete(doc.getFilePath());
                        iterator.remove();
                        // The path comes from doc, which still holds the removed Document, so it
                        // stays valid after iterator.remove.
                        MyApplication.getInstance().deleteFirstLineMap(doc.getFilePath());
                    }
                }
            } else {
                // documents.get(position) is read three times before the removal below. The
                // removal must stay last, or the later reads would hit the next document or go out
                // of range.
                SharedPreferencesUtils.deleteValue("teleprompter_x17", documents.get(position).getFilePath());
                MyApplication.getInstance().deleteFirstLineMap(documents.get(position).getFilePath());
                FileUtils.delete(documents.get(position).getFilePath());
                documents.remove(position);
                if (recyclerView != null) {
                    recyclerView.closeMenu();
                }
            }
            // The whole list is refreshed once for either mode instead of once per removed row.
            documentAdapter.notifyDataSetChanged();
            if (deleteOverCallback != null) {
                deleteOverCallback.deleteOver();
            }
            dismiss();
        }
    }


    public interface DeleteOverCallback{
        void deleteOver();
    }
}
