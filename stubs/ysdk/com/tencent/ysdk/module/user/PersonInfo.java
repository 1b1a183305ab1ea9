/*
 * Stand-in for YSDK's person info of a signed-in account.
 */
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String openId;
    public String nickName;
    public String pictureLarge;
}
