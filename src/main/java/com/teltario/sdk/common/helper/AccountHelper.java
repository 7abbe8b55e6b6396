/*
 * Keeps the saved account list in two copies, one on external storage and one in the cache,
 * through FileUtils, and reconciles them when reading. getAccount compares the raw JSON of the two
 * copies. If they differ, it parses both, merges them by account name keeping the most recent
 * login, and writes the merged JSON back to both places. saveAccount writes the same string to
 * both copies, so the next read finds them equal and skips the merge.
 */
package com.teltario.sdk.common.helper;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.sdk.common.utils.FileUtils;
import com.teltario.sdk.data.AccountInfo;

import io.sentry.util.Nullable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AccountHelper {

    public static AccountHelper getInstance() {
        return AccountHelper.AccountHolder.INSTANCE;
    }

    public ArrayList<AccountInfo> getAccount() {
        String accountContentSdcard = FileUtils.getAccountFromSdcard();
        String accountContentCache = FileUtils.getAccountFromCache();

        try {
            // 判断 Sdcard 和 Cache 保存内容是否相同
            if (!Objects.equals(accountContentSdcard, accountContentCache)) {
                // 若不存在 Sdcard 文件，读取 Cache 并写入 Sdcard
                // 若不存在 Cache 文件，读取 Sdcard 并写入 Cache
                // 若都存在，合并两个文件相同用户名内容并覆盖保存到这两个文件中
                ArrayList<AccountInfo> accountListSdcard = getAccountListFromJson(accountContentSdcard);
                ArrayList<AccountInfo> accountListCache = getAccountListFromJson(accountContentCache);
                ArrayList<AccountInfo> newAccountList = mergeAccounts(accountListSdcard, accountListCache);
                String newAccountContent = new Gson().toJson(newAccountList);
                FileUtils.saveAccountToSdcard(newAccountContent);
                FileUtils.saveAccountToCache(newAccountContent);
                return newAccountList;
            }
        } catch (Exception e) {
            // If parsing, merging or saving fails, the error is reported and execution falls
            // through to return the cache copy alone.
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }

        // Reached when both copies match or when the merge failed; the cache copy is the result.
        return getAccountListFromJson(accountContentCache);
    }

    public void saveAccount(String accountData) {
        FileUtils.saveAccountToSdcard(accountData);
        FileUtils.saveAccountToCache(accountData);
    }

    @NonNull
    private ArrayList<AccountInfo> getAccountListFromJson(@Nullable String jsonData) {
        Type type = new TypeToken<List<AccountInfo>>() {
        }.getType();
        // Gson returns null for null or empty input. That case is mapped to an empty list, so
        // callers never receive null.
        ArrayList<AccountInfo> accountList = new Gson().fromJson(jsonData, type);
        return accountList == null ? new ArrayList<>() : accountList;
    }

    @SafeVarargs
    private final ArrayList<AccountInfo> mergeAccounts(ArrayList<AccountInfo>... accountLists) {
        Map<String, AccountInfo> cacheMaps = new HashMap<>();
        for (ArrayList<AccountInfo> accounts : accountLists) {
            if (accounts != null) {
                for (AccountInfo account : accounts) {
                    AccountInfo cacheValue = cacheMaps.get(account.getAccount());
                    if (cacheValue == null || account.getLastLoginTime() > cacheValue.getLastLoginTime()) {
                        cacheMaps.put(account.getAccount(), account);
                    }
                }
            }
        }
        return new ArrayList<>(cacheMaps.values());
    }

    private static class AccountHolder {
        private static final AccountHelper INSTANCE = new AccountHelper();
    }
}
