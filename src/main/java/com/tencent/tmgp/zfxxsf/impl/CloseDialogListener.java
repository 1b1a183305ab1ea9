/*
 * Callback that is run once a timed tip dialog has been dismissed.
 */
package com.tencent.tmgp.zfxxsf.impl;

public interface CloseDialogListener {
    void onClose();
}
