/*
 * Stand-in for YSDK's Midas payment result.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
}
