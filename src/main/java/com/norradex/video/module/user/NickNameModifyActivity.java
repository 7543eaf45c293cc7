/*
 * Lets the user edit their nickname and save it to the server. onCreate wires up the title bar and
 * fills the field from the "nick_name" extra, and the clear button shows only while the field has
 * text. Saving checks the input and sends it through UserApi. On success it shows a short
 * confirmation dialog, posts a NickNameChangedEvent for other open pages, and closes after 1.5
 * seconds.
 */
package com.norradex.video.module.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnelio.base.util.ToastUtils;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.response.BaseResponse;
import com.calnelio.video.api.UserApi;
import com.calnelio.base.util.DensityUtils;
import com.norradex.video.lib.R;
import com.calnelio.video.model.NickNameChangedEvent;

import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;

public class NickNameModifyActivity extends BaseActivity {
    private EditText nickNameEdit;
    /**
     * The name the page was opened with; saving an unchanged name closes the page without sending
     * a request. It becomes null when the intent lacks the extra, and then no input equals it.
     */
    private String originalNick = "";
    private ImageView clearButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name_modify);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("修改昵称");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nickName = nickNameEdit.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.show("请输入昵称");
                    return;
                } else if (nickName.equals(originalNick)) {
                    finish();
                    return;
                }

                // Length is counted in GBK bytes, as the message says: a 汉字 takes two, ASCII one
                // per character, so "abc" (3) is rejected and "abcd" (4) accepted.
                int byteSize = nickName.getBytes(Charset.forName("GBK")).length;
                if (byteSize < 4 || byteSize > 20) {
                    ToastUtils.show("请输入4-20个字符，一个汉字为2个字符");
                    return;
                }

                // Only onSuccess is overridden here, so this page acts only on a successful save.
                UserApi userApi = new UserApi();
                userApi.modifyNickName(nickName, new ResponseCallback<BaseResponse<String>>() {
                    @Override
                    public void onSuccess(BaseResponse<String> stringBaseResponse) {
                        // The dialog dismisses itself after 1500 ms and the page finishes after
                        // the same delay, so both close together. The event is posted at once, so
                        // subscribers such as the user center show the new name.
                        showModifyDialog();
                        EventBus.getDefault().post(new NickNameChangedEvent(nickName));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 1500);

                    }
                });

            }
        });


        // Looked up before the intent is read, because a prefilled name makes the button visible.
        clearButton = findViewById(R.id.ic_close);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also fires afterTextChanged, which hides the button as well.
                clearButton.setVisibility(View.GONE);
                nickNameEdit.setText("");
            }
        });

        nickNameEdit = findViewById(R.id.et_nickName);
        Intent intent = getIntent();
        if (intent != null) {
            originalNick = intent.getStringExtra("nick_name");
            if (!TextUtils.isEmpty(originalNick)) {
                nickNameEdit.setText(originalNick);

                // Puts the cursor at the end of the prefilled name.
                nickNameEdit.setSelection(originalNick.length());
                clearButton.setVisibility(View.VISIBLE);
            }
        }
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, whether typed or set in code, so the clear button tracks
                // whether the field holds any text.
                if (editable != null && editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

    }

    private void showModifyDialog() {
        // A page the user has already left has no window left to show the dialog in.
        if (isFinishing()) {
            return;
        }
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_modify, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .create();
        dialog.show();

        Window window = dialog.getWindow();
        // The attributes are changed after show(), once the dialog window exists; both orientation
        // branches give a width of 156 dp.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = DensityUtils.dp2px(this, 156);
        } else {
            lp.width = DensityUtils.dp2px(this, 156);
        }

        window.setAttributes(lp);
        // Closes the confirmation after 1500 ms, the same delay the save handler waits before
        // finishing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        }, 1500);

    }


}
