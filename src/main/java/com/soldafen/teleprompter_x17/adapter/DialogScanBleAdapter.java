/*
 * Shows Bluetooth LE devices found by a scan, one row per BleDevice with its name and an add icon.
 * Tapping the icon reports the row position through the optional onClickAddListener, and that
 * position indexes the list last given to the adapter. setBleDevices swaps the list and redraws
 * all rows, and a null list shows none.
 */
package com.soldafen.teleprompter_x17.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;

import java.util.List;

import soldafen.clj.fastble.data.BleDevice;

public class DialogScanBleAdapter extends RecyclerView.Adapter<DialogScanBleAdapter.ViewHolder> {
    
    private List<BleDevice> bleDevices;
    
    private static final String TAG = "DialogImportDucumentAda";
    
    
    
    
    public DialogScanBleAdapter(List<BleDevice> bleDevices) {
        this.bleDevices = bleDevices;
    }
    
    public void setBleDevices(List<BleDevice> bleDevices) {
        this.bleDevices = bleDevices;
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_ble, parent, false);
        return new ViewHolder(inflate);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BleDevice bleDevice = bleDevices.get(position);
        holder.tvBleName.setText(bleDevice.getName());
        
        
        // A new listener is attached on every bind and captures that bind's position, replacing
        // the one left from the holder's previous row. With no listener registered, the tap does
        // nothing.
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickAddListener != null) {
                    onClickAddListener.clickAdd(position);
                }
            }
        });
        
    }
    
    @Override
    public int getItemCount() {
        // Treating null as zero rows lets the adapter be created or reset before any device list
        // exists.
        if (bleDevices == null) {
            return 0;
        }
        return bleDevices.size();
    }
    private onClickAddListener onClickAddListener;
    
    /**
     * Optional; it may be set or replaced at any time, because the click handler reads the field
     * when the tap happens.
     */
    public void setOnClickAddListener(DialogScanBleAdapter.onClickAddListener onClickAddListener) {
        this.onClickAddListener = onClickAddListener;
    }
    
    public interface onClickAddListener {
        void clickAdd(int pos);
    }
    /**
     * Holds the name text and add icon, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        
        TextView tvBleName;
        ImageView ivAdd;
    
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBleName = itemView.findViewById(R.id.tv_ble_name);
            ivAdd = itemView.findViewById(R.id.iv_add);
        }
    }
}
