/*
 * Shows a closable notice with a title and a scrollable body, and can be built only through
 * newInstance because the constructor is private.
 */
package com.teltario.sdk.dialog.legacy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.dialog.BaseDialog;

public class NoticeDialog extends BaseDialog {

    public static NoticeDialog newInstance(Context context, String title, String content) {
        return new NoticeDialog(context, title, content);
    }

    private NoticeDialog(@NonNull Context context, String title, String content) {
        super(context);

        // Must come before the findViewById calls, which search this layout.
        setContentView(ResUtils.getLayout(context, "beier_dialog_notice"));

        // The cancel icon closes the dialog directly, without any callback.
        findViewById(ResUtils.getId(context, "beier_notice_iv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(ResUtils.getId(context, "beier_notice_tv_title"))).setText(title);
        ((TextView) findViewById(ResUtils.getId(context, "beier_notice_tv_content"))).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView) findViewById(ResUtils.getId(context, "beier_notice_tv_content"))).setText(content);
    }
}
