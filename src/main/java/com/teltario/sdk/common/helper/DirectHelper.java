/*
 * Turns a Link into navigation: its href scheme picks an in-app page, an outside app or intent, or
 * a box page. In-app pages are built as fragments and pushed through MainFragmentHelper onto the
 * fragment manager from getMainDialogFragmentManager, after addNavigationPageOrigin may tag their
 * arguments. Outside targets are reached with implicit or explicit intents. When the target app is
 * missing, the code falls back to copying the number to the clipboard and showing a toast. Every
 * failed check ends in a toast or a log, not an exception.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.data.QQGroup;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.NavigationOrigin;
import com.teltario.sdk.view.main.article.ArticleDetailFragment;
import com.teltario.sdk.view.main.article.ArticleFragment;
import com.teltario.sdk.view.main.customer.CustomerContainerFragment;
import com.teltario.sdk.view.main.messagecenter.MessageCenterFragment;
import com.teltario.sdk.view.main.personal.PersonalFragment;
import com.teltario.sdk.view.main.personal.bindphone.BindPhoneFragment;
import com.teltario.sdk.view.main.personal.orders.record.OrdersRecordFragment;
import com.teltario.sdk.view.main.personal.realname.RealNameFragment;
import com.teltario.sdk.view.main.personal.subusermanager.SubUserManagerFragment;
import com.teltario.sdk.view.main.rebate.record.RebateRecordFragment;
import com.teltario.sdk.view.main.servers.ServersContainerFragment;
import com.teltario.sdk.view.main.tradingrecycle.TradingAndRecycleFragment;
import com.teltario.sdk.view.main.web.WebFragment;
import com.teltario.sdk.view.main.welfare.WelfareContainerFragment;

import java.util.List;

public class DirectHelper {

    /**
     * Short form for the usual case: the main stack is kept as it is, and the box page is told the
     * call comes from an in-app activity.
     */
    public static void directToSpecificPage(Context context, Link link) {
        directToSpecificPage(context, link, false, true);
    }

    /**
     * An empty scheme stops here with a toast. Otherwise the scheme picks one of three routes, and
     * any other value is only toasted.
     */
    public static void directToSpecificPage(Context context, Link link, boolean clearStackBeforAdd, boolean fromInAppActivity) {
        String hrefScheme = link.getHrefScheme();
        if (TextUtils.isEmpty(hrefScheme)) {
            RuntimeUtils.getInstance().toast(context, "href scheme is null");
            return;
        }
        // The "app" route reads getHrefAppLink, while the other two routes read getHrefType and
        // getHrefLink inside their own methods.
        switch (hrefScheme) {
            case "sdk":
                //自己内部难跳转 require context is activity
                directToInternalPage(context, link, clearStackBeforAdd);
                break;
            case "external":
                directToExternalPage(context, link);
                break;
            case "app":
                BoxIntentHelper.startBoxPage(context, link.getHrefAppLink(), fromInAppActivity);
                break;
            default:
                RuntimeUtils.getInstance().toast(context, "href scheme " + hrefScheme + " is illegal");
                break;
        }
    }

    //跳转app内部页面
    private static void directToInternalPage(Context _context, Link link, boolean clearStackBeforAdd) {

        // A logged-out user is stopped with a log entry only, so nothing tells them the tap did
        // nothing.
        if (!UserManager.getSingleton().isLoggedIn()) {
            LogUtils.log("directToInternalPage=>用户未登录,跳转已被阻断");
            return;
        }

        // Fragments can only be added through an Activity's fragment manager. Any other context is
        // toasted and also sent to Sentry through ExceptionHelper, then dropped.
        if (!(_context instanceof Activity)) {
            String msg = "directToInternalPage context must be activity";
            RuntimeUtils.getInstance().toast(_context, msg);
            ExceptionHelper.throwExceptionInDebugOrPostSentry(new IllegalStateException(msg));
            return;
        }
        Activity activity = (Activity) _context;
        String hrefType = link.getHrefType();
        if (TextUtils.isEmpty(hrefType)) {
            RuntimeUtils.getInstance().toast(_context, "internal href type is null");
            return;
        }
        // The manager is looked up once, before the switch, so every branch adds its page to the
        // same place: the main dialog's child stack when that dialog is showing.
        FragmentManager fragmentManager = getMainDialogFragmentManager(activity);
        String hrefLink = link.getHrefLink();
        // Only "user" leaves this switch with break. It then goes on to the hrefLink switch below.
        // Every other type returns here.
        switch (hrefType) {
            case "url":
                // For "url", hrefLink is the address the WebFragment loads.
                BaseFragment item = WebFragment.getInstance(hrefLink, null);
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(item, link, clearStackBeforAdd), clearStackBeforAdd);
                return;
            case "copy":
                // The success toast appears only when copyText reports true; a failed copy stays
                // silent.
                if (TextHelper.copyText(activity, hrefLink)) {
                    RuntimeUtils.getInstance().toast(_context, "复制成功");
                }
                return;
            case "user":
                break;
            case "article_page":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new ArticleFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                return;
            case "game_welfare":
                Bundle bundle = new Bundle();
                // With an empty hrefLink the bundle stays empty, and the welfare container gets no
                // PAGE_NAME to pick a sub-page.
                if (!TextUtils.isEmpty(hrefLink)) {
                    bundle.putString("PAGE_NAME", hrefLink);
                }
                BaseFragment item1 = new WelfareContainerFragment();
                item1.setArguments(bundle);
                // The return value is ignored because the origin key goes into the fragment's own
                // arguments. This call must come after setArguments(bundle); called earlier, that
                // call would replace the bundle and lose the origin key.
                addNavigationPageOrigin(item1, link, clearStackBeforAdd);
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager, item1, clearStackBeforAdd);
                return;
            case "game_server_schedule":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new ServersContainerFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                return;
            case "article":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(ArticleDetailFragment.getArticleDetailInstance(hrefLink, null), link, clearStackBeforAdd), clearStackBeforAdd);
                return;
            default:
                RuntimeUtils.getInstance().toast(_context, "internal href type " + hrefType + " is illegal");
                return;
        }

        //以下按 href link 跳转内部页面
        if (TextUtils.isEmpty(hrefLink)) {
            RuntimeUtils.getInstance().toast(_context, "internal href type " + hrefType + ", href link is null");
            return;
        }
        switch (hrefLink) {
            case "personal_center":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new PersonalFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "notification_page":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new MessageCenterFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "customer_center":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new CustomerContainerFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "pay_log":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new OrdersRecordFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            // Both link names open the same combined trading and recycling page.
            case "trade_center":
            case "recycle_account":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new TradingAndRecycleFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            // "article_page" and "game_welfare" can also be reached through hrefType. The welfare
            // page opened here gets no PAGE_NAME, so it shows its default sub-page.
            case "article_page":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new ArticleFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "game_welfare":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new WelfareContainerFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "submit_rebate":
                // "submit_rebate" reuses the welfare container, fixed to its "rebate" sub-page. As
                // in the hrefType branch, the origin tag is added after setArguments so that both
                // keys end up in one bundle.
                Bundle bundle1 = new Bundle();
                bundle1.putString("PAGE_NAME", "rebate");
                BaseFragment item2 = new WelfareContainerFragment();
                item2.setArguments(bundle1);
                addNavigationPageOrigin(item2, link, clearStackBeforAdd);
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager, item2, clearStackBeforAdd);
                break;
            case "rebate_list":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new RebateRecordFragment(), link, clearStackBeforAdd));
                break;
            case "real_name_set":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new RealNameFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "sub_list":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new SubUserManagerFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            case "bind_mobile":
                MainFragmentHelper.getInstance().addFragmentToMainStack(activity, fragmentManager,
                        addNavigationPageOrigin(new BindPhoneFragment(), link, clearStackBeforAdd), clearStackBeforAdd);
                break;
            default:
                RuntimeUtils.getInstance().toast(_context, "internal href type " + hrefType + ", href link " + hrefLink + " is illegal");
                break;
        }
    }

    //add navigationOrigin
    private static BaseFragment addNavigationPageOrigin(BaseFragment fragment, Link link, boolean clearStackBeforAdd) {
        // Only a HomeRecommend link counts. Arguments the fragment already has are kept, and the
        // origin is stored as the enum's name string. For example, a HomeRecommend link opened
        // with clearStackBeforAdd true gets NAVIGATION_ORIGIN_KEY set to "RECOMMEND"; the same
        // link with false is left unchanged.
        if (clearStackBeforAdd && link instanceof HomeRecommend) { //仅仅在清空栈的时候,才记录origin
            Bundle arguments = fragment.getArguments();
            if (arguments == null) arguments = new Bundle();
            arguments.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.RECOMMEND.name());
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    //跳转app外部页面
    private static void directToExternalPage(Context context, Link link) {
        // External links need no login or Activity check. Only hrefType is tested for emptiness;
        // hrefLink goes to each handler as it is.
        String hrefType = link.getHrefType();
        if (TextUtils.isEmpty(hrefType)) {
            RuntimeUtils.getInstance().toast(context, "external href type is null");
            return;
        }
        String hrefLink = link.getHrefLink();
        switch (hrefType) {
            case "url": //web也通过浏览器打开
                startExternalBrowser(context, hrefLink);
                break;
            case "qq":
                startQQSession(context, hrefLink);
                break;
            case "qq_group":
                // A "qq_group" hrefLink holds both the group number and the join key. The number
                // is used only by the clipboard fallback in joinQQGroup.
                QQGroup qqGroup = QQGroup.toQQGroupEntity(hrefLink);
                joinQQGroup(context, qqGroup.getQqGroup(), qqGroup.getQqKey());
                break;
            case "qq_qun":
                // A "qq_qun" link carries the key alone. If the join fails, num is null, so the
                // user gets a toast but nothing is copied.
                joinQQGroup(context, null, hrefLink);
                break;
            case "phone":
                // Any exception from starting the dialer is caught here and ends as a toast, so a
                // bad number cannot crash the caller.
                try {
                    call(context, hrefLink);
                } catch (Exception e) {
                    RuntimeUtils.getInstance().toast(context, "调起拨号界面");
                }
                break;
            default:
                RuntimeUtils.getInstance().toast(context, "external href type " + hrefType + " is illegal");
                return;
        }
    }

    public static FragmentManager getMainDialogFragmentManager(Activity activity) {
        // The dialog fragment is found by its tag. When it exists, new pages go into its child
        // manager so they stack inside the dialog; otherwise they go straight into the activity.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("MAIN_DIALOG_TAG");
        FragmentManager fragmentManager;
        if (fragment != null) {
            //获取弹窗或者内部栈中要添加fragment的FragmentManager
            fragmentManager = fragment.getChildFragmentManager();
        } else {
            fragmentManager = activity.getFragmentManager();
        }
        return fragmentManager;
    }

    //启动拨号界面
    public static void call(Context context, String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
    }

    //默认浏览器打开
    public static void startExternalBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //加入QQ群
    public static boolean joinQQGroup(Context context, String num, String key) {
        Intent intent = new Intent();
        // The key is appended unchanged to the end of a fixed deep link, and num plays no part in
        // the intent. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The result is false only when startActivity throws, for example when no installed app
        // handles the deep link.
        boolean bRet = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            bRet = false;
            if (!TextUtils.isEmpty(num)) { //即使没有安装QQ,也复制QQ群
                TextHelper.copyText(context, num);
                RuntimeUtils.getInstance().toast(context, "当前设备未安装QQ，已复制Q群号码：" + num);
            } else {
                RuntimeUtils.getInstance().toast(context, "当前设备未安装QQ");
            }
        }
        return bRet;
    }

    // 判断是否安装QQ
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // The check scans every installed package and returns true at the first of the three
        // package names it accepts; an empty or null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mobileqq".equals(pn) || "com.tencent.qqlite".equals(pn) || "com.tencent.tim".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startQQSession(Context context, String qq) {
        //判断是否安装QQ
        if (isQQClientAvailable(context)) {
            //chat_type：在线状态会话=wpa，业务咨询会话=crm
            String type = "wpa";
            // A number starting with "400" or "800" gets chat type "crm". For example, "800123456"
            // gives "crm", while "123456789" keeps "wpa".
            if (qq.startsWith("400") || qq.startsWith("800")) {
                //客服号码使用crm业务咨询会话
                type = "crm";
            }
            // String.format puts qq in place of the %s uin placeholder. The chat type is joined in
            // directly because it is already fixed above.
            String url = "mqqwpa://im/chat?chat_type=" + type + "&uin=%s&version=1&src_type=web";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url, qq)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            //剪切板复制QQ
            TextHelper.copyText(context, qq);
            RuntimeUtils.getInstance().toast(context, "当前设备未安装QQ，已复制QQ号码：" + qq);
        }
    }


    /**
     * 打开客服QQ会话
     *
     * @param context
     */
    public static void startQqConversation(Context context) {
        // The fixed number starts with "800", so startQQSession opens it as a "crm" chat.
        startQQSession(context, "800123456");
    }

    public static void startSystemSetting(Context context) {
        // Opens the system details page for this app's own package, built from the context's
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static void startWechatApp(Context context) {
        try {
            // Starts a named launcher activity directly. Only ActivityNotFoundException is caught,
            // which covers the app not being installed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RuntimeUtils.getInstance().toast(context, "未找到微信");
        }
    }
}
