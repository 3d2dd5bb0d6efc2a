package com.lanbebex.sdk;

/**
 * Role events, each constant marking one point in game progress.
 */
public enum LanbeBexDataMode {
    CREATE_ROLE,  //创建角色
    ENTER_SERVER, //进入游戏服务器
    LEVEL_UPDATE  //游戏角色等级更新
}
