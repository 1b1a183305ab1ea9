/*
 * Account types; each type's ordinal is the type sent to the backend.
 */
package com.tencent.tmgp.zfxxsf.constants;

/**
 * 账号类型，序号即上传到后台的 type
 */
public enum FGRoleType {
    /**
     * The ordinals are 0 to 3 in this order, so reordering the constants changes the uploaded
     * values.
     */
    CUSTOMER, PHONE, WX, QQ
}
