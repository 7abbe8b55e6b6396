/*
 * Gson binds content by its field name and the annotated fields to the snake_case keys red_point
 * and red_point_content; any key missing from the JSON leaves false or null.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class HomeMenuRedPoint {

    private String content;

    @SerializedName("red_point")
    private boolean redPoint;
    @SerializedName("red_point_content")
    private String redPointContent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public String getRedPointContent() {
        return redPointContent;
    }

    public void setRedPointContent(String redPointContent) {
        this.redPointContent = redPointContent;
    }
}
