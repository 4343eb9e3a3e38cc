/*
 * Sizes a ListView to the sum of its measured rows plus dividers, recomputing whenever the adapter
 * this observer is registered on reports a data change; when a ScrollView is supplied, it also
 * scrolls that view to the top and posts the Integer 9 on the default EventBus.
 */
package com.norsaro.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import org.greenrobot.eventbus.EventBus;

public class ListViewHeightAdjuster extends DataSetObserver {

	private ScrollView scrollView;
	private ListView listView;

	public ListViewHeightAdjuster(ListView listView) {
		this.listView = listView;
	}

	public ListViewHeightAdjuster(ListView listView, ScrollView scrollView) {
		this.listView = listView;
		this.scrollView = scrollView;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		adjustListViewHeight(listView);
	}

	public void adjustListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304; an empty adapter gives
		// 0 minus one divider, which the check below turns into WRAP_CONTENT.
		layoutParams.height =
			totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		if (layoutParams.height <= 0) {
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		listView.setLayoutParams(layoutParams);
		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
			EventBus.getDefault().post(Integer.valueOf(9));
		}
	}

}
