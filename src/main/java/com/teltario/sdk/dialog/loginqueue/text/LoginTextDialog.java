/*
 * Shows one text announcement as a step in a login-time dialog queue. showLoginTextDialog fetches
 * candidate entries, picks the first that RepeatHelper lets through and builds the dialog from it.
 * If no entry qualifies or the request fails, it calls the listener's onNext straight away. The
 * constructor fills the title, the scrollable content and the optional buttons, shows itself, and
 * registers for configuration callbacks so setDialogSize can re-fit the window on rotation. On
 * dismissal it unregisters, continues the queue unless the positive button led to an "sdk" scheme
 * target, and records a same-day opt-out for "always" entries when the once-a-day box is ticked.
 */
package com.teltario.sdk.dialog.loginqueue.text;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.RepeatHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.LoginDialogEntity;
import com.teltario.sdk.dialog.BaseDialog;
import com.teltario.sdk.dialog.loginqueue.LoginQueueDialogHelper;
import com.teltario.sdk.dialog.loginqueue.OnLoginQueueListener;

import java.util.List;

import retrofit2.Call;

/**
 * Implements ComponentCallbacks to hear configuration changes from the application. The
 * registration lasts from the end of the constructor until the dialog is dismissed.
 */
public class LoginTextDialog extends BaseDialog implements ComponentCallbacks {
  public LoginTextDialog(@NonNull final Context context,
                         final LoginDialogEntity loginDialog,
                         final OnLoginQueueListener listener) {
    super(context);
    final View dialogView = View.inflate(context,
        ResUtils.getLayout(context, "teltario_dialog_login_text"),
        null);
    TextView titleTv = dialogView.findViewById(
        ResUtils.getId(getContext(), "teltario_dialog_login_text_title"));
    TextView contentTv = dialogView.findViewById(
        ResUtils.getId(getContext(), "teltario_dialog_login_text_content"));
    final CheckedTextView onceDayBtn = dialogView.findViewById(
        ResUtils.getId(getContext(), "teltario_dialog_login_text_once_day"));
    TextView negativeBtn = dialogView.findViewById(
        ResUtils.getId(getContext(), "teltario_dialog_login_text_negative"));
    View buttonLine = dialogView.findViewById(
        ResUtils.getId(getContext(), "teltario_dialog_login_text_line"));
    final TextView positiveBtn = dialogView.findViewById(
        ResUtils.getId(getContext(), "teltario_dialog_login_text_positive"));

    // Lets the content text view scroll when its text is taller than the view.
    contentTv.setMovementMethod(new ScrollingMovementMethod());
    titleTv.setText(loginDialog.getTitle());
    contentTv.setText(loginDialog.getContent());

    String closeButton = loginDialog.getCloseButton();
    // An empty or null close label keeps the default text from the layout.
    if (!TextUtils.isEmpty(closeButton)) {
      negativeBtn.setText(closeButton);
    }

    String jumpButton = loginDialog.getJumpButton();
    // Without a jump label, the positive button and its divider line are hidden, leaving only the
    // close button.
    if (!TextUtils.isEmpty(jumpButton)) {
      positiveBtn.setText(jumpButton);
    } else {
      positiveBtn.setVisibility(View.GONE);
      buttonLine.setVisibility(View.GONE);
    }

    // The once-a-day toggle appears only for "always" entries. CheckedTextView does not flip its
    // own state on click, so this listener toggles it.
    if ("always".equals(loginDialog.getRepeat())) {
      onceDayBtn.setVisibility(View.VISIBLE);
      onceDayBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onceDayBtn.setChecked(!onceDayBtn.isChecked());
        }
      });
    }

    positiveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A non-null tag marks that the positive button was used; the dismiss listener reads it to
        // decide whether to call onNext.
        positiveBtn.setTag("");
        LoginQueueDialogHelper.directToSpecificPage(context, loginDialog);
        dismiss();
      }
    });

    negativeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        Config.application.unregisterComponentCallbacks(LoginTextDialog.this);
        // onNext is skipped only when the positive button was pressed and the entry's href scheme
        // is "sdk". Closing, any other dismissal, or a non-sdk target all continue the queue.
        if (positiveBtn.getTag() == null || !"sdk".equals(loginDialog.getHrefScheme())) {
          listener.onNext();
        }

        // The opt-out is recorded on any dismissal with the box ticked, whichever button closed
        // the dialog.
        if ("always".equals(loginDialog.getRepeat()) && onceDayBtn.isChecked()) {
          RepeatHelper.alwaysStatusRejectInToday(loginDialog.getId());
        }
      }
    });
    setContentView(dialogView);
    show();
    // Registered after show() and removed in the dismiss listener above.
    Config.application.registerComponentCallbacks(this);
  }

  /**
   * Re-fits the window to the current orientation. It acts only when the container's layout params
   * are RelativeLayout params, because the vertical margins are set through that type.
   */
  private void setDialogSize() {
    Window window = getWindow();
    if (window != null) {
      View dialogView = window.getDecorView();
      View viewContainer = dialogView.findViewById(
          ResUtils.getId(getContext(), "teltario_dialog_login_text_container"));
      ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
      if (layoutParams instanceof RelativeLayout.LayoutParams) {
        Resources res = getContext().getResources();
        int orientation = res.getConfiguration().orientation;
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int newWidth;
        int newHeight;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          // In portrait the width is the screen width less 50dp, capped at 310dp. For example, a
          // 320dp-wide screen gives 270dp and a 411dp screen gives 310dp, each with 90dp top and
          // bottom margins.
          newWidth = width - DisplayUtils.dip2px(getContext(), 50);
          int valueXML = DisplayUtils.dip2px(getContext(), 310);
          newWidth = Math.min(newWidth, valueXML);
          newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
          ((RelativeLayout.LayoutParams) layoutParams).setMargins(
              0, DisplayUtils.dip2px(getContext(), 90),
              0, DisplayUtils.dip2px(getContext(), 90)
          );
        } else {
          // In landscape the width is a fixed 410dp with 15dp vertical margins, whatever the
          // screen width.
          newWidth = DisplayUtils.dip2px(getContext(), 410);
          newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
          ((RelativeLayout.LayoutParams) layoutParams).setMargins(
              0, DisplayUtils.dip2px(getContext(), 15),
              0, DisplayUtils.dip2px(getContext(), 15)
          );
        }
        window.setLayout(newWidth, newHeight);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Sizing runs in onStart, after show() has created the window and decor view it measures.
    setDialogSize();
  }

  public static void showLoginTextDialog(final Activity context, final OnLoginQueueListener listener) {
    RetrofitUtils.getApi().getLoginDialog(
        UserManager.getSingleton().getAccessToken(),
        "content"
    ).enqueue(new MainThreadCallBack<List<LoginDialogEntity>>() {
      @Override
      public void onMainThreadSuccess(Call<List<LoginDialogEntity>> call,
                                      List<LoginDialogEntity> response) {
        super.onMainThreadSuccess(call, response);
        LoginDialogEntity displayDialogEntity = null;
        // Entries are checked in response order; the first one RepeatHelper.isPass accepts is
        // used, so at most one text dialog opens per call.
        for (LoginDialogEntity loginDialogEntity : response) {
          if (RepeatHelper.isPass(loginDialogEntity.getId(), loginDialogEntity.getRepeat())) {
            displayDialogEntity = loginDialogEntity;
            break;
          }
        }
        if (displayDialogEntity != null) {
          new LoginTextDialog(context, displayDialogEntity, listener);
        } else {
          // With no qualifying entry, the queue moves on at once.
          listener.onNext();
        }
      }

      @Override
      public void onMainThreadFailure(Call<List<LoginDialogEntity>> call, Throwable throwable) {
        super.onMainThreadFailure(call, throwable);
        // A failed request also advances the queue, so this step does not hold it up.
        listener.onNext();
      }
    });
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    // setDialogSize is posted to the UI thread with a delay argument of 100 rather than being
    // called directly inside the callback.
    RuntimeUtils.getInstance().runInUiThread(new Runnable() {
      @Override
      public void run() {
        setDialogSize();
      }
    }, 100);
  }

  @Override
  public void onLowMemory() {

  }
}
