/*
 * Builds and immediately shows an auto-login dialog whose loading image runs an animation loaded
 * from resources. The static factory only constructs it, because the constructor itself calls
 * show.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.dialog.BaseDialog;

public class LoginAutoDialog extends BaseDialog {
    public static LoginAutoDialog showLoginAutoDialog(Activity activity) {
        return new LoginAutoDialog(activity);
    }

    public LoginAutoDialog(@NonNull Context context) {
        super(context);
        // The layout, view id and animation are all resolved by name through ResUtils.
        View dialogView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_auto_login"), null);
        View loadingIv = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_auto_login_loading"));
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResUtils.getAnim(context, "teltario_login_auto_animated"));
        loadingIv.startAnimation(loadingAnimation);


        setContentView(dialogView);
        show();
    }
}
