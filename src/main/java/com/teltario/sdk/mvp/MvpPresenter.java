/*
 * Presenter contract with three callbacks: receiving a Context, the view being prepared, and
 * detaching.
 */
package com.teltario.sdk.mvp;

import android.content.Context;

public interface MvpPresenter {

    void onAttachContext(Context context);

    void onViewPrepared();

    void onDetach();
}
