/*
 * Shows reading progress as both text and a bar, and keeps the last page counts in fields. Counts
 * passed to updateData before the view exists are therefore displayed as soon as onCreateView
 * builds it. The show and dismiss handling come from the parent.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;

/**
 * Shown while a PDF is read, with the page reached; the pages may be told before the views exist.
 */
public class LoadingDocumentWithProgressDialog extends LoadingDialog {

    private int currentPage, totalPages;
    private TextView tvProgress;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        View view = inflater.inflate(R.layout.layout_loading_document_with_progress, container);
        tvProgress = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.progressbar);
        showProgress();
        return view;
    }

    public void updateData(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        showProgress();
    }

    private void showProgress() {
        // The view is null until onCreateView runs; the counts stay stored and are drawn from
        // there.
        if (tvProgress == null) {
            return;
        }
        // With no total yet the text stays empty. The bar's maximum is held at 1 or more, so a
        // zero total still gives a valid bar: 0 pages gives max 1 and progress 0, while page 3 of
        // 10 gives "3/10" and a bar 30% full.
        tvProgress.setText(totalPages > 0 ? currentPage + "/" + totalPages : "");
        progressBar.setMax(Math.max(totalPages, 1));
        progressBar.setProgress(currentPage);
    }
}
