/*
 * Hosts a single fragment in a full-screen FrameLayout built in code, choosing it from the
 * "titleId" int extra, which holds a string resource id. Each recognised id maps to a fragment
 * class, with arguments such as position, titleId or lineType where that fragment takes them. A
 * missing extra reads as 0, and 0 or any unlisted id leaves the container empty. Event flag 28
 * closes the activity.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsaro.dialog.BaoCheFragment;
import com.norsaro.dialog.BusOrderListFragment;
import com.norsaro.dialog.CityLineFragment;
import com.norsaro.dialog.FragmentHelper;
import com.norsaro.dialog.OrderListFragment;
import com.norsaro.dialog.TourLineFragment;
import com.norsaro.event.BaseEvent;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragmentActivity extends BaseActivity {

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The container gets the layout_frag id, giving the fragment host view a fixed id.
        container.setId(R.id.layout_frag);
        setContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Intent intent = getIntent();
        int titleId = intent.getIntExtra("titleId", 0);
        // A single bundle is filled only by the case that matches.
        Bundle bundle = new Bundle();
        switch (titleId) {
            // Recent and history bus orders share BusOrderListFragment and differ only in
            // position, 0 here and 1 below.
            case R.string.title_my_recentcar:
                bundle.putInt("position", 0);
                bundle.putInt("titleId", titleId);
                FragmentHelper.showFragment(getSupportFragmentManager(), BusOrderListFragment.class, null, bundle, false);
                break;
            case R.string.title_baoche:
                // The only case that passes no arguments.
                FragmentHelper.showFragment(getSupportFragmentManager(), BaoCheFragment.class, null, null, false);
                break;
            case R.string.title_history_recentcar:
                bundle.putInt("position", 1);
                bundle.putInt("titleId", titleId);
                FragmentHelper.showFragment(getSupportFragmentManager(), BusOrderListFragment.class, null, bundle, false);
                break;
            case R.string.title_history_order:
                bundle.putInt("position", 1);
                // The only case that passes a tag, "OrderListFrag", and it sends position without
                // titleId.
                FragmentHelper.showFragment(getSupportFragmentManager(), OrderListFragment.class, "OrderListFrag", bundle, false);
                break;
            case R.string.city_line:
                bundle.putInt("titleId", titleId);
                FragmentHelper.showFragment(getSupportFragmentManager(), CityLineFragment.class, null, bundle, false);
                break;
            case R.string.airport_line:
                // The airport, tour and gangao lines share TourLineFragment and differ only in
                // lineType: 3, 1 and 4 respectively.
                bundle.putInt("lineType", 3);
                bundle.putInt("titleId", titleId);
                FragmentHelper.showFragment(getSupportFragmentManager(), TourLineFragment.class, null, bundle, false);
                break;
            case R.string.tour_line:
                bundle.putInt("lineType", 1);
                bundle.putInt("titleId", titleId);
                FragmentHelper.showFragment(getSupportFragmentManager(), TourLineFragment.class, null, bundle, false);
                break;
            case R.string.gangao_line:
                bundle.putInt("lineType", 4);
                bundle.putInt("titleId", titleId);
                FragmentHelper.showFragment(getSupportFragmentManager(), TourLineFragment.class, null, bundle, false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        // Delivered on the main thread; only flag 28 is handled, and it closes this activity.
        switch (event.getFlag()) {
            case 28:
                finish();
                break;
        }
    }
}
