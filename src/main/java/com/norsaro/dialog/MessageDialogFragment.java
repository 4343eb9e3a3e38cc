/*
 * Shows a message dialog built from a given layout resource and reports its buttons through a
 * Callback. The static show methods cast the context to a support FragmentActivity, remove any
 * fragment under the "dialog" tag and add a new instance under that tag in one transaction.
 * newInstance packs the title, message, layout and dismiss flag into the arguments, and
 * onCreateDialog reads them back when building the view. isShowing and dismissOnConfirm are
 * static, so every instance shares them.
 */
package com.norsaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsaro.util.EventTracker;
import com.norsaro.util.StringUtils;
import com.lanlelio.ticket.R;

/**
 * 可重用的消息弹出框
 */
public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Set by the two shorter newInstance overloads and by the show methods that use them;
	 * onDismiss clears it.
	 */
	public static boolean isShowing = false;
	/**
	 * Overwritten from the arguments in each onCreateDialog; onClick reads it to decide whether OK
	 * closes the dialog.
	 */
	public static boolean dismissOnConfirm = true;
	/**
	 * Held only in a field and not in the arguments, so it must be set again on any instance the
	 * system recreates.
	 */
	private Callback callback;
	private DialogInterface.OnDismissListener mOnDismissListener;
	private SparseArray<String> textOverrides;
	private int layoutRes;
	private EditText inputView;
	public static MessageDialogFragment newInstance(Context context, String message, int layoutRes) {
		MessageDialogFragment frag = new MessageDialogFragment();
		Bundle args = new Bundle();
		// No title is stored here, so onCreateDialog leaves the layout's own title text as it is.
		args.putString("msgStr", message);
		args.putInt("layout", layoutRes);
		frag.setArguments(args);
		isShowing = true;
		return frag;
	}

	public static MessageDialogFragment newInstance(Context context, String title, String message, int layoutRes) {
		MessageDialogFragment frag = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msgStr", message);
		args.putInt("layout", layoutRes);
		frag.setArguments(args);
		isShowing = true;
		return frag;
	}

	public static MessageDialogFragment newInstance(Context context, String title, String message, int layoutRes,
			boolean dismissOnConfirm) {
		MessageDialogFragment frag = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msgStr", message);
		args.putInt("layout", layoutRes);
		// onCreateDialog copies doDismiss into the static dismissOnConfirm.
		args.putBoolean("doDismiss", dismissOnConfirm);
		frag.setArguments(args);
		return frag;
	}

	public static void show(Context context, int messageRes, int layoutRes, Callback callback) {
		// Resolves the string resource, then delegates.
		show(context, context.getString(messageRes), layoutRes, callback);
	}

	public static void show(Context context, String message, int layoutRes, Callback callback) {
		// The context must be a support FragmentActivity or the cast throws, and a finishing
		// activity gets no dialog. commitAllowingStateLoss lets the transaction run even after
		// state was saved, though the change can then be lost when state is restored.
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
		if (activity.isFinishing()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		MessageDialogFragment prev = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		MessageDialogFragment frag = newInstance(context, message, layoutRes);
		frag.setCallback(callback);
		ft.add(frag, "dialog");
		ft.commitAllowingStateLoss();
		isShowing = true;
	}

	public static void show(Context context, String title, String message, int layoutRes, Callback callback) {
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
		if (activity.isFinishing()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		MessageDialogFragment prev = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		MessageDialogFragment frag = newInstance(context, title, message, layoutRes);
		frag.setCallback(callback);
		ft.add(frag, "dialog");
		ft.commitAllowingStateLoss();
		isShowing = true;
	}

	public static void show(Context context, String title, String message, int layoutRes, boolean dismissOnConfirm,
			Callback callback, DialogInterface.OnDismissListener onDismissListener) {
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
		if (activity.isFinishing()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		MessageDialogFragment prev = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		MessageDialogFragment frag = newInstance(context, title, message, layoutRes, dismissOnConfirm);
		frag.setCallback(callback);
		frag.setOnDismissListener(onDismissListener);
		ft.add(frag, "dialog");
		ft.commitAllowingStateLoss();
	}

	public static void dismissDialog(Context context) {
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
		if (activity.isFinishing()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// Removes whatever fragment holds the "dialog" tag, of any type; if there is none, an
		// empty transaction is committed.
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commitAllowingStateLoss();
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.mOnDismissListener = onDismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("msgStr");
		String title = getArguments().getString("title");
		layoutRes = getArguments().getInt("layout");
		// The default of true covers instances created without a doDismiss argument.
		dismissOnConfirm = getArguments().getBoolean("doDismiss", true);
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		// Each view lookup below is null-checked, so a layout may omit the title, the message or
		// either button.
		View view = getActivity().getLayoutInflater().inflate(layoutRes, null, false);
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		if (titleView != null && !StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		TextView msgView = (TextView) view.findViewById(R.id.dialog_message);
		if (msgView != null) {
			msgView.setText(message);
		}
		Button negBtn = (Button) view.findViewById(R.id.dialog_btn_cancel);
		if (negBtn != null) {
			negBtn.setOnClickListener(this);
		}
		Button posBtn = (Button) view.findViewById(R.id.dialog_btn_ok);
		if (posBtn != null) {
			posBtn.setOnClickListener(this);
		}
		dialog.setContentView(view);
		// Touching outside does not close the dialog, but setCancelable(true) in onCreate still
		// lets back cancel it, which goes through onCancel.
		dialog.setCanceledOnTouchOutside(false);
		if (textOverrides != null) {
			for (int i = 0, count = textOverrides.size(); i < count; ++i) {
				View child = dialog.findViewById(textOverrides.keyAt(i));
				if (child instanceof TextView) {
					((TextView) child).setText(textOverrides.valueAt(i));
				}
			}
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);
		this.setStyle(R.style.dialog, 0);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back-press cancellation reaches the callback's onCancel before the base class handles
		// it.
		EventTracker.trackEvent("onCancel() is called");
		if (callback != null) {
			callback.onCancel();
		}
		super.onCancel(dialog);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		EventTracker.trackEvent("onDismiss() is called");
		// The base handling runs first, then the listener receives getDialog(), and the static
		// flag is cleared last.
		super.onDismiss(dialog);

		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(getDialog());
		}
		isShowing=false;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.dialog_btn_cancel:
				if (callback != null) {
					callback.onCancel();
				}
				dismiss();
				break;
			case R.id.dialog_btn_ok:
				if (callback != null) {
					// onConfirmWithText is called only when inputView is set, and receives its
					// trimmed text; otherwise onConfirm is called.
					if (inputView != null) {
						callback.onConfirmWithText(inputView.getText().toString().trim());
					} else {
						callback.onConfirm();
					}
				}
				// When dismissOnConfirm is false, the dialog stays open after OK.
				if (dismissOnConfirm) {
					dismiss();
				}
				break;
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * onCancel is called both for the cancel button and for a back-press cancellation; OK calls
	 * exactly one of the two confirm methods.
	 */
	public interface Callback {
		void onConfirm();
		void onConfirmWithText(String text);
		void onCancel();
	}
}
