package com.lanbebex.sdk.Util;

/**
 * One card coupon: its game, name and validity times ("yyyy-MM-dd HH:mm:ss"; the adapter shows
 * the date part).
 */
public class MessageCardCenterData {
    private String gameName;
    private String name;
    private String startTime;
    private String endTime;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
