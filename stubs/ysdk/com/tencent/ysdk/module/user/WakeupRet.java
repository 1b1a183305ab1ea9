/*
 * Stand-in for YSDK's wake-up result: the app was launched by a platform for an account.
 */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    /** the launching account is not the one signed in here */
    public static final int FLAG_DIFF_ACCOUNT = 3302;

    public int flag;
    public int platform;
    public String open_id;
}
