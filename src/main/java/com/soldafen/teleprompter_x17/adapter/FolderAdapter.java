/*
 * Binds Folder items to a folder list used on phones and, with isPadMode, on tablets. Rows are
 * styled by position as well as by data: position 1 gets the cloud icon and is the only row that
 * can show the loading spinner or no-network icon. Positions 0, 1, and a Default_script_folder at
 * position 2, are highlighted when selected. setNoNetwork, setLoading and setSelectPostion store a
 * value and redraw every row; the pad-mode background follows selectPostion, independent of each
 * folder's own select flag.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Folder;
import com.soldafen.teleprompter_x17.custom.User;

import java.util.List;

public class FolderAdapter extends BaseRecyclerViewAdapter<Folder> {

    private static final java.lang.String TAG = "FolderAdapter";
    private onMoreClickLister mMoreClickListener;
    private boolean noNetwork = false;
    private boolean isLoading = false;
    private boolean isPadMode = false;//true是Pad模式，false是手机模式


    /**
     * Row that gets the highlight background, used only in pad mode; starts at the first row.
     */
    private int selectPostion = 0;

    public FolderAdapter(Context context, List<Folder> Datas) {
        super(context, Datas, R.layout.item_folder);
    }

    public FolderAdapter(Context context, List<Folder> Datas, boolean isPadMode) {
        super(context, Datas, R.layout.item_folder);
        this.isPadMode = isPadMode;
    }

    public void setSelectPostion(int selectPostion) {
        this.selectPostion = selectPostion;
        this.notifyDataSetChanged(); // 更新RecyclerView
    }

    public int getSelectPostion() {
        return this.selectPostion;
    }

    public void setNoNetwork(boolean b) {
        this.noNetwork = b;
        this.notifyDataSetChanged();
    }

    public void setLoading(boolean b) {
        this.isLoading = b;
        this.notifyDataSetChanged();
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, Folder folder, int position) {
        //设置云文件夹的图标
        ImageView ivFolderIcon = holder.getView(R.id.iv_folder);
        // The icon is chosen by position alone, whatever folder sits at index 1.
        if (position == 1) {
            ivFolderIcon.setImageResource(R.drawable.icon_cloud2);
        } else {
            ivFolderIcon.setImageResource(R.drawable.icon_folder);
        }
        // 设置文件夹名称
        TextView tvFolderName = holder.getView(R.id.tv_folder_name);
        String folderName = folder.getFile().getName();
        if (folderName.equals("All_documents")) {
            folderName = mContext.getResources().getString(R.string.all_script);
        } else if (folderName.equals("Cloud_folder")) {
            folderName = mContext.getResources().getString(R.string.cloud_script_folder);
        } else if (folderName.equals("Default_script_folder")) {
            folderName = mContext.getResources().getString(R.string.default_script_folder);
        }
        tvFolderName.setText(folderName);

        // 设置文件夹下包含的脚本数量
        TextView tvDocNum = holder.getView(R.id.tv_document_num);
        int documentNum = folder.getDocumentsNum();
        // Counts above 9999 are capped: 12000 shows as "9999+", 42 as "42".
        String documentNumText = documentNum > 9999 ? "9999+" : "" + documentNum;
        tvDocNum.setText(documentNumText);

        // 设置右侧小于号的样式
        ImageView enterIcon = holder.getView(R.id.iv_enter);

        ImageView ivMore = holder.getView(R.id.iv_more);
        // 设置监听器
        ivMore.setTag(position);
        // A new listener replaces the previous one on every bind; the position comes from the tag
        // set just above.
        ivMore.setOnClickListener((view) ->{
            if(mMoreClickListener != null){
                mMoreClickListener.onMoreClick(view, (int)view.getTag());
            }
        });

        // 设置【加载图标】与【网络错误图标】
        ImageView ivNoNetwork = holder.getView(R.id.iv_no_network);
        ProgressBar pb = holder.getView(R.id.progressbar);


        if (folder.isSelect()) {
            // A recycled row may still show the cloud folder's spinner or no-network icon.
            ivNoNetwork.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            // Among selected rows, the fixed rows are highlighted and lose the more button, while
            // any other selected folder stays unhighlighted and shows more instead.
            if (position == 0 || position == 1 || (position == 2 && folder.getFile().getName().equals("Default_script_folder"))) {
                holder.getView(R.id.iv_folder).setSelected(true);
                holder.getView(R.id.tv_folder_name).setSelected(true);
                holder.getView(R.id.iv_more).setVisibility(View.GONE);
                if (position == 1) {
                    // For a selected row 1, noNetwork takes precedence over isLoading.
                    if (noNetwork) {
                        ivNoNetwork.setVisibility(View.VISIBLE);
                        pb.setVisibility(View.GONE);
                    } else if (isLoading) {
                        ivNoNetwork.setVisibility(View.GONE);
                        pb.setVisibility(View.VISIBLE);
                    } else {
                        ivNoNetwork.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.getView(R.id.iv_folder).setSelected(false);
                holder.getView(R.id.tv_folder_name).setSelected(false);
                holder.getView(R.id.iv_more).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.tv_document_num).setVisibility(View.GONE);

            holder.getView(R.id.iv_enter).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.iv_folder).setSelected(false);
            holder.getView(R.id.tv_folder_name).setSelected(false);
            holder.getView(R.id.tv_document_num).setVisibility(View.VISIBLE);

            holder.getView(R.id.iv_enter).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_more).setVisibility(View.GONE);
            ivNoNetwork.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            // For an unselected row 1, both checks run in order, so when both flags are true the
            // no-network state set second is what remains.
            if (position == 1) {
                if (isLoading) {
                    holder.getView(R.id.tv_document_num).setVisibility(View.GONE);
                    holder.getView(R.id.iv_enter).setVisibility(View.GONE);
                    holder.getView(R.id.iv_more).setVisibility(View.GONE);
                    ivNoNetwork.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                }
                if (noNetwork) {
                    holder.getView(R.id.tv_document_num).setVisibility(View.GONE);
                    holder.getView(R.id.iv_enter).setVisibility(View.GONE);
                    holder.getView(R.id.iv_more).setVisibility(View.GONE);
                    ivNoNetwork.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                }
            }
        }

        // Pad mode hides the arrow and draws the highlight from selectPostion, which may differ
        // from the row whose folder is flagged selected.
        if(isPadMode){
            enterIcon.setVisibility(View.GONE);

            RelativeLayout rl_all = holder.getView(R.id.rl_all);
            if(selectPostion == position){
                rl_all.setBackgroundResource(R.drawable.shape_item_bg);
            }else{
                rl_all.setBackground(null);
            }
        }

        // Runs last, so it overrides the states above: when the user has no email, row 1 is always
        // highlighted and its count hidden.
        if(User.getInstance().getEmail() == null && position == 1){
            holder.getView(R.id.iv_folder).setSelected(true);
            holder.getView(R.id.tv_folder_name).setSelected(true);
            holder.getView(R.id.tv_document_num).setVisibility(View.GONE);

        }
    }



    /**
     * @Description 设置【更多】按钮点击后的监听回调
     */
    public void setonMoreClickListener(onMoreClickLister onMoreClickListener) {
        this.mMoreClickListener = onMoreClickListener;
    }

    /**
     * @Description 【更多按钮】点击后的回调
     */
    public interface onMoreClickLister {
        /**
         * pos is the position stored in the more icon's tag on its latest bind.
         */
        void onMoreClick(View view, int pos);
    }
}
