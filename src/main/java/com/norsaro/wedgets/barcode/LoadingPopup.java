/*
 * Wraps the pop_loading layout in a full-screen, focusable PopupWindow with a translucent black
 * background and one message line; callers set the text by resource id and show it centred over an
 * anchor view.
 */
package com.norsaro.wedgets.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.ticket.R;

public class LoadingPopup extends PopupWindow {

	private TextView messageView;
	private Activity activity;
	private View view;

	public LoadingPopup(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		initView();
		setupWindow();
	}
	
	private void initView() {
		view = activity.getLayoutInflater().inflate(R.layout.pop_loading, null);
		messageView = (TextView) view.findViewById(R.id.dialog_message);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}
	
	@SuppressLint("InlinedApi")
	private void setupWindow() {
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPreview);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x27, 0x0, 0x0, 0x0)));
	}
	
	/**
	 * Any exception from showAtLocation, such as one raised when the anchor's window is not ready,
	 * is discarded and the popup stays hidden.
	 */
	public void show(final View v) {
		try{
			showAtLocation(v, Gravity.CENTER, 0, 0);
		} catch (Exception e) {}
	}
}
