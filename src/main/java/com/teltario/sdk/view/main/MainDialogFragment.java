/*
 * Dialog fragment that hosts the main panel. When its view is created it puts the navigation
 * fragment into its own container and then either replays the fragment list held by
 * MainFragmentHelper or starts a fresh stack with HomeLoadStatusFragment. Its window is resized on
 * start and on each configuration change: a full-width sheet at the bottom in portrait, and a
 * square panel at the start edge in landscape. On dismiss it tells MainFragmentHelper to drop its
 * reference, which also shows the float again.
 */
package com.teltario.sdk.view.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.teltario.sdk.base.KeyBoardDialogFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.home.HomeLoadStatusFragment;

public class MainDialogFragment extends KeyBoardDialogFragment {

    @Override
    protected int getDialogStyle() {
        return ResUtils.getStyle(getActivity(), "teltario_main_dialog_transparent");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the panel cancels the dialog, which then runs onDismiss below.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Override
    protected int provideContentContainerId(Context context) {
        return ResUtils.getId(context, "teltario_fragment_container");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing runs here, when the dialog is started and its window holds the inflated
        // content, so the container lookup in setDialogWindowParams can find the view.
        setDialogWindowParams();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the helper's reference, so isDismissed becomes true and the next add request
        // shows a new dialog.
        MainFragmentHelper.getInstance().clearMainDialog();
    }

    public void setDialogWindowParams() {
        Dialog dialog = getDialog();
        Window w = null;
        Activity activity = null;
        if (dialog != null) {
            w = dialog.getWindow();
            activity = getActivity();
        }
        // Returns silently when there is no dialog, no window or no attached activity, so a call
        // during teardown changes nothing.
        if (w == null || activity == null) return;

        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w.getDecorView().setPadding(0, 0, 0, 0);
        View contentContainer = w.findViewById(provideContentContainerId(activity));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams;
        // Portrait example: widthPixels 1080 gives a 1080 x 1263 container (1080 * 1.17 = 1263.6,
        // truncated by the int cast), with the window full width and bottom-aligned.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int width = dm.widthPixels;
            layoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.17f));
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.BOTTOM);
            w.setWindowAnimations(ResUtils.getStyle(activity, "teltario_main_dialog_bottom_style"));
        } else {
            // In landscape the screen height is the short side, so height 1080 gives a 1080 x 1080
            // container inside a window that is 1080 tall and wraps its width.
            int width = dm.heightPixels;
            layoutParams = new LinearLayout.LayoutParams(width, width);
            w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, width);
            w.setGravity(Gravity.START);
            w.setWindowAnimations(ResUtils.getStyle(activity, "teltario_main_dialog_left_style"));
        }
        contentContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes which branch applies, so the size, gravity and animation are applied
        // again.
        setDialogWindowParams();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FragmentManager fragmentManager = getChildFragmentManager();
        @LayoutRes int layoutRes = ResUtils.getLayout(context, "teltario_main_dialog");
        View mainDialogView = inflater.inflate(layoutRes, container, false);
        // Navigation goes into its own container before any content fragments are added to the
        // stack container.
        addNavigationFragmentToLayout(context, fragmentManager);
        // Returns true when the helper already holds fragments, for example one requested before
        // the dialog existed. Otherwise the home load-status fragment starts a new stack with
        // isClearStack set.
        if (!MainFragmentHelper.getInstance().restoreStackFragment(context, fragmentManager)) {
            MainFragmentHelper.getInstance().addFragmentToMainStack(context, fragmentManager,
                    new HomeLoadStatusFragment(), true);
        }
        mainDialogView.findViewById(ResUtils.getId(context, "teltario_navigation_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button dismisses even if state has been saved; onDismiss still clears
                // the helper.
                dismissAllowingStateLoss();
            }
        });
        return mainDialogView;
    }

    private void addNavigationFragmentToLayout(Context context, FragmentManager fragmentManager) {
        int navigationContainerId = ResUtils.getId(context, "teltario_navigation_container");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag is what MainFragmentHelper.getMainNavigationFragment looks up in this fragment's
        // child manager.
        fragmentTransaction.replace(navigationContainerId,
                new MainNavigationFragment(), "MAIN_NAVIGATION_TAG");
        fragmentTransaction.commitAllowingStateLoss();
    }

}
