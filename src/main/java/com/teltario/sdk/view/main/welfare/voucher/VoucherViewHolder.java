/*
 * Renders one voucher card and wires its button. bindView fills the amount, threshold, name and
 * validity text, then picks the hint line and the button's text, colors, background and click
 * action from the voucher's status string, using the constants in VoucherPresenter. Clicks on the
 * unclaimed and claimed buttons call the presenter's lingVoucher; every other state only shows a
 * toast. Holders are recycled, so every branch sets all of these properties again instead of
 * relying on earlier state.
 */
package com.teltario.sdk.view.main.welfare.voucher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.Voucher;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @categroy 代金券ViewHolder
 */
public class VoucherViewHolder extends RecyclerView.ViewHolder {
    private final TextView mDiscountMoney;
    private final TextView mUsageMoney;
    private final TextView mVoucherName;
    private final TextView mVoucherDesc;
    private final TextView mButton;
    private final TextView mUnableHint;
    /**
     * Set only by the two-argument constructor; the unclaimed and claimed buttons call it.
     */
    private VoucherPresenter mPresenter;

    /**
     * VoucherAdapter uses this constructor so row clicks can reach the presenter; the view lookups
     * run in the one-argument constructor.
     */
    public VoucherViewHolder(View itemView, VoucherPresenter presenter) {
        this(itemView);
        this.mPresenter = presenter;
    }

