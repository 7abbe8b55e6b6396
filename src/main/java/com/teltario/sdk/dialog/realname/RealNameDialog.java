/*
 * Runs a non-cancelable real-name verification dialog that switches among three pages inside one
 * layout: an input page for name and ID number, a success page and a failure page. The constructor
 * builds the views, attaches a BaseRealNamePresenter and shows the dialog at once. Submitting
 * hands the typed text to the presenter, whose callbacks switch pages or open an ID-card limit
 * notice. The page that is visible when the dialog closes decides which listener callback fires on
 * dismiss. Force mode removes the close control and turns leaving without success into an account
 * switch.
 */
package com.teltario.sdk.dialog.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.KeyBoardDialog;
import com.teltario.sdk.view.main.personal.realname.BaseRealNamePresenter;

public class RealNameDialog extends KeyBoardDialog implements BaseRealNamePresenter.BaseRealNameView {
    private View mContainerClose;

    private View mInputContainer, mSuccessContainer, mFailureContainer;

    private EditText mInputName, mInputId;

    private TextView mInputNegative;

    private View mInputPositive, mSuccessButton, mFailureButton;

    private final BaseRealNamePresenter mPresenter;
    @Nullable
    private OnRealNameListener mListener;

    /**
     * Orientation last applied to the window, so onKeyboardHeightChanged can skip relayout unless
     * it changed.
     */
    private int mCurrentOrientation;
    /**
     * When true the close control is hidden, and dismissing without success reports
     * onSwitchAccount instead of onCancel.
     */
    private final boolean mForceRealName;
    /**
     * Passed unchanged to the presenter with each submission.
     */
    private final String mRealNameAction;

    /**
     * Sizes the window each time the dialog starts, using the orientation in the current
     * configuration.
     */
    @Override
    public void onStart() {
        super.onStart();
        setDialogWindowParams(getContext().getResources().getConfiguration().orientation);
    }

    /**
     * Fixes the window at 314 dp wide and the full display height in pixels, and records the
     * orientation so later keyboard callbacks can tell a rotation from a plain keyboard change.
     */
    public void setDialogWindowParams(int orientation) {
        mCurrentOrientation = orientation;
        Window window = getWindow();
        if (window != null) {
            int height = getContext().getResources().getDisplayMetrics().heightPixels;

            // 设置dialog的宽度和高度
            window.setLayout(DisplayUtils.dip2px(getContext(), 314.0F), height);
        }
    }

    /**
     * Constructing the dialog is enough to show it, since the constructor calls show(). Set the
     * listener afterwards with setRealNameListener; this still works because the listener is read
     * only on dismiss.
     */
    public static RealNameDialog showRealNameDialog(Context context, boolean forceRealName, String realNameAction) {
        return new RealNameDialog(context, forceRealName, realNameAction);
    }


