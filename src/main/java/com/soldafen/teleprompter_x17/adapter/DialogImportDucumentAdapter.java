/*
 * Lists documents offered for import, showing each file's name without its extension and a type
 * label taken from that extension. The name comes from the last path segment of
 * Document.getFilePath(). setDocuments replaces the list and redraws all rows, and a null list
 * shows no rows.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;

import java.io.File;
import java.util.List;

public class DialogImportDucumentAdapter extends RecyclerView.Adapter<DialogImportDucumentAdapter.ViewHolder> {
    
    private List<Document> documents;
    
    private static final String TAG = "DialogImportDucumentAda";
    
    
    public DialogImportDucumentAdapter(List<Document> documents) {
        this.documents = documents;
    }
    
    public void setDocuments(List<Document> documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_document, parent, false);
        return new ViewHolder(inflate);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = documents.get(position).getFilePath();
        String string = new File(path).getName();
        
        // Only the last dot counts, so "a.b.docx" yields the name "a.b" and the type "docx".
        int i = string.lastIndexOf(".");
        
        // Files without an extension are treated as plain text
        if (i == -1) {
            string += ".txt";
            i = string.lastIndexOf(".");
        }
        
        // Lower-casing lets "Report.PDF" match as "pdf". A name with no dot, such as "notes",
        // becomes "notes.txt" above and shows as "notes" with type "txt". An extension outside
        // txt, doc, docx and pdf, such as "a.rtf", keeps the full name and gets an empty type
        // label.
        String excate = string.substring(i).toLowerCase();
        String fileType = "";
        if (excate.equals(".txt")) {
            string = string.substring(0, i);
            fileType = "txt";
        } else if (excate.equals(".doc")) {
            string = string.substring(0, i);
            fileType = "doc";
        } else if (excate.equals(".docx")) {
            string = string.substring(0, i);
            fileType = "docx";
        } else if (excate.equals(".pdf")) {
            string = string.substring(0, i);
            fileType = "pdf";
        }
        holder.tvFileName.setText(string);
        holder.tvFileType.setText(fileType);
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built, or cleared with
        // setDocuments(null), before any documents exist.
        if (documents == null) {
            return 0;
        }
        return documents.size();
    }
    
    class ViewHolder extends RecyclerView.ViewHolder {
        
        TextView tvFileName;
        TextView tvFileType;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileType = itemView.findViewById(R.id.tv_file_type);
    
        }
    }
}
