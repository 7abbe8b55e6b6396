// Replacement for the com.leon.channel reader (not served): reads the channel from an APK file's zip comment.
package com.leon.channel.helper;

import android.content.Context;

import com.leon.channel.reader.ChannelReader;

import java.io.File;

public class ChannelReaderUtil {

    /**
     * 读取本应用 apk（ApplicationInfo.sourceDir）的渠道，没有时返回 null。
     */
    public static String getChannel(Context context) {
        return ChannelReader.getChannel(new File(context.getApplicationInfo().sourceDir));
    }
}
