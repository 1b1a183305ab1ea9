/*
 * Callback that receives the outcome of a recharge query as one string.
 */
package com.tencent.tmgp.zfxxsf.impl;

public interface QueryRechargeListener {
    void onQuery(String ret);
}
