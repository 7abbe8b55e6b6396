package com.teltario.sdk.base;

import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Receives the result a fragment returns; resultData may be null.
 */
public interface OnFragmentEventListener {
    /**
     * @param requestCode 从哪个ResultFragment过来的
     * @param resultCode 返回什么结果码
     * @param resultData 返回用于接收的数据
     */
    void onFragmentEventResult(int requestCode, int resultCode, @Nullable Intent resultData);
}
