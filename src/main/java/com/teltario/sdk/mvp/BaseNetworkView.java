/*
 * View contract that adds empty, error and loading states to BaseView.
 */
package com.teltario.sdk.mvp;

public interface BaseNetworkView extends BaseView {
    void showEmptyView();

    void showErrorView();

    void showLoadingView();
}
