/*
 * Gson model of one rebate activity: its status, its activity type read from act_type, and a
 * nested RebateConfig read from rebate_config. The constants name one status value and five
 * activity types, but nothing in this class compares the fields with them, so any server string is
 * kept as is.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RebateActivity {

    /*
     *可申请返利
     * */
    public static final String REBATE_ACTIVITY_APPLY_STATUS = "can_apply";

    /*
     限时单笔充值满额固定返利活动
     */
    public static final String REBATE_ACT_TYPE_LIMIT_TOTAL_SINGLE = "time_limit_total_recharge";

    /*
     *单日累计充值满额固定返利
     */
    public static final String REBATE_ACT_TYPE_SINGLE_DAY_TOTAL = "single_day_total_recharge";

    /*
     *单日单笔充值满额固定返利
     */
    public static final String REBATE_ACT_TYPE_SINGLE_DAY_SINGLE = "single_day_single_recharge";

    /*
     *长期累计充值满额固定返利
     */
    public static final String REBATE_ACT_TYPE_LONG_TIME_TOTAL = "long_time_total_recharge";

    /*
     *其它 敬请期待
     */
    public static final String REBATE_ACT_TYPE_OTHER = "other";

    /**
     * Binds by its plain name status; can_apply is the only status value named here.
     */
    private String status;
    @SerializedName("act_type")
    private String type;
    @SerializedName("rebate_config")
    private RebateConfig rebateConfig;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RebateConfig getRebateConfig() {
        return rebateConfig;
    }

    public void setRebateConfig(RebateConfig rebateConfig) {
        this.rebateConfig = rebateConfig;
    }
}
