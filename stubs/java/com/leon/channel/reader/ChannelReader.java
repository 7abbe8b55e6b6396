// Replacement for the com.leon.channel reader (not served): reads the channel from an APK file's zip comment.
package com.leon.channel.reader;

import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

public class ChannelReader {

    /**
     * 这个替身不写签名块里的渠道，渠道只放在 zip 注释里。
     */
    public static String getChannel(File apkFile) {
        return getChannelByZipComment(apkFile);
    }

    /**
     * 读 apk 的 zip 注释作为渠道；没有注释或读取失败时返回 null。
     */
    public static String getChannelByZipComment(File apkFile) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            String comment = zipFile.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
