/*
 * Shows a full-width list of sort choices read from a string array resource, with the chosen row
 * marked by a check icon and a highlight color. The constructor fills sortItems, builds the list
 * view over it, then configures the window; that order matters because initView hands the already
 * filled list to the adapter. The adapter holds the same list object as sortItems, so a row click
 * rewrites the "selected" flags in the popup's own data, refreshes the rows and posts that list in
 * a SelectSortEvent.
 */
package com.norsaro.wedgets.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.event.SelectSortEvent;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SortPopup extends PopupWindow {

    protected View contentView;
    private ListView listView;
    private TypedArray sortNames;
    private SortAdapter adapter;

    FragmentActivity activity;
    /**
     * Each map holds a "title" String and a "selected" Boolean; getView casts "selected" straight
     * to Boolean, so every map needs both keys.
     */
    private List<HashMap<String, Object>> sortItems = new ArrayList<>();

    public SortPopup(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        loadSortItems();
        initView();
        setupWindow();
    }

    private void loadSortItems() {
        // Clearing first keeps a repeated call from doubling the rows.
        sortItems.clear();

        sortNames = activity.getResources().obtainTypedArray(R.array.array_sort);

        for (int i = 0; i < sortNames.length(); i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("title", sortNames.getString(i));

            // Selection starts on each title equal to the defaultsort string; if no title matches,
            // no row starts checked, and duplicate matching titles would all start checked.
            if (sortNames.getString(i).equals(activity.getString(R.string.defaultsort))) {
                item.put("selected", true);
            } else {
                item.put("selected", false);
            }

            sortItems.add(item);
        }

    }

    private void initView() {
        // Inflated with a null parent, so the root layout params from the XML are not applied; the
        // window size comes from setupWindow instead.
        contentView = activity.getLayoutInflater().inflate(R.layout.pop_ridingtime, null);
        listView = (ListView) contentView.findViewById(R.id.list);
        adapter = new SortAdapter(activity, sortItems);
        listView.setAdapter(adapter);
    }

    @SuppressLint("InlinedApi")
    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key events such as back keep going to the activity underneath rather
        // than to the popup.
        setFocusable(false);
        setAnimationStyle(R.style.AnimationPreview);
        // Alpha 0x27 out of 0xFF gives a light translucent black behind the list.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x27, 0x00, 0x00, 0x00)));
    }

    public void showAboveView(View anchor) {
        // Measuring with UNSPECIFIED specs gives the anchor's wanted height even if it has not
        // been laid out yet.
        anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int anchorHeight = anchor.getMeasuredHeight();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int frameHeight = frame.height();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        // Height is the visible frame minus the anchor; for example, a 1920 px frame and a 144 px
        // anchor give a 1776 px popup, which leaves the anchor's strip uncovered.
        setHeight(frameHeight - anchorHeight);

        // With Gravity.BOTTOM, the y offset moves the popup up from the bottom edge, so it is
        // raised by the anchor height only, as StationPopup and RidingTimePopup are.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchorHeight);
    }

    private class SortAdapter extends BaseAdapter {

        private Context context;
        private List<HashMap<String, Object>> items = new ArrayList<>();

        public SortAdapter(Context context, List<HashMap<String, Object>> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getItemMap(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The id is the row position itself.
            return arg0;
        }

        public HashMap<String, Object> getItemMap(int arg0) {
            return items.get(arg0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the ViewHolder kept in the view tag saves repeating
            // findViewById when a view is reused.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_pop_list, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, Object> item = getItemMap(position);
            holder.titleView.setText(item.get("title").toString());

            // Both branches set the icon and color because a recycled row would otherwise keep the
            // previous row's check mark. setCompoundDrawables draws with whatever bounds the
            // drawable already has.
            if ((Boolean) item.get("selected")) {
                holder.titleView.setCompoundDrawables(null, null, ToastUtils.getBoundedDrawable(activity.getResources().getDrawable(R.drawable.ic_checked)), null);
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.c_00a1ec));
            } else {
                holder.titleView.setCompoundDrawables(null, null, null, null);
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.c_cccccc));
            }

            // A new listener is set on each bind, so it captures this row's current position and
            // not the one the recycled view showed before.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the clicked index becomes true; for example, clicking row 2 of four
                    // leaves false, false, true, false.
                    for (int i = 0; i < items.size(); i++) {
                        if (position == i) {
                            items.get(i).put("selected", true);
                        } else {
                            items.get(i).put("selected", false);
                        }
                    }
                    // adapter is the outer popup's field, which refers to this same adapter
                    // instance.
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new SelectSortEvent(items));
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
        }
    }

}
