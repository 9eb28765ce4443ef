/*
 * Dialog that scans for BLE devices, lists them as they are found and lets the user pick one. A
 * scan starts as soon as the view is created, and the progress bar stays visible while a scan
 * runs. Each device found is appended to one list that DialogScanBleAdapter shares. Picking a row
 * hands that device to the OnConnectBleListener and closes the dialog. The rescan button clears
 * the list and starts a new scan only if 7 seconds have passed since the last start. Any scan
 * still running is cancelled when the dialog stops.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.DialogScanBleAdapter;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.util.ArrayList;
import java.util.List;

import soldafen.clj.fastble.BleManager;
import soldafen.clj.fastble.callback.BleScanCallback;
import soldafen.clj.fastble.data.BleDevice;
import soldafen.clj.fastble.data.BleScanState;
import soldafen.clj.fastble.scan.BleScanner;

public class BleScanListDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "BleScanListDialog";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * The adapter receives this same list object, which is cleared and appended to in place.
     */
    private List<BleDevice> bleDevices = new ArrayList<>();
    private DialogScanBleAdapter adapter;

    private OnConnectBleListener onConnectBleListener;

    public interface OnConnectBleListener{
        void connectBleListener(BleDevice bleDevice);
    }

    public void setOnConnectBleListener(OnConnectBleListener onConnectBleListener) {
        this.onConnectBleListener = onConnectBleListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_ble_scan_list, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView ivResearch = view.findViewById(R.id.iv_research);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        ivResearch.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        adapter = new DialogScanBleAdapter(bleDevices);
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The listener runs before dismiss and reads the device from the shared list by its
        // adapter position.
        adapter.setOnClickAddListener(position->{
            if (onConnectBleListener != null) {
                onConnectBleListener.connectBleListener(bleDevices.get(position));
            }
            dismiss();
        });

        progressBar = view.findViewById(R.id.progressbar);

        startScan();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * startScan sets this to false, and the delayed runnable sets it back 7 seconds later.
     */
    private boolean isCanRescan = true;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_research) {
            // The list is emptied even when no new scan starts.
            bleDevices.clear();
            adapter.setBleDevices(bleDevices);
            if (isCanRescan) {
                startScan();
            } else {
                // Inside the 7-second window the current scan is not restarted, so while it still
                // runs its callback keeps filling the emptied list.
                BleScanner.getInstance().clearScanDevice();
            }
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Bound to the looper of the thread that creates the dialog object, where the re-enable
     * runnable later runs.
     */
    Handler handler =  new Handler(Looper.myLooper());
    // A new scan is allowed again 7 seconds after the last one started
    Runnable runnable = () -> isCanRescan = true;
    private void startScan() {
        isCanRescan = false;
        // Clears any pending re-enable before posting a new one, so only one is queued and it
        // counts from this start.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 1000 * 7);
        // A scan still in progress is cancelled before the new one is requested.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        // Resets the same scan time value that MyApplication sets to 0 at startup.
        CustomUtils.setScanTime(0);
        BleManager.getInstance().scan(bleScanCallback);
    }

    /**
     * The callbacks touch progressBar and adapter directly, so both must already be set in
     * onViewCreated before startScan runs.
     */
    BleScanCallback bleScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            Log.e(TAG, "onScanning: bleDevice->" + bleDevice.getName() + "/" + bleDevice.getMac());
            // There is no duplicate check here. Every reported device is appended, and the whole
            // list is handed to the adapter again.
            bleDevices.add(bleDevice);
            adapter.setBleDevices(bleDevices);
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // A scan still running when the dialog stops is cancelled, so it does not outlive the
        // dialog.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }
}
