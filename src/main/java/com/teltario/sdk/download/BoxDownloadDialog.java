/*
 * Shows a dialog that offers to download and then install the game box APK described by the cached
 * ZBoxDownload data. The constructor builds the view, wires a dismiss listener and shows the
 * dialog at once. BoxDownloadPresenter starts a DownloadThread, which reports progress, success or
 * failure to the OnDownloadListener methods here; each of these posts its work to the UI thread.
 * The download button carries the dialog's state: a String tag marks a finished APK to install,
 * and the install-failure text switches the click to opening the website in an external browser.
 * Clicking the button registers a package-added receiver and an activity-resume callback, and
 * dismiss removes both and detaches the presenter.
 */
package com.teltario.sdk.download;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ApiCacheHelper;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.utils.ActivityLifecycleCallbacksImpl;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.version.Version;
import com.teltario.sdk.data.ZBoxDownload;
import com.teltario.sdk.dialog.BaseDialog;

import java.io.File;

/**
 * 盒子下载Dialog
 */
public class BoxDownloadDialog extends BaseDialog implements OnDownloadListener, BoxDownloadPresenter.BoxDownloadView {

    private View mCloseButton;
    private View mViewContainer;
    private ImageView mDownloadContentIv;
    private ProgressBar mProgressBar;
    private TextView mDownloadButton;
    private View mDownloadButtonLogo;
    private View mDownloadButtonContainer;

    /**
     * Read once at construction; its version names the cached APK file, and its size, URL and
     * image feed the view.
     */
    private final ZBoxDownload mBoxDownload;
    private final BoxDownloadPresenter mPresenter;

    /**
     * Set by registerInstallReceiver, which unregisters any earlier receiver first; dismiss
     * unregisters it again.
     */
    private BroadcastReceiver mInstallBroadcastReceiver;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * downloadButtonClickHandle compares the button text with this exact string to decide whether
     * a click opens the website.
     */
    private final String mInstallFailureText = "安装遇到问题？前往官网下载";

