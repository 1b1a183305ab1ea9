/*
 * Stand-in for YSDK's login result: the fields the app reads and YSDKCallback copies.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret;
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String nick_name;
    public String access_token;
    public String pay_token;
    public String pf;
    public String pf_key;
}
