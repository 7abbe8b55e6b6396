/*
 * Lets a fragment hand a result code and Intent back to the fragment below it in
 * MainFragmentHelper's stack list when it finishes. setResult stores the pair, and finishFragment
 * delivers it before popping the back stack. Delivery happens only if the arguments carry a
 * FRAGMENT_REQUEST_CODE_KEY other than the -999 sentinel.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.view.main.MainFragmentHelper;

import java.util.List;

/**
 * 可以向堆栈中的上一个Fragment返回特定结果
 */
public abstract class ResultFragment extends BaseFragment {

    //Fragment跳转来源和返回码
    public static final String FRAGMENT_REQUEST_CODE_KEY = "FRAGMENT_REQUEST_CODE_KEY";
    public static final int FRAGMENT_DEFAULT_REQUEST_CODE = -999;
    private static final int FRAGMENT_RESULT_DEFAULT_CODE = -1;
    private int mResultCode = -1;
    private Intent mResultData = null;

    /**
     *
     * @param resultCode 标识接受值结果
     * @param resultData 接收值
     */
    public void onFragmentResult(int originalCode, int resultCode, Intent resultData) {

    }

    public final void setResult(int resultCode, Intent resultData) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = resultData;
        }

    }

    public void finishFragment() {
        // The result is delivered before the back stack is popped, while this fragment's view, and
        // so its entry in the stack list, has not yet been destroyed.
        handleFinishResult();
        getFragmentManager().popBackStack();
    }

    private void handleFinishResult() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int originalCode = bundle.getInt(FRAGMENT_REQUEST_CODE_KEY, FRAGMENT_DEFAULT_REQUEST_CODE);
            if (originalCode != FRAGMENT_DEFAULT_REQUEST_CODE) {
                setResultDataToTargetFragment(originalCode, mResultCode, mResultData);
            }
        }
    }

    private void setResultDataToTargetFragment(int originalCode, int resultCode, Intent resultData) {
        // The target is the entry second from the end: with a stack of [A, B, C] of size 3 the
        // result goes to index 1, B, which is the caller when this fragment is last.
        int deepOfSize = 2;
        List<BaseFragment> stackFragments = MainFragmentHelper.getInstance().getStackFragments();
        if (stackFragments.size() >= deepOfSize) {
            BaseFragment baseFragment = stackFragments.get(stackFragments.size() - deepOfSize);
            if (baseFragment instanceof ResultFragment) {
                ((ResultFragment) baseFragment).onFragmentResult(originalCode, resultCode, resultData);
            }
            // A ToolBarFragment_TabLayout is itself a ResultFragment, so it gets the result above
            // and then each ResultFragment among its page fragments gets it too.
            if (baseFragment instanceof ToolBarFragment_TabLayout) {
                List<Fragment> fragmentsList = ((ToolBarFragment_TabLayout) baseFragment).getFragmentsList();
                for (Fragment fragment : fragmentsList) {
                    if (fragment instanceof ResultFragment) {
                        ((ResultFragment) fragment).onFragmentResult(originalCode, resultCode, resultData);
                    }
                }

            }
        } else {
            ExceptionHelper.throwExceptionInDebugOrPostSentry("setResultDataToTargetFragment fragment 数量必须大于或等于" + deepOfSize);
        }
    }

}
