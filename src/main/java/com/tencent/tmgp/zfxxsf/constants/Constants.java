/*
 * Fixed strings for the YSDK payment server and the Midas signing key.
 */
package com.tencent.tmgp.zfxxsf.constants;

public class Constants {
    /** YSDK 支付服务器地址（测试环境） */
    public static final String YYB_URL = "https://ysdktest.qq.com";
    /** 米大师 appkey */
    public static final String MIDAS_APPKEY = "YOUR_MIDAS_APPKEY";
}
