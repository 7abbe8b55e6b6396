/*
 * Builds and shows the SDK's dialogs from named layout resources: plain and titled confirm
 * dialogs, a sub-user text input, a login notice, and a delete-user hint. Every builder starts
 * from getCommonDialogInstance, which inflates the layout into a BaseDialog and sets
 * cancelability. Each then finds its views by resource id name through ResUtils, fills the texts,
 * wires the buttons to caller listeners, and calls show inside a try block. A display failure is
 * reported and toasted rather than thrown. The titled overloads adapt the plain listener
 * interfaces to the force ones, so they all end in showTitleCommonForceDialog.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.widget.LimitHeightLinearLayout;

public class DialogHelper {
    /**
     * Shared first step of every builder. Resolves the layout by name at runtime and inflates it
     * with no parent, so the layout root's own layout params are not applied. Callers must use the
     * returned dialog's findViewById, because the view is attached by setContentView here.
     */
    private static Dialog getCommonDialogInstance(Context context, boolean isForce, String layoutName) {
        int resLayout = ResUtils.getLayout(context, layoutName);

        View view = LayoutInflater.from(context).inflate(resLayout, null);
        final BaseDialog commonDialog = new BaseDialog(context);
        Window window = commonDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(-1);
        }
        commonDialog.setContentView(view);
        // A force dialog cannot be dismissed with back or outside touches; its buttons then decide
        // whether it closes.
        commonDialog.setCancelable(!isForce);

        return commonDialog;
    }

    /**
     * Callback for the negative button of dialogs that dismiss themselves before notifying.
     */
    public interface OnNegativeListener {
        void onNegative();
    }

    public interface OnPositiveListener {
        void onPositive();
    }

    /**
     * Receives the text typed into the sub-user input, called only after the length checks pass.
     */
    public interface OnPositiveContentListener {
        void onPositive(String content);
    }

    /**
     * Force variants pass the dialog back so a listener can dismiss it itself when isForce keeps
     * it open.
     */
    public interface OnForceNegativeListener {
        void onNegative(Dialog dialog);
    }

    public interface OnForcePositiveListener {
        void onPositive(Dialog dialog);
    }

    /**
     * Reuses the titled common dialog with only a positive button. neStr is null, so the negative
     * button and the divider line are hidden unless the layout supplies its own negative text.
     */
    public static void showSubUserHintDialog(Context context) {
        Dialog dialog = showTitleCommonDialog(context, "小号说明", context.getResources().getString(ResUtils.getString(context, "teltario_sub_help")), null, "确定", null, null);
        TextView contentTv = dialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_content"));
        // Padding is converted from dp. The content view id must exist in the default titled
        // layout, or setPadding would hit a null view.
        int sidePadding = DisplayUtils.dip2px(context, 16), verticalPadding = DisplayUtils.dip2px(context, 17);
        contentTv.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
    }

    /**
     * Adds a warning line under the sub-user input. This happens after showSubUserDialog has
     * already called show, so the text appears on the visible dialog. The null check lets layouts
     * without the warning view still work.
     */
    public static void showAddSubUserDialog(Context context, String title, String content, String hint, String neStr, String poStr, OnNegativeListener ne, OnPositiveContentListener po) {
        Dialog dialog = showSubUserDialog(context, title, content, hint, neStr, poStr, ne, po);
        TextView warnTv = dialog.findViewById(ResUtils.getId(context, "teltario_dialog_sub_user_warning"));
        if (warnTv != null) {
            warnTv.setTextSize(11);
            warnTv.setGravity(Gravity.START);
            warnTv.setText("注意：小号创建后不可删除，小号备注可在登录后-个人中心-小号管理 中进行修改");
            warnTv.setVisibility(View.VISIBLE);
        }

    }

    public static void showModifySubUserRemarkDialog(Context context, String title, String content, String hint, String neStr, String poStr, OnNegativeListener ne, OnPositiveContentListener po) {
        showSubUserDialog(context, title, content, hint, neStr, poStr, ne, po);
    }

    /**
     * Shared by the add and modify sub-user flows. The dialog is always cancelable, and the
     * positive button only dismisses it once the input passes validation. The negative button
     * always dismisses before calling ne.
     */
    private static Dialog showSubUserDialog(final Context context, String title, String content, String hint, String neStr, String poStr, final OnNegativeListener ne, final OnPositiveContentListener po) {
        final Dialog commonDialog = getCommonDialogInstance(context, false, "teltario_dialog_sub_user");
        TextView titleView = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_sub_user_title"));
        final EditText contentView = ((EditText) commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_sub_user_content")));
        TextView positiveTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_sub_user_positive"));
        TextView negativeTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_sub_user_negative"));

        contentView.setText(content);
        contentView.setHint(hint);
        titleView.setText(title);

        // Empty or null button labels leave the layout's default text in place; unlike the common
        // dialogs, the buttons are never hidden here.
        if (!TextUtils.isEmpty(poStr)) {
            positiveTv.setText(poStr);
        }

        if (!TextUtils.isEmpty(neStr)) {
            negativeTv.setText(neStr);
        }

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation keeps the dialog open and only toasts. Empty input is rejected, and
                // so is input longer than 8 chars, counted as UTF-16 char units: "abcdefgh"
                // passes, while a ninth char fails.
                String result = contentView.getText().toString();
                if (TextUtils.isEmpty(result)) {
                    RuntimeUtils.getInstance().toast(context, "不能为空");
                    return;
                }else if (result.toCharArray().length > 8) {
                    RuntimeUtils.getInstance().toast(context, "最多8个字");
                    return;
                }
                // Dismiss happens before the callback, so a listener that opens another dialog
                // will not stack it under this one. The text is read again after dismissing and
                // still holds the validated value.
                commonDialog.dismiss();

                if (po != null) {
                    po.onPositive(contentView.getText().toString());
                }
            }
        });

        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                if (ne != null) ne.onNegative();
            }
        });

        // If show throws, the exception goes to ExceptionHelper and a toast is raised through the
        // application context, because the passed context may be unusable. The dialog is still
        // returned, though it may not be on screen.
        try {
            commonDialog.show();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }

        return commonDialog;
    }

    /**
     * Shows a notice with scrolling text and an optional action button. Closing it by any route
     * triggers the dismiss listener, which may reopen the login UI.
     */
    public static void showLoginNoticeCommonDialog(final Context context, final LoginNoticeInfo noticeData) {
        final Dialog commonDialog = getCommonDialogInstance(context, false, "teltario_dialog_login_notice");
        TextView contentTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_login_notice_content"));
        TextView positiveTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_login_notice_skip"));
        View lineView = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_login_notice_line"));
        TextView toolbarTitle = commonDialog.findViewById(ResUtils.getId(context, "teltario_toolbar_title"));
        View toolbarBack = commonDialog.findViewById(ResUtils.getId(context, "teltario_toolbar_back"));

        LimitHeightLinearLayout ll = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_login_notice_container"));
        // Caps the container at 234dp, converted to pixels; longer notice text scrolls inside the
        // content view through the movement method set below.
        ll.setLimitHeight(DisplayUtils.dip2px(context, 234));

        // The action button and its divider appear only when the notice carries button text;
        // otherwise only the back arrow closes the dialog.
        String button = noticeData.getButtonContent();
        if (!TextUtils.isEmpty(button)) {
            lineView.setVisibility(View.VISIBLE);
            positiveTv.setVisibility(View.VISIBLE);
            positiveTv.setText(button);
        } else {
            lineView.setVisibility(View.GONE);
            positiveTv.setVisibility(View.GONE);
        }

        contentTv.setText(noticeData.getContent());
        toolbarTitle.setText("返回登录");
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates without dismissing, so the notice stays open behind whatever page
                // DirectHelper opens.
                DirectHelper.directToSpecificPage(context, noticeData);
            }
        });

        try {
            // The listener is set before show, so it covers every later dismiss: the back arrow,
            // the back key, or an outside touch, since the dialog is cancelable.
            commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Login is shown again only for a plain Activity context, not a ProxyActivity
                    // and not a non-Activity context, because showLogin needs an Activity.
                    if (context instanceof Activity && !(context instanceof ProxyActivity)) {
                        LoginHandler.getInstance().showLogin(((Activity) context));
                    }
                }
            });

            commonDialog.show();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }
    }

    /**
     * Non-force shortcut: both buttons dismiss the dialog before their listener runs.
     */
    public static Dialog showCommonDialog(Context context, String content, String neStr, String poStr, OnNegativeListener ne, OnPositiveListener po) {
        return showCommonForceDialog(context, false, content, neStr, poStr, ne, po);
    }

    /**
     * Untitled confirm dialog. A null content keeps the layout's text. A null or empty button
     * label hides that button and the shared divider line, so with one label only one full button
     * remains.
     */
    public static Dialog showCommonForceDialog(Context context, final boolean isForce, String content, String neStr, String poStr, final OnNegativeListener ne, final OnPositiveListener po) {
        final Dialog commonDialog = getCommonDialogInstance(context, isForce, "teltario_dialog_common");
        TextView contentTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_content"));
        TextView positiveTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_positive"));
        TextView negativeTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_negative"));
        View lineView = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_line"));

        if (content != null) {
            contentTv.setText(content);
        }

        if (!TextUtils.isEmpty(poStr)) {
            positiveTv.setText(poStr);
        } else {
            positiveTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(neStr)) {
            negativeTv.setText(neStr);
        } else {
            negativeTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isForce, clicks do not close the dialog; the listener still runs, but it
                // cannot reach the dialog except through the returned reference.
                if (!isForce) {
                    commonDialog.dismiss();
                }

                if (po != null) po.onPositive();
            }
        });

        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForce) {
                    commonDialog.dismiss();
                }
                if (ne != null) ne.onNegative();
            }
        });

        try {
            commonDialog.show();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }

        return commonDialog;
    }

    /**
     * Uses the default titled layout, because a null layout makes showTitleCommonForceDialog fall
     * back to teltario_dialog_common_title.
     */
    public static Dialog showTitleCommonDialog(Context context, String title, String content, String neStr, String poStr, final OnNegativeListener ne, final OnPositiveListener po) {
        return showTitleCommonDialog(context, null, title, content, neStr, poStr, ne, po);
    }

    public static Dialog showTitleCommonDialog(Context context, String layout, String title, String content, String neStr, String poStr, final OnNegativeListener ne, final OnPositiveListener po) {
        // Wraps the plain listeners in force listeners that ignore the dialog argument. Since
        // isForce is false, the dialog is already dismissed before they run.
        return showTitleCommonForceDialog(context, layout, false, title, content, neStr, poStr, new OnForceNegativeListener() {
            @Override
            public void onNegative(Dialog dialog) {
                if (ne != null) ne.onNegative();
            }
        }, new OnForcePositiveListener() {
            @Override
            public void onPositive(Dialog dialog) {
                if (po != null) po.onPositive();
            }
        });
    }

    /**
     * Main titled builder; every other titled overload ends here. A custom layout must contain all
     * five view ids looked up below, because the title, content, button and line views are used
     * without null checks.
     */
    public static Dialog showTitleCommonForceDialog(Context context, String layout, final boolean isForce, String title, String content, String neStr, String poStr, final OnForceNegativeListener ne, final OnForcePositiveListener po) {
        String layout_name = layout != null ? layout : "teltario_dialog_common_title";

        final Dialog commonDialog = getCommonDialogInstance(context, isForce, layout_name);
        TextView titleTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_title"));
        TextView contentTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_content"));
        TextView positiveTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_positive"));
        TextView negativeTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_negative"));
        View lineView = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_line"));

        if (title != null) {
            titleTv.setText(title);
        }

        if (content != null) {
            contentTv.setText(content);
        }

        if (!TextUtils.isEmpty(poStr)) {
            positiveTv.setText(poStr);
        }

        // Visibility is decided from the button's final text, not from poStr. A layout that
        // already holds positive text keeps the button even when poStr is null; a layout with
        // empty text and no poStr hides the button and the divider.
        if (TextUtils.isEmpty(positiveTv.getText())) {
            positiveTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(neStr)) {
            negativeTv.setText(neStr);
        }

        if (TextUtils.isEmpty(negativeTv.getText())) {
            negativeTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal depends on isForce, and the listener always gets the dialog, so a
                // force dialog can be closed from inside the callback.
                if (!isForce) {
                    commonDialog.dismiss();
                }

                if (po != null) po.onPositive(commonDialog);
            }
        });

        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForce) {
                    commonDialog.dismiss();
                }

                if (ne != null) ne.onNegative(commonDialog);
            }
        });

        try {
            commonDialog.show();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }

        return commonDialog;
    }

    /**
     * The attachMainDialog argument is not used; the call forwards to the default layout with the
     * same force flag and listeners.
     */
    @Nullable
    public static Dialog showTitleCommonForceDialog(Context context, boolean attachMainDialog, final boolean isForce, String title, String content, String neStr, String poStr, final OnForceNegativeListener ne, final OnForcePositiveListener po) {
        return showTitleCommonForceDialog(context, null, isForce, title, content, neStr, poStr, ne, po);
    }

    /**
     * Always a force dialog: it is not cancelable, and neither button dismisses it. Each listener
     * receives the dialog and must dismiss it to close it.
     */
    public static Dialog showDeleteUserHintDialog(Context context, String content, final OnForceNegativeListener ne, final OnForcePositiveListener po) {
        final Dialog commonDialog = getCommonDialogInstance(context, true, "teltario_dialog_delete_user_hint");
        TextView contentTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_content"));
        TextView positiveTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_positive"));
        TextView negativeTv = commonDialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_negative"));

        // Content is set unconditionally, unlike the common dialogs, so null content is passed
        // straight to setText.
        contentTv.setText(content);

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (po != null) po.onPositive(commonDialog);
            }
        });

        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ne != null) ne.onNegative(commonDialog);
            }
        });

        try {
            commonDialog.show();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }

        return commonDialog;
    }
}
