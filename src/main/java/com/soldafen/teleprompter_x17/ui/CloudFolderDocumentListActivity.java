/*
 * Shows the cloud document briefs passed in through the intent and lets the user refresh them,
 * switch into a multi-select mode, and download or delete one or several documents. The list
 * arrives in onCreate and goes to the adapter. Later lists come from CustomUtils callbacks, which
 * replace the field and the adapter data, then post to the handler to stop the spinner. Select
 * mode is tracked by isSelectDocument, selectedNum, the bottom bar's visibility and an extra item
 * decoration. The tv_right branch of onClick must run to enter or leave it. The network listener
 * is registered in onCreate and removed in onDestroy, and every connectivity change triggers a
 * refresh.
 */
package com.soldafen.teleprompter_x17.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.CloudFolderDocumentAdapter;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;
import com.soldafen.teleprompter_x17.custom.DeleteCloudDocumentDialog;
import com.soldafen.teleprompter_x17.custom.DocumentMoreDialog;
import com.soldafen.teleprompter_x17.custom.VerticalSpaceItemDecoration;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 云文件夹文档列表
 */

public class CloudFolderDocumentListActivity extends BaseActivity
        implements View.OnClickListener,
        CloudFolderDocumentAdapter.OnItemClickListener,
        CloudFolderDocumentAdapter.OnMoreClickListener,
        CloudFolderDocumentAdapter.OnDownloadClickListener {

    /**
     * Message code the handler uses only to stop the refresh spinner once fetched data has been
     * applied.
     */
    private static final int REFRESH_CLOUD_DOCUMENTS_OVER = 101;

    /**
     * Message code posted 1000 ms after a refresh attempted without connectivity; it swaps the
     * list for the no-network panel.
     */
    private static final int REFRESH_CLOUD_NO_NETWORK = 102;

    private ImageView ivSelectDelete, ivDownload, ivSelectAll;

    private TextView tvRight, tvTitle;

    private LinearLayout llNoNetwork;

    private RecyclerView recycleview;

    /**
     * Briefs indexed by the positions that the adapter callbacks report, so position-based lookups
     * in this class read from here. It is replaced by each fetched list and shrunk after
     * successful deletes.
     */
    private List<CloudDocumentBrief> cloudDocumentBriefs = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    private Button btnRetry;

    /**
     * True while select mode is on; only the tv_right branch of onClick flips it, and the delete
     * callback reads it to leave the mode.
     */
    private boolean isSelectDocument;

    private CloudFolderDocumentAdapter cloudFolderDocumentAdapter;

    /**
     * Guard so downloadCloud starts at most one batch at a time; both download callbacks clear it.
     */
    private boolean isDownloading = false;

    private RelativeLayout rlBottomUtil;

    /**
     * Height of the bottom tool bar, captured once the window has focus and passed to
     * addDecoration when select mode starts.
     */
    private int decorateHeight;

    /**
     * Decoration added on entering select mode, kept so that the same instance can be removed when
     * the mode ends.
     */
    private VerticalSpaceItemDecoration itemDecoration;

    private static final String TAG = "CloudFolderDocumentList";

    /**
     * Handler on the creating thread's looper; refresh paths post here instead of changing the
     * spinner directly, and onDestroy drops pending messages.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The no-network case also stops the spinner before hiding the list, so the indicator
            // does not keep spinning behind the panel.
            switch (msg.what) {
                case REFRESH_CLOUD_NO_NETWORK:
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    llNoNetwork.setVisibility(View.VISIBLE);
                    break;
                case REFRESH_CLOUD_DOCUMENTS_OVER:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Binds the views and routes the back, retry, tv_right and three bottom-bar clicks to onClick;
     * it must run after setContentView and before any field view is used.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        recycleview = findViewById(R.id.recycleview);
        llNoNetwork = findViewById(R.id.ll_no_network);
        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        btnRetry = findViewById(R.id.btn_retry);
        rlBottomUtil = findViewById(R.id.rl_bottom_util);
        ivSelectDelete = findViewById(R.id.iv_select_delete);
        ivDownload = findViewById(R.id.iv_download);
        ivSelectAll = findViewById(R.id.iv_select_all);
        findViewById(R.id.iv_back).setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivSelectDelete.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivSelectAll.setOnClickListener(this);
    }

    /**
     * The order matters: the list is read from the intent before the adapter is built around it,
     * and initView runs before the title texts are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder_document_list);
        cloudDocumentBriefs = (List<CloudDocumentBrief>) getIntent().getSerializableExtra("intent_cloud_document_brief");
        initView();
        tvTitle.setText(getResources().getString(R.string.cloud_folder));
        tvRight.setText(getResources().getString(R.string.choose_documents));
        cloudFolderDocumentAdapter = new CloudFolderDocumentAdapter(cloudDocumentBriefs);
        recycleview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Base spacing decoration that stays for the activity's lifetime, separate from the
        // select-mode decoration in itemDecoration.
        verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(true, 20);
        recycleview.addItemDecoration(verticalSpaceItemDecoration);
        recycleview.setAdapter(cloudFolderDocumentAdapter);
        cloudFolderDocumentAdapter.setOnMoreClickListener(this);
        cloudFolderDocumentAdapter.setOnDownloadClickListener(this);
        cloudFolderDocumentAdapter.setOnItemClickListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        // Pull-to-refresh passes false, so existing rows stay visible while the new list loads.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshCloudDocuments(false));
        // Paired with the unregister call in onDestroy so the listener does not outlive the
        // activity.
        NetworkUtils.registerNetworkStatusChangedListener(listener);

    }

    VerticalSpaceItemDecoration verticalSpaceItemDecoration;

    /**
     * Only sets the list or no-network visibility from current connectivity; no fetch is started
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isConnected()) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            llNoNetwork.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            llNoNetwork.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The bar's height is read here because views have been laid out by the time the window gains
     * focus, whereas in onCreate getHeight still returns 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        decorateHeight = rlBottomUtil.getHeight();
    }

    /**
     * Adds a fresh decoration each time and overwrites the field, so the tv_right branch removes
     * only the most recent one.
     */
    private void addDecoration(int height, int size) {
        itemDecoration = new VerticalSpaceItemDecoration(height, size);
        recycleview.addItemDecoration(itemDecoration);
    }

    /**
     * Pending messages are removed first so a delayed no-network message cannot reach the views
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        NetworkUtils.unregisterNetworkStatusChangedListener(listener);
        super.onDestroy();
    }

    /**
     * With isShowProgress true (the retry button), the adapter is emptied first so only the
     * spinner shows; with false, old rows stay. When connected, a fetch is requested and its
     * callback is registered. Otherwise the no-network message is delayed, so the spinner shows
     * for about a second before the panel appears.
     */
    private void refreshCloudDocuments(boolean isShowProgress) {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (isShowProgress)
            cloudFolderDocumentAdapter.setData(new ArrayList<>());
        llNoNetwork.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        if (NetworkUtils.isConnected()) {
            CustomUtils.getCloudDocumentsCaption(this);
            // The callback replaces both the field and the adapter data, then posts to the handler
            // to stop the spinner, so the position lookups stay aligned with what is shown.
            CustomUtils.setCloudDataCallback(cloudDocumentBriefs -> {
                this.cloudDocumentBriefs = cloudDocumentBriefs;
                cloudFolderDocumentAdapter.setData(cloudDocumentBriefs);
                cloudFolderDocumentAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(REFRESH_CLOUD_DOCUMENTS_OVER);
            });
        } else {
            handler.sendEmptyMessageDelayed(REFRESH_CLOUD_NO_NETWORK, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_retry) {
            refreshCloudDocuments(true);
        } else if (v.getId() == R.id.tv_right) {
            // Leaving select mode hides the bottom bar and removes the decoration added on entry.
            if (isSelectDocument) {
                isSelectDocument = false;
                tvRight.setText(getResources().getString(R.string.choose_documents));
                cloudFolderDocumentAdapter.setSelectMode(false);
                rlBottomUtil.setVisibility(View.INVISIBLE);
                recycleview.removeItemDecoration(itemDecoration);
            } else {
                // Entering select mode resets the count and hides delete and download until
                // something is selected.
                selectedNum = 0;
                isSelectDocument = true;
                tvRight.setText(getResources().getString(R.string.complete));
                cloudFolderDocumentAdapter.setSelectMode(true);
                rlBottomUtil.setVisibility(View.VISIBLE);
                ivSelectDelete.setVisibility(View.GONE);
                ivDownload.setVisibility(View.GONE);
                // The size argument is one less than the document count, e.g. 5 briefs give
                // addDecoration(decorateHeight, 4).
                addDecoration(decorateHeight, cloudDocumentBriefs.size() - 1);
            }
        } else if (v.getId() == R.id.iv_select_delete) {
            DeleteCloudDocumentDialog deleteCloudDocumentDialog = new DeleteCloudDocumentDialog();
            // Selected briefs are gathered when the user confirms, not when the dialog opens, so
            // the latest selection is deleted.
            deleteCloudDocumentDialog.setOnMultiChoiceClickListener(() -> {
                List<CloudDocumentBrief> delay = new ArrayList<>();
                for (CloudDocumentBrief c : cloudDocumentBriefs) {
                    if (c.isSelect()) {
                        delay.add(c);
                    }
                }
                deleteSelectedCloud(delay);
            });
            deleteCloudDocumentDialog.show(getSupportFragmentManager(), "deleteCloudDocumentDialog");
        } else if (v.getId() == R.id.iv_download) {
            // Downloads every brief whose select flag is set, gathered at the moment of the click.
            List<CloudDocumentBrief> delay = new ArrayList<>();
            for (CloudDocumentBrief c : cloudDocumentBriefs) {
                if (c.isSelect()) {
                    delay.add(c);
                }
            }
            downloadCloud(delay);
        } else if (v.getId() == R.id.iv_select_all) {
            // Select-all toggles: with fewer than all selected it selects everything, e.g. 3 of 5
            // becomes 5 of 5 with icons shown; with all 5 selected it clears them and hides the
            // icons.
            if (selectedNum < cloudDocumentBriefs.size()) {
                for (CloudDocumentBrief sdd : cloudDocumentBriefs) {
                    sdd.setSelect(true);
                }
                selectedNum = cloudDocumentBriefs.size();
                ivSelectDelete.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.VISIBLE);
            } else {
                for (CloudDocumentBrief sdd : cloudDocumentBriefs) {
                    sdd.setSelect(false);
                }
                selectedNum = 0;
                ivSelectDelete.setVisibility(View.GONE);
                ivDownload.setVisibility(View.GONE);
            }
            cloudFolderDocumentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Single-row download from the adapter's button; the position indexes cloudDocumentBriefs.
     */
    @Override
    public void downloadListener(int position) {
        Log.e(TAG, "downloadListener: 点击下载 position->" + position);
        List<CloudDocumentBrief> delay = new ArrayList<>();
        delay.add(cloudDocumentBriefs.get(position));
        downloadCloud(delay);
    }

    /**
     * 下载云文档
     *
     * @param briefs cloud documents
     */
    private void downloadCloud(List<CloudDocumentBrief> briefs) {
        // While a batch is running, further download requests are ignored rather than queued.
        if (isDownloading) return;
        isDownloading = true;
        // Rows are marked as in progress before the download starts, and the result callback is
        // registered right after the call.
        cloudFolderDocumentAdapter.setProgressing(briefs);
        CustomUtils.downloadCloudDocuments(this, briefs);
        CustomUtils.setDownloadDocumentsCallback(new CustomUtils.DownloadDocumentsCallback() {
            @Override
            public void downloadException() {
                runOnUiThread(() -> {
                    isDownloading = false;
                    cloudFolderDocumentAdapter.setAllNoProgressing();
                });
            }

            @Override
            public void downloadCallback(List<String> success, List<String> fail) {
                // Results are applied on the UI thread. For one brief, success means exactly one
                // success ID. For a batch, it counts as a success only when fail is empty; e.g. 4
                // requested with 1 failure shows the failure toast with count 1 and marks only the
                // failed rows.
                CloudFolderDocumentListActivity.this.runOnUiThread(() -> {
                    isDownloading = false;
                    if (briefs.size() == 1) {
                        if (success.size() == 1) {
                            Toast.makeText(CloudFolderDocumentListActivity.this, getResources().getString(R.string.download_suc), Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setNoProgressing(success);
                        } else {
                            Toast.makeText(CloudFolderDocumentListActivity.this, getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setDownloadFail(fail);
                        }
                    } else {
                        String info;
                        if (fail.size() == 0) {
                            info = getResources().getString(R.string.download_suc) +
                                    String.format(getResources().getString(R.string.number_document), success.size());
                            Toast.makeText(CloudFolderDocumentListActivity.this, info, Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setNoProgressing(success);
                        } else {
                            info = getResources().getString(R.string.download_failed) +
                                    String.format(getResources().getString(R.string.number_document), fail.size());
                            Toast.makeText(CloudFolderDocumentListActivity.this, info, Toast.LENGTH_SHORT).show();
                            cloudFolderDocumentAdapter.setDownloadFail(fail);
                        }
                        // After a batch, the count resets and the bar stays visible, but delete
                        // and download are hidden until the user selects again.
                        selectedNum = 0;
                        if (rlBottomUtil != null)
                            rlBottomUtil.setVisibility(View.VISIBLE);
                        if (ivSelectDelete != null)
                            ivSelectDelete.setVisibility(View.GONE);
                        if (ivDownload != null)
                            ivDownload.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void moreListener(View view, int position) {
        // The menu is shown for a cloud document. Its item at index 2 opens a confirmation dialog,
        // and confirming deletes the brief at the position captured when the menu opened.
        DocumentMoreDialog documentMoreDialog = new DocumentMoreDialog();
        documentMoreDialog.setCloud(true);
        documentMoreDialog.show(getSupportFragmentManager(), "documentMoreDialog");
        documentMoreDialog.setOnListItemClickListener(position1 -> {
            if (position1 == 2) {
                DeleteCloudDocumentDialog deleteCloudDocumentDialog = new DeleteCloudDocumentDialog(position);
                deleteCloudDocumentDialog.setOnSingleDeleteDocumentListener(unused -> {
                    List<CloudDocumentBrief> delay = new ArrayList<>();
                    delay.add(cloudDocumentBriefs.get(position));
                    deleteSelectedCloud(delay);
                });
                deleteCloudDocumentDialog.show(getSupportFragmentManager(), "deleteCloudDocumentDialog");
            }
        });
    }

    /**
     * Marks the rows as in progress, starts the delete and registers the result callback. The
     * callback toasts, removes the deleted briefs from the list, clears progress and, if select
     * mode is on, leaves it.
     */
    private void deleteSelectedCloud(List<CloudDocumentBrief> selectedBriefs) {
        cloudFolderDocumentAdapter.setProgressing(selectedBriefs);
        CustomUtils.deleteCloudDocuments(this, selectedBriefs);
        CustomUtils.setCloudDataDeleteCallback(new CustomUtils.CloudDataDeleteCallback() {
            @Override
            public void deleteCallback(List<String> successRecordIds, List<String> failRecordIds) {
                // A single delete toasts only for the exact outcomes 1/0 or 0/1; any other count
                // pair shows no toast.
                if (selectedBriefs.size() == 1) {
                    if (successRecordIds.size() == 1 && failRecordIds.size() == 0) {
                        Toast.makeText(CloudFolderDocumentListActivity.this, getResources().getString(R.string.delete_suc), Toast.LENGTH_SHORT).show();
                    } else if (successRecordIds.size() == 0 && failRecordIds.size() == 1) {
                        Toast.makeText(CloudFolderDocumentListActivity.this, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String info;
                    // In a batch, any failure gives the failure toast with the failed count;
                    // otherwise the success toast carries the success count.
                    if (failRecordIds.size() > 0) {
                        info = getResources().getString(R.string.delete_fail) + "\n" +
                                String.format(getResources().getString(R.string.number_document), failRecordIds.size());
                        Toast.makeText(CloudFolderDocumentListActivity.this, info, Toast.LENGTH_SHORT).show();
                    } else {
                        info = getResources().getString(R.string.delete_suc) + "\n" + String.format(getResources().getString(R.string.number_document), successRecordIds.size());
                        Toast.makeText(CloudFolderDocumentListActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                }
                // The iterator lets matched briefs be removed during the walk; only briefs whose
                // record ID is in successRecordIds go, so failed ones stay listed.
                Iterator<CloudDocumentBrief> iterator = cloudDocumentBriefs.iterator();
                while (iterator.hasNext()) {
                    CloudDocumentBrief next = iterator.next();
                    for (String successRecordId : successRecordIds) {
                        if (successRecordId.equals(next.getRecordID())) {
                            iterator.remove();
                        }
                    }
                }
                cloudFolderDocumentAdapter.setAllNoProgressing();
                // A delete made in select mode leaves it: the click runs the tv_right branch that
                // hides the bottom bar and removes the extra decoration.
                if (isSelectDocument)
                    tvRight.performClick();
            }

            @Override
            public void deleteException() {
                // On an exception, only the progress markers are cleared; the list and select mode
                // are left unchanged.
                cloudFolderDocumentAdapter.setAllNoProgressing();
            }
        });
    }

    /**
     * Number of selected briefs as tracked here; it drives the select-all toggle and is recounted
     * on every row tap.
     */
    private int selectedNum = 0;

    @Override
    public void itemClickListener(int position) {
        // A download status of -1 is set to 0 before the selection is toggled.
        if (cloudDocumentBriefs.get(position).getDownloadStatus() == -1)
            cloudDocumentBriefs.get(position).setDownloadStatus(0);
        // The count is rebuilt by scanning the whole list rather than by adding or subtracting 1,
        // e.g. 2 selected plus a tap on a third gives 3.
        selectedNum = 0;
        if (cloudDocumentBriefs.get(position).isSelect()) {
            cloudDocumentBriefs.get(position).setSelect(false);
            for (CloudDocumentBrief c : cloudDocumentBriefs) {
                if (c.isSelect()) {
                    selectedNum++;
                }
            }
            // After a deselect, the icons stay visible only while at least one brief is still
            // selected.
            if (selectedNum > 0) {
                ivSelectDelete.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.VISIBLE);
            } else {
                ivSelectDelete.setVisibility(View.GONE);
                ivDownload.setVisibility(View.GONE);
            }
        } else {
            // Selecting a row always shows delete and download, since at least one brief is now
            // selected.
            cloudDocumentBriefs.get(position).setSelect(true);
            ivSelectDelete.setVisibility(View.VISIBLE);
            ivDownload.setVisibility(View.VISIBLE);
            for (CloudDocumentBrief c : cloudDocumentBriefs) {
                if (c.isSelect()) {
                    selectedNum++;
                }
            }
        }
        cloudFolderDocumentAdapter.notifyDataSetChanged();
    }

    /**
     * Both a disconnect and a reconnect call refreshCloudDocuments(false). On disconnect that path
     * ends with the delayed no-network panel, and on reconnect it fetches fresh data.
     */
    NetworkUtils.OnNetworkStatusChangedListener listener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            Log.e(TAG, "onDisconnected: 网络断开");
            refreshCloudDocuments(false);
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            Log.e(TAG, "onConnected: 网络连接");
            refreshCloudDocuments(false);
        }
    };

}
