/*
 * Binds Folder items to a list for choosing a target folder, highlighting the row whose file path
 * matches the folder passed in. Both constructors find that row once by comparing absolute paths
 * and keep its index; the second also turns on pad mode, which hides each row's document count and
 * arrow.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Folder;

import java.util.List;

public class FolderChoiceAdapter extends BaseRecyclerViewAdapter<Folder> {

    private static final java.lang.String TAG = "FolderAdapter";
    private Folder folder;
    /**
     * Index of the matching folder, or -1 when none matches, in which case no row is highlighted.
     */
    private int targetPosition = -1;
    private boolean isPadMode = false;

    public FolderChoiceAdapter(Context context , List<Folder> Datas, Folder mTargetFolder) {
        super(context, Datas, R.layout.item_folder_choice);

        this.folder = mTargetFolder;
        // Stops at the first match, so with duplicate paths only the earliest row is marked; the
        // index is not recomputed if the list changes later.
        for (int i = 0; i < Datas.size(); i++) {
            if (Datas.get(i).getFile().getAbsolutePath().equals(mTargetFolder.getFile().getAbsolutePath())) {
                targetPosition = i;
                break;
            }
        }
    }

    public FolderChoiceAdapter(Context context , List<Folder> Datas, Folder mTargetFolder, boolean isPadMode) {
        super(context, Datas, R.layout.item_folder_choice);

        this.folder = mTargetFolder;
        this.isPadMode = isPadMode;

        for (int i = 0; i < Datas.size(); i++) {
            if (Datas.get(i).getFile().getAbsolutePath().equals(mTargetFolder.getFile().getAbsolutePath())) {
                targetPosition = i;
                break;
            }
        }
    }

    /**
     * Returns -1 when the target folder was not in the list at construction.
     */
    public int getTargetPosition(){
        return targetPosition;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, Folder folder, int position) {

        //获取每个批量文件夹选择中的右侧小箭头，准备选择隐藏
        ImageView iv_enter = holder.getView(R.id.iv_enter);

        // 设置文件夹为普通的图标
        ImageView ivFolderIcon = holder.getView(R.id.iv_folder);
        ivFolderIcon.setImageResource(R.drawable.icon_folder);

        // 设置文件夹名称
        TextView tvFolderName = holder.getView(R.id.tv_folder_name);
        String folderName = folder.getFile().getName();
        if(folderName.equals("All_documents")){
            folderName = mContext.getResources().getString(R.string.all_documents);
        }else if(folderName.equals("Cloud_folder")){
            folderName = mContext.getResources().getString(R.string.cloud_folder);
        }else if(folderName.equals("Default_script_folder")){
            folderName = mContext.getResources().getString(R.string.default_script_folder);
        }
        tvFolderName.setText(folderName);

        // 设置文件夹下包含的剧本数量
        TextView tvDocNum = holder.getView(R.id.tv_document_num);
        int documentNum = folder.getDocumentsNum();
        // Same cap as the folder list: 12000 shows as "9999+".
        String documentNumText = documentNum > 9999?"9999+" : ""+documentNum;
        tvDocNum.setText(documentNumText);

        // Row 0 is never highlighted, even when it is the target; with targetPosition 0 every row
        // stays plain.
        if( position == 0 || position != targetPosition){
            ivFolderIcon.setSelected(false);
            tvFolderName.setSelected(false);
        } else {
            ivFolderIcon.setSelected(true);
            tvFolderName.setSelected(true);
        }

        // 手机模式与pad模式
        if(isPadMode){
            tvDocNum.setVisibility(View.GONE);
            iv_enter.setVisibility(View.GONE);

        }else{
            tvDocNum.setVisibility(View.VISIBLE);
            iv_enter.setVisibility(View.VISIBLE);

        }
    }

}
