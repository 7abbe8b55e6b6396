/*
 * Confirms a finished password change. It swaps in the success layout, sets the toolbar title, and
 * sends both the success button and the toolbar back button to LoginContainer through goBack, the
 * same place a ProxyActivity host's back action leads.
 */
package com.teltario.sdk.view.password;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.login.LoginContainer;

public class ModifyPasswordSuccess implements OnGoBackListener {

    private final Activity mActivity;

    /**
     * No reference is kept; the instance stays reachable through the listeners it registers.
     */
    public static void show(Activity activity) {
        new ModifyPasswordSuccess(activity);
    }

    private ModifyPasswordSuccess(Activity activity) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).setOnGoBackListener(this);
        }

        mActivity = activity;
        mActivity.setContentView(ResUtils.getLayout(mActivity, "teltario_activity_password_modify_success"));

        // init views
        ((TextView) activity.findViewById(ResUtils.getId(activity, "teltario_toolbar_title")))
                .setText("忘记密码");
        // The success button and the toolbar back button both end in goBack.
        activity.findViewById(ResUtils.getId(activity, "teltario_modify_password_success_button"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
        activity.findViewById(ResUtils.getId(activity, "teltario_toolbar_back"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    /**
     * OnGoBackListener的方法
     */
    @Override
    public void goBack() {
        // LoginContainer is shown on the same activity.
        LoginContainer.show(mActivity);
    }
}
