/*
 * Collects a feedback text and up to three photos, then posts them with the signed-in email. The
 * list `reports` always ends with one placeholder entry (empty path, not a photo), which the grid
 * shows as its add tile. Picked photos are inserted in front of it. Tapping any tile opens the
 * camera-or-album choice, which checks or requests the matching permission. The chosen launcher's
 * result then goes to addPhoto. Submitting compresses the photo files and attaches up to three as
 * encoded strings. On a 200 reply the text and photos are reset to the single placeholder.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.ReportAdapter;
import com.soldafen.teleprompter_x17.custom.ExplainDialog;
import com.soldafen.teleprompter_x17.custom.ReplacePhotoDialog;
import com.soldafen.teleprompter_x17.custom.Report;
import com.soldafen.teleprompter_x17.custom.ResultDescribeDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.ImageUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;
import com.soldafen.teleprompter_x17.utils.TakeCameraUri;
import com.soldafen.teleprompter_x17.utils.getPhotoFromPhotoAlbum;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 反馈与建议（平板）：文字加最多三张照片，用本页的提交按钮发送，发送后留在个人中心。
 */
public class ReportAndSuggestionFragment extends Fragment {

    private EditText etSuggestion;
    /**
     * Shared with the adapter. The placeholder stays last because photos are always added at index
     * 0.
     */
    private final List<Report> reports = new ArrayList<>();
    private ReportAdapter adapter;

    /**
     * Result launchers must be registered before the fragment is created, so both are field
     * initializers. A null uri, as from a cancelled capture, adds nothing.
     */
    private final ActivityResultLauncher<Object> cameraLauncher = registerForActivityResult(new TakeCameraUri(), uri -> {
        if (uri != null) {
            addPhoto(getPhotoFromPhotoAlbum.getRealPathFromUri(requireContext(), uri));
        }
    });

