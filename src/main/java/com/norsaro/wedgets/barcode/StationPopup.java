/*
 * Shows a list of station names with one checked row and reports the chosen row's index on the
 * event bus. The choice lives in selectedFlags, a boolean array parallel to the station list,
 * which starts with the first row checked. Two paths change it: a row click, and a
 * SelectMapStationEvent naming a station, which the popup receives because it registers itself on
 * the bus. Both paths clear every flag but one, refresh the rows and call postSelectedStation,
 * which posts a SelectStationEvent with that index.
 */
package com.norsaro.wedgets.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.norsaro.event.SelectMapStationEvent;
import com.norsaro.event.SelectStationEvent;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StationPopup extends PopupWindow {

    protected View contentView;
    private ListView listView;
    private StationAdapter adapter;

    FragmentActivity activity;
    /**
     * Shared with the caller and with the adapter, which reads names from it by position.
     */
    private ArrayList<String> stations;
    /**
     * Flag i belongs to stations.get(i); after any click or matching map event, only one flag is
     * true.
     */
    private boolean[] selectedFlags;

    /**
     * list must be non-null and must keep its size afterwards. selectedFlags is sized once from
     * it, and getView indexes the flags by row position. The popup registers itself on the event
     * bus; the screen that makes it unregisters it when it drops it or is destroyed.
     */
    public StationPopup(FragmentActivity activity, ArrayList<String> list) {
        super(activity);
        this.activity = activity;
        this.stations = list;
        initSelectedFlags();
        initView();
        setupWindow();
        // Registration finds onEvent by its Subscribe annotation; from here on the popup receives
        // every SelectMapStationEvent posted on the default bus.
        EventBus.getDefault().register(this);
    }

    private void initSelectedFlags() {
        // An empty list gives a zero-length array, so no row is checked and postSelectedStation
        // posts nothing.
        selectedFlags = new boolean[stations.size()];

        for (int i = 0; i < stations.size(); i++) {

            // Row 0 starts checked; for example, three stations give true, false, false.
            if (i == 0) {
                selectedFlags[i] = true;
            } else {
                selectedFlags[i] = false;
            }

        }
    }

    private void initView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.pop_ridingtime, null);
        listView = (ListView) contentView.findViewById(R.id.list);
        adapter = new StationAdapter(activity, stations);
        listView.setAdapter(adapter);
    }

    @SuppressLint("InlinedApi")
    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Non-focusable like SortPopup, so the activity underneath keeps key input.
        setFocusable(false);
        setAnimationStyle(R.style.AnimationPreview);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x27, 0x00, 0x00, 0x00)));
    }

    public void showAboveView(View anchor) {
        anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int anchorHeight = anchor.getMeasuredHeight();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int frameHeight = frame.height();
        // The popup fills the visible frame height minus the anchor's measured height and is shown
        // raised by that height from the bottom.
        setHeight(frameHeight - anchorHeight);
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchorHeight);
    }

    private class StationAdapter extends BaseAdapter {

        private Context context;
        /**
         * This field hides the outer stations field, but the constructor assigns it the same list.
         */
        ArrayList<String> stations = new ArrayList<>();

        public StationAdapter(Context context, ArrayList<String> stations) {
            this.context = context;
            this.stations = stations;
        }

        @Override
        public int getCount() {
            return stations == null ? 0 : stations.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getStation(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public String getStation(int arg0) {
            return stations.get(arg0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_pop_list, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = getStation(position);
            holder.titleView.setText(item);

            // Both branches restyle the row so a recycled view drops the previous row's check mark
            // and color.
            if (selectedFlags[position]) {
                holder.titleView.setCompoundDrawables(null, null, ToastUtils.getBoundedDrawable(activity.getResources()
                        .getDrawable(R.drawable.ic_checked)), null);
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.c_00a1ec));
            } else {
                holder.titleView.setCompoundDrawables(null, null, null, null);
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.c_cccccc));
            }

            // Bound anew on each getView so the handler sees this row's position.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking row 1 of three gives false, true, false before the refresh and the
                    // post.
                    for (int i = 0; i < selectedFlags.length; i++) {
                        if (i == position) {
                            selectedFlags[i] = true;
                        } else {
                            selectedFlags[i] = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    postSelectedStation();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
        }
    }

    private void postSelectedStation() {
        // Posts the index of the first true flag only, then stops; if no flag is true, nothing is
        // posted.
        for (int i = 0; i < selectedFlags.length; i++) {

            if (selectedFlags[i]) {
                EventBus.getDefault().post(new SelectStationEvent(i));
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the flags and the list refresh change on the UI thread
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectMapStationEvent event) {

        // An empty name, a null list or an empty list leaves the selection as it is.
        if (StringUtils.isEmpty(event.getStationName()) || stations == null || stations.size() <= 0) {
            return;
        }

        for (int i = 0; i < stations.size(); i++) {

            // Matching is by exact string equality and stops at the first equal name; a name not
            // in the list changes nothing. For example, stations A, B, C and a map event for C
            // give flags false, false, true and a SelectStationEvent for index 2.
            if (stations.get(i).equals(event.getStationName())) {

                for (int j = 0; j < selectedFlags.length; j++) {

                    if (j == i) {
                        selectedFlags[j] = true;
                    } else {
                        selectedFlags[j] = false;
                    }

                }

                adapter.notifyDataSetChanged();
                postSelectedStation();
                break;
            }

        }

    }

}
