package com.norsaro.dialog2;

import android.content.DialogInterface;

import com.norsaro.dialog.MessageDialogFragment;

/**
 * Contract for showing and dismissing dialogs; the gravity and callback arguments pass through to
 * MessageDialogFragment-based dialogs.
 */
public interface DialogView {
    void dismissDialog();

    void showMessageRes(int resId);

    void showMessage(String msg);

    void showResource(int resId);

    void showConfirmDialog(String title, String hint, int gravity, MessageDialogFragment.Callback callback);

    void showFullDialog(String title, String hint, int gravity, boolean isShowCloseBtn, MessageDialogFragment.Callback callback, DialogInterface.OnDismissListener listener);

    void showDialog(String message, String confirm, MessageDialogFragment.Callback callback);

}