    public VoucherViewHolder(View itemView) {
        super(itemView);

        // Views are looked up once by resource name through ResUtils and kept for every later bind
        // of this holder.
        this.mDiscountMoney = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_welfare_voucher_discount_money"));
        this.mUsageMoney = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_welfare_voucher_usage_money"));
        this.mVoucherName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_welfare_voucher_name"));
        this.mVoucherDesc = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_welfare_voucher_desc"));
        this.mButton = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_welfare_voucher_item_button"));
        this.mUnableHint = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_welfare_voucher_item_unable_hint"));
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    public void bindView(final Voucher voucher) {
        final Context context = itemView.getContext();

        String discountMoney = TextHelper.removeDecimalIfInteger(voucher.getDiscountMoney());
        mDiscountMoney.setText(discountMoney);

        String money = TextHelper.removeDecimalIfInteger(voucher.getUsageMoney());
        // A usage threshold of exactly 0 means any amount; any other value is formatted and placed
        // in the 满…元可用 template.
        String usageMoney = voucher.getUsageMoney() == 0 ? "任意金额可用" : "满" + money + "元可用";
        mUsageMoney.setText(usageMoney);

        mVoucherName.setText(voucher.getName());

        // Null status and type become empty strings because switching on a null String throws
        // NullPointerException; an empty status then falls to the default button case.
        String status = voucher.getStatus() != null ? voucher.getStatus() : "";

        String type = voucher.getType() != null ? voucher.getType() : "";

        // A new formatter is made on each bind; SimpleDateFormat formats in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        long invalidTime = voucher.getInvalidTime();
        // A positive invalid time, which lingVoucher sets from the claim response, takes priority;
        // otherwise the voucher's end time is shown. Example: 86400 seconds becomes 86,400,000 ms
        // for Date.
        long endTime = invalidTime > 0 ? invalidTime : voucher.getEndTime();

        // 单位为秒,要转成毫秒
        long mills = endTime * 1000;

        // Both claimed states show the expiry date, in red only for the voucher marked by the
        // latest claim and grey for the rest.
        if (VoucherPresenter.VOUCHER_TYPE_CLAIMED.equals(status)) {
            //已领：有效期至 xxx
            mVoucherDesc.setText("有效期至 " + formatter.format(new Date(mills)));
            mVoucherDesc.setTextColor(context.getResources().getColor(ResUtils.getColor(context, voucher.isMarkTime() ? "teltario_color_ff4455" : "teltario_color_919499")));
        } else if (VoucherPresenter.VOUCHER_TYPE_TIMEOUT_CLAIMED.equals(status)) {
            //已领已过期：有效期至 xxx
            mVoucherDesc.setText("有效期至 " + formatter.format(new Date(mills)));
            mVoucherDesc.setTextColor(context.getResources().getColor(ResUtils.getColor(context, voucher.isMarkTime() ? "teltario_color_ff4455" : "teltario_color_919499")));
        } else {
            //未领
            if ("day".equals(voucher.getEffectiveType())) {
                //类型：day  模板：领取后N天有效
                mVoucherDesc.setText("领取后" + voucher.getEffectiveDay() + "天有效");
            } else {
                //其他类型  模板：有效期至 yyyy.MM.dd HH:mm
                mVoucherDesc.setText("有效期至 " + formatter.format(new Date(mills)));
            }
            // Unclaimed states are always grey, whatever the mark flag says.
            mVoucherDesc.setTextColor(context.getResources().getColor(ResUtils.getColor(context, "teltario_color_919499")));
        }

        //未达标状态，显示未达标原因
        if ("unable".equals(status)) {
            // Only the pay types and total_login get a hint, built from the voucher's recharge
            // money or login days; other types hide it.
            switch (type) {
                case "real_pay":
                case "game_pay":
                    mUnableHint.setText("累计充值" + TextHelper.removeDecimalIfInteger(voucher.getRechargeMoney()) + "元可领");
                    mUnableHint.setVisibility(View.VISIBLE);
                    break;
                case "total_login":
                    mUnableHint.setText("累计登录" + voucher.getTotalLoginDay() + "天可领");
                    mUnableHint.setVisibility(View.VISIBLE);
                    break;
                default:
                    mUnableHint.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Hiding it in every other status clears a hint left visible by a previously bound
            // voucher.
            mUnableHint.setVisibility(View.GONE);
        }
        //按钮状态
        switch (status) {
            case "unable": //未达标
                mButton.setText("未达标");
                mButton.setTextColor(context.getResources().getColor(ResUtils.getColor(context, "teltario_color_219BFD")));
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_unable"));
                // The type is read again at click time. The pay and total_login toasts show the
                // current and target values from getCurrentAmount and getTotalAmount.
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = voucher.getType() != null ? voucher.getType() : "";
                        switch (type) {
                            case "game_pay":
                            case "real_pay":
                                //未满足累计充值金额
                                RuntimeUtils.getInstance().toast(context, "未满足累计充值金额" + "(当前" +
                                        TextHelper.removeDecimalIfInteger(voucher.getCurrentAmount()) + "元/目前" +
                                        TextHelper.removeDecimalIfInteger(voucher.getTotalAmount()) + "元)");
                                break;
                            case "first_login":
                                //仅限新用户领取
                                RuntimeUtils.getInstance().toast(context, "仅限新用户领取");
                                break;
                            case "limited_login":
                                //未在限定时间内登录游戏
                                RuntimeUtils.getInstance().toast(context, "未在限定时间内登录游戏");
                                break;
                            case "total_login":
                                //未满足累计登录天数
                                RuntimeUtils.getInstance().toast(context, "未满足累计登录天数" + "(当前" +
                                        TextHelper.removeDecimalIfInteger(voucher.getCurrentAmount()) + "天/目标" +
                                        TextHelper.removeDecimalIfInteger(voucher.getTotalAmount()) + "天)");
                                break;
                            default:
                                RuntimeUtils.getInstance().toast(context, "未满足领取条件");
                                break;
                        }
                    }
                });
                break;
            case "unclaimed":  //未领
                mButton.setText("领取");
                mButton.setTextColor(Color.WHITE);
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_normal"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a claim; on success the presenter sets this voucher to claimed and
                        // pushes the list back.
                        mPresenter.lingVoucher(voucher.getId());
                    }
                });
                break;
            case VoucherPresenter.VOUCHER_TYPE_CLAIMED:  //已领
                mButton.setText("已领取");
                mButton.setTextColor(Color.WHITE);
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_gray"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A claimed voucher still sends another claim. The presenter then shows
                        // the repeat toast once the user count reaches the voucher count, or the
                        // already-claimed toast on that failure code.
                        mPresenter.lingVoucher(voucher.getId());
                    }
                });
                break;
            case VoucherPresenter.VOUCHER_STATUS_OVER:  //已领光
                mButton.setText("已领光");
                mButton.setTextColor(Color.WHITE);
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_gray"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(context, "代金券库存不足，可联系客服咨询");
                    }
                });
                break;
            // This status comes from the list data or from the presenter's delayed message when
            // the end time passes; here it only labels the button and toasts.
            case VoucherPresenter.VOUCHER_STATUS_EXPIRED:  //已过期
                mButton.setText("已结束");
                mButton.setTextColor(Color.WHITE);
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_gray"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(context, "已过领取时间");
                    }
                });
                break;
            // Timeout-claimed and timeout-unclaimed share one label but not their toast: the first
            // reports an expired voucher, the second a missed claim window.
            case VoucherPresenter.VOUCHER_TYPE_TIMEOUT_CLAIMED:  //已领已过期
                mButton.setText("已过期");
                mButton.setTextColor(Color.WHITE);
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_gray"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(context, "代金券已过期");
                    }
                });
                break;
            case VoucherPresenter.VOUCHER_TYPE_TIMEOUT_UNCLAIMED:  //已过领取时间 未领取代金券
                mButton.setText("已过期");
                mButton.setTextColor(Color.WHITE);
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_voucher_button_gray"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(context, "已过领取时间");
                    }
                });
                break;
            // Any status not listed, including the empty string from a null status, shows the
            // unknown label with a stroke background and toasts the raw status.
            default:
                mButton.setText("未知");
                mButton.setTextColor(itemView.getResources().getColor(ResUtils.getColor(context, "teltario_color_919499")));
                mButton.setBackgroundResource(ResUtils.getDrawable(context, "teltario_libao_button_gray_stroke"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(context, "未知状态:" + voucher.getStatus());
                    }
                });
                break;
        }
    }
}
