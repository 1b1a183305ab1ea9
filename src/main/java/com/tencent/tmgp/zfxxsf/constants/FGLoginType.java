/*
 * Names the three modes in which the login dialog can be opened.
 */
package com.tencent.tmgp.zfxxsf.constants;

public enum FGLoginType {
    LOGIN, SWITCH_ACCOUNT, LOGINBIND
}
