/*
 * Fetches the "image" login dialogs, picks the first entry whose repeat rule passes, loads its
 * image through ImageHelper and shows the bitmap in a dialog sized to it. Each early exit calls
 * onNext directly, so the queue continues: a request error, no eligible entry, or an image load
 * failure. Once shown, the dialog advances the queue when dismissed. The exception is when the
 * image was tapped and the entry's href scheme is "sdk". The image view's tag is set on tap and
 * read by the dismiss listener to tell these cases apart.
 */
package com.teltario.sdk.dialog.loginqueue.image;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.helper.RepeatHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.LoginDialogEntity;
import com.teltario.sdk.dialog.BaseDialog;
import com.teltario.sdk.dialog.loginqueue.LoginQueueDialogHelper;
import com.teltario.sdk.dialog.loginqueue.OnLoginQueueListener;

import java.util.List;

import retrofit2.Call;

public class LoginImageDialog extends BaseDialog {
    /**
     * bitmap must be non-null, since its size is read before any other use.
     */
    public LoginImageDialog(@NonNull final Context context, final LoginDialogEntity loginDialog, Bitmap bitmap, final OnLoginQueueListener listener) {
        super(context);
        View view = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_login_image"), null);
        final View close = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_login_image_close"));
        final ImageView imageView = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_login_image"));
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        if (imageViewLayoutParams != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Keeps the bitmap's aspect ratio for the width fixed in the layout. A 600x900 bitmap
            // in a 300px-wide view gives 900 / 600 * 300 = 450px.
            int imageViewHeight = (int) ((float) bitmapHeight / (float) bitmapWidth * imageViewLayoutParams.width);
            // Caps the height twice: by the screen limit, and by the bitmap's own height so it is
            // never stretched taller than its pixels. For example, min(450, limit 1600) is 450,
            // and min(450, 900) is 450.
            imageViewHeight = Math.min(imageViewHeight, getImageLimitHeight());
            imageViewLayoutParams.height = Math.min(imageViewHeight, bitmapHeight);
        }
        imageView.setImageBitmap(bitmap);
        // FIT_CENTER scales the bitmap inside the sized box without distorting it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null tag means the image was never tapped. Otherwise the queue is left alone
                // only for the "sdk" scheme, and any other scheme still calls onNext.
                if (imageView.getTag() == null || !TextUtils.equals("sdk", loginDialog.getHrefScheme())) {
                    listener.onNext();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the tap before the scheme check. With an empty scheme the dialog stays
                // open, and a later close still calls onNext because that scheme is not "sdk".
                imageView.setTag("");
                if (!TextUtils.isEmpty(loginDialog.getHrefScheme())) {
                    LoginQueueDialogHelper.directToSpecificPage(context, loginDialog);
                    dismiss();
                }
            }
        });
        setContentView(view);
        show();
    }

    /**
     * Returns the screen height less 105dp, the most the image may take.
     */
    private int getImageLimitHeight() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int height = metrics.heightPixels;

        return height - DisplayUtils.dip2px(getContext(), 105);
    }

    /**
     * Asynchronous. The Activity is kept by the callbacks and later used as the dialog's context.
     */
    public static void showLoginImageDialog(final Activity context, final OnLoginQueueListener listener) {
        String accessToken = UserManager.getSingleton().getAccessToken();
        Call<List<LoginDialogEntity>> besturlCall = RetrofitUtils.getApi().getLoginDialog(accessToken, "image");
        besturlCall.enqueue(new MainThreadCallBack<List<LoginDialogEntity>>() {
            @Override
            public void onMainThreadSuccess(Call<List<LoginDialogEntity>> call, List<LoginDialogEntity> response) {
                super.onMainThreadSuccess(call, response);
                //遍历符合时机的dialog并且只显示一个弹窗
                LoginDialogEntity displayDialogEntity = null;
                // Walks entries in server order and stops at the first one RepeatHelper lets
                // through, so at most one dialog is shown per call.
                for (LoginDialogEntity entity : response) {
                    if (RepeatHelper.isPass(entity.getId(), entity.getRepeat())) {
                        displayDialogEntity = entity;
                        break;
                    }
                }
                if (displayDialogEntity != null) {
                    final LoginDialogEntity finalDisplayDialogEntity = displayDialogEntity;
                    // The entry's content is used as the image source. The dialog is built only
                    // once the bitmap is ready, so its size can be computed up front.
                    ImageHelper.loadImage(finalDisplayDialogEntity.getContent(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            new LoginImageDialog(context, finalDisplayDialogEntity, resource, listener);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // An image that fails to load skips this step rather than showing an
                            // empty dialog.
                            listener.onNext();
                        }
                    });
                } else {
                    // No entry passed its repeat rule, so nothing is shown.
                    listener.onNext();
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<LoginDialogEntity>> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                listener.onNext();
            }
        });
    }
}
