/*
 * Wraps either a section string or a RebateActivity: each constructor sets one and leaves the
 * other null, so at construction an item is a section entry or an activity entry, though the
 * setters can later fill both.
 */
package com.teltario.sdk.data;

public class RebateActivityItem {

    private String section;
    private RebateActivity rebateActivity;

    public RebateActivityItem(String section) {
        this.section = section;
    }

    public RebateActivityItem(RebateActivity rebateActivity) {
        this.rebateActivity = rebateActivity;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public RebateActivity getRebateActivity() {
        return rebateActivity;
    }

    public void setRebateActivity(RebateActivity rebateActivity) {
        this.rebateActivity = rebateActivity;
    }
}
