/*
 * Implements DialogView by forwarding each call to static MessageDialogFragment.show methods bound
 * to the stored context, and picks a default layout where the caller gives none:
 * customdialog_ok_cancel for showDialog, customdialog_ok for plain messages and
 * customdialog_loading for showResource. dismissDialog closes the shown dialog through the same
 * context.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.content.DialogInterface;

import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.dialog.MessageDialogFragment.Callback;
import com.norsaro.dialog.DialogView;
import com.lanlelio.ticket.R;

public class DialogHelper implements DialogView {

	Context context;

	public DialogHelper(Context context) {
		this.context = context;
	}
	
	@Override
	public void showConfirmDialog(String title, String message, int layout,
			Callback callback) {
		MessageDialogFragment.show(context, title, message, layout, callback);
	}

	@Override
	public void showFullDialog(String title, String message, int layout, boolean dismissOnConfirm, Callback callback, DialogInterface.OnDismissListener onDismissListener) {
		MessageDialogFragment.show(context, title, message, layout, dismissOnConfirm, callback, onDismissListener);
	}

	@Override
	public void showDialog(String title, String message, Callback callback) {
		MessageDialogFragment.show(context, title, message, R.layout.customdialog_ok_cancel, callback);	
	}

	@Override
	public void showMessage(String message) {
		// A null callback is passed, so no code of this class runs when the message is
		// acknowledged.
		MessageDialogFragment.show(context, message, R.layout.customdialog_ok, null);
	}

	@Override
	public void showMessageRes(int message) {
		MessageDialogFragment.show(context, message, R.layout.customdialog_ok, null);
	}
	
	@Override
	public void showResource(int message) {
		showDialog(message, R.layout.customdialog_loading);
	}
	
	/**
	 * All three callback methods are empty, so confirming or cancelling runs no code here; a
	 * loading dialog shown this way is closed with dismissDialog.
	 */
	public void showDialog(int message, int layout) {
		MessageDialogFragment.show(context, message, layout, new Callback(){

			@Override
			public void onConfirm() {
			}

			@Override
			public void onConfirmWithText(String text) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void dismissDialog() {
		MessageDialogFragment.dismissDialog(context);
	}

}
