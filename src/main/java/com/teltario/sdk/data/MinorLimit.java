/*
 * Gson model of a login check: can_login maps to canLogin, reason binds by name, and dialog nests
 * an OfflineDialogEntity. A missing can_login key leaves canLogin false, and a missing dialog
 * object leaves getDialog returning null.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class MinorLimit {

    @SerializedName("can_login")
    private boolean canLogin;
    private String reason;
    private OfflineDialogEntity dialog;

    public boolean isCanLogin() {
        return canLogin;
    }

    public void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public OfflineDialogEntity getDialog() {
        return dialog;
    }

    public void setDialog(OfflineDialogEntity dialog) {
        this.dialog = dialog;
    }

    /**
     * Static, so an instance needs no enclosing MinorLimit; title, content and enforce bind to
     * JSON keys of the same names, and a missing enforce stays false.
     */
    public static class OfflineDialogEntity {
        private String title;
        private String content;
        private boolean enforce;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isEnforce() {
            return enforce;
        }

        public void setEnforce(boolean enforce) {
            this.enforce = enforce;
        }
    }
}