    /**
     * Only an OK result that carries data is used. The picked uri is turned into a file path, and
     * addPhoto drops a null path.
     */
    private final ActivityResultLauncher<Intent> albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
            addPhoto(getPhotoFromPhotoAlbum.getRealPathFromUri(requireContext(), result.getData().getData()));
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_and_suggestion, container, false);
        etSuggestion = view.findViewById(R.id.et_suggestion);
        TextView tvTextLength = view.findViewById(R.id.tv_text_length);
        RecyclerView recyclerView = view.findViewById(R.id.recycleview);
        // Reset on every view creation so a recreated view starts again from the lone placeholder
        // instead of adding a second one.
        reports.clear();
        reports.add(new Report("", false));
        // Four columns hold the three photos and the placeholder in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new ReportAdapter(reports);
        recyclerView.setAdapter(adapter);
        // Every tile, photo or placeholder, opens the chooser; the clicked index is not used.
        adapter.setOnItemClickListener((v, index) -> showChooseDialog());
        etSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the untrimmed text, so spaces and line breaks count toward the
                // shown total.
                tvTextLength.setText(s.toString().length() + "/500");
            }
        });
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // Text made only of whitespace counts as empty and is not sent.
            if (etSuggestion.getText().toString().trim().length() > 0) {
                submitSuggest();
            } else {
                toast(R.string.please_input_suggestion);
            }
        });
        return view;
    }

    private void toast(int message) {
        Toast.makeText(requireContext(), getResources().getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null path (a uri that could not be resolved) is ignored. Inserting at 0 keeps the
     * placeholder as the last tile.
     */
    private void addPhoto(String path) {
        if (path != null) {
            reports.add(0, new Report(path, true));
            adapter.notifyDataSetChanged();
        }
    }

    private void showChooseDialog() {
        // A size of 4 means three photos plus the placeholder, so a fourth photo is refused before
        // any dialog opens.
        if (reports.size() >= 4) {
            toast(R.string.report_photo_num_limit);
            return;
        }
        ReplacePhotoDialog replacePhotoDialog = new ReplacePhotoDialog();
        replacePhotoDialog.setSetChooseWay(way -> {
            // Way 0 is the camera; any other value is the album. The album permission depends on
            // the API level: READ_MEDIA_IMAGES from TIRAMISU on, and read plus write external
            // storage below it.
            String[] permissions = way == 0 ? new String[]{Manifest.permission.CAMERA}
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Wrapping the launch lets the same action run whether the permission is already held
            // or is granted later from the explanation dialog.
            Runnable pick = way == 0 ? () -> cameraLauncher.launch(null)
                    : () -> albumLauncher.launch(new Intent(Intent.ACTION_PICK).setType("image/*"));
            if (CustomUtils.checkPermission(requireContext(), permissions)) {
                pick.run();
                return;
            }
            // Without the permission, an explanation is shown first. Its go-setting action
            // requests the permissions at run time and picks only if the emitted result is
            // granted; otherwise it shows a denial toast.
            ExplainDialog dialog = new ExplainDialog(getResources().getString(way == 0 ? R.string.no_camera_permission : R.string.no_write_read_permission),
                    getResources().getString(way == 0 ? R.string.no_camera_permission_message : R.string.no_write_read_permission_message));
            dialog.setGoSetting(() -> new RxPermissions(requireActivity()).request(permissions).subscribe(granted -> {
                if (granted) {
                    pick.run();
                } else {
                    toast(R.string.prompt_been_denied);
                }
            }));
            dialog.show(getParentFragmentManager(), "explainDialog");
        });
        replacePhotoDialog.show(getParentFragmentManager(), "replacephotodialog");
    }

    private void submitSuggest() {
        // Stays on screen until the server replies or the request fails.
        ResultDescribeDialog sendingDialog = new ResultDescribeDialog(R.mipmap.icon_send, getResources().getString(R.string.sendding_request));
        sendingDialog.show(getParentFragmentManager(), "submitSendDialog");
        Map<String, String> params = new HashMap<>();
        params.put("emailName", User.getInstance().getEmail());
        params.put("FeedbackContent", etSuggestion.getText().toString().trim());
        List<String> filePaths = new ArrayList<>();
        // Only photo entries are collected; the placeholder has isPhoto false.
        for (Report report : reports) {
            if (report.isPhoto()) {
                filePaths.add(report.getFilePath());
            }
        }
        List<File> compressed = new ArrayList<>();
        // One key per image, so at most three images are sent, in the order the compressor emitted
        // the files.
        String[] keys = {"imageData", "imageDataSecond", "imageDataThird"};
        ImageUtils.compressWithRx(requireContext(), filePaths, new Observer<File>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(File file) {
                compressed.add(file);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                // For example, two compressed files fill imageData and imageDataSecond, and
                // imageDataThird is left out of the request entirely. A fourth file would be
                // skipped by the keys bound.
                for (int i = 0; i < compressed.size() && i < keys.length; i++) {
                    params.put(keys[i], CustomUtils.fileToBinStr(compressed.get(i)));
                }
                OKHttpUtils.build().postOkHttp("http://feedback.example:8020/Feedback/SaveTeleprompterFeedback", params).setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        sendingDialog.dismiss();
                        toast(R.string.check_network_please);
                    }

                    @Override
                    public void onResponse(String json) {
                        sendingDialog.dismiss();
                        // Any code other than 200 keeps the text and photos as they are, so the
                        // same feedback can be sent again.
                        if (OKHttpUtils.getRespondCode(json) == 200) {
                            new ResultDescribeDialog(R.mipmap.icon_right, getResources().getString(R.string.submiited))
                                    .show(getParentFragmentManager(), "submittedDialog");
                            // Clears the form back to the state onCreateView builds: no text and
                            // the lone placeholder.
                            etSuggestion.setText("");
                            reports.clear();
                            reports.add(new Report("", false));
                            adapter.notifyDataSetChanged();
                        } else {
                            toast(R.string.submit_suggestion_fail);
                        }
                    }
                });
            }
        });
    }
}
