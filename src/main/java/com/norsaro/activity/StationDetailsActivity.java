/*
 * Shows the details of one station passed in as a Parcelable extra. onCreate sets up the title bar
 * and builds the image options, then reads the station and calls initViews, which binds the views
 * and fills them from that station. Taps then leave the screen: the phone row opens the dialer
 * with the first number, the address row opens MapActivity with the station, and the rating label
 * opens CommonListActivity with the station id. initViews must run after imageOptions is built,
 * because it passes those options to the image loader.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsaro.model.Station;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanlelio.ticket.R;

/**
 * 站点详情
 * <p/>
 */
public class StationDetailsActivity extends BaseActivity {
    //站点
    private Station station;

    //介绍
    private TextView simpleContentView;
    //站点电话
    private TextView telView;
    //公交路线
    private TextView busView;
    //站点地址
    private TextView addressView;
    //图片
    private ImageView stationImage;
    //站点名称
    private TextView stationNameView;
    //评分
    private RatingBar ratingBar;
    //点击评价
    private TextView commentView;
    //地址布局
    private LinearLayout addressLayout;
    //电话
    private LinearLayout telLayout;

    //图片加载选项
    private DisplayImageOptions imageOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stationdetails);
        bindTitleViews();
        titleText.setText(R.string.station_details);
        rightText.setVisibility(View.GONE);

        // The station_default drawable is shown while loading, for an empty URL and on failure.
        // Loading waits 1000 ms, images are cached on disk but not in memory, and RGB_565 decodes
        // at 2 bytes per pixel instead of 4. IN_SAMPLE_INT subsamples large images by a
        // whole-number factor, and corners are rounded with a radius of 20.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.station_default) // resource or drawable
                .showImageForEmptyUri(R.drawable.station_default) // resource or drawable
                .showImageOnFail(R.drawable.station_default) // resource or drawable
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(1000)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // The key "Station" matches the one StationListActivity uses in onItemClick. The value may
        // be null, and initViews handles that.
        station = intent.getParcelableExtra("Station");
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.telLayout:
                try {
                    // The tel text can hold several numbers joined by "、"; only the first is
                    // dialled, with hyphens and brackets removed, so "(010)1234-5678、..." becomes
                    // "tel:01012345678". Text without the separator gives a one-element array. Any
                    // exception thrown here, such as from a null number or no app to handle the
                    // intent, is caught and the tap does nothing.
                    String[] tels = station.getTel().split("、");
                    Intent phoneIntent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:" + tels[0].replaceAll("-|\\(|\\)", "")));
                    // ACTION_DIAL only fills in the dialer, so no call is placed without the user;
                    // NEW_TASK starts it in its own task.
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                } catch (Exception e) {
                }
                break;
            case R.id.addressLayout:
                Intent intent = new Intent(this, MapActivity.class);
                // The map screen gets the station under the upper-case key "STATION", not the
                // "Station" key this screen reads.
                intent.putExtra("STATION", station);
                startActivityWithAnim(intent);
                break;

            case R.id.comment:
                // Cases of one switch share a scope, so the intent declared in the address case is
                // reassigned here rather than declared again.
                intent = new Intent(this, CommonListActivity.class);
                intent.putExtra("StationId", station.getStationId());
                startActivityWithAnim(intent);
                break;
        }
    }

    // 初始化视图并显示站点信息
    private void initViews() {
        stationImage = (ImageView) findViewById(R.id.stationImag);
        stationNameView = (TextView) findViewById(R.id.station_name);
        ratingBar = (RatingBar) findViewById(R.id.stationStar);
        commentView = (TextView) findViewById(R.id.comment);

        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        addressLayout.setOnClickListener(this);

        telLayout = (LinearLayout) findViewById(R.id.telLayout);
        telLayout.setOnClickListener(this);

        addressView = (TextView) findViewById(R.id.address);
        telView = (TextView) findViewById(R.id.tel);
        busView = (TextView) findViewById(R.id.bus);
        simpleContentView = (TextView) findViewById(R.id.simple_content);

        // With no station every view keeps its layout default, and the rating label gets no click
        // listener.
        if (station == null) {
            return;
        }

        // Only the first image in the list is loaded; with a null or empty list the image view
        // keeps what the layout gives it.
        if (station.getStationImageList() != null && station.getStationImageList().size() > 0) {
            ImageLoader.getInstance().displayImage(station.getStationImageList().get(0).getUrl(), stationImage, imageOptions);
        }
        stationNameView.setText(station.getName());
        ratingBar.setRating(station.getTotalEvaluationStarNum());
        // The comment string is a format pattern filled with the total evaluation count.
        commentView.setText(String.format(getString(R.string.comment), station.getTotalEvaluationCount()));

        addressView.setText(station.getAddress());
        busView.setText(station.getPublicBusRoute());
        telView.setText(station.getTel());

        commentView.setOnClickListener(this);
    }


}
