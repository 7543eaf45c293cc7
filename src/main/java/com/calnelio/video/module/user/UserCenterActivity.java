/*
 * Shows the user's profile (phone, nickname and avatar passed in the intent) and lets the user
 * change the avatar or open the nickname editor. The avatar flow runs across callbacks.
 * showAvatarPicker offers camera or album, and onActivityResult turns either result into a crop
 * request. The crop result is then compressed, saved, shown as a circle and uploaded through
 * uploadAvatar. pickedImageUri and cropOutputUri carry state between these calls. Nickname changes
 * come back as a NickNameChangedEvent rather than an activity result.
 */
package com.calnelio.video.module.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.calnelio.video.lib.R;
import com.calnelio.video.model.NickNameChangedEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseActivity
{
    private AlertDialog pickerDialog;
    private TitleBar titleBar;
    private TextView phoneView;
    private TextView nickNameView;
    /**
     * Kept current by onNickNameChanged; its value is what the nickname editor receives as its
     * starting text.
     */
    String nickName;
    String avatarUrl;
    /**
     * Set when the camera is chosen (the URI the photo is written to) or when an album result
     * arrives, and then passed to the crop step; a camera result that arrives while this is still
     * null is skipped.
     */
    private Uri pickedImageUri;
    private Uri cropOutputUri;
    private ImageView avatarView;

    /**
     * One UserApi instance is reused for every avatar upload from this page.
     */
    private UserApi userApi = new UserApi();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameChanged(NickNameChangedEvent event)
    {
        if (event != null)
        {
            // Updates the field as well as the label, so the editor reopens with the new name.
            nickName = event.newNickName;
            nickNameView.setText(nickName);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        Intent intent = getIntent();
        // Without an intent there is no profile data to show, so the page closes before it
        // registers with the bus.
        if (intent == null)
        {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        // 1.收集传递的数据 - 手机号，头像，昵称
        String phone = intent.getStringExtra("phone");
        nickName = intent.getStringExtra("nick_name");
        avatarUrl = intent.getStringExtra("avatarUrl");
        // 2.标题
        titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("个人中心");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // 3.头像 - 点击后展示弹窗（拍照，相册）
        avatarView = findViewById(R.id.iv_avator);
        nickNameView = findViewById(R.id.tv_nick_name);
        if (!TextUtils.isEmpty(nickName))
        {
            nickNameView.setText(nickName);
        }
        if (!TextUtils.isEmpty(avatarUrl))
        {
            // The image is cropped to a circle, and the default user icon shows while it loads.
            Glide
                    .with(this)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.icon_user_default)
                    .crossFade()
                    .transform(new CircleCropTransform(this))
                    .into(avatarView);
        }

        // 4.手机号
        phoneView = findViewById(R.id.tv_phone);
        if (!TextUtils.isEmpty(phone))
        {
            phoneView.setText(phone);
        }

        // 5.修改头像
        findViewById(R.id.rl_avator).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAvatarPicker();
            }
        });

        // 6.修改昵称
        findViewById(R.id.rl_nick_name).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent nickIntent = new Intent(UserCenterActivity.this, NickNameModifyActivity.class);
                // Started with startActivity, not for a result; the new name comes back through
                // onNickNameChanged.
                nickIntent.putExtra("nick_name", nickName);
                startActivity(nickIntent);
            }
        });
    }

    private void dismissPickerDialog()
    {
        if (pickerDialog != null)
        {
            pickerDialog.dismiss();
        }
    }

    private void showAvatarPicker()
    {
        // Dismisses any earlier picker that is still showing, so only one is on screen.
        dismissPickerDialog();
        pickerDialog = new AlertDialog.Builder(UserCenterActivity.this).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // Item 0 is the camera and item 1 the album, matching the order of the two labels.
                // The camera call returns the URI the photo will be written to, and that URI is
                // kept for the REQUEST_CAMERA result.
                if (which == 0)
                {
                    // 选择拍照
                    pickedImageUri = ImagePickUtil.takePhoto(UserCenterActivity.this, FileCacheUtil.getCacheImagePick());
                } else
                {
                    // 选择相册
                    ImagePickUtil.pickFromAlbum(UserCenterActivity.this);
                }
            }
        }).create();
        pickerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK, such as a cancelled camera or crop, get no handling here
        // beyond the super call at the end.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // 相册选择照片
                case ImagePickUtil.REQUEST_ALBUM:
                    // From KitKat on, the album URI is resolved to a file path and rebuilt as a
                    // URI through ImagePickUtil before cropping; older versions crop the returned
                    // URI as is.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    {
                        String path = UriPathUtil.getPath(this, data.getData());
                        pickedImageUri = ImagePickUtil.pathToUri(this, path);
                    } else
                    {
                        pickedImageUri = data.getData();
                    }
                    // 裁剪后的图片uri
                    cropOutputUri = Uri.fromFile(new File(FileCacheUtil.getCacheImagePick()));
                    // Both the album and the camera branch ask for the crop to be written to a
                    // file under the image-pick cache path, and the crop result comes back as
                    // REQUEST_CROP.
                    ImagePickUtil.cropImage(this, pickedImageUri, cropOutputUri);   // 裁剪照片
                    break;

                // 摄像头拍摄照片
                case ImagePickUtil.REQUEST_CAMERA:
                    if (pickedImageUri != null)
                    {
                        // 裁剪后的图片uri
                        cropOutputUri = Uri.fromFile(new File(FileCacheUtil.getCacheImagePick()));
                        ImagePickUtil.cropImage(this, pickedImageUri, cropOutputUri); // 裁剪照片
                    }
                    break;

                // 照片裁剪
                case ImagePickUtil.REQUEST_CROP:
                    if (data != null)
                    {
                        // A failure while decoding or saving is printed and toasted; the avatar is
                        // then neither shown nor uploaded.
                        try
                        {
                            Bitmap bitmapCrop;
                            // A crop result may carry the image inline in the "data" extra with no
                            // URI, or as a URI that is loaded through the content resolver; both
                            // forms are handled.
                            if (data.getData() == null)
                            {
                                bitmapCrop = (Bitmap) data.getParcelableExtra("data");
                            } else
                            {
                                bitmapCrop = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                            }
                            // The cropped bitmap is compressed and written to a file, and that one
                            // path is used both for the preview and for the upload.
                            Bitmap bm = BitmapUtil.compressBitmap(bitmapCrop);
                            String savedPath = BitmapUtil.saveBitmap(bm);
                            Glide
                                    .with(this)
                                    .load(savedPath)
                                    .crossFade()
                                    .placeholder(R.mipmap.icon_user_default)
                                    .transform(new CircleCropTransform(this))
                                    .into(avatarView);
                            // The upload starts right after the local preview is set; the preview
                            // stays even if the upload does not succeed.
                            uploadAvatar(savedPath);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            ToastUtils.show("修改头像失败");
                        }
                    }
                    break;
            }
        }
        // Called for every request and result code, after this page's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(String filePath)
    {
        // Only success is handled here, by showing a toast.
        userApi.uploadAvatar(filePath, new ResponseCallback<BaseResponse<String>>()
        {
            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse)
            {
                ToastUtils.show("上传头像成功");
            }
        });
    }
}
