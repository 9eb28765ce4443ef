/*
 * Backs a RecyclerView list of cloud documents, binding each CloudDocumentBrief to an
 * item_cloud_document row with its title, content and date. Each brief carries a download status
 * (0 idle, 1 downloading, -1 failed) and a selected flag. The bulk setters change these in place
 * by matching record IDs and then redraw the whole list. The select-mode flag and the status
 * together decide which of the select box, download button, more button, progress bar and failure
 * icon a row shows. Row, download and more taps go out through three optional listener interfaces,
 * each reporting the adapter position.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.CloudDocumentBrief;

import java.util.ArrayList;
import java.util.List;

public class CloudFolderDocumentAdapter extends RecyclerView.Adapter<CloudFolderDocumentAdapter.ViewHolder> implements View.OnClickListener {
    
    /**
     * Held by reference: the constructor and setData store the caller's list as given, and the
     * status setters mutate the briefs inside it.
     */
    private List<CloudDocumentBrief> cloudDocumentBriefs = new ArrayList<>();
    
    private static final String TAG = "CloudFolderDocumentAdap";
    /**
     * 展开多选模式
     */
    private boolean isSelectMode = false;
    
    
    
    /**
     * The list is used as given, and getItemCount calls size() on it directly.
     */
    public CloudFolderDocumentAdapter(List<CloudDocumentBrief> cloudDocumentBriefs) {
        this.cloudDocumentBriefs = cloudDocumentBriefs;
    }
    
    /**
     * All three listeners are optional. Each callback site checks for null, so taps made before a
     * setter is called do nothing.
     */
    private OnItemClickListener onItemClickListener;
    private OnDownloadClickListener onDownloadClickListener;
    private OnMoreClickListener onMoreClickListener;
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }
    
    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
    
    
    
    /**
     * Receives the adapter position of the tapped row, read back from the tag that
     * onBindViewHolder stores on the row view.
     */
    public interface OnItemClickListener {
        void itemClickListener(int position);
    }
    
    public interface OnDownloadClickListener {
        void downloadListener(int position);
    }
    
    /**
     * The view passed is the row's more icon (ivMore), although the tap is caught on the
     * surrounding rlMore layout, so a caller can use it as an anchor.
     */
    public interface OnMoreClickListener {
        void moreListener(View view, int position);
    }
    
    public boolean isSelectMode() {
        return isSelectMode;
    }
    
    /**
     * Redraws every row so the select boxes and buttons swap. Turning the mode off also clears the
     * selected flag of each brief whose row gets rebound.
     */
    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        notifyDataSetChanged();
    }
    
    /**
     * Marks every brief whose record ID appears in recordIds as failed (-1) and unselects it. IDs
     * with no matching brief are ignored, and an empty list still triggers a full redraw. The cost
     * is briefs × IDs string comparisons.
     */
    public void setDownloadFail(List<String> recordIds) {
        for (CloudDocumentBrief cloudDocumentBrief : cloudDocumentBriefs) {
            for (String recordId : recordIds) {
                if (cloudDocumentBrief.getRecordID().equals(recordId)) {
                    cloudDocumentBrief.setDownloadStatus(-1);
                    cloudDocumentBrief.setSelect(false);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Sets status 1 on each of the adapter's briefs whose record ID matches any brief in the
     * argument. The argument briefs are not changed, and selection is kept. The parameter shadows
     * the field, which is why the outer loop reads this.cloudDocumentBriefs.
     */
    public void setProgressing(List<CloudDocumentBrief> cloudDocumentBriefs) {
        for (CloudDocumentBrief cloudDocumentBrief : this.cloudDocumentBriefs) {
            for (CloudDocumentBrief downloadCloudDocumentBrief : cloudDocumentBriefs) {
                if (cloudDocumentBrief.getRecordID().equals(downloadCloudDocumentBrief.getRecordID())) {
                    cloudDocumentBrief.setDownloadStatus(1);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Position-based variant. A position outside the list makes get() throw
     * IndexOutOfBoundsException.
     */
    public void setProgressing(int position) {
        cloudDocumentBriefs.get(position).setDownloadStatus(1);
        notifyDataSetChanged();
    }
    
    /**
     * Returns matching briefs to idle (0) and unselects them, using the same ID matching as
     * setDownloadFail.
     */
    public void setNoProgressing(List<String> recordIds) {
        for (CloudDocumentBrief cloudDocumentBrief : cloudDocumentBriefs) {
            for (String recordId : recordIds) {
                if (cloudDocumentBrief.getRecordID().equals(recordId)) {
                    cloudDocumentBrief.setDownloadStatus(0);
                    cloudDocumentBrief.setSelect(false);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Resets every brief to idle but leaves the selection flags as they are.
     */
    public void setAllNoProgressing() {
        for (CloudDocumentBrief cloudDocumentBrief : cloudDocumentBriefs) {
            cloudDocumentBrief.setDownloadStatus(0);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Swaps in a new list reference and rebinds all rows. The briefs in the new list keep whatever
     * status and selection they already carry.
     */
    public void setData(List<CloudDocumentBrief> cloudDocumentBriefs) {
        this.cloudDocumentBriefs = cloudDocumentBriefs;
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter itself is the row click listener; onClick recovers the position from the
        // view tag.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_document, parent, false);
        inflate.setOnClickListener(this);
        return new ViewHolder(inflate);
    }
    
    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set on every bind because recycled row views are reused for other positions. onClick
        // casts this tag back to int.
        holder.itemView.setTag(position);
        CloudDocumentBrief bean = cloudDocumentBriefs.get(position);
        String title = bean.getTitle();
        // Only one branch runs, and only the trailing extension is removed: "a.txt.txt" becomes
        // "a.txt". The upper-case checks test "DOC", "DOCX" and "TXT" without the dot, but they
        // remove the dotted form.
        if (title.endsWith(".txt")) {
            title = title.replaceAll("\\.txt$", "");
        } else if (title.endsWith(".doc")) {
            title = title.replaceAll("\\.doc$", "");
        } else if (title.endsWith(".docx")) {
            title = title.replaceAll("\\.docx$", "");
        } else if (title.endsWith("DOC")) {
            title = title.replaceAll("\\.DOC$", "");
        } else if (title.endsWith("DOCX")) {
            title = title.replaceAll("\\.DOCX$", "");
        } else if (title.endsWith("TXT")) {
            title = title.replaceAll("\\.TXT$", "");
        }
        holder.tvTitle.setText(title);
        holder.tvContent.setText(bean.getContent());
        holder.tvDate.setText(bean.getStrDate());
        // Outside select mode the flag is cleared on the model itself, so switching into select
        // mode later starts with none of the displayed rows ticked.
        if (isSelectMode) {
            if (bean.isSelect()) {
                holder.ivSelect.setSelected(true);
            } else {
                holder.ivSelect.setSelected(false);
            }
        } else {
            bean.setSelect(false);
        }
        // Example: status 1 in select mode shows the progress bar and select box and hides the
        // download, more and failure views. Status -1 outside select mode shows the failure icon
        // alongside the download and more buttons. Each case sets all five of these visibilities,
        // since a recycled holder may still carry another row's state.
        switch (bean.getDownloadStatus()) {
            case 0:
                holder.ivDownloadFail.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                if (isSelectMode) {
                    holder.rlSelect.setVisibility(View.VISIBLE);
                    holder.rlDownload.setVisibility(View.GONE);
                    holder.ivMore.setVisibility(View.GONE);
                } else {
                    holder.rlSelect.setVisibility(View.GONE);
                    holder.rlDownload.setVisibility(View.VISIBLE);
                    holder.ivMore.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.ivMore.setVisibility(View.GONE);
                holder.ivDownloadFail.setVisibility(View.GONE);
                holder.rlDownload.setVisibility(View.GONE);
                if (isSelectMode) {
                    Log.e(TAG, "onBindViewHolder: -----------------");
                    holder.rlSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.rlSelect.setVisibility(View.GONE);
                }
                break;
            case -1:
                holder.ivDownloadFail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                if (isSelectMode) {
                    holder.rlSelect.setVisibility(View.VISIBLE);
                    holder.rlDownload.setVisibility(View.GONE);
                    holder.ivMore.setVisibility(View.GONE);
                } else {
                    holder.rlSelect.setVisibility(View.GONE);
                    holder.rlDownload.setVisibility(View.VISIBLE);
                    holder.ivMore.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Both listeners capture the position of this bind, and each bind replaces the listeners
        // left by the holder's previous row.
        holder.rlDownload.setOnClickListener(view -> {
            if (onDownloadClickListener != null) {
                onDownloadClickListener.downloadListener(position);
            }
        });
        
        holder.rlMore.setOnClickListener(view -> {
            if (onMoreClickListener != null) {
                onMoreClickListener.moreListener(holder.ivMore, position);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return cloudDocumentBriefs.size();
    }
    
    /**
     * Runs for taps on the row view itself. It relies on the Integer tag set in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.itemClickListener((int) v.getTag());
        }
    }
    
    
    /**
     * Looks up the row's child views once per inflated row, so binding only sets values and
     * visibilities.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSelect;
        RelativeLayout rlSelect;
        TextView tvTitle;
        TextView tvContent;
        TextView tvDate;
        RelativeLayout rlDownload;
        ImageView ivDownload;
        RelativeLayout rlMore;
        ImageView ivMore;
        ImageView ivDownloadFail;
        ProgressBar progressBar;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(R.id.iv_select);
            rlSelect = itemView.findViewById(R.id.rl_select);
            tvTitle = itemView.findViewById(R.id.tv_document_title);
            tvContent = itemView.findViewById(R.id.tv_document_content);
            tvDate = itemView.findViewById(R.id.tv_document_date);
            rlDownload = itemView.findViewById(R.id.rl_download);
            ivDownload = itemView.findViewById(R.id.iv_download);
            rlMore = itemView.findViewById(R.id.rl_more);
            ivMore = itemView.findViewById(R.id.iv_more);
            ivDownloadFail = itemView.findViewById(R.id.iv_download_fail);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }
}
