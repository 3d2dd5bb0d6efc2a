/*
 * A plain data holder for one game entry in a game list. It combines listing text read elsewhere
 * (icon, title, type, size, description, label, hot tag, APK address, download count) with
 * per-item download and UI state: current progress text, bytes downloaded, a finish flag, a
 * first-click flag and a bound TextView. It has no logic, only getters and setters.
 */
package com.lanbebex.sdk.Util;

import android.widget.TextView;

/**
 * 游戏中心游戏信息封装类
 */
public class MessageGameCenterData {

    /**
     * Every listing field, including size and download count, is kept as a String, so any number
     * formatting is left to whoever fills it. Each one stays null until set.
     */
    private String game_icon;
    private String game_title;
    private String game_type;
    private String game_size;
    private String game_desc;
    private String game_label;
    private String gameApk_url;
    private String gameDownLoad_number;
    /**
     * Progress is stored as text rather than a number, so callers must parse it before doing any
     * arithmetic with it.
     */
    private String currentDownloadPrecnet;

    /**
     * The fields from here on are mutable working state rather than listing data. They start at
     * false, null, 0 and 0 until a caller sets them.
     */
    private boolean isFirstClick;
    /**
     * This holds a live widget reference, not its text, so anything that writes through it changes
     * the on-screen view directly.
     */
    private TextView textView;
    /**
     * A long, so sizes beyond the int range (about 2 GB) still fit.
     */
    private long downloadSize;
    /**
     * This is an int rather than a boolean and defaults to 0. The meaning of any other value is
     * decided by the callers that set it.
     */
    private int isFinish;
    private String hot_tag;

    public String getHot_tag() {
        return hot_tag;
    }

    public void setHot_tag(String hot_tag) {
        this.hot_tag = hot_tag;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public boolean isFirstClick() {
        return isFirstClick;
    }

    public void setFirstClick(boolean firstClick) {
        isFirstClick = firstClick;
    }

    public String getCurrentDownloadPrecnet() {
        return currentDownloadPrecnet;
    }

    public void setCurrentDownloadPrecnet(String currentDownloadPrecnet) {
        this.currentDownloadPrecnet = currentDownloadPrecnet;
    }

    public String getGameDownLoad_number() {
        return gameDownLoad_number;
    }

    public void setGameDownLoad_number(String gameDownLoad_number) {
        this.gameDownLoad_number = gameDownLoad_number;
    }

    public String getGameApk_url() {
        return gameApk_url;
    }

    public void setGameApk_url(String gameApk_url) {
        this.gameApk_url = gameApk_url;
    }

    public String getGame_desc() {
        return game_desc;
    }

    public void setGame_desc(String game_desc) {
        this.game_desc = game_desc;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getGame_title() {
        return game_title;
    }

    public void setGame_title(String game_title) {
        this.game_title = game_title;
    }

    public String getGame_type() {
        return game_type;
    }

    public void setGame_type(String game_type) {
        this.game_type = game_type;
    }

    public String getGame_size() {
        return game_size;
    }

    public void setGame_size(String game_size) {
        this.game_size = game_size;
    }

    public String getGame_label() {
        return game_label;
    }

    public void setGame_label(String game_label) {
        this.game_label = game_label;
    }
}
