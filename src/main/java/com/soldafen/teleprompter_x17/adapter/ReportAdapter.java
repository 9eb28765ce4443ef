/*
 * Shows a list of Report entries as image tiles in a RecyclerView. A photo entry shows the image
 * at its file path together with a remove icon, and any other entry shows an add image with no
 * remove icon. Tapping the remove icon deletes that entry from the list and redraws every tile.
 * Tapping a non-photo tile is passed, with its position, to the registered OnItemClickListener.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Report;

import java.io.File;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private static final String TAG = "ReportAdapter";

    /**
     * Held by reference, so a removal made here also changes the list the caller passed in.
     */
    private List<Report> reports;

    private OnItemClickListener listener;

    public ReportAdapter(List<Report> reports) {
        this.reports = reports;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The remove icon is made visible again here because a recycled holder may still have it
        // set to GONE from a non-photo entry.
        if (reports.get(position).isPhoto()) {
            holder.ivPhoto.setImageURI(Uri.fromFile(new File(reports.get(position).getFilePath())));
            holder.ivMinus.setVisibility(View.VISIBLE);
            holder.ivMinus.setImageResource(R.mipmap.icon_remove);
        } else {
            holder.ivPhoto.setImageResource(R.mipmap.icon_img_add);
            holder.ivMinus.setVisibility(View.GONE);
        }

        // A full refresh after removal makes every remaining tile bind again with its new index.
        holder.ivMinus.setOnClickListener(view -> {
            reports.remove(position);
            notifyDataSetChanged();
        });
        holder.ivPhoto.setOnClickListener(view -> {
            // Photo tiles ignore taps. Only the add tile reaches the listener, and the tap is
            // dropped when no listener is set.
            if (!reports.get(position).isPhoto()) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPhoto,ivMinus;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv_photo);
            ivMinus = view.findViewById(R.id.iv_minus);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
