package com.norsaro.wedgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.util.ListViewHeightAdjuster;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.List;
import java.util.Map;

public class ChoiceDialog extends ListDialog {

	private ChoiceListAdapter adapter;

	/**
	 * The adapter receives this dialog, which is handed to the listener on each choice, and it
	 * shares this dialog's item list.
	 */
	public ChoiceDialog(Context context, List<Map<String, String>> items, String title, ChoiceListAdapter.ChoiceListener listener) {
		super(context, items, true, false);
		setTitleText(title);
		adapter = new ChoiceListAdapter(this.context, this.items, R.drawable.btn_radio, this, listener);
		setupList();
	}

	protected void setupList() {
		// Only a list sized to fit its rows is resized again when they change; more than six keep
		// the 300 dp cap below.
		if (items.size() <= 6)
			adapter.registerDataSetObserver(new ListViewHeightAdjuster(listView));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Returning true for ACTION_MOVE consumes drag gestures, so a list sized to fit its
				// rows cannot be scrolled by dragging; one capped at 300 dp (more than six items)
				// scrolls. Taps still reach the item click listener.
				return ev.getAction() == MotionEvent.ACTION_MOVE && items.size() <= 6;
			}

		});
		adapter.notifyDataSetChanged();
		
		// More than six items get a fixed height of 300 dp. Six or fewer are sized to fit their
		// rows.
		if (items.size() > 6) {
			ViewGroup.LayoutParams p = listView.getLayoutParams();
			p.height = ToastUtils.dipToPx(context, 300);
			listView.setLayoutParams(p);
		} else {
			new ListViewHeightAdjuster(listView).adjustListViewHeight(listView);
		}
	}

	public int getSelected() {
		return adapter.getSelected();
	}

	public void setSelected(int index) {
		adapter.setSelected(index);
	}
}
