/*
 * Edits the user's nickname and sends the new name to the server. onCreate wires the title bar's
 * save button, a clear button and a text watcher, and fills the field from the "nick_name" intent
 * extra. Save rejects empty input, closes without a request when the text equals the original,
 * checks the GBK byte length, and then calls UserApi.modifyNickName. On success it shows a short
 * confirmation dialog, posts NickNameChangedEvent so open pages such as the user center update,
 * and closes itself 1500 ms later.
 */
package com.calnelio.video.module.user;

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
import com.calnelio.video.lib.R;
import com.calnelio.video.model.NickNameChangedEvent;
import com.calnelio.base.util.DensityUtils;

import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;

public class NickNameModifyActivity extends BaseActivity
{

    private EditText nickNameEdit;
    /**
     * Stays "" only when there is no intent. getStringExtra can set it to null, which
     * TextUtils.isEmpty treats as empty and equals never matches, so any non-empty input then goes
     * on to the length check.
     */
    private String originalNickName = "";
    private ImageView clearButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name_modify);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("修改昵称");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });


        titleBar.setRightButton("保存", new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The text is used untrimmed: spaces count toward the byte length, so two spaces
                // followed by "ab" make four bytes and are accepted.
                final String nick = nickNameEdit.getText().toString();
                // Order of checks: empty input shows a prompt, unchanged input just closes the
                // page, and only changed input reaches the length check and the network call.
                if (TextUtils.isEmpty(nick))
                {
                    ToastUtils.show("请输入昵称");
                } else if (nick.equals(originalNickName))
                {
                    finish();
                } else
                {
                    // The limit counts GBK bytes, as the message says: a 汉字 is two, an ASCII
                    // character one. "abc" (3) is rejected, "abcd" passes, and 21 ASCII letters fail.
                    int nameLength = nick.getBytes(Charset.forName("GBK")).length;
                    if (nameLength < 4 || nameLength > 20)
                    {
                        ToastUtils.show("请输入4-20个字符，一个汉字为2个字符");
                    } else
                    {
                        UserApi userApi = new UserApi();
                        // Only onSuccess is overridden here, so on any other outcome this code
                        // neither posts the event nor schedules the close, and the entered text
                        // stays in the field.
                        userApi.modifyNickName(nick, new ResponseCallback<BaseResponse<String>>()
                        {
                            @Override
                            public void onSuccess(BaseResponse<String> stringBaseResponse)
                            {
                                // The dialog, if the page is open, and the event precede its close,
                                // so listeners receive the new name first. The 1500 ms delay here
                                // matches the dialog's own auto-dismiss.
                                showModifyDialog();
                                EventBus.getDefault().post(new NickNameChangedEvent(nick));
                                // 延迟1.5秒后关闭当前页面
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        finish();
                                    }
                                }, 1500);
                            }
                        });
                    }
                }
            }
        });

        // The listener reads nickNameEdit, which is assigned further down; that works because the
        // listener only runs on a click after onCreate has finished.
        clearButton = findViewById(R.id.ic_close);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearButton.setVisibility(View.GONE);
                // Setting empty text also fires afterTextChanged, which hides the button as well.
                nickNameEdit.setText("");
            }
        });

        nickNameEdit = findViewById(R.id.et_nickName);
        Intent intent = getIntent();
        if (intent != null)
        {
            originalNickName = intent.getStringExtra("nick_name");
            if (!TextUtils.isEmpty(originalNickName))
            {
                nickNameEdit.setText(originalNickName);
                // Puts the cursor after the last character of the prefilled name, for example at
                // index 5 for a five-character name.
                nickNameEdit.setSelection(originalNickName.length());
                // The text watcher is added only after this prefill, so visibility is set here by
                // hand.
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        nickNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Keeps the clear button visible exactly while the field has text, whether the
                // text changes by typing or through the clear button.
                if (editable != null && editable.length() > 0)
                {
                    clearButton.setVisibility(View.VISIBLE);
                } else
                {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showModifyDialog()
    {
        // A page the user has already left has no window left to show the dialog in.
        if (isFinishing())
        {
            return;
        }
        //R.layout.dialog_modify就是自定义对话框
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_modify, null);
        // The layout is inflated with a null parent, so its root layout parameters are not
        // applied; the width is set on the dialog's window below.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        // The window attributes are read and changed after show(), on the window the dialog is now
        // using.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both orientations set the same 156 dp width, converted to pixels for the current screen
        // density.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            lp.width = DensityUtils.dp2px(this, 156.0F);
        } else
        {
            lp.width = DensityUtils.dp2px(this, 156.0F);
        }
        window.setAttributes(lp);

        // 延迟1.5秒后关闭对话框
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The Handler binds to the looper of the thread that runs showModifyDialog, and
                // this dismiss runs on that same thread.
                dialog.dismiss();
            }
        }, 1500);//1.5 秒后关闭

    }
}
