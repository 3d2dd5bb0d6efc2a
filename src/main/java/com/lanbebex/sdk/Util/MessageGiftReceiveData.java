/*
 * A plain data holder for one gift entry: a game icon, a gift code address, a description, a
 * package name and an integer status. It has only getters and setters.
 */
package com.lanbebex.sdk.Util;

public class MessageGiftReceiveData {

     private String game_icon;
    private String GiftCodeUrl;

    private String GiftDesc;

    private String GiftPackageName;

    /**
     * Defaults to 0 until set. Which other values it may take is up to the code that fills it.
     */
    private int status;

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getGiftCodeUrl() {
        return GiftCodeUrl;
    }

    public void setGiftCodeUrl(String giftCodeUrl) {
        GiftCodeUrl = giftCodeUrl;
    }

    public String getGiftDesc() {
        return GiftDesc;
    }

    public void setGiftDesc(String giftDesc) {
        GiftDesc = giftDesc;
    }

    public String getGiftPackageName() {
        return GiftPackageName;
    }

    public void setGiftPackageName(String giftPackageName) {
        GiftPackageName = giftPackageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
