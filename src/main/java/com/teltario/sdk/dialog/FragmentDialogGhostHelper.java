/*
 * Builds and shows modal dialogs over a BaseFragment's activity, using layouts and view ids that
 * are looked up by name through ResUtils at runtime. Each show method first gets a dialog from
 * getCommonDialogInstance and stops if that returns null. It then fills text, binds click
 * listeners to views found by id name, and calls show last. The generic confirm dialogs hide any
 * button whose label is empty, and a force flag keeps the dialog open on clicks so the callback
 * decides what happens. The class keeps no state between calls: each dialog's views are captured
 * only by its own anonymous listeners.
 */
package com.teltario.sdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.CustomerContact;

import java.util.Iterator;
import java.util.List;

public class FragmentDialogGhostHelper {

    /**
     * Returns null when the fragment has no activity, for example when it is detached, after
     * passing a NullPointerException to ExceptionHelper, and when the dialog could not be built.
     * Every caller checks for null and then returns without showing anything.
     */
    @Nullable
    private static FragmentGhostDialog getCommonDialogInstance(BaseFragment baseFragment, String layoutName) {
        Activity activity = baseFragment.getActivity();
        if (activity == null) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(new NullPointerException("FragmentGhostDialog activity is null"));
            return null;
        }
        // The layout id is resolved from its name against the activity, so a name missing from the
        // resources reaches FragmentGhostDialog as whatever id ResUtils returns for an unknown
        // name.
        FragmentGhostDialog dialog = new FragmentGhostDialog(baseFragment, ResUtils.getLayout(activity, layoutName));
        return dialog.hasDialogView() ? dialog : null;
    }

    /**
     * This method can still return null, because showCommonForceDialog returns null when no dialog
     * could be built. Callers such as showSwitchDialog check the result before using it.
     */
    public static FragmentGhostDialog showCommonDialog(BaseFragment baseFragment, String content, String negativeStr, String positiveStr,
                                                       DialogHelper.OnNegativeListener negativeListener, DialogHelper.OnPositiveListener positiveListener) {
        return showCommonForceDialog(baseFragment, false, content, negativeStr, positiveStr, negativeListener, positiveListener);
    }

    /**
     * Shows a content-only confirm dialog. When force is true, neither button dismisses, and the
     * plain listeners get no dialog reference. The caller must keep the returned dialog to close
     * it later.
     */
    @Nullable
    public static FragmentGhostDialog showCommonForceDialog(BaseFragment baseFragment, boolean force, String content, String negativeStr,
                                                            String positiveStr, DialogHelper.OnNegativeListener negativeListener,
                                                            DialogHelper.OnPositiveListener positiveListener) {
        FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_common");
        if (fragmentGhostDialog == null) {
            return null;
        }

        // The layout must provide views with all four id names; a missing one makes findViewById
        // return null, and the following setText or setVisibility calls would then fail.
        TextView contentTv = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_content"));
        TextView positive = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_positive"));
        TextView negative = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_negative"));
        View line = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_line"));
        contentTv.setText(content);
        if (!TextUtils.isEmpty(positiveStr)) {
            positive.setText(positiveStr);
        } else {
            positive.setVisibility(View.GONE);
            // The divider is hidden as soon as either button is hidden, so it shows only when both
            // labels are non-empty. For example, with positiveStr "OK" and negativeStr null, the
            // dialog has one button and no divider.
            line.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeStr)) {
            negative.setText(negativeStr);
        } else {
            negative.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // The final alias lets the anonymous click listeners below capture the dialog.
        final FragmentGhostDialog dialog = fragmentGhostDialog;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss happens before the callback, so a listener runs after a non-forced
                // dialog has already been dismissed. With force set, the dialog stays up after
                // both callbacks.
                if (!force) {
                    dialog.dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onPositive();
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!force) {
                    dialog.dismiss();
                }
                if (negativeListener != null) {
                    negativeListener.onNegative();
                }
            }
        });
        fragmentGhostDialog.show();
        return fragmentGhostDialog;
    }

    /**
     * Delegates with a null layout name, which showTitleCommonForceDialog replaces with the
     * default title layout.
     */
    public static FragmentGhostDialog showTitleCommonDialog(BaseFragment baseFragment, String title, String content, String negativeStr,
                                                            String positiveStr, DialogHelper.OnNegativeListener negativeListener,
                                                            DialogHelper.OnPositiveListener positiveListener) {
        return showTitleCommonDialog(baseFragment, null, title, content, negativeStr, positiveStr, negativeListener, positiveListener);
    }

    public static FragmentGhostDialog showTitleCommonDialog(BaseFragment baseFragment, String layoutName, String title, String content, String negativeStr,
                                                            String positiveStr, DialogHelper.OnNegativeListener negativeListener,
                                                            DialogHelper.OnPositiveListener positiveListener) {
        // Adapts the plain listeners to the force listener types and passes force as false. Clicks
        // therefore always dismiss first, and the dialog argument the wrapper receives is ignored.
        return showTitleCommonForceDialog(baseFragment, layoutName, false, title, content, negativeStr, positiveStr, new OnForceNegativeListener() {
                    @Override
                    public void onNegative(FragmentGhostDialog dialog) {
                        if (negativeListener != null) {
                            negativeListener.onNegative();
                        }
                    }
                },
                new OnForcePositiveListener() {
                    @Override
                    public void onPositive(FragmentGhostDialog dialog) {
                        if (positiveListener != null) {
                            positiveListener.onPositive();
                        }
                    }
                });
    }

    /**
     * Same flow as showCommonForceDialog plus a title view. Here the force listeners receive the
     * dialog, so a forced dialog can be dismissed from inside the callback once the handler
     * decides it is done.
     */
    @Nullable
    public static FragmentGhostDialog showTitleCommonForceDialog(BaseFragment baseFragment, String layoutName, boolean force, String title,
                                                                 String content, String negativeStr,
                                                                 String positiveStr, final OnForceNegativeListener negativeListener,
                                                                 final OnForcePositiveListener positiveListener) {
        // A null layoutName selects the default title layout; any other name must provide the
        // title, content, positive, negative and line ids looked up below.
        if (layoutName == null) {
            layoutName = "teltario_fragment_ghost_dialog_common_title";
        }
        // Declared final here rather than through an alias, because the click listeners capture it
        // directly.
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, layoutName);
        if (fragmentGhostDialog == null) {
            return null;
        }

        TextView titleTv = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_title"));
        TextView contentTv = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_content"));
        TextView positive = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_positive"));
        TextView negative = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_negative"));
        View line = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_line"));
        titleTv.setText(title);
        contentTv.setText(content);

        if (!TextUtils.isEmpty(positiveStr)) {
            positive.setText(positiveStr);
        } else {
            positive.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeStr)) {
            negative.setText(negativeStr);
        } else {
            negative.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // With force true, a click leaves the dialog open and the listener gets the dialog so it
        // can dismiss it itself, for example after validating something.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!force) {
                    fragmentGhostDialog.dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onPositive(fragmentGhostDialog);
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!force) {
                    fragmentGhostDialog.dismiss();
                }
                if (negativeListener != null) {
                    negativeListener.onNegative(fragmentGhostDialog);
                }
            }
        });
        fragmentGhostDialog.show();
        return fragmentGhostDialog;
    }

    public static FragmentGhostDialog showNewTitleCommonDialog(BaseFragment baseFragment, String title, String content,
                                                               String negativeStr, String positiveStr, final DialogHelper.OnNegativeListener negativeListener,
                                                               final DialogHelper.OnPositiveListener positiveListener) {
        // Reuses the switch-sub-user layout through showTitleCommonDialog, so that layout must
        // also contain the title and line ids, not only the ones showSwitchSubUserDialog reads.
        FragmentGhostDialog fragmentGhostDialog = showTitleCommonDialog(baseFragment, "teltario_fragment_ghost_dialog_switch_sub_user",
                title, content, negativeStr, positiveStr, negativeListener, positiveListener);
        if (fragmentGhostDialog != null) {
            TextView contentTv = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_content"));
            // The content is restyled after show has already run. The color comes from a resource
            // looked up by name, and setTextSize(12) is interpreted in sp by TextView.
            contentTv.setTextColor(baseFragment.getActivity().getResources().getColor(ResUtils.getColor(baseFragment.getActivity(), "teltario_color_999999")));
            contentTv.setTextSize(12);
        }
        return fragmentGhostDialog;
    }

    /**
     * Shows a QR code, taken from qrCodeUrl when it is non-empty or from a bundled drawable
     * otherwise. The save button has two stages: first it saves the image to the media store, then
     * it opens the app through DirectHelper.startWechatApp. The hint view opens a QQ session for
     * the first contact whose href type is "qq".
     */
    public static void showZhiyueCustomerServiceDialog(final BaseFragment baseFragment, final List<CustomerContact> contacts, final String qrCodeUrl) {
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_zhiyue_service");
        if (fragmentGhostDialog == null) {
            return;
        }
        // Resolved even when a URL is given, because the save listener below may still need it as
        // the fallback source.
        int qrCode = ResUtils.getDrawable(baseFragment.getActivity(), "teltario_default_zhiyue_service_qrcode");

        View closeBtn = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_zhiyue_service_close_btn"));
        final TextView saveBtn = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_zhiyue_service_save_btn"));
        ImageView qrCodeIv = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_zhiyue_service_qrcode"));
        View serviceHint = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_zhiyue_service_hint"));

        // The image shown and the image saved follow the same test on qrCodeUrl, so what the user
        // saves is what was displayed.
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            ImageHelper.loadImage(qrCodeIv, qrCodeUrl);
        } else {
            ImageHelper.loadImage(qrCodeIv, qrCode);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentGhostDialog.dismiss();
            }
        });

        // A final copy so the anonymous save listener can capture the drawable id.
        final int defaultQRCode = qrCode;

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked on each click. When it is denied, a toast is shown and the
                // system settings are opened, while the dialog stays open so the user can retry
                // after granting.
                if (!hasStoragePermissions(baseFragment.getActivity())) {
                    RuntimeUtils.getInstance().toast(v.getContext(), "保存失败，请进行授权读取相册权限");
                    DirectHelper.startSystemSetting(v.getContext());
                } else {
                    // After a successful save the button switches to opening WeChat
                    if ("前往微信扫码添加".equals(saveBtn.getText().toString())) {
                        DirectHelper.startWechatApp(baseFragment.getActivity());
                        fragmentGhostDialog.dismiss();
                    } else {
                        // The listener overrides only onSuccess, so a failed save leaves the label
                        // unchanged and the next click tries to save again.
                        ImageHelper.OnSaveImageListener listener = new ImageHelper.OnSaveImageListener() {
                            @Override
                            public void onSuccess() {
                                RuntimeUtils.getInstance().toast(baseFragment.getActivity(), "保存成功");
                                saveBtn.setText("前往微信扫码添加");
                            }
                        };

                        if (!TextUtils.isEmpty(qrCodeUrl)) {
                            ImageHelper.saveImageToMediaStore(baseFragment.getActivity(), qrCodeUrl, listener);
                        } else {
                            ImageHelper.saveImageToMediaStore(baseFragment.getActivity(), defaultQRCode, listener);
                        }
                    }
                }
            }
        });

        serviceHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty default covers both a null list and a list with no "qq" entry, and
                // either case leads to the not-configured toast.
                String qq = "";
                if (contacts != null) {
                    Iterator iterator = contacts.iterator();

                    while (iterator.hasNext()) {
                        CustomerContact contact = (CustomerContact) iterator.next();
                        // The match is exact and case-sensitive, and the first hit wins. For
                        // contacts [wechat, qq:123, qq:456], qq becomes "123".
                        if ("qq".equals(contact.getHrefType())) {
                            qq = contact.getHrefLink();
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(qq)) {
                    DirectHelper.startQQSession(baseFragment.getActivity(), qq);
                } else {
                    RuntimeUtils.getInstance().toast(baseFragment.getActivity(), "人工客服暂未配置，请稍后尝试");
                }
                // The dialog is dismissed whether or not a QQ contact was found, so the toast
                // appears after the dialog has closed.
                fragmentGhostDialog.dismiss();
            }
        });

        fragmentGhostDialog.show();
    }

    /**
     * Returns true only when both storage permissions are granted. The loop stops at the first
     * permission that is not granted.
     */
    private static boolean hasStoragePermissions(Activity activity) {
        boolean hasPermission = true;

        // Below API 23 (M) there are no runtime permissions, so the check is skipped and the
        // result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String permission : PERMISSIONS_STORAGE) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    /**
     * Builds one row per contact, in list order, inside the container view. Tapping a row's button
     * routes that contact to DirectHelper.directToSpecificPage and leaves the dialog open; only
     * the confirm button dismisses it.
     */
    public static void showCustomerServiceDialog(BaseFragment baseFragment, List<CustomerContact> contacts) {
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_customer_service");
        if (fragmentGhostDialog == null) {
            return;
        }

        final Activity activity = baseFragment.getActivity();
        LinearLayout contentContainer = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_customer_service_content_container"));
        View confirmBtn = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_customer_service_confirm"));

        // The loop variable is final so each row's listener captures its own contact rather than
        // the last one.
        for (final CustomerContact contact : contacts) {
            // Each row is inflated without a parent and then attached with addView, so the row
            // root's layout_* attributes from XML are not applied when inflating.
            View itemView = LayoutInflater.from(activity).inflate(ResUtils.getLayout(activity, "teltario_dialog_customer_service_item"), null);
            TextView nameTv = itemView.findViewById(ResUtils.getId(activity, "teltario_dialog_customer_service_item_name"));
            TextView contentTv = itemView.findViewById(ResUtils.getId(activity, "teltario_dialog_customer_service_item_button"));
            nameTv.setText(contact.getName());
            contentTv.setText(contact.getContent());
            contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DirectHelper.directToSpecificPage(activity, contact);
                }
            });
            contentContainer.addView(itemView);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentGhostDialog.dismiss();
            }
        });

        fragmentGhostDialog.show();
    }

    /**
     * The cancel side has no listener, so cancelling only dismisses. Confirming turns off auto
     * login before the switch, so the next login is not attempted automatically.
     */
    public static void showSwitchDialog(BaseFragment baseFragment) {
        // The activity is read before the dialog is shown, so the positive callback uses the
        // activity the fragment had at creation time even if the fragment detaches later.
        final Activity activity = baseFragment.getActivity();
        FragmentGhostDialog dialog = showCommonDialog(baseFragment, "切换账号需要重新进入游戏，确定退出当前账号吗？", "取消", "确定", null, new DialogHelper.OnPositiveListener() {
            @Override
            public void onPositive() {
                SDKConfigManager.getSingleton().setAutoLogin(false);
                LoginHandler.getInstance().switchAccount(activity, false);
            }
        });
        // Set after show. It blocks only taps outside the dialog; it does not change whether the
        // back key cancels it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Title-layout dialog with a single confirm button. The null negative label hides the negative
     * button and the divider, and both listeners are null, so confirming only dismisses.
     */
    public static void showSubUserHintDialog(BaseFragment baseFragment) {
        // Resources and ids come from the application context, not the fragment's activity, so
        // this text can load even though the dialog itself still needs an attached activity.
        Context context = Config.applicationContext;
        FragmentGhostDialog dialog = showTitleCommonDialog(baseFragment, "小号说明", context.getResources()
                        .getString(ResUtils.getString(context, "teltario_sub_help")),
                null, "确定", null, null);
        if (dialog != null) {
            TextView contentTv = dialog.findViewById(ResUtils.getId(context, "teltario_dialog_common_content"));
            // 16 dp horizontal and 17 dp vertical padding are converted to pixels and override the
            // layout's padding on the content view.
            int padding16 = DisplayUtils.dip2px(context, 16.0F);
            int padding17 = DisplayUtils.dip2px(context, 17.0F);
            contentTv.setPadding(padding16, padding17, padding16, padding17);
        }
    }

    /**
     * The button labels come from the layout; only the content text is set here. A null
     * subUserName is concatenated into the text as the literal "null" by Java string
     * concatenation.
     */
    public static void showSwitchSubUserDialog(BaseFragment baseFragment, String subUserName, final DialogHelper.OnPositiveListener positiveListener) {
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_switch_sub_user");
        if (fragmentGhostDialog == null) {
            return;
        }
        TextView contentTv = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_content"));
        TextView positive = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_positive"));
        TextView negative = fragmentGhostDialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_common_negative"));
        contentTv.setText("是否切换至" + subUserName + "进行登录？");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so a listener that shows another dialog
                // does so after this one is gone.
                fragmentGhostDialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositive();
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentGhostDialog.dismiss();
            }
        });

        fragmentGhostDialog.show();
    }

    /**
     * Same dialog as the remark editor, but outside taps cannot close it and the warning view is
     * made visible. Because the lookup may return null, the code checks for null and skips it if
     * the layout has no warning view.
     */
    public static void showAddSubUserDialog(BaseFragment baseFragment, String title, String content, String contentHint, String negative,
                                            String positive, DialogHelper.OnNegativeListener negativeListener, DialogHelper.OnPositiveContentListener positiveContentListener) {
        FragmentGhostDialog dialog = showSubUserDialog(baseFragment, title, content, contentHint, negative, positive, negativeListener, positiveContentListener);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            View warningHint = dialog.findViewById(ResUtils.getId(baseFragment.getActivity(), "teltario_dialog_sub_user_warning"));
            if (warningHint != null) {
                warningHint.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void showModifySubUserRemarkDialog(BaseFragment baseFragment, String title, String content, String contentHint, String negative,
                                                     String positive, DialogHelper.OnNegativeListener negativeListener, DialogHelper.OnPositiveContentListener positiveContentListener) {
        // The returned dialog is not used, so this variant keeps the default outside-tap behaviour
        // and leaves the warning view at its layout visibility.
        showSubUserDialog(baseFragment, title, content, contentHint, negative, positive, negativeListener, positiveContentListener);
    }

    /**
     * Unlike the common dialogs, an empty label here keeps the layout's default text instead of
     * hiding the button. Both buttons are always shown.
     */
    @Nullable
    private static FragmentGhostDialog showSubUserDialog(BaseFragment baseFragment, String title, String content, String contentHint, String negativeStr,
                                                         String positiveStr, DialogHelper.OnNegativeListener negativeListener, DialogHelper.OnPositiveContentListener positiveListener) {
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_sub_user");
        if (fragmentGhostDialog == null) {
            return null;
        }
        final Activity activity = baseFragment.getActivity();
        TextView titleTv = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_sub_user_title"));
        final EditText contentTv = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_sub_user_content"));
        final TextView positiveTv = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_sub_user_positive"));
        final TextView negativeTv = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_sub_user_negative"));
        contentTv.setText(content);
        contentTv.setHint(contentHint);
        titleTv.setText(title);
        if (!TextUtils.isEmpty(positiveStr)) {
            positiveTv.setText(positiveStr);
        }

        if (!TextUtils.isEmpty(negativeStr)) {
            negativeTv.setText(negativeStr);
        }

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so input made only of spaces passes the empty check.
                String content = contentTv.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    RuntimeUtils.getInstance().toast(activity, "不能为空");
                } else if (content.toCharArray().length > 8) {
                    RuntimeUtils.getInstance().toast(activity, "最多8个字");
                } else {
                    fragmentGhostDialog.dismiss();
                    if (positiveListener != null) {
                        // The text is read again after the dismiss, but it is the same text that
                        // was just validated, because nothing changes the field in between.
                        positiveListener.onPositive(contentTv.getText().toString());
                    }
                }
            }
        });

        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentGhostDialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onNegative();
                }
            }
        });
        fragmentGhostDialog.show();
        return fragmentGhostDialog;
    }

    /**
     * The positive button does not dismiss. It hands the dialog and the raw, untrimmed input to
     * the listener, which decides whether to validate and close. The negative button only
     * dismisses, with no callback.
     */
    public static void showApplyRebateQQDialog(BaseFragment baseFragment, final OnApplyRebateQQPositiveListener listener) {
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_apply_rebate_qq");
        if (fragmentGhostDialog == null) {
            return;
        }

        final Activity activity = baseFragment.getActivity();
        final EditText inputEt = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_apply_rebate_qq_input"));
        View positive = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_apply_rebate_qq_positive"));
        View negative = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_apply_rebate_qq_negative"));

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentGhostDialog.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive(fragmentGhostDialog, inputEt.getText().toString());
            }
        });

        fragmentGhostDialog.show();
    }

    /**
     * A single-button hint whose only action is to dismiss; all of its text comes from the layout.
     */
    public static void showVoucherLingHintDialog(final BaseFragment baseFragment) {
        final FragmentGhostDialog fragmentGhostDialog = getCommonDialogInstance(baseFragment, "teltario_fragment_ghost_dialog_voucher_ling_hint");
        if (fragmentGhostDialog == null) {
            return;
        }

        final Activity activity = baseFragment.getActivity();
        final View positive = fragmentGhostDialog.findViewById(ResUtils.getId(activity, "teltario_dialog_voucher_ling_hint_positive"));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentGhostDialog.dismiss();
            }
        });

        fragmentGhostDialog.show();
    }

    /**
     * Receives the dialog so that, when force kept it open, the handler can dismiss it.
     */
    public interface OnForcePositiveListener {
        void onPositive(FragmentGhostDialog fragmentGhostDialog);
    }

    /**
     * Counterpart of OnForcePositiveListener for the negative button. With force false, the dialog
     * it receives has already been dismissed.
     */
    public interface OnForceNegativeListener {
        void onNegative(FragmentGhostDialog fragmentGhostDialog);
    }

    /**
     * Gets the still-open dialog along with the entered text, because showApplyRebateQQDialog
     * never dismisses on a positive click.
     */
    public interface OnApplyRebateQQPositiveListener {
        void onPositive(FragmentGhostDialog dialog, String content);
    }
}
