/*
 * Stand-in for YSDK's platform enum (YSDK is not served by any registry): the platforms the app signs in with.
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, WX, QQ, Guest;

    public int val() {
        return ordinal();
    }
}
