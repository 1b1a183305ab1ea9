/*
 * Carries the user info returned by one-click login, filled from JSON by Gson and written back out
 * as JSON. Gson matches the JSON keys to these field names.
 */
package com.tencent.tmgp.zfxxsf.bean;

import com.google.gson.Gson;

/**
 * 一键登陆返回的用户信息
 */
public class UserInfoBean {
    private String api_token;
    private String username;
    private int logbind;
    private int roletype;

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLogbind(int logbind) {
        this.logbind = logbind;
    }

    public int getRoletype() {
        return roletype;
    }

    public void setRoletype(int roletype) {
        this.roletype = roletype;
    }

    /**
     * Gson serializes the fields directly, so logbind is included even though it has no getter.
     */
    public String bean2String() {
        return new Gson().toJson(this);
    }
}
