/*
 * Fetches rebate activity configs for the current game and shows them as ViewPager pages inside a
 * DialogFragment, with dot indicators and a "once a day" toggle. It does this only while
 * RepeatHelper still passes REPEAT_ID. The list travels through BundleLargeDataHelper under a
 * fixed key, not in the fragment's arguments. So showLoginRebateDialog must store it before show,
 * onViewCreated reads it, and onDestroy removes it. If the list is missing when the view is
 * created, the dialog dismisses itself. Dismissal advances the queue through the listener set by
 * setLoginQueueListener. When the toggle is checked, it also records REPEAT_ID as rejected for
 * today.
 */
package com.teltario.sdk.dialog.loginqueue.rebate;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.base.BaseDialogFragment;
import com.teltario.sdk.base.FragmentAdapter;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.BundleLargeDataHelper;
import com.teltario.sdk.common.helper.RepeatHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.dialog.loginqueue.OnLoginQueueListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class LoginRebateDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener {

    /**
     * Shared key between the writer in showLoginRebateDialog and the readers in onViewCreated and
     * onDestroy.
     */
    private static final String REBATE_DIALOG_DATA_KEY = "REBATE_DIALOG_DATA_KEY";
    /**
     * Set only by setLoginQueueListener and not saved with fragment state, so onDismiss checks it
     * for null.
     */
    private OnLoginQueueListener mLoginQueueListener;
    /**
     * Assigned in onViewCreated; updatePageIndicator relies on it being set before the first page
     * event.
     */
    private LinearLayout mIndicatorContainer;
    /**
     * Stays null when no data was found, which turns off the opt-out write in onDismiss.
     */
    private CheckedTextView mOnceDayBtn;

    /**
     * Single fixed id, so the "always" repeat check and today's opt-out apply to the whole rebate
     * dialog, not to single configs.
     */
    private static final String REPEAT_ID = "REPEAT_ID";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        return View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_login_rebate"), null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window only when both the dialog and its Activity exist. The result is the
        // smaller of the screen less 10dp and 330x424dp.
        Window window = null;
        Activity context = null;
        Dialog dialog = getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
            context = getActivity();
        }
        if (window != null && context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int displayHeight = height - DisplayUtils.dip2px(context, 10);
            int displayWidth = width - DisplayUtils.dip2px(context, 10);
            int defaultHeight = DisplayUtils.dip2px(context, 424);
            int defaultWidth = DisplayUtils.dip2px(context, 330);
            width = Math.min(displayWidth, defaultWidth);
            height = Math.min(displayHeight, defaultHeight);
            window.setLayout(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the large list once the fragment is destroyed, so it is not kept in the helper
        // afterwards.
        BundleLargeDataHelper.getInstance().removeData(REBATE_DIALOG_DATA_KEY);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<RebateConfig> rebateActivities = BundleLargeDataHelper.getInstance().getListData(REBATE_DIALOG_DATA_KEY);
        if (rebateActivities == null) {
            // No data means nothing to page through. dismissAllowingStateLoss still triggers
            // onDismiss, so the queue moves on.
            dismissAllowingStateLoss();
        } else {
            Context context = view.getContext();
            View close = view.findViewById(ResUtils.getId(context, "teltario_dialog_rebate_close"));
            ViewPager viewPager = view.findViewById(ResUtils.getId(context, "teltario_dialog_rebate_viewpager"));
            viewPager.addOnPageChangeListener(this);
            ArrayList<Fragment> fragmentList = new ArrayList<>();
            // One page per config. Each RebateConfig is passed as a Parcelable under its class
            // name, the key LoginRebatePageFragment reads.
            for (RebateConfig rebateConfig : rebateActivities) {
                LoginRebatePageFragment fragment = new LoginRebatePageFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable(RebateConfig.class.getName(), rebateConfig);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
            viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragmentList));
            // Keeps every page alive, so swiping back does not rebuild a page and reload its web
            // content.
            viewPager.setOffscreenPageLimit(fragmentList.size());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
            mIndicatorContainer = view.findViewById(ResUtils.getId(context, "teltario_dialog_rebate_indicator"));
            // Dots appear only for two or more pages. A single page hides the container but keeps
            // its space, since INVISIBLE is used rather than GONE.
            if (fragmentList.size() > 1) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    View indicator = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 9f), DisplayUtils.dip2px(context, 9f));
                    params.rightMargin = DisplayUtils.dip2px(context, 9f);
                    indicator.setLayoutParams(params);
                    // Placeholder colour; updatePageIndicator right after replaces it with the
                    // selected or unselected drawable.
                    indicator.setBackgroundColor(Color.BLACK);
                    mIndicatorContainer.addView(indicator);
                }
            } else {
                mIndicatorContainer.setVisibility(View.INVISIBLE);
            }
            // Highlights the starting page. With one page the container has no children, so this
            // does nothing.
            updatePageIndicator(viewPager.getCurrentItem());
            mOnceDayBtn = view.findViewById(ResUtils.getId(context, "teltario_dialog_rebate_once_day"));
            mOnceDayBtn.setVisibility(View.VISIBLE);
            mOnceDayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only flips the check state; its effect is applied once, in onDismiss.
                    mOnceDayBtn.setChecked(!mOnceDayBtn.isChecked());
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The queue advances first, then today's opt-out is recorded if the toggle is checked.
        super.onDismiss(dialog);
        if (mLoginQueueListener != null) {
            mLoginQueueListener.onNext();
        }
        if (mOnceDayBtn != null && mOnceDayBtn.isChecked()) {
            RepeatHelper.alwaysStatusRejectInToday(REPEAT_ID);
        }
    }

    public void setLoginQueueListener(OnLoginQueueListener loginQueueListener) {
        this.mLoginQueueListener = loginQueueListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePageIndicator(position);
    }

    private void updatePageIndicator(int selectedPosition) {
        // Gives the selected drawable to the dot at selectedPosition and the unselected one to
        // every other dot.
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            View childAt = mIndicatorContainer.getChildAt(i);
            if (childAt != null) {
                if (i == selectedPosition) {
                    childAt.setBackgroundResource(ResUtils.getDrawable(mIndicatorContainer.getContext(), "teltario_login_rebate_indicator_selected"));
                } else {
                    childAt.setBackgroundResource(ResUtils.getDrawable(mIndicatorContainer.getContext(), "teltario_login_rebate_indicator_unselect"));
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static void showLoginRebateDialog(final Activity context, final OnLoginQueueListener listener) {
        // With the "always" rule, only today's opt-out recorded in onDismiss can make this check
        // fail.
        if (RepeatHelper.isPass(REPEAT_ID, "always")) {
            String accessToken = UserManager.getSingleton().getAccessToken();
            Call<List<RebateConfig>> call = RetrofitUtils.getApi().getRebateData(accessToken, Config.sGameId);
            call.enqueue(new MainThreadCallBack<List<RebateConfig>>() {
                @Override
                public void onMainThreadSuccess(Call<List<RebateConfig>> call, List<RebateConfig> response) {
                    super.onMainThreadSuccess(call, response);
                    // An empty list shows nothing and advances the queue at once.
                    if (!response.isEmpty()) {
                        FragmentManager fragmentManager = context.getFragmentManager();
                        LoginRebateDialog loginRebateDialog = new LoginRebateDialog();
                        // Must be stored before show, because onViewCreated reads it and dismisses
                        // the dialog if it is absent.
                        BundleLargeDataHelper.getInstance().putData(REBATE_DIALOG_DATA_KEY, response);
                        loginRebateDialog.setLoginQueueListener(listener);
                        loginRebateDialog.show(fragmentManager, null);
                    } else {
                        listener.onNext();
                    }
                }

                @Override
                public void onMainThreadFailure(Call<List<RebateConfig>> call, Throwable t) {
                    super.onMainThreadFailure(call, t);
                    // A failed request skips this step, as the other dialogs do.
                    listener.onNext();
                }
            });
        } else {
            // Opted out for today: this step is skipped and the queue moves on.
            listener.onNext();
        }
    }
}
