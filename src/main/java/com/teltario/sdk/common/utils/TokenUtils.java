/*
 * Keeps a locally stored list of saved accounts, serialized with Gson and written through
 * AccountHelper, next to the last-used user name in SPUtils and the in-memory login in
 * UserManager. Reads go through loadDirToken, which returns the list sorted newest first by
 * last-login time and never null. Each write loads that list, changes it and saves the whole list
 * back as JSON. saveToken2Dir merges a new login into the list and caps it at twenty entries.
 * getChannel and getApkChannel separately read a channel name from an installed box APK.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.leon.channel.reader.ChannelReader;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.LoginType;
import com.teltario.sdk.common.helper.AccountHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.Login;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TokenUtils {

    /**
     * Holds the user name of the most recent login, written by saveToken and read by
     * getLastAccount.
     */
    public static final String LAST_ACCOUNT_KEY = "LAST_ACCOUNT_KEY";

    /**
     * 保存账号信息到ShareP
     */
    public static void saveToken(Context context, Login login, LoginType loginType) {
        SPUtils.setString(LAST_ACCOUNT_KEY, login.getUser().getUsername());
        UserManager.getSingleton().setLoginData(login); // 内存
        saveToken2Dir(context, login, loginType);       // 本地文件
    }

    /**
     * 根据id 删除本地文件token
     */
    public static void removeTokenAndAccountWithId(String tokenId) {
        if (TextUtils.isEmpty(tokenId))
            return;
        ArrayList<AccountInfo> infos = loadDirToken();
        for (AccountInfo info : infos) {
            if (tokenId.equals(info.getAccount())) {
                infos.remove(info);
                // Only the first matching entry is removed; breaking right after the removal also
                // keeps the for-each iterator from throwing ConcurrentModificationException.
                break;
            }
        }
        AccountHelper.getInstance().saveAccount(new Gson().toJson(infos));
    }

    // 清除token 但是别删除账号
    public static List<AccountInfo> removeTokenWithId(String tokenId) {
        // Unlike removeTokenAndAccountWithId, matching entries stay in the list with an empty
        // token and zero expiry, and every match is cleared, not just the first.
        ArrayList<AccountInfo> infos = loadDirToken();
        if (tokenId == null || TextUtils.isEmpty(tokenId))
            return infos;

        for (AccountInfo info : infos) {
            if (tokenId.equals(info.getAccount())) {
                info.setToken("");
                info.setExpire(0L);
            }
        }
        AccountHelper.getInstance().saveAccount(new Gson().toJson(infos));
        return infos;
    }


    //获取渠道名
    public static String getChannel(Context context) {
        // Returns "" when the context is null, when no box is installed, or when reading its APK
        // fails.
        if (context == null) return "";
        String channel = "";
        //查找盒子apk
        if (PackageUtils.isGameBoxInstalled(context)) {
            try {
                String boxPkgName = PackageUtils.getLocalDefaultGameBoxPackageName(context);
                ApplicationInfo boxAplicationInfo = context.getPackageManager().getApplicationInfo(boxPkgName, 0);

                File boxApkFile = new File(boxAplicationInfo.publicSourceDir);
                channel = getApkChannel(boxApkFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return channel;
    }

    /**
     * 获取盒子apk里的渠道名
     */
    public static String getApkChannel(File boxApkFile) {
        String channel = "";
        if (boxApkFile != null && boxApkFile.exists()) {
            // Tries ChannelReader's primary lookup first and falls back to the APK's zip comment;
            // a missing file, or both lookups returning null, gives "".
            channel = ChannelReader.getChannel(boxApkFile);

            if (channel == null) {
                channel = ChannelReader.getChannelByZipComment(boxApkFile);
            }
            if (channel == null)
                channel = "";
        }
        return channel;
    }

    /**
     * 将token 存到本地文件
     */
    public static void saveToken2Dir(Context context, Login login, LoginType loginType) {
        ArrayList<AccountInfo> accounts = loadDirToken();
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccount(login.getUser().getUsername());
        // The refresh token's value and expiry are what get stored as the account's token.
        accountInfo.setToken(login.getToken().getRefresh().getValue());
        accountInfo.setExpire(login.getToken().getRefresh().getExpire());
        accountInfo.setGameId(Config.sGameId);
        accountInfo.setLastLoginTime(TimeUtils.getTime(context));
        accountInfo.setPhone(login.getUser().getMobile());
        accountInfo.setMobile(loginType == LoginType.PHONE);
        accountInfo.setIcon(login.getUser().getIcon());
        accountInfo.setGameName(PackageUtils.getAppNameForCurrentContext(context));
        accountInfo.setGameNameIgnoreBox(PackageUtils.getAppNameForCurrentContext(context));
        accountInfo.setNickname(login.getUser().getNickname());
        ArrayList<AccountInfo> newAccounts = new ArrayList<>();
        // A token login builds the new entry with mobile false, so an existing entry's differing
        // flag is kept; for other login types the flag from this login wins.
        boolean last_is_token = loginType == LoginType.TOKEN;//判断本地account存储的是否是手机账号,如果是并且当前loginType是使用token登录的话,就覆盖;反之不更新
        for (AccountInfo info : accounts) {
            // Existing entries for the same account are left out of the copy; only their mobile
            // flag, their game-name-ignore-box value when the new one is empty, and
            // ZhiyueLevelMember carry over.
            if (info.getAccount().equals(accountInfo.getAccount())) {
                if (info.getMobile() != accountInfo.getMobile() && last_is_token)
                    accountInfo.setMobile(info.getMobile());
                String gameNameIgnoreBox = accountInfo.getGameNameIgnoreBox();
                String lastGameNameIgnoreBox = info.getGameNameIgnoreBox();
                if (TextUtils.isEmpty(gameNameIgnoreBox) && !TextUtils.isEmpty(lastGameNameIgnoreBox))
                    accountInfo.setGameNameIgnoreBox(lastGameNameIgnoreBox);
                accountInfo.setZhiyueLevelMember(info.getZhiyueLevelMember());

                continue;
            }
            newAccounts.add(info);
            // The list is sorted newest first, so this keeps the 19 most recent other accounts
            // and, with the new entry, at most 20 are saved. Entries past the cap are never
            // compared, so a match there adds nothing to the merge.
            if (newAccounts.size() == 19)
                break;
        }

        // The new entry goes last; loadDirToken re-sorts by last-login time on the next read.
        newAccounts.add(accountInfo);
        AccountHelper.getInstance().saveAccount(new Gson().toJson(newAccounts));
    }

    /**
     * 读取本地账号json 并按最后登录时间降序排序
     */
    @NonNull
    public static ArrayList<AccountInfo> loadDirToken() {
        ArrayList<AccountInfo> accounts = new ArrayList<>();
        try {
            accounts = AccountHelper.getInstance().getAccount();

            if (accounts != null) {
                // Sorts by descending last-login time, so times 9 and 5 order as 9 then 5. Equal
                // times compare as 0, and because Collections.sort is stable they keep their
                // stored order.
                Comparator<AccountInfo> comparator = new Comparator<AccountInfo>() {
                    @Override
                    public int compare(AccountInfo o1, AccountInfo o2) {
                        int ret = 0;
                        if (o1.getLastLoginTime() > o2.getLastLoginTime()) {
                            ret = -1;
                        } else if (o1.getLastLoginTime() < o2.getLastLoginTime()) {
                            ret = 1;
                        }
                        return ret;
                    }
                };
                Collections.sort(accounts, comparator);
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }

        // A null from AccountHelper, or a failure, still ends as a list, so callers can iterate
        // without a null check.
        if (accounts == null)
            accounts = new ArrayList<>();

        return accounts;
    }

    public static ArrayList<AccountInfo> getPhoneAccountList() {
        ArrayList<AccountInfo> phoneAccountList = new ArrayList<>();
        ArrayList<AccountInfo> accountList = TokenUtils.loadDirToken();
        for (AccountInfo accountInfo : accountList) {
            // Keeps only entries flagged as mobile logins that also have a phone number, in
            // loadDirToken's newest-first order.
            if (accountInfo.getMobile() && !TextUtils.isEmpty(accountInfo.getPhone()))
                phoneAccountList.add(accountInfo);
        }
        return phoneAccountList;
    }

    /**
     * 更新账号的最后登录时间，使其排在最前
     */
    public static void adjustToTop(String id) {
        if (TextUtils.isEmpty(id))
            return;

        ArrayList<AccountInfo> accounts = loadDirToken();
        for (AccountInfo accountInfo : accounts) {
            if (id.equals(accountInfo.getAccount())) {
                // Only the first match gets a new last-login time, which the descending sort in
                // loadDirToken then ranks it by.
                accountInfo.setLastLoginTime(TimeUtils.getTime(Config.applicationContext));
                break;
            }
        }
        AccountHelper.getInstance().saveAccount(new Gson().toJson(accounts));
    }

    @Nullable
    public static AccountInfo getLastAccount() {
        // Uses the user name stored by saveToken; returns null if none is stored or that account
        // is no longer in the list.
        String lastUser = SPUtils.getString(LAST_ACCOUNT_KEY);
        if (!TextUtils.isEmpty(lastUser)) {
            ArrayList<AccountInfo> accounts = loadDirToken();
            for (AccountInfo info : accounts) {
                if (lastUser.equals(info.getAccount())) {
                    return info;
                }
            }
        }
        return null;
    }

    @Nullable
    public static AccountInfo getAccountInfoByUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            ArrayList<AccountInfo> accounts = loadDirToken();
            for (AccountInfo info : accounts) {
                if (userName.equals(info.getAccount())) {
                    return info;
                }
            }
        }
        return null;
    }

    public static ArrayList<AccountInfo> loadNoRepeatDirToken() {
        ArrayList<AccountInfo> accounts;
        try {
            accounts = AccountHelper.getInstance().getAccount();
            if (accounts == null) {
                accounts = new ArrayList<>();
            } else {
                Comparator<AccountInfo> comparator = new Comparator<AccountInfo>() {
                    @Override
                    public int compare(AccountInfo o1, AccountInfo o2) {
                        int ret = 0;
                        if (o1.getLastLoginTime() > o2.getLastLoginTime()) {
                            ret = -1;
                        } else if (o1.getLastLoginTime() < o2.getLastLoginTime()) {
                            ret = 1;
                        }
                        return ret;
                    }
                };
                Collections.sort(accounts, comparator);

                // Collapses duplicates according to AccountInfo's equals and hashCode; the HashSet
                // does not keep the order, so the list is sorted again after refilling.
                Set<AccountInfo> tempSet = new HashSet<>(accounts);
                accounts.clear();
                accounts.addAll(tempSet);
                Collections.sort(accounts, comparator);
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            // On failure falls back to loadDirToken, which is sorted but not deduplicated.
            accounts = loadDirToken();
        }
        return accounts;
    }
}
