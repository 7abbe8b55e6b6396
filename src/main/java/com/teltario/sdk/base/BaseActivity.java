/*
 * A plain delegate, not an Activity itself, that mirrors Activity callbacks as empty overridable
 * hooks. It forwards window, view, intent, preference, finish and back calls to the ProxyActivity
 * given through setProxy. Each forwarding method dereferences getActivity(), so setProxy must run
 * before any of them or they throw a NullPointerException.
 */
package com.teltario.sdk.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public abstract class BaseActivity implements View.OnClickListener {
    protected ProxyActivity mProxyActivity;

    public void setProxy(ProxyActivity proxyActivity) {
        mProxyActivity = proxyActivity;
    }

    public ProxyActivity getActivity() {
        return mProxyActivity;
    }

    public void onPreCreate() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onRestart() {

    }

    public void onDestroy() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Ends the hosting ProxyActivity, not just this delegate.
     */
    public void finish() {
        getActivity().finish();
    }

    /**
     * Hands the press to the proxy activity; a subclass override that skips super keeps the
     * activity from seeing it.
     */
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    public Window getWindow() {
        return getActivity().getWindow();
    }

    public void setTheme(int resId) {
        getActivity().setTheme(resId);
    }

    public void setContentView(View view) {
        getActivity().setContentView(view);
    }

    public void setContentView(int layoutResID) {
        getActivity().setContentView(layoutResID);
    }

    public View findViewById(int id) {
        return getActivity().findViewById(id);
    }

    public Intent getIntent() {
        return getActivity().getIntent();
    }

    public SharedPreferences getSharedPreferences(String fileName, int mode) {
        return getActivity().getSharedPreferences(fileName, mode);
    }

    /**
     * Returns false by default, so the key is reported as not consumed; subclasses return true to
     * stop further handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
