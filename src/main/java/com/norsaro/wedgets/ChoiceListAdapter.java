/*
 * Feeds a single-choice list of string maps into a ListView and also acts as its item click
 * listener. selectedIndex is the one shared state: setSelected and row clicks change it and call
 * notifyDataSetChanged, and getView checks the checkbox only in the row at that index. A click
 * also reports the position, together with the owning dialog, to ChoiceListener while that dialog
 * is showing.
 */
package com.norsaro.wedgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoiceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private int checkDrawableRes = 0;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private ChoiceListener listener;
	private int selectedIndex = 0;
    private LayoutInflater inflater;
    private Dialog dialog;
    private boolean hideFirstCheckbox = false;
	
	public interface ChoiceListener {
		public void onChoiceSelected(Dialog dialog, int selected);
	}
	
	public Object getItem(int position) {
		return getItemMap(position);
	}
	
	private void init(Context context, int checkDrawableRes) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.checkDrawableRes = checkDrawableRes;
	}
	
	/**
	 * A null items list keeps the empty list from the field initializer, so getCount returns 0
	 * instead of failing.
	 */
	public ChoiceListAdapter(Context context, List<Map<String, String>> items, int checkDrawableRes, Dialog dialog, ChoiceListener listener) {	
		init(context, checkDrawableRes);
		this.dialog = dialog;
		this.listener = listener;
		if (items != null)
			this.items = items;
	}
	
	/**
	 * Out-of-range indices, such as -1 or items.size(), are ignored and leave the current
	 * selection and the views unchanged.
	 */
	public void setSelected(int index) {
		if (index >= 0 && index < items.size()) {
			selectedIndex = index;
			notifyDataSetChanged();
		}
	}

	public int getSelected() {
		return selectedIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Map<String, String> getItemMap(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choice_list_item_layout, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.textView);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
            if (this.checkDrawableRes != 0)
            	holder.checkBox.setButtonDrawable(this.checkDrawableRes);
            if (hideFirstCheckbox && position == 0)
            	holder.checkBox.setVisibility(View.GONE);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Row views are recycled, so the checked state is set on every call rather than only when
		// the row is inflated.
		holder.checkBox.setChecked(selectedIndex == position);
		Map<String, String> m = this.getItemMap(position);
		// Each entry overwrites the text, so the row shows the value the map yields last; for a
		// one-entry map such as {name=Alpha} that is just Alpha.
		for (Map.Entry<String, String> e : m.entrySet()) {
			holder.text.setText(e.getValue());	
		}
		return convertView;
	}


	public static class ViewHolder {
		public CheckBox checkBox;
		public TextView text;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking the row that is already selected skips the refresh but still notifies the
		// listener below.
		if (position != selectedIndex) {
			selectedIndex = position;
			notifyDataSetChanged();
		}
		if (dialog != null && dialog.isShowing() && listener != null)
			listener.onChoiceSelected(dialog, position);
	}

}
