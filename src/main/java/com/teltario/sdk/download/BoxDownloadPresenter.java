/*
 * Presenter behind BoxDownloadDialog that runs at most one live DownloadThread at a time and
 * builds the APK path for a version under the application's files directory. The dialog also uses
 * it to delete cached APKs and to format speed and remaining time for the progress text. onDetach
 * cancels the running thread.
 */
package com.teltario.sdk.download;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.ZBoxDownload;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.io.File;

public class BoxDownloadPresenter extends BasePresenter<BoxDownloadPresenter.BoxDownloadView> {

    /**
     * Kept so a request made while it is alive is refused with a toast, and so onDetach can cancel
     * it.
     */
    private DownloadThread mDownloadThread;

    public BoxDownloadPresenter(BoxDownloadView mvpView) {
        super(mvpView);
    }

    /**
     * 开启下载线程下载盒子并将状态回调给按钮
     *
     * @param downloadListener 包含了进度和最终回调处理的监听器
     */
    public void downloadGameBox(ZBoxDownload boxDownload, OnDownloadListener downloadListener) {
        // A finished or never-started thread is replaced; the listener gets its callbacks on that
        // new thread.
        if (mDownloadThread == null || !mDownloadThread.isAlive()) {
            mDownloadThread = new DownloadThread(boxDownload.getUrl(), generateFilePath(boxDownload.getVersion()), downloadListener);
            mDownloadThread.start();
        } else {
            RuntimeUtils.getInstance().toast(mApplicationContext, "已经开始下载啦!");
        }
    }

    /**
     * The version is part of the name, e.g. version 2.1 gives <filesDir>/<package>_2.1.apk; the
     * dialog's cache check, the download and deleteCacheFile all build paths here.
     */
    public String generateFilePath(String version) {
        return Config.application.getFilesDir() + File.separator + "com.beieryouxi.zqyxh" + "_" + version + ".apk";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mDownloadThread != null) {
            mDownloadThread.cancel();
        }
    }

    /**
     * 转换成要显示的字符串
     *
     * @param speed 下载的速度
     */
    public String getSpeed(long speed) {
        // Takes KB per second; values of 1000 or more are divided by 1024 and cut to four
        // characters, e.g. 1536 gives "1.5MB/s" and 3000 gives 2.9296875, cut to "2.92MB/s".
        String speeds = null;
        if (speed >= 1000) {
            float temp = (float) speed / 1024;
            String s = String.valueOf(temp);
            if (s.length() > 4) {
                s = s.substring(0, 4);
            }
            speeds = s + "MB/s";
        } else {
            speeds = speed + "KB/s";
        }
        return speeds;
    }

    /**
     * Remaining size divided by speed gives seconds, split into hours, minutes and seconds with
     * leading zero units dropped; e.g. 7265 KB left at 1 KB/s gives 2时1分5秒, and 125 gives 2分5秒.
     */
    public String getRemainTime(long totalSize, long currentSize, long speed) {
        long remainSize = totalSize - currentSize;
        String stringTime = null;
        if (speed != 0) {
            long time = remainSize / speed;
            int hour = (int) (time / 3600);
            time -= hour * 3600L;
            int minute = (int) (time / 60);
            int second = (int) (time - minute * 60);
            if (hour != 0) {
                stringTime = hour + "时" + minute + "分" + second + "秒";
            } else {
                if (minute != 0) {
                    stringTime = minute + "分" + second + "秒";
                } else {
                    stringTime = second + "秒";
                }
            }
        } else {
            // Zero speed, as on the first progress report, skips the division and shows zero
            // minutes and seconds.
            stringTime = 0 + "分" + 0 + "秒";
        }
        return stringTime;
    }

    /**
     * 删除已经存在的游戏盒子APK文件
     */
    public void deleteCacheFile(String version) {
        // Failures are reported through ExceptionHelper instead of being thrown to the dialog.
        try {
            File file = new File(generateFilePath(version));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    public interface BoxDownloadView extends BaseView {
    }
}
