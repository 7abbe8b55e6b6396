/*
 * Holds one rebate entry, filled from JSON by Gson through the SerializedName keys, with plain
 * accessors for each field and one derived method, getRebateUserInfo. That method joins the
 * sub-user note, server name and role name into a single hyphen-separated label. Only the server
 * and role parts get fallback text when empty; the note is used as it stands. The record keeps no
 * shared state and needs no call order, and its nested RebateConfig and RebateServerOrder values
 * are read from the same JSON.
 */
package com.teltario.sdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RebateRecord {

    @SerializedName("_id")
    private String id;
    @SerializedName("sub_user_id")
    private String subUserId;
    @SerializedName("status")
    private String status;
    /**
     * create_time is read into a long, and a missing key leaves it at 0.
     */
    @SerializedName("create_time")
    private long time;
    @SerializedName("sub_user_note")
    private String subUserNote;
    @SerializedName("server_name")
    private String serverName;
    @SerializedName("role_name")
    private String roleName;
    /**
     * feedback and remark carry no annotation, so Gson matches them to JSON keys spelled like the
     * field names under its default naming.
     */
    private String feedback;
    /**
     * pay_count is held as text, not a number, so callers must parse it before doing arithmetic.
     */
    @SerializedName("pay_count")
    private String payCount;
    @SerializedName("role_id")
    private String roleId;
    private String remark;
    /**
     * rebate_conf maps to a nested RebateConfig object and show_order_list to RebateServerOrder
     * items; either stays null when its key is absent.
     */
    @SerializedName("rebate_conf")
    private RebateConfig rebateConfig;
    @SerializedName("show_order_begin_time")
    private long orderBeginTime;
    @SerializedName("show_order_end_time")
    private long orderEndTime;
    /**
     * show_order arrives as text kept in payTimeString, apart from the numeric begin and end times
     * above.
     */
    @SerializedName("show_order")
    private String payTimeString;
    @SerializedName("show_order_list")
    private List<RebateServerOrder> rebateServerOrderList;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubUserId() {
        return subUserId;
    }

    public void setSubUserId(String subUserId) {
        this.subUserId = subUserId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSubUserNote() {
        return subUserNote;
    }

    public void setSubUserNote(String subUserNote) {
        this.subUserNote = subUserNote;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getPayCount() {
        return payCount;
    }

    public void setPayCount(String payCount) {
        this.payCount = payCount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public RebateConfig getRebateConfig() {
        return rebateConfig;
    }

    public void setRebateConfig(RebateConfig rebateConfig) {
        this.rebateConfig = rebateConfig;
    }

    public long getOrderBeginTime() {
        return orderBeginTime;
    }

    public void setOrderBeginTime(long orderBeginTime) {
        this.orderBeginTime = orderBeginTime;
    }

    public long getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(long orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public String getPayTimeString() {
        return payTimeString;
    }

    public void setPayTimeString(String payTimeString) {
        this.payTimeString = payTimeString;
    }

    public List<RebateServerOrder> getRebateServerOrderList() {
        return rebateServerOrderList;
    }

    public void setRebateServerOrderList(List<RebateServerOrder> rebateServerOrderList) {
        this.rebateServerOrderList = rebateServerOrderList;
    }

    /**
     * Builds "note-server-role". TextUtils.isEmpty treats null and "" alike, so either one swaps
     * in the fixed fallback label. Example: note "A1", server null and role "Mage" give "A1-",
     * then the server fallback, then "-Mage". A null note is concatenated as the text "null".
     */
    public String getRebateUserInfo() {
        String userInfo = subUserNote;
        String serverInfo = serverName;
        if (TextUtils.isEmpty(serverInfo)) {
            serverInfo = "默认区服";
        }
        String roleInfo = roleName;
        if (TextUtils.isEmpty(roleInfo)) {
            roleInfo = "默认角色";
        }
        return userInfo + "-" + serverInfo + "-" + roleInfo;
    }
}