    public RealNameDialog(@NonNull Context context, boolean forceRealName, String realNameAction) {
        super(context);
        this.mForceRealName = forceRealName;
        this.mRealNameAction = realNameAction;
        // The presenter gets this view for its callbacks and receives the context before any view
        // exists.
        mPresenter = new BaseRealNamePresenter<>(this);
        mPresenter.onAttachContext(getContext());
        setContentView(createDialogView(context));
        setCancelable(false);

        // The success page gives onSuccess with the presenter's minor flag. Otherwise force mode
        // gives onSwitchAccount and normal mode gives onCancel. Detaching the presenter and
        // closing the keyboard height provider run on every dismiss, with or without a listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    if (mSuccessContainer.getVisibility() == View.VISIBLE) {
                        mListener.onSuccess(mPresenter.isMinor());
                    } else if (mForceRealName) {
                        mListener.onSwitchAccount();
                    } else {
                        mListener.onCancel();
                    }
                }
                mPresenter.onDetach();
                closeKeyboardHeightProvider();
            }
        });
        show();
    }

    @Override
    protected int provideContentContainerId(Context context) {
        return ResUtils.getId(context, "teltario_dialog_container");
    }

    /**
     * Inflates the layout by resource name, caches each view and wires all handlers. The failure
     * button returns to the input page, and every other button ends in dismiss.
     */
    private View createDialogView(Context context) {
        View view = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_real_name"), null);
        mContainerClose = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_close"));
        mInputContainer = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_input_container"));
        mInputName = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_name_input"));
        mInputId = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_id_input"));
        mInputNegative = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_input_negative"));
        mInputPositive = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_input_positive"));
        mSuccessContainer = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_success_container"));
        mSuccessButton = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_success_button"));
        mFailureContainer = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_failure_container"));
        mFailureButton = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_failure_button"));

        TextView topTipTextView = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_top_tip"));

        // The setting replaces the layout's top tip only when it is non-empty.
        String topTip = RealNameSettingHelper.getInstance().getRealNameSetting().getRealNameTopContent();
        if (!TextUtils.isEmpty(topTip)) {
            topTipTextView.setText(topTip);
        }
        // Both inputs report focus changes to this dialog itself as their focus listener.
        mInputId.setOnFocusChangeListener(this);
        mInputName.setOnFocusChangeListener(this);
        // Force mode hides the close control and relabels the negative button, which still only
        // dismisses.
        if (mForceRealName) {
            mContainerClose.setVisibility(View.GONE);
            mInputNegative.setText("退出");
        }
        // Every edit to either field re-runs the rule helper, which sets the submit button from
        // both fields together.
        mInputName.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByRealName(mInputName, mInputId, mInputPositive);
            }
        });
        mInputId.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByRealName(mInputName, mInputId, mInputPositive);
            }
        });
        mInputPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when checkPostStatus returns false. The button is disabled first so
                // repeated taps cannot send a second request while one is pending. It is
                // re-enabled on failure or after the ID-card limit notice, and stays disabled
                // after success.
                if (!RuleHelper.checkPostStatus(mInputPositive)) {
                    mInputPositive.setEnabled(false);
                    mPresenter.postRealNameAndId(mInputName.getText().toString(), mInputId.getText().toString(), mRealNameAction);
                }
            }
        });
        mInputNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContainerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPage();
            }
        });
        mSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Sets the submit button's initial state before any text has been typed.
        RuleHelper.updatePostButtonStatusByRealName(mInputName, mInputId, mInputPositive);

        return view;
    }

    private void showInputPage() {
        mInputContainer.setVisibility(View.VISIBLE);
        mSuccessContainer.setVisibility(View.GONE);
        mFailureContainer.setVisibility(View.GONE);
    }

    private void showSuccessPage() {
        mInputContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.VISIBLE);
        mFailureContainer.setVisibility(View.GONE);
    }

    private void showFailurePage() {
        mInputContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.GONE);
        mFailureContainer.setVisibility(View.VISIBLE);
        // Showing failure also re-enables submit so the user can retry from the input page.
        mInputPositive.setEnabled(true);
    }

    @Override
    public void postRealNameAndIdCallBack(boolean isSuccess) {
        if (isSuccess) {
            showSuccessPage();
        } else {
            showFailurePage();
        }
    }

    @Override
    public void showIdCardLimitDialog() {

        String content = getContext().getResources().getString(ResUtils.getString(getContext(), "teltario_id_card_limit_tip_content"));
        String title = getContext().getResources().getString(ResUtils.getString(getContext(), "teltario_id_card_limit_tip_title"));
        // The notice offers a single acknowledge button. Dismissing it restores submit and clears
        // both fields.
        Dialog dialog = DialogHelper.showTitleCommonDialog(getContext(), title, content, null, "知道了", null, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mInputPositive.setEnabled(true);
                // Clearing the fields fires the text watchers, so the rule helper re-evaluates the
                // button right after it is enabled here.
                mInputName.setText("");
                mInputId.setText("");
            }
        });
    }

    /**
     * 键盘弹出及消失时，键盘高度改变的回调
     *
     * @param keyBoardHeight  软键盘的高度
     * @param orientation     当前的方向
     */
    @Override
    public void onKeyboardHeightChanged(int keyBoardHeight, int orientation) {
        // Reapplies the window size only when the orientation has changed, before the base class
        // handles the new keyboard height.
        if (mCurrentOrientation != orientation) {
            setDialogWindowParams(orientation);
        }
        super.onKeyboardHeightChanged(keyBoardHeight, orientation);
    }


    /**
     * May be left unset, in which case dismiss only cleans up and notifies no one.
     */
    public void setRealNameListener(OnRealNameListener listener) {
        mListener = listener;
    }

    public interface OnRealNameListener {
        void onCancel();

        void onSuccess(boolean isMinor);

        void onSwitchAccount();
    }
}
