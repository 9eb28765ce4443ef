/*
 * Builds a six-entry menu for the personal center, keeps one entry highlighted, and tells the
 * hosting PersonalCenterTabActivity which content to show. Index 6 is used for the profile page,
 * which opens from the avatar or the name. The fragment also shows and replaces the user's avatar,
 * stored at a per-email path inside the external cache dir. A camera shot is loaded and
 * recompressed to that path here. A gallery pick is handed to CropImageActivity along with the
 * path and reloaded from disk when the activity returns. A guest (no email) tapping the avatar or
 * name gets a login dialog instead, and missing camera or gallery permissions lead to an
 * explanation dialog that can request them at runtime.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.PersonCenterMenuAdapter;
import com.soldafen.teleprompter_x17.custom.ExplainDialog;
import com.soldafen.teleprompter_x17.custom.LoginFirstDialog;
import com.soldafen.teleprompter_x17.custom.ReplacePhotoDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.CropImageActivity;
import com.soldafen.teleprompter_x17.ui.LoginAndRegisterActivity;
import com.soldafen.teleprompter_x17.ui.PersonalCenterTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.MessageKey;
import com.soldafen.teleprompter_x17.utils.PersonCenterMenuBean;
import com.soldafen.teleprompter_x17.utils.TakeCameraUri;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 个人中心的选项菜单的fragment
 */
public class PersonCenterMenuFragment extends Fragment implements View.OnClickListener, ReplacePhotoDialog.SetChooseWay {

    private static final String TAG = "PersonCenterMenuFragmen";
    private RecyclerView recyclerView;
    private List<PersonCenterMenuBean> personCenterMenuBeans = new ArrayList<>();
    private PersonCenterMenuAdapter adapter;

    private ImageView ivUserPhoto;
    private TextView tvUserName;

    private PersonalCenterTabActivity activity;

    /**
     * Index of the content currently shown by the activity. Values 0 to 5 are menu rows and 6 is
     * the profile page. It starts at 0, matching the first row, which getData marks as selected.
     */
    private int currentPos = 0;
    /**
     * Set once in onViewCreated and shared by the initial load, saveImage, the crop request and
     * the crop result.
     */
    private String userPhotoPath;
    /**
     * Picked by SDK level in onViewCreated. chooseWay checks this array and showWriteReadExplain
     * requests it.
     */
    private String[] permissions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_person_center_menu, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        activity = (PersonalCenterTabActivity) getActivity();