    /**
     * The download data and the presenter are set before the view is built, because
     * createDialogView uses both for the button text and the cached file check.
     */
    public BoxDownloadDialog(@NonNull Context context) {
        super(context);

        mBoxDownload = ApiCacheHelper.getInstance().getGameBoxDownloadData();
        mPresenter = new BoxDownloadPresenter(this);
        mPresenter.onAttachContext(context);

        setContentView(createDialogView(context));

        setCanceledOnTouchOutside(true);
        // dialog dismiss 的时候进行一些扫尾工作
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The null checks cover a dismiss before any click, when nothing has been
                // registered yet.
                if (mInstallBroadcastReceiver != null) {
                    unregisterInstallReceiver();
                }

                if (mActivityLifecycleCallbacks != null) {
                    unregisterLifecycleCallbacks();
                }

                // Detaching the presenter cancels a running DownloadThread, so the download stops
                // with the dialog.
                mPresenter.onDetach();
            }
        });
        // 去掉dialog默认的动画
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(-1);
        }

        // An exception from show() is reported through ExceptionHelper and answered with a toast
        // on the application context instead of reaching the caller.
        try {
            show();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }
    }

    /**
     * Constructing the dialog is enough, since the constructor shows it; the instance is not kept.
     */
    public static void showBoxDownloadDialog(Context context) {
        new BoxDownloadDialog(context);
    }

    /**
     * Views are looked up by resource name through ResUtils, so the layout's ids must match these
     * strings.
     */
    private View createDialogView(Context context) {
        // 创建该弹窗的布局并设置相关点击事件
        View dialogView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_box_download"), null);

        mCloseButton = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_close"));
        mViewContainer = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_container"));
        mDownloadContentIv = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_content"));
        mProgressBar = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_progress"));
        mDownloadButton = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_button"));
        mDownloadButton.setText("下载示例游戏盒( " + mBoxDownload.getFileSize() + ")");
        mDownloadButtonLogo = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_button_logo"));
        mDownloadButtonContainer = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_box_download_button_container"));

        // The click listener sits on the container, so the whole button area, logo included,
        // triggers the handler.
        mDownloadButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButtonClickHandle();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        showContentImage();

        // A file already at this version's path is reused only if its package info can be read and
        // its versionName is at least the wanted version; the button then goes straight to the
        // install state. Otherwise the file is deleted, so DownloadThread, which resumes from any
        // existing file length, starts that version from byte zero.
        String filePath = mPresenter.generateFilePath(mBoxDownload.getVersion());
        if (new File(filePath).exists()) {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), filePath);
            if (packageInfo != null && new Version(packageInfo.versionName, false).isAtLeast(mBoxDownload.getVersion())) {
                updateButtonToSuccessStatus(filePath);
            } else {
                // 删除旧版APK文件
                mPresenter.deleteCacheFile(mBoxDownload.getVersion());
            }
        }

        return dialogView;
    }

    /**
     * 显示弹窗的内容图片
     */
    private void showContentImage() {
        // Both callbacks end in setImageContent: the remote image on success, a bundled drawable
        // decoded from resources on failure.
        SimpleTarget<Bitmap> customTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                setImageContent(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                int background = ResUtils.getDrawable(getContext(), "teltario_box_download_background");
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), background);
                setImageContent(bitmap);
            }
        };
        ImageHelper.loadImage(mBoxDownload.getImage(), customTarget);
    }

    /**
     * Sizes the container to the bitmap's aspect ratio. In portrait the width is 265/360 of the
     * screen width and the height follows the ratio, capped by getImageLimitHeight; e.g. a 1080 px
     * wide screen gives width 795, and a 600x800 bitmap gives height 1060 before the cap. In
     * landscape the height is 315/360 of the screen height and the width follows the ratio, capped
     * by the same value.
     */
    private void setImageContent(Bitmap bitmap) {
        ViewGroup.LayoutParams viewGroupLayoutParams = mViewContainer.getLayoutParams();
        // Without layout params only the bitmap is set, and the container keeps its layout size.
        if (viewGroupLayoutParams != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Resources resources = getContext().getResources();
            int orientation = resources.getConfiguration().orientation;
            DisplayMetrics dm = resources.getDisplayMetrics();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int width = (int) (dm.widthPixels * 265 / 360.0f);
                int height = (int) (width * (bitmapHeight / (float) bitmapWidth));
                viewGroupLayoutParams.width = width;
                viewGroupLayoutParams.height = Math.min(height, getImageLimitHeight());
            } else {
                int height = (int) (dm.heightPixels * 315 / 360.0f);
                int width = (int) (height * (bitmapWidth / (float) bitmapHeight));
                viewGroupLayoutParams.height = height;
                viewGroupLayoutParams.width = Math.min(width, getImageLimitHeight());
            }
            mViewContainer.setLayoutParams(viewGroupLayoutParams);
        }

        mDownloadContentIv.setImageBitmap(bitmap);
    }

    /**
     * The limit is the screen height minus what DisplayUtils.dip2px returns for 30 dp.
     */
    private int getImageLimitHeight() {
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        // 保留30dp留白
        return heightPixels - DisplayUtils.dip2px(getContext(), 30.0F);
    }

    /**
     * 下载按钮被点击的相应
     */
    private void downloadButtonClickHandle() {
        // Registration happens first on every click, whichever branch follows.
        registerInstallReceiver();

        if (mDownloadButton.getText().equals(mInstallFailureText)) {
            DirectHelper.startExternalBrowser(getContext(), "https://www.gamebox-site.example/?channel=ZQ_203");
        } else {
            Object tag = mDownloadButton.getTag();
            if (tag instanceof String) {
                String successFilepath = (String) tag;
                startInstallPackage(successFilepath);
            } else {
                // Outside touches stop dismissing the dialog while downloading; onDownloadSuccess
                // and onDownloadFailure turn this back on.
                setCanceledOnTouchOutside(false);
                mDownloadButtonLogo.setVisibility(View.GONE);
                mDownloadButtonContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));
                // The dialog itself is the listener, so progress and results come back to the
                // methods below from the download thread.
                mPresenter.downloadGameBox(mBoxDownload, this);
            }
        }
    }

    /**
     * Removing the earlier receiver and callback first means repeated clicks, and the second call
     * made through startInstallPackage, leave one of each registered.
     */
    private void registerInstallReceiver() {
        if (mInstallBroadcastReceiver != null) {
            unregisterInstallReceiver();
        }
        if (mActivityLifecycleCallbacks != null) {
            unregisterLifecycleCallbacks();
        }
        // 安装结果的监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");

        mInstallBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only PACKAGE_ADDED is acted on. The data string has the form package:name, so
                // the text after the first colon is the package name.
                if (intent != null && "android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                    String packageName = intent.getDataString();
                    if (packageName != null) {
                        packageName = packageName.substring(packageName.indexOf(":") + 1);
                        // When the box package is added, the cached APK for this version is
                        // deleted and the dialog dismissed, and the dismiss listener then
                        // unregisters both listeners.
                        if ("com.beieryouxi.zqyxh".equals(packageName)) {
                            mPresenter.deleteCacheFile(mBoxDownload.getVersion());
                            dismiss();
                        }
                    }
                }
            }
        };
        getContext().registerReceiver(mInstallBroadcastReceiver, filter);

        // 进入应用监听的注册
        mActivityLifecycleCallbacks = new ActivityLifecycleCallbacksImpl() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                super.onActivityResumed(activity);
                if (!PackageUtils.isGameBoxInstalled(getContext()) && isShowing()) {
                    mDownloadButton.setText(mInstallFailureText);
                    unregisterLifecycleCallbacks();
                }
            }
        };
        // Registered on Config.application, so resumes of any activity in the app reach it.
        Config.application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    private void unregisterLifecycleCallbacks() {
        Config.application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    private void unregisterInstallReceiver() {
        getContext().unregisterReceiver(mInstallBroadcastReceiver);
    }

    /**
     * Listeners are registered before the system installer is started with the intent built by
     * PackageUtils.
     */
    private void startInstallPackage(String filepath) {
        registerInstallReceiver();
        getContext().startActivity(PackageUtils.getInstallIntent(getContext(), filepath));
    }

    /**
     * The tag holds the APK path; downloadButtonClickHandle treats any String tag as an install
     * request.
     */
    private void updateButtonToSuccessStatus(String filepath) {
        mDownloadButtonLogo.setVisibility(View.GONE);
        mDownloadButtonContainer.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_box_download_button_style"));
        mDownloadButton.setText("安装");
        mDownloadButton.setTag(filepath);
    }

    /**
     * Called on the download thread with sizes in KB and speed in KB per second; the view is
     * changed only inside the posted Runnable.
     */
    @Override
    public void onProgressChanged(String filepath, final long currentSize, final long totalSize, final long speed) {

        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadButton.setText(mPresenter.getSpeed(speed) + "剩余" + mPresenter.getRemainTime(totalSize, currentSize, speed));
                // A zero or negative total gives 0; e.g. 512 of 2048 KB gives 51200 / 2048 = 25.
                int progress = totalSize <= 0 ? 0 : (int) (currentSize * 100 / totalSize);
                mProgressBar.setProgress(progress);
            }
        });
    }

    /**
     * Re-enables outside touch, puts the button into the install state and starts the installer
     * right away.
     */
    @Override
    public void onDownloadSuccess(final String filepath) {
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                setCanceledOnTouchOutside(true);
                updateButtonToSuccessStatus(filepath);
                startInstallPackage(filepath);
            }
        });
    }

    /**
     * No tag is set, so the next click starts a new download, which resumes from the partial file
     * if DownloadThread kept it.
     */
    @Override
    public void onDownloadFailure(String filepath, final String errorMsg) {
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                setCanceledOnTouchOutside(true);
                RuntimeUtils.getInstance().toast(getContext(), errorMsg);
                mDownloadButton.setText("下载失败,点击重试");
            }
        });
    }

}
