// Stand-in for the Ipaynow payment plug-in (billing): every payment ends "not paid".
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
    Object show();

    void setLoadingMsg(String loadingMsg);

    boolean isShowing();

    void dismiss();
}
