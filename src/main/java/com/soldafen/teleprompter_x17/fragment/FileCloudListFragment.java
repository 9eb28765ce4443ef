/*
 * Shows the user's cloud documents from the host MainTabActivity's shared cloudDocumentBriefs
 * list, with pull-to-refresh, an offline panel with a retry button, a multi-select mode, and
 * download and delete for one row or for every selected row. The adapter is built over that same
 * list instance, and selection flags live on the CloudDocumentBrief objects, so the fragment, the
 * adapter and the activity all read and change the same items. Reloads are handed to
 * activity.refreshCloudDocuments, and refreshData re-binds the adapter afterwards. Downloads and
 * deletes go through CustomUtils, whose result callback is registered right after each request;
 * the handlers update row progress, show toasts and, for deletes, remove the deleted items from
 * the shared list. The public methods use views bound in onViewCreated, so they must not be called
 * before it runs.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.CloudFolderDocumentAdapter;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.DeleteCloudDocumentDialog;
import com.soldafen.teleprompter_x17.custom.VerticalSpaceItemDecoration;
import com.soldafen.teleprompter_x17.ui.MainTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.view.PopupwindowItemListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Row events from the adapter arrive here as positions, which every handler uses to index
 * activity.cloudDocumentBriefs directly.
 */
public class FileCloudListFragment extends Fragment implements View.OnClickListener, CloudFolderDocumentAdapter.OnItemClickListener,
        CloudFolderDocumentAdapter.OnMoreClickListener, CloudFolderDocumentAdapter.OnDownloadClickListener {
    private static final String TAG = "FileCloudListFragment";

    private RecyclerView recyclerView;
    private CloudFolderDocumentAdapter cloudFolderDocumentAdapter;
    private VerticalSpaceItemDecoration itemDecoration;
    private TextView tvSelectFile;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llNoNetwork;
    private Button btnRetry;

    /**
     * Set in onViewCreated and holds the shared document list; it stays null until then.
     */
    private MainTabActivity activity;

    private PopupWindow popupWindowDocument;

    /**
     * Running count of selected documents. selectAllDocument uses it to choose between selecting
     * all and clearing all, itemClickListener recounts it, and a bulk download resets it to zero.
     */
    private int selectedNum = 0;

    // 决定是否要显示选择多份记录的视图
    private boolean isSelectDocument;

    public void setManageFunctionCallback(ManageFunctionCallback manageFunctionCallback) {
        this.manageFunctionCallback = manageFunctionCallback;
    }

    /**
     * Told true whenever at least one document is selected and false when none is; it may be null,
     * so every call is guarded.
     */
    private ManageFunctionCallback manageFunctionCallback;

    public interface ManageFunctionCallback {
        /**
         * 管理功能是否显示
         * @param displayFun false为不显示
         */
        void displayFun(boolean displayFun);
    }

    public interface MultiChoiceFileCallback {
        /**
         * 多选是否显示
         */
        void multiChoiceFile(boolean multi);
    }

    public void setMultiChoiceFileCallback(MultiChoiceFileCallback multiChoiceFileCallback) {
        this.multiChoiceFileCallback = multiChoiceFileCallback;
    }

    /**
     * Told whether the multi-choice controls should be shown; it may be null and every use checks
     * for that.
     */
    private MultiChoiceFileCallback multiChoiceFileCallback;

    // 下载进行中时忽略新的下载请求
    private boolean isDownloading = false;

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_file_cloud_list, container, false);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainTabActivity.
        activity = (MainTabActivity) getActivity();

        tvSelectFile = view.findViewById(R.id.tv_select_document);
        tvSelectFile.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressbar);
        llNoNetwork = view.findViewById(R.id.ll_no_network);
        btnRetry = view.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycleview_cloud);
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED,Color.BLUE,Color.GREEN);
        // A pull asks the activity to reload with false, while the retry button passes true; the
        // spinner is stopped again in refreshData or onStop.
        swipeRefreshLayout.setOnRefreshListener(() -> activity.refreshCloudDocuments(false));

        // 可以选择竖直或者水平布局(这里是竖直布局)
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        itemDecoration = new VerticalSpaceItemDecoration(true, 20);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter gets the activity's own list, so in-place changes such as select flags or
        // removed items show up after notifyDataSetChanged.
        cloudFolderDocumentAdapter = new CloudFolderDocumentAdapter(activity.cloudDocumentBriefs);
        recyclerView.setAdapter(cloudFolderDocumentAdapter);
        cloudFolderDocumentAdapter.setOnItemClickListener(this);
        cloudFolderDocumentAdapter.setOnMoreClickListener(this);
        cloudFolderDocumentAdapter.setOnDownloadClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space.
     */
    public void setProgress(boolean isVisibility) {
        if (isVisibility) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the list first, then re-checks connectivity, so when offline setNetWorkStatus hides
     * the list again and shows the retry panel.
     */
    public void refreshData() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        llNoNetwork.setVisibility(View.GONE);
        cloudFolderDocumentAdapter.setData(activity.cloudDocumentBriefs);
        swipeRefreshLayout.setRefreshing(false);
        setNetWorkStatus(NetworkUtils.isConnected());
    }

    /**
     * Hands the adapter a new empty list; activity.cloudDocumentBriefs itself is not touched.
     */
    public void setNoData() {
        cloudFolderDocumentAdapter.setData(new ArrayList<CloudDocumentBrief>());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connectivity is checked again each time the fragment becomes visible, and the management
        // actions start hidden.
        setNetWorkStatus(NetworkUtils.isConnected());
        if (manageFunctionCallback != null) {
            manageFunctionCallback.displayFun(false);
        }
    }

    /**
     * When offline the select toggle is hidden along with the list, so selection mode cannot be
     * entered without a list.
     */
    public void setNetWorkStatus(boolean isConnected) {
        if (isConnected) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            llNoNetwork.setVisibility(View.GONE);
            tvSelectFile.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            llNoNetwork.setVisibility(View.VISIBLE);
            tvSelectFile.setVisibility(View.GONE);
        }
    }

    // 全选
    public void selectAllDocument() {
        // Acts as a toggle. With 5 documents and 3 selected, 3 < 5 selects all and sets the count
        // to 5; a second call sees 5 < 5 fail and clears all. With an empty list, 0 < 0 is false,
        // so it takes the clearing branch and reports false.
        if (selectedNum < activity.cloudDocumentBriefs.size()) {
            for (CloudDocumentBrief brief: activity.cloudDocumentBriefs) {
                brief.setSelect(true);
            }
            selectedNum = activity.cloudDocumentBriefs.size();
            if (manageFunctionCallback != null) {
                manageFunctionCallback.displayFun(true);
            }
        } else {
            for (CloudDocumentBrief brief: activity.cloudDocumentBriefs) {
                brief.setSelect(false);
            }
            selectedNum = 0;
            if (manageFunctionCallback != null) {
                manageFunctionCallback.displayFun(false);
            }
        }
        cloudFolderDocumentAdapter.notifyDataSetChanged();

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tap flips selection mode; the label switches to the "complete" text while the mode
        // is on.
        if (id == R.id.tv_select_document) {
            if (isSelectDocument) {
                isSelectDocument = false;
                tvSelectFile.setText(getResources().getString(R.string.select_documentation));
                cloudFolderDocumentAdapter.setSelectMode(false);
                if (multiChoiceFileCallback != null) {
                    multiChoiceFileCallback.multiChoiceFile(false);
                }
            } else {
                isSelectDocument = true;
                tvSelectFile.setText(getResources().getString(R.string.complete));
                cloudFolderDocumentAdapter.setSelectMode(true);
                if (multiChoiceFileCallback != null) {
                    multiChoiceFileCallback.multiChoiceFile(true);
                }
            }
        } else if (id == R.id.btn_retry) {
            // The retry panel reloads with true, unlike the swipe path.
            activity.refreshCloudDocuments(true);
        }
    }

    /**
     * Leaves selection mode exactly like the toggle's off branch, but it does not clear the select
     * flags or selectedNum.
     */
    public void setFormate() {
        isSelectDocument = false;
        tvSelectFile.setText(getResources().getString(R.string.select_documentation));
        cloudFolderDocumentAdapter.setSelectMode(false);
        if (multiChoiceFileCallback != null) {
            multiChoiceFileCallback.multiChoiceFile(false);
        }
    }

    @Override
    public void onStop() {
        // Stops a refresh spinner still running, so it is not left spinning when the fragment
        // comes back.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onStop();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void itemClickListener(int position) {
        // A download status of -1 on the tapped row is reset to 0 before its selection is toggled.
        if (activity.cloudDocumentBriefs.get(position).getDownloadStatus() == -1) {
            activity.cloudDocumentBriefs.get(position).setDownloadStatus(0);
        }

        // The count is rebuilt from the flags instead of being adjusted by one. With 3 selected,
        // tapping a selected row gives 2 and reports true; deselecting the last one gives 0 and
        // reports false.
        selectedNum = 0;
        if (activity.cloudDocumentBriefs.get(position).isSelect()) {
            activity.cloudDocumentBriefs.get(position).setSelect(false);
            for (CloudDocumentBrief cloudDocumentBrief: activity.cloudDocumentBriefs) {
                if (cloudDocumentBrief.isSelect()) {
                    selectedNum++;
                }
            }
            if (selectedNum > 0) {
                if (manageFunctionCallback != null) {
                    manageFunctionCallback.displayFun(true);
                }
            } else if (selectedNum == 0) {
                if (manageFunctionCallback != null) {
                    manageFunctionCallback.displayFun(false);
                }
            }
        } else {
            activity.cloudDocumentBriefs.get(position).setSelect(true);
            if (manageFunctionCallback != null) {
                manageFunctionCallback.displayFun(true);
            }
            for (CloudDocumentBrief cloudDocumentBrief: activity.cloudDocumentBriefs) {
                if (cloudDocumentBrief.isSelect()) {
                    selectedNum++;
                }
            }
        }
        cloudFolderDocumentAdapter.notifyDataSetChanged();

    }

    @Override
    public void downloadListener(int position) {
        // One document is wrapped in a list so it takes the same path as a bulk download; a size
        // of 1 picks the single-item toasts.
        List<CloudDocumentBrief> cloudDocumentBriefPartList = new ArrayList<>();
        cloudDocumentBriefPartList.add(activity.cloudDocumentBriefs.get(position));
        downloadCloud(cloudDocumentBriefPartList);
    }

    /**
     * If nothing is selected, an empty list still goes to downloadCloud and takes the multi-item
     * branch there.
     */
    public void downloadSelectedMulti() {
        List<CloudDocumentBrief> cloudDocumentBriefPartList = new ArrayList<>();
        for (CloudDocumentBrief cloudDocumentBrief: activity.cloudDocumentBriefs) {
            if (cloudDocumentBrief.isSelect()) {
                cloudDocumentBriefPartList.add(cloudDocumentBrief);
            }
        }

        downloadCloud(cloudDocumentBriefPartList);
    }

    private void downloadCloud(final List<CloudDocumentBrief> cloudDocumentBriefPartList) {
        // Only one download runs at a time; a request made while one is running is dropped with no
        // message, and the flag is cleared only in the result handlers.
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        // Rows are marked as in progress before the request starts.
        cloudFolderDocumentAdapter.setProgressing(cloudDocumentBriefPartList);
        CustomUtils.downloadCloudDocuments(getActivity(), cloudDocumentBriefPartList);
        CustomUtils.setDownloadDocumentsCallback(new CustomUtils.DownloadDocumentsCallback() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void downloadException() {
                Log.e(TAG, "downloadException: 下载出现异常");
                // The results are posted to the UI thread because they touch views and adapter
                // state; requireActivity throws IllegalStateException if the fragment is no longer
                // attached when this runs.
                requireActivity().runOnUiThread(() -> {
                    isDownloading = false;
                    // Clears the progress marks on every row, not only on this batch.
                    cloudFolderDocumentAdapter.setAllNoProgressing();
                });
            }

            @Override
            public void downloadCallback(List<String> successRecordIDs, List<String> failedRecordIDs) {
                requireActivity().runOnUiThread(() -> {
                    isDownloading = false;
                    // A single-item request counts as a success only when exactly one success ID
                    // comes back; anything else shows the failure toast and marks the failed IDs.
                    if (cloudDocumentBriefPartList.size() == 1) {
                        if (successRecordIDs.size() == 1) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.download_suc), Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setNoProgressing(successRecordIDs);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "downloadCallback: failedRecordIDs的长度-->" + failedRecordIDs);
                            cloudFolderDocumentAdapter.setDownloadFail(failedRecordIDs);
                        }
                    } else {
                        String part1;
                        String part2;
                        // For a batch, any failure wins. With 4 requested and 1 failed, the toast
                        // joins the failure text with number_document formatted with 1.
                        if (failedRecordIDs.size() != 0) {
                            part1 = getResources().getString(R.string.download_failed);
                            part2 = String.format(getResources().getString(R.string.number_document), failedRecordIDs.size());
                            Toast.makeText(getActivity(), part1 + part2, Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setDownloadFail(failedRecordIDs);
                        } else {
                            part1 = getResources().getString(R.string.download_suc);
                            part2 = String.format(getResources().getString(R.string.number_document), successRecordIDs.size());
                            Toast.makeText(getActivity(), part1 + part2, Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setNoProgressing(successRecordIDs);
                        }
                        // The count is reset and the multi-choice UI is kept visible after a
                        // batch, whichever way it ended.
                        selectedNum = 0;
                        if (multiChoiceFileCallback != null) {
                            multiChoiceFileCallback.multiChoiceFile(true);
                        }
                    }
                    // The activity's document count is refreshed after both single and batch
                    // results.
                    activity.refreshAllDocumentNum();
                });

            }
        });
    }

    @Override
    public void moreListener(View v, final int position) {
        // Of the popup entries only delete does anything here; the rename, upload and move
        // handlers are empty.
        CustomUtils.popupWindowShow(requireActivity(), v, new PopupwindowItemListener() {
            @Override
            public void itemRenameFolder() {

            }

            @Override
            public void itemUploadCloud() {

            }

            @Override
            public void itemDelete() {
                DeleteCloudDocumentDialog deleteCloudDocumentDialog = new DeleteCloudDocumentDialog(position);
                // The lambda ignores the position given back by the dialog and removes the row at
                // the position captured when the popup was opened.
                deleteCloudDocumentDialog.setOnSingleDeleteDocumentListener(position1 -> {
                    List<CloudDocumentBrief> cloudDocumentBriefPartList = new ArrayList<>();
                    cloudDocumentBriefPartList.add(activity.cloudDocumentBriefs.get(position));
                    deleteSelectedCloud(cloudDocumentBriefPartList);
                });
                deleteCloudDocumentDialog.show(requireActivity().getSupportFragmentManager(), "deleteclouddocumentdialog");
            }

            @Override
            public void itemRemoveTo() {

            }
        }, 4);
    }


    // 弹框确认后删除勾选的云端文档
    public void deleteSelected() {
        // The selected documents are gathered when the user confirms, not when the dialog opens.
        DeleteCloudDocumentDialog deleteCloudDocumentDialog = new DeleteCloudDocumentDialog();
        deleteCloudDocumentDialog.setOnMultiChoiceClickListener(() -> {
            List<CloudDocumentBrief> cloudDocumentBriefPartList = new ArrayList<>();
            for (CloudDocumentBrief cloudDocumentBrief: activity.cloudDocumentBriefs) {
                if (cloudDocumentBrief.isSelect()) {
                    cloudDocumentBriefPartList.add(cloudDocumentBrief);
                }
            }
            deleteSelectedCloud(cloudDocumentBriefPartList);
        });
        deleteCloudDocumentDialog.show(requireActivity().getSupportFragmentManager(), "deleteCloudDocumentDialog");
    }

    /**
     * Unlike downloadCloud there is no in-progress guard, so a second delete can start while one
     * is running.
     */
    private void deleteSelectedCloud(final List<CloudDocumentBrief> cloudDocumentBriefPartList) {
        cloudFolderDocumentAdapter.setProgressing(cloudDocumentBriefPartList);
        CustomUtils.deleteCloudDocuments(getActivity(), cloudDocumentBriefPartList);
        CustomUtils.setCloudDataDeleteCallback(new CustomUtils.CloudDataDeleteCallback() {
            @Override
            public void deleteCallback(List<String> successRecordIDs, List<String> failedRecordIDs) {
                if (cloudDocumentBriefPartList.size() == 1) {
                    // A single delete shows a toast only for a clean success or a clean failure;
                    // any other mix of results shows nothing.
                    if (successRecordIDs.size() == 1 && failedRecordIDs.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.delete_suc), Toast.LENGTH_SHORT).show();
                    } else if (successRecordIDs.size() == 0 && failedRecordIDs.size() == 1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String part1;
                    String part2;
                    // A batch with any failure reports the failed count; otherwise it reports the
                    // number deleted.
                    if (failedRecordIDs.size() > 0) {
                        part1 = getResources().getString(R.string.delete_fail);
                        part2 = String.format(getResources().getString(R.string.number_document), failedRecordIDs.size());
                        Toast.makeText(getActivity(), part1 + "\n" + part2, Toast.LENGTH_SHORT).show();
                    } else {
                        part1 = getResources().getString(R.string.delete_suc);
                        part2 = String.format(getResources().getString(R.string.number_document), successRecordIDs.size());
                        Toast.makeText(getActivity(), part1 + "\n" + part2, Toast.LENGTH_SHORT).show();
                    }
                }

                // Removing through the iterator avoids ConcurrentModificationException. With A, B,
                // C and successes [B], the list becomes A, C.
                Iterator<CloudDocumentBrief> brief = activity.cloudDocumentBriefs.iterator();
                while (brief.hasNext()) {
                    CloudDocumentBrief cloudDocumentBrief = brief.next();
                    for (String successRecordID : successRecordIDs) {
                        if (successRecordID.equals(cloudDocumentBrief.getRecordID())) {
                            brief.remove();
                        }
                    }
                }
                cloudFolderDocumentAdapter.setAllNoProgressing();
                cloudFolderDocumentAdapter.notifyDataSetChanged();
                // After the local removal and redraw, the activity reloads from the cloud so the
                // list matches the server.
                activity.refreshCloudDocuments(false);
            }

            @Override
            public void deleteException() {
                // On an exception only the progress marks are cleared; no toast is shown and the
                // list stays as it was.
                cloudFolderDocumentAdapter.setAllNoProgressing();
            }
        });
    }

}
