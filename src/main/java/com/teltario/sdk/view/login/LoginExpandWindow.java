/*
 * Opens a dropdown of saved accounts under a login input and keeps the nearby views in step with
 * it. The method hides the keyboard, switches the anchor background and arrow icon to their open
 * look, fills a RecyclerView through LoginExpandAdapter and shows the popup after a short delay;
 * the dismiss listener restores the icon and background. Picking an account fills the account
 * field and, when a token is saved, the password field. Deleting one clears those fields if they
 * show it, then shrinks or closes the popup. Because the adapter shares accountList, the size
 * checks here see deletions.
 */
package com.teltario.sdk.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.Util_System_Keyboard;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.util.ArrayList;

public class LoginExpandWindow {
    /**
     * passwordInputView may be null, for screens without a password field; deleteView stays hidden
     * while the popup is open.
     */
    public static void showLoginExpandWindow(final Context context, final View anchor, final EditText inputView,
                                      @Nullable final EditText passwordInputView, final ImageView openViewExpand, final View deleteView, final ArrayList<AccountInfo> accountList) {
        int layout = ResUtils.getLayout(context, "teltario_login_expand_window");
        View windowView = LayoutInflater.from(context).inflate(layout, null, false);

        //PopupWindow anchor的宽度
        final PopupWindow expandWindow = new PopupWindow(windowView, getLoginExpandWindowWidth(anchor), getLoginExpandWindowHeight(context, accountList));

        //透明背景
        expandWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        //设置可以触摸
        expandWindow.setTouchable(true);
        //设置可以获取焦点
        expandWindow.setFocusable(true);

        //收起软键盘
        Util_System_Keyboard.hideSoftKeyboard(context, inputView);
        openViewExpand.setImageResource(ResUtils.getDrawable(context, "teltario_login_expand_open"));
        anchor.setBackgroundResource(ResUtils.getDrawable(context, "teltario_login_input_expand_background"));

        RecyclerView recyclerView = windowView.findViewById(ResUtils.getId(context, "teltario_login_expand_window_list"));
        recyclerView.setLayoutManager(new FixLinearLayoutManager(context));
        recyclerView.setAdapter(new LoginExpandAdapter(context, accountList, new LoginExpandAdapter.OnLoginExpandClickCallBack() {
            @Override
            public void onClick(AccountInfo accountInfo) {
                expandWindow.dismiss();

                String content;
                String phone = accountInfo.getPhone();
                if (!TextUtils.isEmpty(phone) && accountInfo.getMobile()) {
                    content = phone;
                } else {
                    content = accountInfo.getAccount();
                }

                inputView.setText(content);
                String token = accountInfo.getToken();
                if (passwordInputView != null && !TextUtils.isEmpty(token)) {
                    // The password field shows a fixed mask, and the saved token is held in its
                    // tag rather than in its text.
                    passwordInputView.setText("**********");
                    passwordInputView.setTag(token);
                }
            }

            @Override
            public void onDelete(AccountInfo accountInfo) {
                String content;
                String phone = accountInfo.getPhone();
                if (!TextUtils.isEmpty(phone) && accountInfo.getMobile()) {
                    content = phone;
                } else {
                    content = accountInfo.getAccount();
                }

                //若删除了当前显示的，则清空输入框
                if (content != null && content.equals(inputView.getText().toString())) {
                    inputView.setText("");
                    if (passwordInputView != null) {
                        passwordInputView.setText("");
                        passwordInputView.setTag(null);
                    }
                }

                // accountList is the adapter's list and no longer holds the deleted entry. If
                // entries remain, the popup is resized; going from three entries to two keeps the
                // height at 80 dp.
                if (accountList.isEmpty()) {
                    expandWindow.dismiss();
                    openViewExpand.setVisibility(View.GONE);
                } else {
                    expandWindow.update(getLoginExpandWindowWidth(anchor), getLoginExpandWindowHeight(context, accountList));
                }
            }
        }));

        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteView.setVisibility(View.GONE);
                // A -1 dp vertical offset makes the popup overlap the anchor's bottom edge by one
                // dp.
                expandWindow.showAsDropDown(anchor, 0, DisplayUtils.dip2px(context, -1));
            }
        }, 50);

        expandWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The delete button returns only if the account field still has focus and text.
                if (inputView.hasFocus() && !TextUtils.isEmpty(inputView.getText())) {
                    deleteView.setVisibility(View.VISIBLE);
                }
                openViewExpand.setImageResource(ResUtils.getDrawable(context, "teltario_login_expand_close"));
                anchor.setBackgroundResource(ResUtils.getDrawable(context, "teltario_sub_user_edit_background"));
            }
        });
    }

    private static int getLoginExpandWindowWidth(View anchor) {
        // Falls back to WRAP_CONTENT while the anchor has no measured width, for example before
        // its first layout pass.
        return anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static int getLoginExpandWindowHeight(Context context, ArrayList<AccountInfo> accountList) {
        // The height is 40 dp per account, capped at 80 dp once there are more than two: 1 gives
        // 40, 2 gives 80 and 5 gives 80, while an empty list gives 0.
        return DisplayUtils.dp2px(context, accountList.size() > 2 ? 80f : accountList.size() * 40);
    }
}
