/*
 * Shows the exit-game confirmation. doExitGame fetches candidate exit entries from the API on the
 * main thread and picks the first one RepeatHelper lets pass. It falls back to null when none
 * passes or the request fails. The constructor builds the view and shows itself: a remote entry
 * drives the image and its click target, and null uses a local image chosen by the welfare-game
 * setting. Cancel and close report ON_EXIT_CANCELED, and confirm hides the float view and reports
 * ON_EXIT_SUCCESS, each after dismissing.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.helper.RepeatHelper;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.ExistDialogEntity;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;

import java.util.List;

import retrofit2.Call;

/**
 * 退出游戏弹窗
 */
public class ExitDialog extends BaseDialog {
    /**
     * Constructing the dialog also shows it, so callers need not keep the instance; creating one
     * is enough to put it on screen.
     */
    public ExitDialog(@NonNull Context context, @Nullable ExistDialogEntity entity) {
        super(context);

        View rootView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_exit"), null);
        ImageView imageView = rootView.findViewById(ResUtils.getId(context, "teltario_dialog_exit_image"));
        View cancelTextView = rootView.findViewById(ResUtils.getId(context, "teltario_dialog_exit_cancel"));
        View confirmTextView = rootView.findViewById(ResUtils.getId(context, "teltario_dialog_exit_confirm"));
        View close = rootView.findViewById(ResUtils.getId(context, "teltario_dialog_exit_close"));

        // Read once at construction. It picks both the fallback image and the page opened by an
        // image tap, so the two always agree.
        boolean welfareGame = RealNameSettingHelper.getInstance().getRealNameSetting().isWelfareGame();

        if (entity != null) {
            // The remote entry's content is loaded as the image source with the top corners
            // rounded by 10.
            ImageHelper.loadTopRoundImage(imageView, entity.getContent(),10);
        } else {
            String exitImage = welfareGame ? "teltario_exit_image_welfare" : "teltario_exit_image_common";
            ImageHelper.loadTopRoundImage(imageView, ResUtils.getDrawable(context, exitImage),10);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image tap navigates to the entry's target, or, with no entry, to the coin
                // page for welfare games and the home page otherwise.
                if (entity != null) {
                    DirectHelper.directToSpecificPage(context, entity,false,false);
                } else {
                    if (welfareGame) {
                        BoxIntentHelper.startBoxCoinPage(context,false);
                    } else {
                        BoxIntentHelper.startBoxHomePage(context,false);
                    }
                }

                // The dialog stays open after an image tap only when the game box app is
                // installed; otherwise it is dismissed.
                if (!PackageUtils.isGameBoxInstalled(context)) {
                    dismiss();
                }
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_CANCELED);
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the float view hidden before the success event is
                // sent, so event handlers run with no SDK UI left on screen.
                dismiss();
                TeltarioFloat.hide();
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_SUCCESS);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_CANCELED);
            }
        });

        // The content view must be set before show, because show happens inside the constructor.
        setContentView(rootView);
        show();
    }

    /**
     * The activity is captured by the callbacks and used once the response arrives; both the
     * success and the failure callback end in showing a dialog.
     */
    public static void doExitGame(Activity activity) {
        RetrofitUtils.getApi().getExitDialog().enqueue(new MainThreadCallBack<List<ExistDialogEntity>>() {
            @Override
            public void onMainThreadSuccess(Call<List<ExistDialogEntity>> call, List<ExistDialogEntity> body) {
                super.onMainThreadSuccess(call, body);

                ExistDialogEntity displayDialogEntity = null;
                // List order sets the priority: the first entry whose id and repeat value pass
                // RepeatHelper.isPass wins, and later entries are not checked. For entries [A
                // fails, B passes, C passes], B is shown.
                for (ExistDialogEntity existDialogEntity : body) {
                    if (RepeatHelper.isPass(existDialogEntity.getId(), existDialogEntity.getRepeat())) {
                        displayDialogEntity = existDialogEntity;
                        break;
                    }
                }

                showExitDialog(activity, displayDialogEntity);
            }

            @Override
            public void onMainThreadFailure(Call<List<ExistDialogEntity>> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // On network failure the dialog still appears, using the local fallback image, so
                // exiting never depends on the request succeeding.
                showExitDialog(activity, null);
            }
        });
    }

    /**
     * The new instance is not kept, because the constructor shows it and later dismissal happens
     * through its own click handlers.
     */
    private static void showExitDialog(Context context, @Nullable ExistDialogEntity entity) {
        new ExitDialog(context, entity);
    }
}
