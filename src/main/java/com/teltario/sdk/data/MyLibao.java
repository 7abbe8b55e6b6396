/*
 * Gson model for a single libao record: its id, name and code, the game's name and icon, the
 * exchange content and a sub-user note, all kept as strings. Every field is bound through an
 * explicit SerializedName key and exposed through a plain getter and setter with no checks.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class MyLibao {

    @SerializedName("libao_id")
    private String libaoId;
    /**
     * The Java name differs from the key here: libaoName reads the JSON key name.
     */
    @SerializedName("name")
    private String libaoName;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("game_icon")
    private String gameIcon;
    /**
     * Likewise libaoCode reads the plain key code.
     */
    @SerializedName("code")
    private String libaoCode;
    @SerializedName("exchange_content")
    private String exchangeContent;
    @SerializedName("sub_user_note")
    private String subUserNote;

    public String getLibaoId() {
        return libaoId;
    }

    public void setLibaoId(String libaoId) {
        this.libaoId = libaoId;
    }

    public String getLibaoName() {
        return libaoName;
    }

    public void setLibaoName(String libaoName) {
        this.libaoName = libaoName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getLibaoCode() {
        return libaoCode;
    }

    public void setLibaoCode(String libaoCode) {
        this.libaoCode = libaoCode;
    }

    public String getExchangeContent() {
        return exchangeContent;
    }

    public void setExchangeContent(String exchangeContent) {
        this.exchangeContent = exchangeContent;
    }

    public String getSubUserNote() {
        return subUserNote;
    }

    public void setSubUserNote(String subUserNote) {
        this.subUserNote = subUserNote;
    }
}
