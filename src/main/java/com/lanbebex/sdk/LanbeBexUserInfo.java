/*
 * Carries one game role's data as ten strings: id, name, level, server id and name, balance, VIP
 * level, party name and two times. Every field starts empty, and the getters return the stored
 * values with no conversion or checks.
 */
package com.lanbebex.sdk;

/**
 * 用户信息类
 */
public class LanbeBexUserInfo {
    /**
     * All fields are strings, including the level, balance and times. No number or date format is
     * checked, so callers choose and keep their own format.
     */
    private String mRoleId = "";
    private String mRoleName = "";
    private String mRoleLevel = "";
    private String mServerId = ""; // 当前角色所在的区服ID
    private String mServerName = ""; // 当前角色所在的区服名
    private String mBalance = ""; // 当前角色的游戏内货币余额（钻石余额）
    private String mVipLevel = ""; // 当前角色的VIP等级
    private String mPartyName = ""; // 当前角色的帮派名
    private String mRoleCreateTime = ""; // 角色创建时间
    private String mRoleLevelUpdateTime = ""; // 角色最后升级的时间

    /**
     * Private, so an instance can only be created through the nested Builder.
     */
    private LanbeBexUserInfo() {

    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getBalance() {
        return mBalance;
    }

    public String getVipLevel() {
        return mVipLevel;
    }

    public String getPartyName() {
        return mPartyName;
    }

    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public String getRoleLevelUpdateTime() {
        return mRoleLevelUpdateTime;
    }

    /**
     * The private constructor makes Builder the only way to create one. Every setter fills a
     * single instance, and build returns that same object, so later setters still change it.
     * LanbeBexManager.setUserInfo hands the result to LTUserData.updateUserInfo.
     */
    public static class Builder {
        LanbeBexUserInfo mUserInfo;

        public Builder() {
            mUserInfo = new LanbeBexUserInfo();
        }

        /**
         * The setters store whatever they are given, including null, which replaces the empty
         * default; the getter then returns null.
         */
        public Builder setRoleId(String roleId) {
            mUserInfo.mRoleId = roleId;

            return this;
        }

        public Builder setRoleName(String roleName) {
            mUserInfo.mRoleName = roleName;

            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            mUserInfo.mRoleLevel = roleLevel;

            return this;
        }

        public Builder setServerId(String serverId) {
            mUserInfo.mServerId = serverId;

            return this;
        }

        public Builder setServerName(String serverName) {
            mUserInfo.mServerName = serverName;

            return this;
        }

        public Builder setBalance(String balance) {
            mUserInfo.mBalance = balance;

            return this;
        }

        public Builder setVipLevel(String vipLevel) {
            mUserInfo.mVipLevel = vipLevel;

            return this;
        }

        public Builder setPartyName(String partyName) {
            mUserInfo.mPartyName = partyName;

            return this;
        }

        public Builder setRoleCreateTime(String roleCreateTime) {
            mUserInfo.mRoleCreateTime = roleCreateTime;

            return this;
        }

        public Builder setRoleLevelUpdateTime(String roleLevelUpdateTime) {
            mUserInfo.mRoleLevelUpdateTime = roleLevelUpdateTime;

            return this;
        }

        /**
         * Each Builder makes exactly one instance. A caller that needs a second role must create a
         * new Builder, or the first object will be changed.
         */
        public LanbeBexUserInfo build() {
            return mUserInfo;
        }
    }
}
