/*
 * Binds a list of items to rows inflated from one layout resource, leaving how each row is filled
 * to a subclass's onBindData. RecyclerView calls onCreateViewHolder to inflate a row, then
 * onBindViewHolder, which attaches the row's click handler and hands the item at that position to
 * the subclass. getItemCount reports the list size. The click listener is read when a tap happens,
 * not when the row is bound, so it can be set or replaced at any time.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of rows of one layout over the caller's own list (not a copy, so changes made to that
 * list show after a notify); a click on a row goes to the item click listener.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    private List<T> mData;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }

    public BaseRecyclerViewAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<T> getmData() {
        return mData;
    }

    /**
     * Replaces the list reference and redraws every row; null is allowed and gives zero rows,
     * because getItemCount counts a null list as empty.
     */
    public void setDatas(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    protected abstract void onBindData(RecyclerViewHolder holder, T item, int position);

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // The handler is reattached on every bind because holders are reused for other positions.
        // It reads getAdapterPosition at tap time, so a row that has moved since binding reports
        // its current index.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        onBindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
