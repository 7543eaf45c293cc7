/*
 * Shows the user's avatar, nickname and phone from the intent extras, and lets the user change the
 * avatar or open the nickname editor. Changing the avatar runs through a sequence of activity
 * results. The pick dialog starts the camera or the album, the returned image goes to a crop step
 * that writes into a cache file, and the crop result is compressed, saved, shown with a circle
 * crop and uploaded. pickedImageUri and cropOutputUri carry the image between these steps. A
 * NickNameChangedEvent, such as the one the nickname editor posts, updates the shown name while
 * the page is open.
 */
package com.norradex.video.module.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelio.base.util.BitmapUtil;
import com.calnelio.base.util.FileCacheUtil;
import com.calnelio.base.util.ImagePickUtil;
import com.calnelio.base.util.ToastUtils;
import com.calnelio.base.util.UriPathUtil;
import com.calnelio.base.common.image.CircleCropTransform;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.response.BaseResponse;
import com.calnelio.video.api.UserApi;
import com.norradex.video.lib.R;
import com.calnelio.video.model.NickNameChangedEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseActivity {
    private TitleBar titleBar;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView phoneView;

    /**
     * The pick dialog last shown, kept so that opening a new one can dismiss it first.
     */
    private AlertDialog dialog;

    /**
     * Source image for the crop: the Uri returned when the camera is started, or the album image
     * resolved in onActivityResult.
     */
    private Uri pickedImageUri;
    /**
     * Current nickname, updated by events so that the editor opens with the latest value.
     */
    String nickName;
    String avatarUrl;
    /**
     * Cache file Uri handed to the crop step as its output.
     */
    private Uri cropOutputUri;
    private UserApi userApi = new UserApi();

    /**
     * Delivered on the main thread, so the text view can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameChanged(NickNameChangedEvent event) {
        if (event == null) return;
        nickName = event.newNickName;
        nickNameView.setText(nickName);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        Intent intent = getIntent();
        // Without an intent, the page closes before it registers with EventBus or reads any
        // extras.
        if (intent == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        String phone = intent.getStringExtra("phone");
        nickName = intent.getStringExtra("nick_name");
        avatarUrl = intent.getStringExtra("avatarUrl");
        titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("个人中心");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        avatarView = findViewById(R.id.iv_avator);
        nickNameView = findViewById(R.id.tv_nick_name);

        // Missing or empty extras leave the layout's default text and image in place.
        if (!TextUtils.isEmpty(nickName)) {
            nickNameView.setText(nickName);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.icon_user_default)
                    .crossFade()
                    .transform(new CircleCropTransform(this))
                    .into(avatarView);
        }

        phoneView = findViewById(R.id.tv_phone);


        if (!TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        }
        findViewById(R.id.rl_avator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickDialog();
            }
        });

        findViewById(R.id.rl_nick_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserCenterActivity.this, NickNameModifyActivity.class);
                // Passes the latest name, which the editor compares input against to skip
                // unchanged saves.
                intent.putExtra("nick_name", nickName);
                startActivity(intent);

            }
        });

    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showPickDialog() {
        dismissDialog();
        String[] items = new String[]{"拍照", "相册"};
        dialog = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and item 1 the album. The Uri returned by takePhoto
                        // is kept for the REQUEST_CAMERA result, which crops it; the album result
                        // supplies its own Uri.
                        if (which == 0) {
                            pickedImageUri = ImagePickUtil.takePhoto(UserCenterActivity.this, FileCacheUtil.getCacheImagePick());
                        } else {
                            ImagePickUtil.pickFromAlbum(UserCenterActivity.this);
                        }
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling here, but every result is still passed to super
        // afterwards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picked from album
                case ImagePickUtil.REQUEST_ALBUM: {
                    // From KitKat on, the album Uri is turned into a file path and back into a Uri
                    // through the util classes; older versions use the returned Uri as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String path = UriPathUtil.getPath(this, data.getData());
                        pickedImageUri = ImagePickUtil.pathToUri(this, path);
                    } else {
                        pickedImageUri = data.getData();
                    }
                    cropOutputUri = Uri.fromFile(new File(FileCacheUtil.getCacheImagePick()));
                    ImagePickUtil.cropImage(this, pickedImageUri, cropOutputUri);
                    break;
                }
                // taken with the camera
                case ImagePickUtil.REQUEST_CAMERA: {
                    // With no stored camera Uri there is nothing to crop, so the result is
                    // dropped.
                    if (pickedImageUri != null) {
                        cropOutputUri = Uri.fromFile(new File(FileCacheUtil.getCacheImagePick()));
                        ImagePickUtil.cropImage(this, pickedImageUri, cropOutputUri);
                    }
                    break;
                }
                // cropped
                case ImagePickUtil.REQUEST_CROP: {
                    if (data == null) {
                        break;
                    }
                    try {
                        Bitmap bitmap;
                        // When the result carries no Uri, the bitmap is read from the "data"
                        // extra; otherwise it is loaded from the Uri through the content resolver.
                        if (data.getData() == null) {
                            bitmap = (Bitmap) data.getParcelableExtra("data");

                        } else {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        }
                        // The compressed copy is saved, shown at once, then uploaded. Any
                        // exception here is printed and toasted, leaving the old avatar and
                        // skipping the upload.
                        Bitmap bm = BitmapUtil.compressBitmap(bitmap);
                        String savedPath = BitmapUtil.saveBitmap(bm);
                        Glide.with(this).load(savedPath).crossFade().placeholder(R.mipmap.icon_user_default).transform(new CircleCropTransform(this)).into(avatarView);
                        uploadAvatar(savedPath);


                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("修改头像失败");
                    }

                }
                default: {
                    break;
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(String filePath) {

        // Only success is handled here, with a toast; the new avatar was already shown locally
        // before this call.
        userApi.uploadAvatar(filePath, new ResponseCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {
                ToastUtils.show("上传头像成功");
            }
        });


    }
}
