/*
 * Shows and closes alert, loading and timed tip dialogs. Every method is safe to call from a
 * background thread, because all dialog work is posted to the UI thread. The instance keeps the
 * last two-button dialog and the last loading dialog in fields, so the matching close methods can
 * find them. Showing another dialog of the same kind replaces the field, after which only the
 * newest one can be closed through this class. Timed tips are not stored; they close themselves.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.tmgp.zfxxsf.impl.CloseDialogListener;
import com.tencent.tmgp.zfxxsf.ui.dialog.CustomProgressDialog;

/**
 * 提示框，可在子线程调用，界面操作都回到主线程
 */
public class LibDialogUtils {
    private Activity activity;
    private AlertDialog messageDialog;
    private Dialog loadingDialog;

    public LibDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void showTwoButtonDialog(final String msg, final String okText, final String cancelText,
                                    final View.OnClickListener ok, final View.OnClickListener cancel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) means the back key cannot close this dialog.
                messageDialog = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(okText, null)
                        .setNegativeButton(cancelText, null)
                        .setCancelable(false)
                        .show();
                // The click listeners are set on the buttons after show(), because getButton
                // returns null before the dialog is shown. Setting them here also replaces
                // AlertDialog's own handling, so a click does not dismiss the dialog; callers
                // close it with closeMessageDialog.
                messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ok);
                messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancel);
            }
        });
    }

    public void closeMessageDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no two-button dialog has been shown yet, this does nothing.
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });
    }

    public void showRunMThreadDialog(Activity activity, String msg, int ms) {
        showRunMThreadDialog(activity, msg, ms, null);
    }

    /**
     * 显示提示 ms 毫秒后关闭，关闭后回调 listener
     */
    public void showRunMThreadDialog(final Activity activity, final String msg, final int ms, final CloseDialogListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = CustomProgressDialog.createLoadingMessage(activity, msg);
                dialog.show();
                // The delay is posted to the decor view's handler, so both the dismiss and the
                // callback run on the UI thread.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }, ms);
            }
        });
    }

    public void showRunMThreadLoadingMessageDialog(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Overwrites any earlier loading dialog reference without dismissing that dialog.
                loadingDialog = CustomProgressDialog.createLoadingDialog(activity, msg);
                loadingDialog.show();
            }
        });
    }

    public void closeDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no loading dialog has been shown yet, this does nothing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
