/*
 * Stores one account string, Base64-encoded, either in three directories on external storage or in
 * one file under the app's files directory, and reads it back. Saving to external storage writes
 * every copy; reading returns the first copy found. A copy whose content fails Base64 decoding
 * causes all external copies to be deleted. The private helpers handle encoding, directory
 * creation and streams.
 */
package com.teltario.sdk.common.utils;

import android.os.Environment;
import android.util.Base64;

import com.teltario.sdk.common.Config;

import io.sentry.util.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The same file name is used in every location, including the internal cache file.
     */
    private static final String ACCOUNT_FILE_NAME = "2343796894";
    private static final String[] DEFAULT_DIRS = {"examplegamesdk", "system", "data"};
    private static final String CACHE_DIR = "cache";

    public static void saveAccountToSdcard(String content) {
        try {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            int dirIndex = 0;
            // IOExceptions are handled per file inside saveFileByBase64; any other exception ends
            // the loop and skips the remaining directories.
            for (; dirIndex < DEFAULT_DIRS.length; dirIndex++) {
                String dirPath = DEFAULT_DIRS[dirIndex];
                File file = new File(root + File.separator + dirPath + File.separator + ACCOUNT_FILE_NAME);
                saveFileByBase64(content, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    public static String getAccountFromSdcard() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        int dirIndex = 0;
        try {
            while (dirIndex < DEFAULT_DIRS.length) {
                String dirPath = DEFAULT_DIRS[dirIndex];
                File file = new File(root + File.separator + dirPath + File.separator + ACCOUNT_FILE_NAME);
                // A missing file gives null, so the search moves on to the next directory.
                String s = getFileContentDecodeBase64(file);
                if (s != null)
                    return s;
                dirIndex++;
            }
        } catch (IllegalArgumentException e) {
            // Content is not valid Base64: drop the corrupted files
            for (String dirPath : DEFAULT_DIRS) {
                // A decoding failure in one copy deletes every copy, not only the one that failed,
                // and the method then returns null.
                File file = new File(root + File.separator + dirPath + File.separator + ACCOUNT_FILE_NAME);
                if (file.exists())
                    file.delete();
            }
        }
        return null;
    }


    public static void saveAccountToCache(String content) {
        // Null content writes nothing.
        saveFileByBase64(content, getCacheAccountFile());
    }

    @Nullable
    public static String getAccountFromCache() {
        // Base64 decoding errors are not caught here and reach the caller, unlike the external
        // storage variant.
        return getFileContentDecodeBase64(getCacheAccountFile());
    }

    private static File getCacheAccountFile() {
        // Depends on Config.applicationContext being set before any cache call.
        return new File(Config.applicationContext.getFilesDir() + File.separator + CACHE_DIR + File.separator + ACCOUNT_FILE_NAME);
    }

    @Nullable
    private static String getFileContentDecodeBase64(File file) {
        String content = null;
        // Returns null for a null or missing file, and also when reading fails with an
        // IOException.
        if (file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                int len;
                ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] byteArray = bos.toByteArray();
                // Base64.decode throws IllegalArgumentException on malformed input and it is not
                // caught here; the bytes become a String in the platform default charset, matching
                // getBytes() in saveFileByBase64.
                content = new String(Base64.decode(byteArray, Base64.DEFAULT));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    private static void saveFileByBase64(String base64, File file) {
        // The input is plain text and is encoded here; null skips the write entirely.
        if (null != base64) {
            FileOutputStream fos = null;
            byte[] inArr = Base64.encode(base64.getBytes(), Base64.DEFAULT);
            try {
                File filePath = new File(file.getParent());
                // A regular file sitting where the parent directory should be is removed so mkdirs
                // can create the directory.
                if (filePath.exists() && !filePath.isDirectory()) {
                    filePath.delete();
                }
                if (!filePath.exists())
                    filePath.mkdirs();
                // createNewFile does nothing if the file exists; FileOutputStream then truncates
                // it, so each save replaces the old content.
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(inArr);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
