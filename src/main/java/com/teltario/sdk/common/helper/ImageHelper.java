/*
 * Wraps Glide to load images into views, preload them, deliver bitmaps to custom targets, and save
 * a loaded image into the system MediaStore. Each view loader first asks isValidContentForGlide
 * whether the view's context may still start a request. It then builds RequestOptions for center
 * crop, circle crop, rounded or top-rounded corners, or a placeholder and error drawable, and
 * hands the request to Glide. Saving runs from a Glide load through getSaveImageTarget and a
 * background executor into saveBitmapToMediaStore. The listener is notified on the UI thread only
 * after a successful insert.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.RoundedCornersTransformation;
import com.teltario.sdk.common.utils.RuntimeUtils;

/**
 * Glide加载图片
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ImageHelper {

    public static void loadImage(ImageView imageView, String url) {
        Context context = imageView.getContext();
        // Skips the load when the view has no context or sits in a finishing or destroyed
        // Activity, because Glide.with rejects destroyed activities; the view keeps whatever it
        // already showed.
        if (isValidContentForGlide(context)) {
            try {
                Glide.with(imageView.getContext())
                        .load(url)
                        .apply(getDefaultOption())
                        .into(imageView);
            } catch (Exception e) {
                // Only failures while building or starting the request land here, such as Glide
                // rejecting the context; errors of the asynchronous load itself are handled inside
                // Glide and never reach this catch.
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    /**
     * Same flow as the URL overload, but Glide resolves the int as a drawable resource id.
     */
    public static void loadImage(ImageView imageView, int imageRes) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                Glide.with(imageView.getContext())
                        .load(imageRes)
                        .apply(getDefaultOption())
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    public static void loadImage(ImageView imageView, String url, @DrawableRes int failureRes) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                // One drawable serves as both placeholder and error image, so the view shows
                // failureRes while loading and keeps it if the load fails.
                RequestOptions options = new RequestOptions()
                        .placeholder(failureRes)
                        .error(failureRes);
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    public static void loadCircleImage(ImageView imageView, String url) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                // No placeholder or error drawable is set here, unlike the overload below.
                Glide.with(context)
                        .load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    public static void loadCircleImage(ImageView imageView, String url, int failureRes) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                // Glide applies transformations only to the loaded image, not to placeholder or
                // error drawables, so failureRes is shown without the circle crop.
                RequestOptions options = new RequestOptions()
                        .circleCrop()
                        .placeholder(failureRes)
                        .error(failureRes);
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    public static void loadRoundImage(ImageView imageView, String url, int radiusDp) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                // Callers pass the radius in dp, but Glide's RoundedCorners takes pixels, so the
                // value is converted through DisplayUtils.dip2px first.
                int radiusPx = DisplayUtils.dip2px(imageView.getContext(), radiusDp);
                // CenterCrop runs before RoundedCorners so the corners are cut on the final
                // cropped bounds; in the reverse order the crop could trim the rounded corners
                // away.
                RequestOptions options = new RequestOptions()
                        .transforms(new CenterCrop(),
                                new RoundedCorners(radiusPx));
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    public static void loadTopRoundImage(ImageView imageView, String url, int radiusDp) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                int radiusPx = DisplayUtils.dip2px(imageView.getContext(), radiusDp);
                // Only the top corners are rounded through RoundedCornersTransformation, and no
                // CenterCrop is chained here, unlike loadRoundImage.
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCornersTransformation(radiusPx, 0,
                                RoundedCornersTransformation.CornerType.TOP));
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    /**
     * Resource-id variant of the method above, with the same dp conversion and top-corner
     * transformation.
     */
    public static void loadTopRoundImage(ImageView imageView, int imageRes, int radiusDp) {
        Context context = imageView.getContext();
        if (isValidContentForGlide(context)) {
            try {
                int radiusPx = DisplayUtils.dip2px(imageView.getContext(), radiusDp);
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCornersTransformation(radiusPx, 0,
                                RoundedCornersTransformation.CornerType.TOP));
                Glide.with(context)
                        .load(imageRes)
                        .apply(options)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            }
        }
    }

    /**
     * Uses the application context, so the request is tied to no Activity or view lifecycle and
     * needs no validity check; asBitmap makes the caller's target receive a Bitmap rather than a
     * Drawable.
     */
    public static void loadImage(String url, Target<Bitmap> customTarget) {
        try {
            Glide.with(Config.applicationContext)
                    .asBitmap()
                    .load(url)
                    .into(customTarget);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    /**
     * preload() fills Glide's caches without any view, so a later load of the same URL may be
     * served from cache.
     */
    public static void fetchImage(String url) {
        try {
            Glide.with(Config.applicationContext)
                    .load(url)
                    .preload();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    private static RequestOptions getDefaultOption() {
        // Options shared by both plain loadImage overloads: center crop only, with no placeholder
        // or error image.
        return new RequestOptions().centerCrop();
    }

    /**
     * Returns false for null and for an Activity that is destroyed or finishing; every other
     * context, including the application context or a wrapper around an Activity, is accepted
     * without further checks.
     */
    public static boolean isValidContentForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    public static void saveImageToMediaStore(Context context, String url,
                                             OnSaveImageListener saveImageListener) {
        try {
            // The loaded Drawable goes to the target built by getSaveImageTarget, which performs
            // the save.
            Glide.with(context)
                    .load(url)
                    .into(getSaveImageTarget(context, saveImageListener));
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    /**
     * Resource-id variant that uses the same save target and flow.
     */
    public static void saveImageToMediaStore(Context context, @DrawableRes int urlId,
                                             OnSaveImageListener saveImageListener) {
        try {
            Glide.with(context)
                    .load(urlId)
                    .into(getSaveImageTarget(context, saveImageListener));
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    private static CustomTarget<Drawable> getSaveImageTarget(Context context, OnSaveImageListener
            saveImageListener) {
        // The target does no work on the calling thread; it only forwards the finished Drawable to
        // a background save or shows a toast on failure.
        return new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Glide calls onResourceReady on the main thread, while the MediaStore insert
                // writes to storage, so the save is moved to the app executor.
                RuntimeUtils.getInstance().getAppExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only BitmapDrawable results are saved; any other Drawable type, such as
                        // an animated GIF drawable, ends with no save, no toast and no listener
                        // call.
                        if (resource instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                            Bitmap bmp = bitmapDrawable.getBitmap();
                            saveBitmapToMediaStore(context, bmp, saveImageListener);
                        }
                    }
                });
            }

            // Glide calls this when the load fails. It only shows a toast and never calls the
            // listener.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                RuntimeUtils.getInstance().toast(context, "图片保存失败");
            }

            // Glide calls this when the request is cleared. Nothing is reported here.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
    }

    public static void saveBitmapToMediaStore(Context context, Bitmap bitmap,
                                              OnSaveImageListener saveImageListener) {
        try {
            // insertImage writes the bitmap to the gallery and returns the new content URI, or
            // null when the insert fails. The current time in milliseconds is appended to the
            // title so that repeated saves get different titles.
            String uri = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    bitmap,
                    "示例客服_" + System.currentTimeMillis(), "示例公司"
            );
            // A null URI counts as failure: the user sees a toast and the listener is not called.
            if (uri == null) {
                RuntimeUtils.getInstance().toast(context, "图片保存失败");
                return;
            }
            // Reached only if insertImage did not throw and returned a uri.
            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // onSuccess is posted to the UI thread because this method usually runs on the
                    // executor thread started in getSaveImageTarget.
                    saveImageListener.onSuccess();
                }
            });
        } catch (Exception e) {
            // A failure is printed and shown as a toast; the listener gets no callback.
            e.printStackTrace();
            RuntimeUtils.getInstance().toast(context, "图片保存失败");
        }
    }

    /**
     * Callback for a successful save only; no failure method exists, so callers learn of failures
     * only through the toasts.
     */
    public interface OnSaveImageListener {
        void onSuccess();
    }
}
