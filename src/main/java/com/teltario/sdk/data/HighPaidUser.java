/*
 * Prompt for high-paying users: title, content and button text on top of the Link fields.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class HighPaidUser extends Link {
    private String title;
    private String content;
    /**
     * Read from the "button_content" key.
     */
    @SerializedName("button_content")
    private String buttonContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonContent() {
        return buttonContent;
    }
}
