/*
 * Downloads one URL into a file on its own thread, resuming from the file's current length with an
 * HTTP Range request. Progress, success and failure go to an OnDownloadListener from this thread,
 * with sizes and speed in KB. cancel() sets a volatile flag checked after each chunk, which ends
 * the run without a success or failure callback.
 */
package com.teltario.sdk.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    /**
     * Timeouts in milliseconds for connecting and reading.
     */
    public static final int CONNECT_TIME = 5000;
    public static final int READ_TIME = 5000;

    private final OnDownloadListener mDownloadListener;

    private final String mUrl;
    private final String mFilePath;

    /**
     * Volatile because cancel() runs on another thread than run().
     */
    private volatile boolean mIsDownloadCancelled = false;
    /**
     * Baseline for getSpeed, set on its first call and then kept, so speed is an average since
     * that call.
     */
    private long mLastSize = 0;
    private long mLastTime = 0;

    public DownloadThread(String url, String filePath, OnDownloadListener downloadListener) {
        mUrl = url;
        mFilePath = filePath;
        mDownloadListener = downloadListener;
    }

    @Override
    public void run() {
        super.run();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(mFilePath);
            // Creates missing parent directories and an empty file, so file.length() below is zero
            // for a fresh download.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent.exists() || parent.mkdirs()) {
                    file.createNewFile();
                }
            }

            // The existing length is the resume offset; a 200 reply to a ranged request means the
            // whole file is coming, so the offset is reset to zero.
            long start = file.length();
            HttpURLConnection conn = connect(start);
            if (start > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            // For a ranged reply the content length counts only the remaining bytes, so the offset
            // is added back to get the full size.
            long fileSize = conn.getContentLength();//根据响应获取文件大小
            if (fileSize == -1) {
                String contentLength = conn.getHeaderField("content-length");
                if (contentLength != null) {
                    long tempLength = Long.parseLong(contentLength);
                    if (tempLength != -1) {
                        fileSize = tempLength;
                    }
                }
            }
            long totalSize = fileSize + start;
            // 设置初始下载大小
            mDownloadListener.onProgressChanged(mFilePath, start / 1024, totalSize / 1024, getSpeed(start / 1024));

            bis = new BufferedInputStream(conn.getInputStream());//在内存中开了一个缓冲区
            //利用断点继续下载
            fileOutputStream = new FileOutputStream(mFilePath, start > 0);
            bos = new BufferedOutputStream(fileOutputStream);

            byte[] bbuf = new byte[2048];

            int hasread = 0;
            long currentSize = start;
            while ((hasread = bis.read(bbuf)) != -1) {
                bos.write(bbuf, 0, hasread);
                // 更新实时下载大小
                currentSize += hasread;
                mDownloadListener.onProgressChanged(mFilePath, currentSize / 1024, totalSize / 1024, getSpeed(currentSize / 1024));

                // Cancelling returns after the current chunk; the finally block still closes the
                // streams and the partial file stays on disk.
                if (mIsDownloadCancelled) {
                    return;
                }
            }

            bos.flush();
            // Success needs the file length to match the expected total; e.g. resuming at 1000
            // bytes with 4000 bytes remaining needs 5000.
            if (file.length() == totalSize) {
                mDownloadListener.onDownloadSuccess(mFilePath);
            } else {
                // 如果出现问题，及时删除文件
                file.delete();
                mDownloadListener.onDownloadFailure(mFilePath, "file is corrupted");
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception, a timeout included, ends in one failure callback, and the partial
            // file is left for a later resume.
            mDownloadListener.onDownloadFailure(mFilePath, e.getMessage());
        } finally {
            closeQuietly(fileOutputStream, bis, bos);
        }
    }

    /**
     * Each close has its own try, so a failing close does not skip the others.
     */
    private void closeQuietly(FileOutputStream fileOutputStream, BufferedInputStream bis, BufferedOutputStream bos) {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bis != null) {
            try {
                bis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by run() with the resume offset; redirects are followed.
     */
    public HttpURLConnection connect(long start) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setReadTimeout(READ_TIME);
        conn.setConnectTimeout(CONNECT_TIME);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        //从已下载的字节数处继续请求
        if (start > 0) {
            conn.setRequestProperty("RANGE", "bytes=" + start + "-");
        }
        //重定向
        conn.setInstanceFollowRedirects(true);
        conn.connect();
        return conn;
    }

    /**
     * Returns KB per second since the first call; e.g. baseline 500 KB, then 2500 KB after 4000 ms
     * gives 2000 / 4 = 500.
     */
    private long getSpeed(final long position) {
        long speed = 0;
        try {
            long subTime = System.currentTimeMillis() - mLastTime;
            if (mLastTime != 0) {
                if (subTime > 0) {
                    long subSize = position - mLastSize;
                    speed = (long) (subSize / (subTime / 1000f));
                }
            } else {
                mLastTime = System.currentTimeMillis();
                mLastSize = position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return speed;
    }

    public void cancel() {
        mIsDownloadCancelled = true;
    }

}
