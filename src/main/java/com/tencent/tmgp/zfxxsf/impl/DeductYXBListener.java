/*
 * Callback that receives the outcome of a deduction as one string.
 */
package com.tencent.tmgp.zfxxsf.impl;

public interface DeductYXBListener {
    void onDeduct(String ret);
}
