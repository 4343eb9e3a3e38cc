package com.norsaro.dialog;

import android.content.DialogInterface;

/**
 * Contract for showing and dismissing dialogs; the layout and callback arguments pass through to
 * MessageDialogFragment-based dialogs.
 */
public interface DialogView {
    void dismissDialog();

    void showMessageRes(int resId);

    void showMessage(String msg);

    void showResource(int resId);

    void showConfirmDialog(String title, String message, int layout, MessageDialogFragment.Callback callback);

    void showFullDialog(String title, String message, int layout, boolean dismissOnConfirm, MessageDialogFragment.Callback callback, DialogInterface.OnDismissListener listener);

    void showDialog(String title, String message, MessageDialogFragment.Callback callback);

}
