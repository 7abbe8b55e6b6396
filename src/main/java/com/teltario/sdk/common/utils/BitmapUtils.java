/*
 * Saves a view's current drawing to the device's image gallery.
 */
package com.teltario.sdk.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

public class BitmapUtils {

    /**
     * 将view截图保存到系统相册
     */
    public static void screenshot(ContentResolver resolver, View view) {
        try {
            // Before layout the width or height is 0, which createBitmap rejects; that exception,
            // like any other here, is only printed.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Title and description both carry the current time in milliseconds.
            String title = "screenshot_" + System.currentTimeMillis();
            MediaStore.Images.Media.insertImage(resolver, bitmap, title, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
