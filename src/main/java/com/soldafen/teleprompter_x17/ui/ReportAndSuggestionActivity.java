/*
 * Collects a feedback text and up to three photos, then sends them to a feedback server. Photos
 * come from the camera or the gallery after a permission check. When a permission is missing, an
 * explain dialog asks for it. Each chosen photo's path is inserted at the front of the reports
 * list, ahead of the empty-path entry added in onCreate. On submit, the photo paths are read from
 * that list and compressed through ImageUtils. The results are turned into strings with
 * CustomUtils.fileToBinStr and posted with the user's email and the text. The reply code picks a
 * toast or a success dialog, which the main-thread handler closes, along with the page, one second
 * later.
 */
package com.soldafen.teleprompter_x17.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈页面
 *
 */
public class ReportAndSuggestionActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ReportAndSuggestionActi";
    private TextView tvTitle;
    private TextView tvRight;

    private EditText etSuggestion;
    private RecyclerView recycleview;
    /**
     * Holds chosen photos followed by one empty-path entry and is handed to the adapter, so
     * notifyDataSetChanged is needed after each insert; as filled here, a size of n means n-1
     * photos, and the size<4 checks cap it at three.
     */
    private List<Report> reports = new ArrayList<>();
    private ReportAdapter adapter;
    private TextView tvTextLength;

    //读取写入权限，运行时权限
    private String[] permissions;
    /**
     * Created only when the server answers 200, just before DIALOG_DISMISS is queued, so it is set
     * by the time the handler reads it.
     */
    private ResultDescribeDialog submittedDialog;

    private static final int DIALOG_DISMISS = 102;
    //主线程Handler
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DIALOG_DISMISS:
                    submittedDialog.dismiss();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_and_suggestion);
        //找到控件
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        etSuggestion = findViewById(R.id.et_suggestion);
        recycleview = findViewById(R.id.recycleview);
        tvTextLength = findViewById(R.id.tv_text_length);
        //点击事件
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvRight.setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.feedback_and_suggestion));
        tvRight.setText(getResources().getString(R.string.submit));
        // Seed entry with an empty path; photos are inserted before it, and submitSuggest treats
        // an empty path at index 0 as "no photos".
        reports.add(new Report("",false));

        // Four columns, so three photos plus the seed entry fit in one row.
        recycleview.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ReportAdapter(reports);
        recycleview.setAdapter(adapter);
        adapter.setOnItemClickListener(new ReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                Log.e(TAG, "onItemClick: 点击了-->"+index);
                // Every item opens the same chooser whatever its index; the index is only logged.
                showChooseDialog();
            }
        });

        etSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count against 500, e.g. 12 typed characters read
                // "12/500".
                tvTextLength.setText(s.toString().length()+"/500");
            }
        });

        // On API 33 and later, gallery access needs READ_MEDIA_IMAGES; older versions use the
        // external storage read/write pair. The array serves both the check and the RxPermissions
        // request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }else{
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    /**
     * 选择操作，相册还是相机
     */
    private void showChooseDialog() {
        ReplacePhotoDialog replacePhotoDialog = new ReplacePhotoDialog();
        replacePhotoDialog.show(getSupportFragmentManager(),"replacephotodialog");
        replacePhotoDialog.setSetChooseWay(new ReplacePhotoDialog.SetChooseWay() {
            @Override
            public void chooseWay(int way) {
                // Way 0 is the camera and 1 the gallery; any other value does nothing.
                switch (way){
                    case 0:
                        //判断是否有相机权限
                        if(CustomUtils.checkPermission(ReportAndSuggestionActivity.this,new String[]{Manifest.permission.CAMERA})){
                            //获取照片
                            getPicFromCamera();
                        }else{
                            //拍照权限说明
                            showCameraExplain();
                        }
                        break;
                    case 1:
                        //判断读写权限
                        if(CustomUtils.checkPermission(ReportAndSuggestionActivity.this,permissions)){
                            //选择图片
                            selectPhoto();
                        }else{
                            showWriteReadExplain();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 读写权限说明
     */
    private void showWriteReadExplain() {
        ExplainDialog dialog = new ExplainDialog(getResources().getString(R.string.no_write_read_permission),getResources().getString(R.string.no_write_read_permission_message));
        dialog.setGoSetting(new ExplainDialog.GoSetting() {
            @Override
            public void setting() {
                // RxPermissions emits true only when every listed permission is granted, and then
                // goes straight on to the gallery picker.
                new RxPermissions(ReportAndSuggestionActivity.this).request(permissions).subscribe(aBoolean -> {
                    if(aBoolean){
                        selectPhoto();
                    }else{
                        Toast.makeText(ReportAndSuggestionActivity.this, getResources().getString(R.string.prompt_been_denied), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), "writeAndReadExplainDialog");
    }

    /**
     * 拍照权限说明
     */
    private void showCameraExplain() {
        ExplainDialog dialog = new ExplainDialog(getResources().getString(R.string.no_camera_permission),getResources().getString(R.string.no_camera_permission_message));
        dialog.setGoSetting(new ExplainDialog.GoSetting() {
            @Override
            public void setting() {
                Log.e(TAG, "showCameraExplain: 点击了 去设置");
                // Same flow for the camera: a grant leads directly to taking a photo, a denial to
                // a toast.
                new RxPermissions(ReportAndSuggestionActivity.this).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                  if(aBoolean){
                      //可以拍照了
                      getPicFromCamera();
                  }else{
                      Toast.makeText(ReportAndSuggestionActivity.this, getResources().getString(R.string.prompt_been_denied), Toast.LENGTH_SHORT).show();
                  }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), "cameraExplainDialog");
    }

    /**
     * 拍照获取Uri
     */
    private void getPicFromCamera() {
        //判断照片数量
        if(reports.size()<4){
            // The size check allows this only below 4 entries, i.e. at most two photos plus the
            // seed entry; the contract is launched with a null input.
            mLauncherCameraUri.launch(null);
        }else{
            Toast.makeText(this, getResources().getString(R.string.report_photo_num_limit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册获取图片
     */
    private void selectPhoto() {
        // Same limit as the camera: with size 4 (three photos and the seed entry) a toast is shown
        // instead of the picker.
        if(reports.size()<4){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            launcher.launch(intent);
        }else{
            Toast.makeText(this, getResources().getString(R.string.report_photo_num_limit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择图片回调
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The launcher is registered as a field initializer, which AndroidX requires before
            // the activity starts. A cancelled pick or one without data adds nothing; a Uri that
            // can't be resolved to a path is also dropped.
            if(result.getData() != null && result.getResultCode() == RESULT_OK){
                String photoPath = getPhotoFromPhotoAlbum.getRealPathFromUri(ReportAndSuggestionActivity.this, result.getData().getData());
                Log.e(TAG, "onActivityResult: photoPath-->"+photoPath);
                if(photoPath != null){
                    // Inserting at index 0 keeps the newest photo first and the seed entry last,
                    // which is the layout submitSuggest relies on.
                    reports.add(0,new Report(photoPath,true));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    });


    /**
     * 获取照片Uri的回调
     */
    ActivityResultLauncher<Object> mLauncherCameraUri = registerForActivityResult(new TakeCameraUri(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // A null Uri adds nothing, and a Uri whose path can't be resolved is skipped, just as
            // in the gallery callback.
            if(uri != null){
                Log.e(TAG, "onActivityResult: uri->"+uri.toString());
                String photoPath = getPhotoFromPhotoAlbum.getRealPathFromUri(ReportAndSuggestionActivity.this, uri);
                Log.e(TAG, "onActivityResult: photoPath-->"+photoPath);
                if(photoPath != null){
                    reports.add(0,new Report(photoPath,true));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    });

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
                finish();
        } else if (id == R.id.tv_right) {
                // The trimmed text must be non-empty, so input made only of spaces gets the prompt
                // instead of a send.
                if(etSuggestion.getText().toString().trim().length()>0){
                    submitSuggest();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.please_input_suggestion), Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * 提交建议
     */
    private void submitSuggest() {
        // Shown first; each path below that ends the send (compression error, network error, or
        // any response) dismisses it.
        ResultDescribeDialog submitSendDialog = new ResultDescribeDialog(R.mipmap.icon_send,getResources().getString(R.string.sendding_request));
        submitSendDialog.show(getSupportFragmentManager(),"submitSendDialog");

        String BASE_URL = "http://feedback.example:8020/Feedback/SaveTeleprompterFeedback";
        Log.e(TAG, "submitSuggest: 反馈与建议--手机--url-->"+BASE_URL);
        // Photos sit at the front and the seed entry last, so size n means n-1 photos. Size 2
        // takes index 0, size 3 takes 0 and 1, and size 4 takes 0, 1 and 2. With only the seed
        // entry, index 0 has an empty path and no file is sent.
        List<String> filePaths = new ArrayList<>();
        List<File> lubanList = new ArrayList<>();
        Map<String,String> params = new HashMap<>();
        // Sent as read from the User singleton, which SettingActivity shows is null when no one is
        // logged in.
        params.put("emailName",User.getInstance().getEmail());
        params.put("FeedbackContent",etSuggestion.getText().toString().trim());
        //判断列表里面有多少照片
        if(!(reports.get(0).getFilePath().equals(""))){
            filePaths.add(reports.get(0).getFilePath());
        }
        if(reports.size()>2){
            filePaths.add(reports.get(1).getFilePath());
        }
        if(reports.size()>3){
            filePaths.add(reports.get(2).getFilePath());
        }
        //压缩多张图片
        ImageUtils.compressWithRx(ReportAndSuggestionActivity.this, filePaths, new Observer<File>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(File file) {
                // Collected as each compressed file arrives; onComplete reads the list only after
                // all of them are done.
                lubanList.add(file);
            }

            @Override
            public void onError(Throwable e) {
                // A photo that can't be compressed ends the send, which is reported.
                submitSendDialog.dismiss();
                Toast.makeText(ReportAndSuggestionActivity.this, getResources().getString(R.string.submit_suggestion_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                //添加照片
                if(lubanList.size()>0){
                    // Up to three compressed files map to imageData, imageDataSecond and
                    // imageDataThird, in the order onNext delivered them. With no photos, only the
                    // email and text are posted.
                    params.put("imageData",CustomUtils.fileToBinStr(lubanList.get(0)));
                }
                if(lubanList.size()>1){
                    params.put("imageDataSecond",CustomUtils.fileToBinStr(lubanList.get(1)));
                }
                if(lubanList.size()>2){
                    params.put("imageDataThird",CustomUtils.fileToBinStr(lubanList.get(2)));
                }
                // The callback's onError is treated as a network problem; onResponse hands the
                // body to getRespondCode to pick the outcome.
                OKHttpUtils.build().postOkHttp(BASE_URL,params).setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        submitSendDialog.dismiss();
                        Toast.makeText(ReportAndSuggestionActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String json) {
                        Log.e(TAG, "onResponse: 反馈建议返回json--->"+json);
                        submitSendDialog.dismiss();
                        int respondCode = OKHttpUtils.getRespondCode(json);
                        // 200 is success, 404 and -1 get their own messages, and any other code
                        // shows the raw reply text in a toast.
                        switch (respondCode){
                            case 200:
                                //建议提交成功。
                                submittedDialog = new ResultDescribeDialog(R.mipmap.icon_right,getResources().getString(R.string.submiited));
                                submittedDialog.show(getSupportFragmentManager(),"submittedDialog");
                                // The one-second delay keeps the success dialog visible before the
                                // handler dismisses it and finishes the page.
                                handler.sendEmptyMessageDelayed(DIALOG_DISMISS,1000);
                                break;
                            case 404:
                                //提交的反馈不能为空。
                                Toast.makeText(ReportAndSuggestionActivity.this, getResources().getString(R.string.please_input_suggestion), Toast.LENGTH_SHORT).show();
                                break;
                            case -1:
                                Toast.makeText(ReportAndSuggestionActivity.this,getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(ReportAndSuggestionActivity.this, json, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Removing all messages before super.onDestroy stops a queued DIALOG_DISMISS from dismissing a
     * dialog and finishing an activity that is already destroyed.
     */
    @Override
    protected void onDestroy() {
        //清除消息
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
