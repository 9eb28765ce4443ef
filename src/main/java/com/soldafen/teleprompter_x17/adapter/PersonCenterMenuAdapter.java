/*
 * Shows a menu of PersonCenterMenuBean entries, each with an icon, a name, and a highlight
 * background when the entry is selected. The adapter itself is the click listener, attached once
 * when each row view is created, and it reports the position stored in the row's tag on its latest
 * bind to the optional OnItemClickListener. setDisplayDot toggles a dot that only the last entry
 * can show.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.PersonCenterMenuBean;

import java.util.ArrayList;
import java.util.List;

public class PersonCenterMenuAdapter extends RecyclerView.Adapter<PersonCenterMenuAdapter.ViewHolder> implements  View.OnClickListener
{
    private static final String TAG = "PersonCenterMenuAdapter";
    private List<PersonCenterMenuBean> personCenterMenuBeans = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private boolean isDisplayDot = false;


    public PersonCenterMenuAdapter(List<PersonCenterMenuBean> data) {
        // The list is kept by reference, so later changes to it appear once the adapter is
        // notified; it must not be null, as its size drives getItemCount.
        personCenterMenuBeans = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDisplayDot(boolean displayDot) {
        isDisplayDot = displayDot;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PersonCenterMenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_center_menu, parent, false);
        view.setOnClickListener(this);
        PersonCenterMenuAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonCenterMenuAdapter.ViewHolder holder, int position) {
        // The tag is refreshed on every bind so onClick reports the current position of a recycled
        // row.
        holder.itemView.setTag(position);
        PersonCenterMenuBean data = personCenterMenuBeans.get(position);

        holder.tvName.setText(data.getItemName());
        holder.ivPhoto.setImageResource(data.getItemImg());

        if(data.isSelect()){
            holder.rlToatal.setBackgroundResource(R.drawable.shape_item_bg);
        }else{
            holder.rlToatal.setBackground(null);
        }

        // The dot appears only on the last entry and only while isDisplayDot is true; with three
        // entries that is row 2.
        if(position == personCenterMenuBeans.size() - 1 && isDisplayDot){
            holder.ivDot.setVisibility(View.VISIBLE);
        }else{
            holder.ivDot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return personCenterMenuBeans.size();
    }


    @Override
    public void onClick(View view) {
        // Does nothing until a listener is set; the position is the tag from the clicked row's
        // most recent bind.
        if(onItemClickListener!=null){
            onItemClickListener.itemClickListener((int) view.getTag());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvName;

        RelativeLayout rlToatal;
        ImageView ivDot;

        public  ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            rlToatal = itemView.findViewById(R.id.rl_total_item);
            ivDot = itemView.findViewById(R.id.iv_dot);
        }
    }

    public interface OnItemClickListener {
        void itemClickListener(int position);
    }
}