        // Resolves to <external cache dir>/<email>/user_photo.jpg. For a guest the email is null,
        // and string concatenation turns it into a folder named "null".
        userPhotoPath = requireActivity().getExternalCacheDir().getAbsolutePath() + File.separator + User.getInstance().getEmail() + "/user_photo.jpg";
        // Fills the menu list before the adapter is built, because the adapter receives this same
        // list.
        getData();
        recyclerView = view.findViewById(R.id.recycleview_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        adapter = new PersonCenterMenuAdapter(personCenterMenuBeans);
        recyclerView.setAdapter(adapter);


        /**
         * 用户头像
         */
        ivUserPhoto = view.findViewById(R.id.iv_user_photo);
        ivUserPhoto.setOnClickListener(this);
        //设置头像
        if (FileUtils.isFileExists(userPhotoPath)) {
            Log.e(TAG, "onCreate: URI->" + Uri.fromFile(new File(userPhotoPath)));

            setImage(ivUserPhoto, Uri.fromFile(new File(userPhotoPath)), true);
        }


        tvUserName = view.findViewById(R.id.tv_user_name);
        // A logged-in user sees the nickname, or a fixed fallback text when it is null. A guest
        // sees the visitor string.
        if (User.getInstance().getEmail() != null) {
            //已登录
            if (User.getInstance().getNickName() != null) {
                tvUserName.setText(User.getInstance().getNickName());
            } else {
                tvUserName.setText("Example.Co");
            }


        } else {
            //未登录
            tvUserName.setText(getResources().getString(R.string.visitor_user));
        }


        tvUserName.setOnClickListener(this);

        adapter.setOnItemClickListener(new PersonCenterMenuAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(int position) {
                // Highlights only the tapped row. The activity is told to switch only when the
                // position changes, so tapping the current row does not reload its content.
                for (int i = 0; i < personCenterMenuBeans.size(); i++) {
                    if (i == position) {
                        personCenterMenuBeans.get(i).setSelect(true);
                    } else {
                        personCenterMenuBeans.get(i).setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();

                if (position != currentPos) {
                    activity.setContentChange(position);
                    currentPos = position;
                }
            }
        });

        // Android 13 and later use the media-images permission. Older versions use the storage
        // read and write permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    //读媒体图片
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            permissions = new String[]{
                    //存储 权限
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Clears every highlight. It is used when the profile page (index 6) is shown, since no menu
     * row stands for it.
     */
    public void setAllItemUnselected(){
        for(PersonCenterMenuBean personCenterMenuBean : personCenterMenuBeans){
            personCenterMenuBean.setSelect(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Syncs the highlight from outside without calling setContentChange. Updating currentPos keeps
     * later taps correct: after setMenuPostion(2), tapping row 2 does not reload the content.
     */
    public void setMenuPostion(int position){
        for (int i = 0; i < personCenterMenuBeans.size(); i++) {
            if (i == position) {
                personCenterMenuBeans.get(i).setSelect(true);
            } else {
                personCenterMenuBeans.get(i).setSelect(false);
            }
        }
        adapter.notifyDataSetChanged();

        if (position != currentPos) {
            currentPos = position;
        }
    }


    /**
     * 菜单列表数据
     */
    private void getData() {
        // The insertion order fixes the indices passed to setContentChange: 0 cloud, 1 account, 2
        // remote, 3 feedback, 4 about, 5 settings. Only the first entry starts selected.
        personCenterMenuBeans.add(new PersonCenterMenuBean(R.mipmap.icon_cloud, getResources().getString(R.string.cloud_folder_server), true));
        personCenterMenuBeans.add(new PersonCenterMenuBean(R.mipmap.icon_safe_account, getResources().getString(R.string.account_and_security), false));
        personCenterMenuBeans.add(new PersonCenterMenuBean(R.mipmap.icon_remote_control, getResources().getString(R.string.remote_manager), false));
        personCenterMenuBeans.add(new PersonCenterMenuBean(R.mipmap.icon_feedback, getResources().getString(R.string.feedback_and_suggestion), false));
        personCenterMenuBeans.add(new PersonCenterMenuBean(R.mipmap.icon_about, getResources().getString(R.string.about_us), false));
        personCenterMenuBeans.add(new PersonCenterMenuBean(R.mipmap.icon_setup, getResources().getString(R.string.setting), false));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Avatar tap: a guest gets the login dialog. Otherwise the fragment switches to the
        // profile page if it is not already there, and then always opens the photo chooser.
        if (id == R.id.iv_user_photo) {
            //点击头像
            if (User.getInstance().getEmail() == null) {
                //未登录
                showToLoginDialog();
            } else {
                setAllItemUnselected();
                if(currentPos != 6){
                    Log.e(TAG, "onClick: 点击头像");
                    currentPos = 6;
                    activity.setContentChange(6);
                }
                showReplacePhotoDialog();
            }

        } else if (id == R.id.tv_user_name) {

            // Name tap follows the same rules as the avatar but does not open the photo chooser.
            if (User.getInstance().getEmail() == null) {
                //未登录
                showToLoginDialog();
            } else {
                setAllItemUnselected();
                if(currentPos != 6){
                    Log.e(TAG, "onClick: 点击用户名");
                    currentPos = 6;
                    activity.setContentChange(6);
                }

            }

        }
    }

    private void showToLoginDialog(){
        LoginFirstDialog loginFirstDialog = new LoginFirstDialog(getActivity());
        loginFirstDialog.setOnToLogin(new LoginFirstDialog.OnToLogin() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing task before login starts,
                // and the host is also finished explicitly.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                requireActivity().finish();
            }
        });
        loginFirstDialog.show(requireActivity().getSupportFragmentManager(), "LoginFirstDialog");
    }


    /**
     * Loads the image with a circle crop and with memory and disk caching turned off. Reloading
     * the same file URI after the file is rewritten therefore shows the new picture instead of a
     * cached one.
     */
    private void setImage(ImageView imageView, Uri data, boolean isInitCreate) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.icon_user_default)
                .error(R.mipmap.icon_user_default)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        com.bumptech.glide.request.RequestOptions option = options.transform(new CircleCrop());

        Glide.with(imageView).load(data).apply(option).into(imageView);

        // Only the camera result passes false. Loads from userPhotoPath pass true because the
        // image is already stored there.
        if (!isInitCreate) {
            saveImage(data);
        }

    }

    private void saveImage(Uri data) {

        // Replaces any earlier file at the path before the new bitmap is written.
        FileUtils.createFileByDeleteOldFile(userPhotoPath);

        Bitmap bitmap = null;
        try {
            // Decodes the full bitmap from the URI and writes it as JPEG at quality 50. Exceptions
            // are only logged; the avatar on screen was already loaded separately by Glide.
            bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), data);

            FileOutputStream fos = new FileOutputStream(userPhotoPath);

            boolean isCompressSuc = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);

            Log.e(TAG, "saveImage: isSuc->" + isCompressSuc);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.e(TAG, "saveImage: **->" + e.getMessage());
            e.printStackTrace();
        }
    }


    private void showReplacePhotoDialog() {
        ReplacePhotoDialog replacePhotoDialog = new ReplacePhotoDialog();
        replacePhotoDialog.setSetChooseWay(this);
        replacePhotoDialog.show(requireActivity().getSupportFragmentManager(), "ReplacePhotoDialog");
    }

    @Override
    public void chooseWay(int choose) {
        // 0 means camera and 1 means gallery; any other value does nothing. The permissions array
        // already differs by SDK level, so both gallery branches run the same check.
        if (choose == 0) {
            //拍照
            if (CustomUtils.checkPermission(requireActivity(), new String[]{Manifest.permission.CAMERA})) {
                getPicFromCamera();
            } else {
                showCameraExplain();
            }
        } else if (choose == 1) {
            //相册
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (CustomUtils.checkPermission(requireActivity(), permissions)) {
                    selectPic();
                } else {
                    showWriteReadExplain();
                }
            } else {
                if (CustomUtils.checkPermission(requireActivity(), permissions)) {
                    selectPic();
                } else {
                    showWriteReadExplain();
                }
            }

        }
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. A null URI is ignored. Otherwise the image is shown and then
     * saved to userPhotoPath through setImage with false.
     */
    ActivityResultLauncher<Object> mLauncherCameraUri = registerForActivityResult(new TakeCameraUri(),uri -> {
        if (uri != null) {
            Log.e(TAG, "onActivityResult: uri->" + uri.toString());
            setImage(ivUserPhoto, uri, false);
        }
    });

    ActivityResultLauncher<Intent> mLauncherAlbum = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Only an OK result that carries data is forwarded. The picked URI goes to
                    // CropImageActivity together with the target path, and the cropper writes the
                    // avatar file there.
                    if (result.getData() != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Uri selectedImage = result.getData().getData();
                            Log.e(TAG, "onActivityResult: mLauncherAlbum--->" + selectedImage);
                            Intent intent = new Intent(getActivity(), CropImageActivity.class);
                            intent.putExtra("message_crop_image_uri", selectedImage);
                            //头像保存的path
                            intent.putExtra("message_crop_image_user_photo_path", userPhotoPath);
                            cropLauncher.launch(intent);
                        }
                    }
                }
            });


    /**
     * Both the cancel and confirm codes reload from disk when the file exists, so a cancel shows
     * whatever is already stored at the path. Other result codes are ignored. true is passed so
     * the file is not saved again.
     */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.e(TAG, "onActivityResult: 裁剪后返回****");
            //接收裁剪后的图片
            if (result.getResultCode() == MessageKey.INTENT_RESULT_CODE_CROP_IMAGE_CANCEL ||
                    result.getResultCode() == MessageKey.INTENT_RESULT_CODE_CROP_IMAGE_CONFIRM) {
                //判断一下文件是否存在
                if (FileUtils.isFileExists(userPhotoPath)) {
                    Log.e(TAG, "onCreate: URI->" + Uri.fromFile(new File(userPhotoPath)));
                    setImage(ivUserPhoto, Uri.fromFile(new File(userPhotoPath)), true);
                }
            }

        }
    });

    private void selectPic() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        mLauncherAlbum.launch(intent);
    }

    private void getPicFromCamera() {
        // The camera contract takes an Object input, and null is passed here.
        mLauncherCameraUri.launch(null);
    }

    /**
     * 未授权 相机  权限
     */
    @SuppressLint("CheckResult")
    private void showCameraExplain() {
        // The dialog's callback requests the camera permission at runtime rather than opening
        // settings. On grant it goes straight to the camera; on denial it shows a toast.
        ExplainDialog explainDialog = new ExplainDialog(getResources().getString(R.string.no_camera_permission),
                getResources().getString(R.string.no_camera_permission_message));
        explainDialog.setGoSetting(new ExplainDialog.GoSetting() {
            @Override
            public void setting() {
                Log.e(TAG, "showCameraExplain: 点击了 去设置");
                RxPermissions rxPermissions = new RxPermissions(requireActivity());
                rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    //相机权限已开启
                                    getPicFromCamera();
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.prompt_been_denied), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        explainDialog.show(requireActivity().getSupportFragmentManager(), "cameraExplainDialog");
    }


    /**
     * 未授权 读写文件权限
     */
    @SuppressLint("CheckResult")
    private void showWriteReadExplain() {
        // Same flow as the camera explanation, but for the SDK-dependent gallery permissions,
        // continuing to selectPic on grant.
        ExplainDialog explainDialog = new ExplainDialog(getResources().getString(R.string.no_write_read_permission),
                getResources().getString(R.string.no_write_read_permission_message));
        explainDialog.setGoSetting(new ExplainDialog.GoSetting() {
            @Override
            public void setting() {
                RxPermissions rxPermissions = new RxPermissions(requireActivity());
                rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //相册权限
                            selectPic();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.prompt_been_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        explainDialog.show(requireActivity().getSupportFragmentManager(), "writeAndReadExplainDialog");

    }


    public void updateUserNickName() {
        // Unlike onViewCreated there is no fallback text here, so a null nickname leaves the label
        // empty.
        tvUserName.setText(User.getInstance().getNickName());
    }


    public void setDisplayDot() {
        // The null check allows calls before the view exists. The dot can only be switched on
        // here.
        if (adapter != null) {
            adapter.setDisplayDot(true);
        }
    }
}
