/*
 * Lists three option kinds: WX login, QQ login and pay.
 */
package com.tencent.tmgp.zfxxsf.constants;

public enum FGOptionType {
    WX_LOGIN, QQ_LOGIN, PAY
}
