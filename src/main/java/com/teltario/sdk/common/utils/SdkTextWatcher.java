/*
 * TextWatcher with all three callbacks empty, so a subclass overrides only the ones it needs.
 */
package com.teltario.sdk.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher空实现，按需重写
 */
public class SdkTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
