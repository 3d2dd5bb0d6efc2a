/*
 * Holds one gift-bag row: a game's id, name, icon URL and gift count, each read and written only
 * through its getter and setter. Until set, the ints are 0 and the strings null.
 */
package com.lanbebex.sdk.Util;

/**
 * One gift-bag row: a game with its icon URL and how many gift packs it has.
 */
public class MessageGiftNumberData {
    private int game_id;
    private String game_name;
    private String game_icon;
    private int game_number;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public int getGame_number() {
        return game_number;
    }

    public void setGame_number(int game_number) {
        this.game_number = game_number;
    }
}
