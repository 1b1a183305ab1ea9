/*
 * Carries one login result as ten string values read through getters, with org_loc the single
 * field that also has a setter.
 */
package com.tencent.tmgp.zfxxsf.bean;

/**
 * 应用宝登陆信息，支付接口使用
 */
public class YYBUserLoginRet {
    private String open_id;
    private String openkey;
    private String pay_token;
    private String appid;
    private String pf;
    private String pfkey;
    private String zoneid;
    private String session_id;
    private String session_type;
    private String org_loc;

    public String getOpen_id() {
        return open_id;
    }

    public String getOpenkey() {
        return openkey;
    }

    public String getPay_token() {
        return pay_token;
    }

    public String getAppid() {
        return appid;
    }

    public String getPf() {
        return pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public String getZoneid() {
        return zoneid;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getSession_type() {
        return session_type;
    }

    public String getOrg_loc() {
        return org_loc;
    }

    /**
     * This is the only mutator in the class; none of the other nine fields has a setter, so this
     * class offers no way to assign them.
     */
    public void setOrg_loc(String org_loc) {
        this.org_loc = org_loc;
    }
}
