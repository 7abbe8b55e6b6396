/*
 * Empty root interface for views; BaseNetworkView extends it.
 */
package com.teltario.sdk.mvp;

public interface BaseView {

}
