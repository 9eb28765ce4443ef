/*
 * Binds Document items to the rows of a script list, showing each file's display name,
 * last-modified time, cached first line, folder label and cloud-upload state. The list has two
 * modes: normal mode shows per-row edit, more and small-window buttons, while selection mode shows
 * a select box and hides those buttons. Upload state lives on each Document as a load status. The
 * setUpload, removeUpload and setUploadFail methods change that status and then refresh the whole
 * list, and onBindData turns the status into progress-bar, failure-icon and button visibility. Row
 * clicks are passed to optional listeners along with the row position.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.CloudDocumentUploadBackBean;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.FileParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DocumentAdapter extends BaseRecyclerViewAdapter<Document> {

    private static final java.lang.String TAG = "DocumentAdapter";
    private onEditClickListener onEditClickListener;
    private onDeteleClickListener onDeteleClickListener;
    private onCloudClickListener onCloudClickListener;
    private onMoreClickListener onMoreClickListener;
    private onSmallWindowModeListener onSmallWindowModeListener;
    /**
     * True for normal mode; false puts every row into multi-select mode, showing the select box
     * instead of the edit, more and small-window buttons.
     */
    private boolean isNormalMode = true;

    public DocumentAdapter(Context context , List<Document> data){
        super(context, data, R.layout.item_document);
    }

    public boolean isNormalMode() {
        return isNormalMode;
    }

    /**
     * Changing mode redraws every row; going back to normal mode clears the select flag of each
     * item as it is rebound.
     */
    public void setNormalMode(boolean normalMode) {
        isNormalMode = normalMode;
        this.notifyDataSetChanged();
    }

    /**
     * Marks the item at position as uploading (status 1) and redraws, so its row shows the
     * progress bar and hides its action buttons; position must be a valid index into the data
     * list.
     */
    public void setUploadCloud(int position){
        getmData().get(position).setLoadStatus(1);
        this.notifyDataSetChanged();
    }

    /**
     * Only the status of the given objects is changed, so they must be the same instances held in
     * the adapter's list for rows to change.
     */
    public void setUploadCloud(List<Document> Datas){
        for (Document folder :
                Datas) {
            folder.setLoadStatus(1);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Resets every item to status 0, removing both spinners and failure icons.
     */
    public void removeAllUploadStatus(){
        for (Document folder :
                getmData()) {
            folder.setLoadStatus(0);
        }
        this.notifyDataSetChanged();

    }

    /**
     * An item matches when the result's folder name equals the item's folder name from CustomUtils
     * and the result's file name equals the last path segment of the item's path; every matching
     * item, not only the first, is reset to 0 and deselected.
     */
    public void removeUploadStatus(CloudDocumentUploadBackBean datas){
        for (Document folder :
                getmData()) {
            if(datas.getDocFolderName().equals(CustomUtils.getFolderNamebyDocument(folder))&& datas.getDocFileName().equals(new File(folder.getFilePath()).getName())) {
                folder.setLoadStatus(0);
                folder.setSelect(false);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Batch form of the single-result method: each item is compared with every result, so the work
     * grows with items times results.
     */
    public void removeUploadStatus(List<CloudDocumentUploadBackBean> Datas){
        for (Document folder :
                getmData()) {
            for (CloudDocumentUploadBackBean uploadBackBean :
                    Datas) {// 将folder与回传结果迭代比较，找到目标folder后，再修改其上传状态
                if(uploadBackBean.getDocFolderName().equals(CustomUtils.getFolderNamebyDocument(folder))&& uploadBackBean.getDocFileName().equals(new File(folder.getFilePath()).getName())) {
                    folder.setLoadStatus(0);
                    folder.setSelect(false);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Uses the same folder-plus-file-name match as removeUploadStatus but sets status -1, which
     * shows the failure icon while keeping the normal buttons; matched items are also deselected.
     */
    public void setUploadFail(String folderName,String fileName){
        for (Document document :
                getmData()) {
            if(folderName.equals(CustomUtils.getFolderNamebyDocument(document))&& fileName.equals(new File(document.getFilePath()).getName())) {
                document.setLoadStatus(-1);
                document.setSelect(false);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Batch form of setUploadFail, comparing each item with every result.
     */
    public void setUploadFail(List<CloudDocumentUploadBackBean> Datas){
        for (Document folder :
                getmData()) {
            for (CloudDocumentUploadBackBean uploadBackBean :
                    Datas) {
                if(uploadBackBean.getDocFolderName().equals(CustomUtils.getFolderNamebyDocument(folder))&& uploadBackBean.getDocFileName().equals(new File(folder.getFilePath()).getName())) {
                    folder.setLoadStatus(-1);
                    folder.setSelect(false);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void setOnCloudClickListener(onCloudClickListener onCloudClickListener) {
        this.onCloudClickListener = onCloudClickListener;
    }

    public void  setOnDeteleClickListener(onDeteleClickListener onDeteleClickListener){
        this.onDeteleClickListener = onDeteleClickListener;
    }

    public void setOnEditClickListener(onEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public void setOnMoreClickListener(onMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public void setOnSmallWindowModeListener(onSmallWindowModeListener onSmallWindowModeListener) {
        this.onSmallWindowModeListener = onSmallWindowModeListener;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, Document doc, int position) {

        ImageView ivSelect = holder.getView(R.id.iv_select);
        RelativeLayout rlSelect = holder.getView(R.id.rl_select);

        // In selection mode the select image mirrors the item's flag; in normal mode the flag
        // itself is cleared, so selections do not survive leaving selection mode.
        if(!isNormalMode){
            if(doc.isSelect()){
                ivSelect.setSelected(true);
            }else{
                ivSelect.setSelected(false);
            }
        }else{
            doc.setSelect(false);
            ivSelect.setSelected(false);
        }


        RelativeLayout rlEdit = holder.getView(R.id.rl_edit);
        ImageView ivEdit = holder.getView(R.id.iv_edit);
        View rl_edit = holder.getView(R.id.rl_edit);

        // The position goes into the tag on every bind, but the listener is attached only once per
        // view; because the listener reads the tag at click time, a recycled row reports its
        // current position rather than the one it was first bound with.
        rl_edit.setTag(position);
        if(!rl_edit.hasOnClickListeners()) {
            rl_edit.setOnClickListener((View view) -> {
                if (onEditClickListener != null) {
                    onEditClickListener.onEditListener(rl_edit, (int) view.getTag());
                }
            });
        }

        //设置更多按钮与点击事件
        ImageView ivMore = holder.getView(R.id.iv_more);
        View rlMore = holder.getView(R.id.rl_more);

        // Same tag-then-listener-once pattern as the edit button; this callback receives the more
        // icon rather than the clicked container.
        rlMore.setTag(position);
        if(!rlMore.hasOnClickListeners()) {
            rlMore.setOnClickListener((View view) -> {
                if (onMoreClickListener != null) {
                    onMoreClickListener.onMoreListener(ivMore, (int) view.getTag());
                }
            });
        }

        //设置小窗口模式并添加点击事件
        RelativeLayout rl_small_window_mode = holder.getView(R.id.rl_small_window_mode);

        // Same pattern again; the callback receives the small-window container itself.
        rl_small_window_mode.setTag(position);
        if(!rl_small_window_mode.hasOnClickListeners()) {
            rl_small_window_mode.setOnClickListener((View view) -> {
                if (onSmallWindowModeListener != null) {
                    onSmallWindowModeListener.onSmallWindowListener(rl_small_window_mode, (int) view.getTag());
                }
            });
        }

        // 设置文件名
        TextView tvName = holder.getView(R.id.tv_document_title);
        // Names without a dot are treated as .txt: "notes" becomes "notes.txt" with extension
        // ".txt", and if supportFormates holds ".txt" the title shows "notes". The extension is
        // lowercased only for the lookup, so "Plan.DOCX" is checked as ".docx" but shown in full
        // if that is not supported.
        String fileName = new File(doc.getFilePath()).getName();
        if (!fileName.contains(".") ){
            fileName += ".txt";
        }
        int indexFileName = fileName.lastIndexOf(".");
        String fileName_ = fileName.substring(indexFileName).toLowerCase();

       if (MyApplication.getInstance().supportFormates.contains(fileName_)){

            tvName.setText(fileName.substring(0, indexFileName));
       }else {
            tvName.setText(fileName);
       }

        // 设置最后修改时间
        TextView tvDate = holder.getView(R.id.tv_document_date);
        // The file's modification time from FileUtils is formatted by getDate.
        tvDate.setText(getDate(FileUtils.getFileLastModified(doc.getFilePath())));

        // 设置文件的第一行内容
        TextView tvContent = holder.getView(R.id.tv_document_content);

        // Get saved first line of content from MyApplication.
        TextView tvFolderName = holder.getView(R.id.tv_folder_name);
            // First lines are cached in MyApplication keyed by file path, so a file is read only
            // while it is missing from that map; this method does not check whether the file
            // changed since it was cached.
            if (MyApplication.getInstance().firstLineMap.containsKey(doc.getFilePath())) {
                tvContent.setText(MyApplication.getInstance().firstLineMap.get(doc.getFilePath()));
            } else {
                String contentFirst = null;
                // fileName may carry the appended ".txt", so extensionless files are read as text.
                // Only .txt (first line) and .doc have readers here; .docx, .pdf and other types
                // leave contentFirst null.
                if (fileName.toLowerCase().endsWith(".txt")) {
                    // 读.txt文件方法
                    contentFirst = CustomUtils.readLineFile(doc.getFilePath(), 1);
                } else if (fileName.toLowerCase().endsWith(".doc")) {
                    contentFirst = FileParser.readStringFromDoc(doc.getFilePath());
                } else if (fileName.toLowerCase().endsWith(".docx")) {
                    Log.e(TAG, "onBindData: 文件名称-为docx-》" + fileName);
                } else if (fileName.toLowerCase().endsWith(".pdf")) {
                }

                // 无法读取的文件显示为空内容
                if (contentFirst == null) {
                    // Null becomes an empty string and is cached too, so unreadable files are not
                    // read again on later binds.
                    contentFirst = "";
                }
                tvContent.setText(contentFirst);

                // 消息缓存到MyApplication中，防止重复打开
                MyApplication.getInstance().addFirstLineMap(doc.getFilePath(), contentFirst);
            }

        // The three built-in folder names are stored in English and replaced with localized
        // strings; any other folder name is shown unchanged.
        String folderName = CustomUtils.getFolderNamebyDocument(doc);
        if(folderName.equals("All_documents")){
            folderName = mContext.getResources().getString(R.string.all_documents);
        }else if(folderName.equals("Cloud_folder")){
            folderName = mContext.getResources().getString(R.string.cloud_folder);
        }else if(folderName.equals("Default_script_folder")){
            folderName = mContext.getResources().getString(R.string.default_script_folder);
        }
        tvFolderName.setText(folderName);
        ImageView ivDocumentIcon = holder.getView(R.id.iv_document_icon);//脚本文件夹小icon

        //设置云同步的标志
        View rlCloud = holder.getView(R.id.rl_cloud);
        ImageView ivCloud = holder.getView(R.id.iv_cloud);
        // Checks the raw folder name again, because folderName above may already hold the
        // localized text.
        if(CustomUtils.getFolderNamebyDocument(doc).equals("Cloud_folder")){
            ivCloud.setImageResource(R.mipmap.icon_folder_highlight_white);
            ivDocumentIcon.setImageResource(R.mipmap.icon_small_cloud);
        }else{
            ivCloud.setImageResource(R.drawable.icon_cloud);
            ivDocumentIcon.setImageResource(R.mipmap.icon_small_folder);
        }

        rlCloud.setTag(position);
        if(!rlCloud.hasOnClickListeners()) {
            rlCloud.setOnClickListener((View view) -> {
                if (onCloudClickListener != null) {
                    onCloudClickListener.onCloudListener(view, (int) view.getTag());
                }
            });
        }

        // 设置删除监听器
        View rlDelete = holder.getView(R.id.rl_delete);
        rlDelete.setTag(position);
        if(!rlDelete.hasOnClickListeners()) {
            rlDelete.setOnClickListener((View view) -> {
                if (onDeteleClickListener != null) {
                    onDeteleClickListener.onDeleteListener(view, (int) view.getTag());
                }
            });
        }

        // 设置上传状态功能

        ImageView ivUploadFail = holder.getView(R.id.iv_uploadfail);//上传失败
        ProgressBar progressbar = holder.getView(R.id.progressbar);//上传进度

        // Status 1 hides edit, more and small-window in both modes, so nothing can act on a file
        // mid-upload; statuses 0 and -1 differ only in the failure icon. Any other status matches
        // no case and leaves the views as the recycled row last had them.
        switch (doc.getLoadStatus()){
            case 0: // 未上传
                progressbar.setVisibility(View.GONE);
                if(isNormalMode){
                    rlSelect.setVisibility(View.GONE);
                    rlEdit.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.VISIBLE);
                    ivUploadFail.setVisibility(View.GONE);
                    rl_small_window_mode.setVisibility(View.VISIBLE);
                }else{
                    rlSelect.setVisibility(View.VISIBLE);
                    rlEdit.setVisibility(View.GONE);
                    ivMore.setVisibility(View.GONE);
                    ivUploadFail.setVisibility(View.GONE);
                    rl_small_window_mode.setVisibility(View.GONE);
                }
                break;
            case 1: // 上传中
                progressbar.setVisibility(View.VISIBLE);
                rlEdit.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
                ivUploadFail.setVisibility(View.GONE);
                rl_small_window_mode.setVisibility(View.GONE);
                if(isNormalMode){
                    rlSelect.setVisibility(View.GONE);
                }else{
                    rlSelect.setVisibility(View.VISIBLE);
                }
                break;
            case -1: // 上传失败
                progressbar.setVisibility(View.GONE);
                ivUploadFail.setVisibility(View.VISIBLE);
                if(isNormalMode){
                    rlSelect.setVisibility(View.GONE);
                    rlEdit.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.VISIBLE);
                    rl_small_window_mode.setVisibility(View.VISIBLE);
                }else{
                    rlSelect.setVisibility(View.VISIBLE);
                    rlEdit.setVisibility(View.GONE);
                    ivMore.setVisibility(View.GONE);
                    rl_small_window_mode.setVisibility(View.GONE);
                }

                break;

        }

    }

    //根据参数格式化日期
    @SuppressLint("SimpleDateFormat")
    private String getDate(long datetime) {
        // Builds a new formatter on each call, using the device's default locale and time zone;
        // output is year/month/day followed by 24-hour time to the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(datetime));
    }
    /**
     * @Description 用于处理【编辑按钮】点击后的回调函数
     */
    public interface onEditClickListener {
        /**
         * pos is the position read from the clicked view's tag when it was clicked.
         */
        void onEditListener(View view, int pos);
    }

    /**
     * @Description 用于处理【删除按钮】点击后的回调函数
     */
    public interface onDeteleClickListener {
        void onDeleteListener(View view, int pos);
    }

    /**
     * @Description 用于处理【云同步按钮】点击后的回调函数
     */
    public interface onCloudClickListener {
        void onCloudListener(View view, int pos);
    }

    /**
     * @Description 用于【更多按钮】点击后的回调
     */
    public interface onMoreClickListener {
        void onMoreListener(View view, int pos);
    }

    /**
     * @Description 用于小窗口模式按钮点击后的回调函数
     */
    public interface onSmallWindowModeListener{
        void onSmallWindowListener(View view, int pos);
    }
}
