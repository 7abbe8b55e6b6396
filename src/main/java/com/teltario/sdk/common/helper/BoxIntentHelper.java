/*
 * Opens pages of the game box app by starting ACTION_VIEW intents whose data is a BOX_URI_SCHEME
 * route plus query parameters. Most start methods fill a query map, turn it into a URI with
 * addBoxUriQuery and pass it to startBoxPage. startBoxPage checks that the box is installed, adds
 * source parameters and the logged-in user name, pins the intent to a package when PackageUtils
 * names one, and starts it. When the box is missing or no activity handles the intent,
 * BoxDownloadDialog is shown instead. startAppAuthLogin follows its own path and starts the page
 * with startActivityForResult.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.download.BoxDownloadDialog;

import java.util.HashMap;
import java.util.Map;

public class BoxIntentHelper {

    public static final String BOX_URI_SCHEME = "teltario://";
    /**
     * Minimum version code given to PackageUtils when choosing the package for the auth login
     * intent; ordinary pages pass -1 instead.
     */
    public static final int AUTH_LOGIN_MIN_VERSION_CODE = 610;

    public static void startRechargeHistory(Context context) {
        startBoxPage(context, BoxIntentHelper.BOX_URI_SCHEME + "recharge_history");
    }

    public static void startAppAuthLogin(final Activity activity, int requestCode) {
        // Gated by canAppAuthLogin rather than isGameBoxInstalled; game_id and client_key travel
        // as extras, and no source parameters or user name are added.
        if (PackageUtils.canAppAuthLogin(activity)) {
            try {
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("auth_login", "true");
                // Yields BOX_URI_SCHEME + "login?auth_login=true".
                String uriString = addBoxUriQuery(BOX_URI_SCHEME + "login", queryMap);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uriString));
                intent.putExtra("game_id", Config.sGameId);
                intent.putExtra("client_key", Config.sClientKey);
                addGameBoxPackageNameToIntent(activity, intent, AUTH_LOGIN_MIN_VERSION_CODE);
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException exception) {
                // A missing handler is reported through ExceptionHelper and then treated like a
                // box that is not installed.
                ExceptionHelper.throwExceptionInDebugOrPostSentry(exception);
                BoxDownloadDialog.showBoxDownloadDialog(activity);
            }
        } else {
            BoxDownloadDialog.showBoxDownloadDialog(activity);
        }
    }

    public static void startMigrateGame(Context context) {
        startBoxPage(context, BoxIntentHelper.BOX_URI_SCHEME + "change_game_center");
    }

    public static void startGameLibao(Context context, String gameId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("game_id", gameId);
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "game_gift", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startMyLibao(Context context) {
        startBoxPage(context, BoxIntentHelper.BOX_URI_SCHEME + "my_libao");
    }

    public static void startMyVoucher(Context context) {
        startBoxPage(context, BoxIntentHelper.BOX_URI_SCHEME + "my_voucher");
    }

    public static void startExperienceLevel(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("url", "https://static.app.example/web/entrance/experienceLevel");
        // The browser routes take the target page as a url parameter, which addBoxUriQuery encodes
        // with Uri.encode.
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "need_login_browser", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startZhiyuePage(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("url", "https://static.app.example/web/entrance/zhiyue/index");
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "browser", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startSaveMoneyPage(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("url", "https://static.app.example/web/entrance/save-money");
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "browser", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startGoodsDetailPage(Context context, String sellId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("sell_id", sellId);
        queryMap.put("game_id", Config.sGameId);
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "goods_detail", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startBoxGameDetail(Context context) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("game_id", Config.sGameId);
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "game_detail", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startBoxCoinPage(Context context) {
        startBoxCoinPage(context, true);
    }

    /**
     * The home and coin pages share the main route and differ only in the page parameter; passing
     * addSource as false leaves out source and source_package.
     */
    public static void startBoxHomePage(Context context, boolean addSource) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("page", "home");
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "main", queryMap);
        startBoxPage(context, uriString, addSource);
    }

    public static void startBoxCoinPage(Context context, boolean addSource) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("page", "coin");
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "main", queryMap);
        startBoxPage(context, uriString, addSource);
    }

    public static void startBoxRecycleAccountPage(Context context) {
        startBoxPage(context, BoxIntentHelper.BOX_URI_SCHEME + "recover_account");
    }

    public static void startBoxPersonalCenterPage(Context context, String userName) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("user_name", userName);
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "personal_center", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startBoxLibaoPage(Context context, String libaoId, String gameId) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("libao_id", libaoId);
        queryMap.put("game_id", gameId);
        String uriString = addBoxUriQuery(BoxIntentHelper.BOX_URI_SCHEME + "libao_detail", queryMap);
        startBoxPage(context, uriString);
    }

    public static void startAccountTradePage(Context context) {
        // The route already carries ?page=sell, so addSource appends its parameters with & instead
        // of ?.
        startBoxPage(context, BoxIntentHelper.BOX_URI_SCHEME + "account_trade?page=sell");
    }

    public static void startBoxPage(Context context, String uriString) {
        startBoxPage(context, uriString, true);
    }

    public static void startBoxPage(Context context, String uriString, boolean addSource) {
        if (PackageUtils.isGameBoxInstalled(context)) {
            try {
                Intent intent = getBoxIntent(context, uriString, addSource);
                // -1 is passed as the minimum version code; if no package name comes back, the
                // intent stays implicit and Android resolves it by the URI scheme.
                addGameBoxPackageNameToIntent(context, intent, -1);
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                ExceptionHelper.throwExceptionInDebugOrPostSentry(exception);
                BoxDownloadDialog.showBoxDownloadDialog(context);
            }
        } else {
            BoxDownloadDialog.showBoxDownloadDialog(context);
        }
    }

    public static Intent getBoxIntent(Context context, String uriString, boolean addSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With addSource, BOX_URI_SCHEME + "my_voucher" becomes that route plus
        // ?source=sdk&source_package=<calling app package>, with the two parameters in HashMap
        // iteration order.
        if (addSource) {
            intent.setData(Uri.parse(addSource(context, uriString)));
        } else {
            intent.setData(Uri.parse(uriString));
        }
        // user_name is read when the intent is built and added only for a logged-in user.
        if (UserManager.getSingleton().isLoggedIn()) {
            intent.putExtra("user_name", UserManager.getSingleton().getAccountName());
        }
        return intent;
    }

    private static String addSource(Context context, String uriString) {
        Map<String, String> sourceMap = new HashMap<>();
        sourceMap.put("source", "sdk");
        sourceMap.put("source_package", context.getPackageName());
        return addBoxUriQuery(uriString, sourceMap);
    }

    private static void addGameBoxPackageNameToIntent(Context context, Intent intent, int minVersionCode) {
        String defaultStartupPkg = PackageUtils.getLocalDefaultGameBoxPackageName(context, minVersionCode);
        if (!TextUtils.isEmpty(defaultStartupPkg)) {
            intent.setPackage(defaultStartupPkg);
        }
    }

    private static String addBoxUriQuery(String uriString, Map<String, String> queryMap) {
        // An empty base URI falls back to the main route.
        if (TextUtils.isEmpty(uriString)) {
            uriString = BoxIntentHelper.BOX_URI_SCHEME + "main";
        }
        if (queryMap != null && !queryMap.isEmpty()) {
            StringBuilder uriStringBuilder = new StringBuilder(uriString);
            // Parameter order follows HashMap iteration order, not the order the entries were put
            // in.
            for (String key : queryMap.keySet()) {
                // A separator is added only when the builder doesn't already end in ? or &: the
                // first parameter gets ? unless the base already has a query, and later ones get
                // &. For example, a game_gift base with game_id=7 gives game_gift?game_id=7. Keys
                // are appended as given; only values are encoded.
                if (!uriStringBuilder.toString().endsWith("?") && !uriStringBuilder.toString().endsWith("&")) {
                    uriStringBuilder.append(uriStringBuilder.toString().contains("?") ? "&" : "?");
                }
                uriStringBuilder.append(key).append("=").append(Uri.encode(queryMap.get(key)));
            }
            uriString = uriStringBuilder.toString();
        }
        return uriString;
    }

}
