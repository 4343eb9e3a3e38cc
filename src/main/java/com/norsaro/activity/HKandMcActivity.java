/*
 * Lists three fixed cities as tappable rows; tapping one posts a GangaoCityEvent carrying that
 * city's name on the EventBus and closes the screen.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.event.GangaoCityEvent;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;

public class HKandMcActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout cityLayout;
    /**
     * Each name becomes one row, shown in this order.
     */
    String[] cityNames = {"广州", "深圳", "珠海"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_macao);
        bindTitleViews();
        initTitle();
        initCityList();
    }

    private void initTitle() {
        titleText.setText("开通城市选择");
        rightText.setVisibility(View.GONE);
    }

    private void initCityList() {
        cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        // Clearing first keeps the rows from doubling if the list is built again.
        cityLayout.removeAllViews();
        for (int cityIndex = 0; cityIndex < cityNames.length; cityIndex++) {
            View view = LayoutInflater.from(HKandMcActivity.this).inflate(R.layout.hk_mc_item, null);
            TextView cityName = (TextView) view.findViewById(R.id.city_name);
            cityName.setText(cityNames[cityIndex]);
            // Copied into a final local so each row's listener posts its own city name.
            final String name = cityName.getText().toString();
            cityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new GangaoCityEvent(name));
                    finish();
                }
            });
            cityLayout.addView(view);
        }
    }
}
