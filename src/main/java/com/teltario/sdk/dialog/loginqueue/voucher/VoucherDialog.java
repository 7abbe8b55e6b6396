/*
 * Presents newly issued vouchers as one step of the login dialog queue. showNewVoucher requests
 * them and opens the dialog only when the list is non-empty. Otherwise, including on request
 * failure, it calls the listener's onNext immediately. The dialog lists the vouchers vertically
 * with a single close button, and its dismiss listener calls onNext, so the queue resumes whenever
 * the dialog goes away.
 */
package com.teltario.sdk.dialog.loginqueue.voucher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.dialog.BaseDialog;
import com.teltario.sdk.dialog.loginqueue.OnLoginQueueListener;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.util.List;

import retrofit2.Call;

public class VoucherDialog extends BaseDialog {
  /**
   * Builds, wires and shows itself in the constructor, so creating an instance is enough to
   * display it.
   */
  public VoucherDialog(@NonNull Context context, List<Voucher> voucherList, final OnLoginQueueListener listener) {
    super(context);
    View dialogView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_voucher"), null);
    View closeButton = dialogView.findViewById(ResUtils.getId(getContext(), "teltario_dialog_voucher_close"));
    final RecyclerView recyclerView = dialogView.findViewById(ResUtils.getId(getContext(), "teltario_dialog_voucher_list"));
    recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
    recyclerView.setAdapter(new VoucherAdapter(getContext(), voucherList));

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    setContentView(dialogView);
    // Dismissal by any route, not only the close button, continues the queue.
    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        listener.onNext();
      }
    });
    show();
  }

  public static void showNewVoucher(final Activity context, final OnLoginQueueListener listener) {
    RetrofitUtils.getApi().getNewVouchers(UserManager.getSingleton().getAccessToken())
        .enqueue(new MainThreadCallBack<List<Voucher>>() {
          @Override
          public void onMainThreadSuccess(Call<List<Voucher>> call, List<Voucher> voucherList) {
            super.onMainThreadSuccess(call, voucherList);
            // An empty result skips the dialog, so no blank list is shown.
            if (!voucherList.isEmpty()) {
              new VoucherDialog(context, voucherList, listener);
            } else {
              listener.onNext();
            }
          }

          @Override
          public void onMainThreadFailure(Call<List<Voucher>> call, Throwable throwable) {
            super.onMainThreadFailure(call, throwable);
            // Failure advances the queue just as an empty result does.
            listener.onNext();
          }
        });
  }
}
