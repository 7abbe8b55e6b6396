/*
 * Renders one Libao row and picks the button's label, colour, background and click action from the
 * item's audit mode, status and event type. The constructor resolves every child view once, by
 * resource name. bindView then overwrites all row state on each bind, because holders are recycled
 * across rows. Claim taps go to the shared LibaoPresenter, copy taps read the code already stored
 * on the Libao, and the condition text can be expanded and collapsed in place.
 */
package com.teltario.sdk.view.main.welfare.libao;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.widget.ShadowDrawable;

public class LibaoItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared with the adapter; receives the claim request from the "processing" button.
     */
    private final LibaoPresenter mPresenter;
    private final TextView mName;
    private final TextView mContent;
    private final TextView mButton;
    /**
     * Arrow showing whether the condition is expanded. It is made visible only when the condition
     * text runs past one line.
     */
    private final ImageView mConditionExpand;
    /**
     * Holds the condition text and the arrow, and is the tap target for expanding or collapsing.
     */
    private final View mConditionContainer;
    private final TextView mCondition;
    /**
     * Hint view, shown only for the event type "zhiyue_member".
     */
    private final View mZhiyueMember;

    public LibaoItemViewHolder(View itemView, LibaoPresenter presenter) {
        super(itemView);
        mPresenter = presenter;

        mName = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_name"));
        mContent = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_content"));
        mButton = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_button"));
        mConditionExpand = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_condition_expand"));
        mConditionContainer = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_condition_container"));
        mCondition = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_condition"));
        mZhiyueMember = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_hint"));

        // Applied once at creation, since the same container view is reused for every item this
        // holder binds.
        ShadowDrawable.setDefaultShadowDrawable(itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_libao_item_container")));
    }

    /**
     * Every branch below sets the text, text colour, background and click listener of mButton, so
     * no state from a previously bound row survives recycling. Any new branch must also set all
     * four.
     */
    public void bindView(final Libao libao) {
        mName.setText(libao.getName());
        mName.requestLayout();
        if (libao.getContent() != null) {
            // Runs of whitespace collapse to a single space, e.g. "Gold x100\n  Gems x5" becomes
            // "Gold x100 Gems x5". Null content clears the view.
            mContent.setText(libao.getContent().replaceAll("\\s+", " "));
        } else {
            mContent.setText("");
        }

        mZhiyueMember.setVisibility("zhiyue_member".equals(libao.getEventType()) ? View.VISIBLE
                : View.GONE);

        // Manual audit mode bypasses the status switch and gives only two outcomes: not started,
        // or everything else.
        if ("manual".equals(libao.getAuditMode())) {
            if ("unpublished".equals(libao.getStatus()) || "not_started".equals(libao.getStatus())) {
                mButton.setText("未开始");
                mButton.setTextColor(itemView.getResources().getColor(
                        ResUtils.getColor(itemView.getContext(), "teltario_color_219BFD")));
                mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_stroke"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "礼包未开始");
                    }
                });
            } else {
                // Any other status under manual audit, including "processing" or "used", shows
                // "已领光" and points the user to customer service.
                mButton.setText("已领光");
                mButton.setTextColor(itemView.getResources().getColor(
                        ResUtils.getColor(itemView.getContext(), "teltario_color_919499")));
                mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_gray_stroke"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "礼包领完了，请联系客服");
                    }
                });
            }
        } else {
            // A null status is mapped to "", because switching on a null String throws
            // NullPointerException. The empty string then falls through to the default branch.
            switch (libao.getStatus() == null ? "" : libao.getStatus()) {
                case "processing":
                    // The claim method "sdk" changes only the label; the tap action is the same.
                    if ("sdk".equals(libao.getLingMethod())) {
                        mButton.setText("专属领取");
                    } else {
                        mButton.setText("领取");
                    }
                    mButton.setTextColor(Color.WHITE);
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_normal"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the presenter stores the returned code, sets the status
                            // to "used" and pushes the list back, so this row rebinds as a "复制"
                            // button.
                            mPresenter.lingLibao(libao.getId());
                        }
                    });
                    break;
                case "not_started":
                case "unpublished":
                    mButton.setText("未开始");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_219BFD")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RuntimeUtils.getInstance().toast(v.getContext(), "礼包未开始");
                        }
                    });
                    break;
                // These items cannot be claimed in this view. The tap hands the item id and
                // Config.sGameId to BoxIntentHelper instead.
                case "only_app":
                    mButton.setText("APP领取");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_219BFD")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BoxIntentHelper.startBoxLibaoPage(v.getContext(), libao.getId(), Config.sGameId);
                        }
                    });
                    break;
                case "complete":
                    mButton.setText("已领光");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_919499")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_gray_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RuntimeUtils.getInstance().toast(v.getContext(), "礼包领完了");
                        }
                    });
                    break;
                case "used":
                    mButton.setText("复制");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_219BFD")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared public code is copied only when the audit mode is
                            // "normal" and the type is "public". Otherwise the per-user code is
                            // copied, which lingLibao stores through setCode.
                            String copy = "normal".equals(libao.getAuditMode()) && "public".equals(libao.getType()) ? libao.getPublicCode() : libao.getCode();
                            // The success toast appears only if copyText reports success.
                            if (TextHelper.copyText(v.getContext(), copy)) {
                                RuntimeUtils.getInstance().toast(v.getContext(), "复制成功");
                            }
                        }
                    });
                    break;
                case "not_finish":
                    mButton.setText("未达标");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_219BFD")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toast depends on the event type; null maps to "" and gets the
                            // generic message. For "zhiyue_member" with an event amount of 3, the
                            // toast reads "指悦会员V3可领".
                            switch (libao.getEventType() == null ? "" : libao.getEventType()) {
                                case "recharge":
                                    RuntimeUtils.getInstance().toast(v.getContext(), "未达到指定充值金额");
                                    break;
                                case "zhiyue_member":
                                    RuntimeUtils.getInstance().toast(v.getContext(), "指悦会员V" + libao.getEventAmount() + "可领");
                                    break;
                                default:
                                    RuntimeUtils.getInstance().toast(v.getContext(), "尚未符合领取条件");
                                    break;
                            }
                        }
                    });
                    break;
                // Looks the same as "complete", but the toast also tells the user to contact
                // customer service.
                case "customer_service":
                    mButton.setText("已领光");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_919499")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(),
                            "teltario_libao_button_gray_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RuntimeUtils.getInstance().toast(v.getContext(), "礼包领完了，请联系客服");
                        }
                    });
                    break;
                case "over":
                    mButton.setText("已结束");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_919499")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_gray_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RuntimeUtils.getInstance().toast(v.getContext(), "礼包已过期");
                        }
                    });
                    break;
                // Also reached by a null status. The toast shows the raw value, so a null status
                // reads "未知状态:null".
                default:
                    mButton.setText("未知");
                    mButton.setTextColor(itemView.getResources().getColor(
                            ResUtils.getColor(itemView.getContext(), "teltario_color_919499")));
                    mButton.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_libao_button_gray_stroke"));
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RuntimeUtils.getInstance().toast(v.getContext(), "未知状态:" + libao.getStatus());
                        }
                    });
                    break;
            }
        }

        // The condition section is shown only for a non-empty condition; null or "" hides it.
        String condition = libao.getCondition();
        if (!TextUtils.isEmpty(condition)) {
            mConditionContainer.setVisibility(View.VISIBLE);
            mCondition.setText("领取条件：" + condition.replaceAll("\\s+", " "));
            // Each bind starts collapsed, with the closed arrow, so an expansion on a recycled row
            // is not carried over.
            mCondition.setMaxLines(1);
            mConditionExpand.setImageResource(ResUtils.getDrawable(itemView.getContext(),
                    "teltario_libao_expand_close"));
            // The line count is known only after the text has been laid out, so the check is
            // posted to run afterwards.
            mCondition.post(new Runnable() {
                @Override
                public void run() {
                    if (mCondition.getLineCount() > 1) {
                        mConditionExpand.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does
                        // not shift between rows.
                        mConditionExpand.setVisibility(View.INVISIBLE);
                    }
                }
            });
            mConditionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // maxLines doubles as the toggle state: 1 means collapsed, and any other value
                    // means expanded to Integer.MAX_VALUE lines.
                    if (mCondition.getMaxLines() == 1) {
                        mCondition.setMaxLines(Integer.MAX_VALUE);
                        mConditionExpand.setImageResource(ResUtils.getDrawable(v.getContext(),
                                "teltario_libao_expand_open"));
                    } else {
                        mCondition.setMaxLines(1);
                        mConditionExpand.setImageResource(ResUtils.getDrawable(v.getContext(),
                                "teltario_libao_expand_close"));
                    }
                }
            });
        } else {
            mConditionContainer.setVisibility(View.GONE);
        }
    }
}
