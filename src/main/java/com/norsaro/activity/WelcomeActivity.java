/*
 * Runs the launch screen: it requests runtime permissions, starts the share, push and location
 * services, clears city caches in the background, and asks the server for version data before
 * opening MainActivity. A cached version record decides the path. With none, four swipeable guide
 * pages are shown and the user must reach the last page and tap the open image. With one, the
 * splash layout shows and MainActivity opens one second after a successful version response. The
 * version response and the open tap meet through the dataLoaded and openClicked flags, so
 * whichever comes second leads on to MainActivity.
 */
package com.norsaro.activity;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;

import com.fasterxml.jackson.core.type.TypeReference;
import com.igexin.sdk.PushManager;
import com.norsaro.cache.CacheStore;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.LineEndCityHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.ScheduleInfoHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.model.VersionInfo;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.AppInfoUtils;
import com.norsaro.util.CacheFileUtils;
import com.norsaro.util.EventTracker;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also acts as the GestureDetector listener; only onFling does work, and the other gesture
 * callbacks decline the event.
 */
public class WelcomeActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    private LinearLayout welcomeLayout;
    private ImageView openImage;
    private ViewFlipper viewFlipper;
    /**
     * Page indicator dots, one per guide page; the index matches currentPage.
     */
    private ImageView[] imgs = new ImageView[4];
    /**
     * Index of the guide page on screen, kept between 0 and 3 by onFling.
     */
    private int currentPage = 0;
    private GestureDetector gestureDetector;
    private FrameLayout navLayout;
    private LinearLayout nextLayout;
    /**
     * showWelcome is true when no version record is cached and the guide pages are shown.
     * dataLoaded turns true once any version response arrives, whatever its result code.
     * openClicked marks a tap on the open image.
     */
    private boolean showWelcome = true, dataLoaded = false, openClicked = false;
    private TextView versionText;
    /**
     * Holds the server's version record under the key VERSIONINFO; it is rewritten on each
     * successful version response.
     */
    private CacheStore<VersionInfo> versionStore;

    WelcomeHandler handler;

    /**
     * Performs the two screen moves on the main thread. The activity is held by weak reference, so
     * a delayed message does not keep a finished activity in memory, and such a message is dropped
     * at the null check.
     */
    static class WelcomeHandler extends Handler {
        boolean ready = false;
        WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                // What 0 leaves for MainActivity; checkVersion sends it one second after a
                // successful response.
                case 0:
                    activity.openActivity(MainActivity.class);
                    activity.finish();
                    break;
                // What 1 is sent when the last guide page is reached, so the next hint is swapped
                // for the open image.
                case 1: // 开启
                    activity.openImage.setVisibility(View.VISIBLE);
                    activity.nextLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        subTag = "WELCOMEACTIVITY";

        handler = new WelcomeHandler(this);
        bindLoadingViews();
        // Hidden at once so the splash or guide pages are not covered while the version request
        // runs.
        loadingLayout.setVisibility(View.GONE);
        // granted is false if any of the six permissions is refused; the refusal is only logged as
        // an event and the launch goes on.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (!granted) {
                EventTracker.trackEvent("请开启相机,定位和存储权限");
            }
        });
        versionStore = new CacheStore<>(this, "VERSIONINFO");
        // Must run before initViews, since a cached version record sets showWelcome to false and
        // so picks the splash layout over the guide pages.
        loadVersionInfo();
        if (versionInfo != null) showWelcome = false;
        initViews();
        // Needs initViews first: the response reads showWelcome and posts to handler, and taps
        // handled through initViews' listener set openClicked.
        checkVersion();

        ShareSDK.initSDK(this);
        PushManager.getInstance().initialize(this);
        locationClient.start();
        loadModules();
        String channel = AppInfoUtils.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
        String ak = AppInfoUtils.getMetaData(getApplicationContext(), "com.baidu.lbsapi.API_KEY");
        String param = channel + "," + AppInfoUtils.getVersionCode(getApplicationContext()) + "," + AppInfoUtils.getVersionName(getApplicationContext()) + "," + ak + ",http://api.ticket.example";
        EventTracker.trackEvent(param);
        new CacheStore<>(this, "AD").save(null);

        // Runs off the main thread on every launch; the version-driven CacheClearTask is separate.
        new CityCacheClearTask().execute();
    }



    /**
     * Clears city lists, the saved line query condition and query history types 1 to 4. Any
     * exception is swallowed, so a failing step skips the rest of this batch without stopping the
     * launch.
     */
    class CityCacheClearTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                CitysHelper.getInstance().clear();
                LineEndCityHelper.getInstance().clear();
                new CacheStore<>(WelcomeActivity.this, "CityLineQueryCondition").save(null);
                QueryHistoryHelper.getInstance().clear(1);
                QueryHistoryHelper.getInstance().clear(2);
                QueryHistoryHelper.getInstance().clear(3);
                QueryHistoryHelper.getInstance().clear(4);
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Runs only when the server's cacheVersion is higher than the cached one. It clears stored
     * cities, query history and schedules, then hands the key list cached under CACHEKEYS to
     * CacheFileUtils; a failure silently stops the remaining steps.
     */
    class CacheClearTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                StartCityHelper.getInstance().clear();
                EndCityHelper.getInstance().clear();
                QueryHistoryHelper.getInstance().clear();
                ScheduleInfoHelper.getInstance().clear();
                CacheStore<List<String>> store = new CacheStore<>(WelcomeActivity.this, "CACHEKEYS");
                // The TypeReference keeps the List<String> element type that erasure would
                // otherwise lose.
                List<String> keys = store.loadGeneric(new TypeReference<List<String>>() {
                });
                CacheFileUtils.saveCacheKeys(keys);
            } catch (Exception e) {

            }
            return null;
        }
    }

    private void initViews() {
        welcomeLayout = (LinearLayout) findViewById(R.id.layoutWelcome);
        versionText = (TextView) findViewById(R.id.tvVersion);
        navLayout = (FrameLayout) findViewById(R.id.layout_nav);
        openImage = (ImageView) findViewById(R.id.imgOpen);
        nextLayout = (LinearLayout) findViewById(R.id.layoutNext);
        imgs[0] = (ImageView) findViewById(R.id.imageview1);
        imgs[1] = (ImageView) findViewById(R.id.imageview2);
        imgs[2] = (ImageView) findViewById(R.id.imageview3);
        imgs[3] = (ImageView) findViewById(R.id.imageview4);
        // Built before any touch can reach onTouchEvent, which falls back to the default handling
        // while this is null.
        gestureDetector = new GestureDetector(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
        // Four pages, matching imgs and the 0 to 3 range of currentPage.
        viewFlipper.addView(createPageView(R.drawable.welcome1));
        viewFlipper.addView(createPageView(R.drawable.welcome2));
        viewFlipper.addView(createPageView(R.drawable.welcome3));
        viewFlipper.addView(createPageView(R.drawable.welcome4));
        openImage.setOnClickListener(this);

        // Guide pages on a launch with no cached version record, the splash layout otherwise.
        if (showWelcome) {
            welcomeLayout.setVisibility(View.GONE);
            navLayout.setVisibility(View.VISIBLE);
        } else {
            navLayout.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.VISIBLE);
        }
        versionText.setText("V" + AppInfoUtils.getVersionName(getApplicationContext()));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            // If the version response has not come yet, only the flag is set, and the response
            // handler then opens MainActivity when it arrives.
            case R.id.imgOpen:
                openClicked = true;
                if (dataLoaded) {
                    openActivity(MainActivity.class);
                    finish();
                }
                break;
        }
    }

    private View createPageView(int resId) {
        ImageView imageView = new ImageView(this);
        // An OutOfMemoryError while decoding the drawable is caught, leaving a blank page instead
        // of ending the launch.
        try {
        	imageView.setBackgroundResource(resId);
		} catch (OutOfMemoryError e) {

		}
        return imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else
            return super.onTouchEvent(event);
    }

    /**
     * Posts the app's version code and OS type. On success it caches the returned record and
     * leaves for MainActivity after one second, unless the user is still on the guide pages
     * without having tapped open.
     */
    protected void checkVersion() {
        loadingLayout.setVisibility(View.GONE);
        int vCode = AppInfoUtils.getVersionCode(this);
        Map<String, String> args = new HashMap<>();
        args.put("appVersion", String.valueOf(vCode));
        args.put("osType", "android");
        subscriptions.add(webApi.getVersion(MyRequestBody.create(args)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rspVersion -> {
            // Set before the result code is checked, so after any response a tap on the open image
            // goes straight to MainActivity.
            dataLoaded = true;
            loadingLayout.setVisibility(View.GONE);
            if ("0000".equals(rspVersion.getResultCode())) {
                VersionInfo vi = rspVersion.getObject();
                if (vi == null) {
                    showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                    return;
                }
                // Example: a cached cacheVersion of 3 and a server value of 4 gives 4 > 3, so the
                // stored caches are cleared; equal values or no cached record skip the clear.
                if (versionInfo != null && Integer.parseInt(vi.getCacheVersion()) > Integer.parseInt(versionInfo.getCacheVersion())) {
                    new CacheClearTask().execute();
                }
                versionStore.save(vi);
                // Still on the guide pages with no tap yet: wait here, since onClick opens
                // MainActivity once the user taps.
                if (showWelcome && !openClicked) {
                    return;
                }

                // The 1000 ms delay is removed by onDestroy if the activity goes first.
                handler.sendEmptyMessageDelayed(0, 1L * 1000);
            } else {
                showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
            }
        }, e -> {
            // Network or parse failures show the same reload panel, whose button comes back
            // through onReloadClick.
            showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
        }));
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries the whole version request, including the cache version comparison.
        checkVersion();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // A horizontal travel over 120 pixels counts as a page flip. For example, a swipe from x
        // 500 to x 300 gives 200 and moves forward, while one from 300 to 500 gives -200 and moves
        // back.
        if (e1.getX() - e2.getX() > 120) {
            // 从右向左滑动（左移）
            if (currentPage < 3) {
                // Example: from page 2 a left swipe reaches page 3, which also sends message 1 to
                // show the open image.
                currentPage++;
                updateIndicator(currentPage);
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_right_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_left_out));
                viewFlipper.showNext();
                if (currentPage == 3) {
                    handler.sendEmptyMessage(1);
                }
            }
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            // 从左向右滑动（右移）
            if (currentPage > 0) {
                currentPage--;
                updateIndicator(currentPage);
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_left_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_right_out));
                viewFlipper.showPrevious();
                // Leaving the last page hides the open image again, so it appears only on page 3.
                openImage.setVisibility(View.GONE);
                nextLayout.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    private void updateIndicator(int cur) {
        // Relies on all four indicator views having been found in initViews.
        for (int i = 0; i < 4; i++) {
            if (i != cur) {
                imgs[i].setImageResource(R.drawable.off);
            } else {
                imgs[i].setImageResource(R.drawable.on);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message so MainActivity is not opened after this activity is
        // gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadModules() {
        // Caches the module list under MODULES when the result code is 0000; any other code or an
        // error saves nothing, so the previous cache stays.
        subscriptions.add(webApi.getModules(MyRequestBody.create()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rspStatuses -> {
            if ("0000".equals(rspStatuses.getResultCode()))
                new CacheStore<>(getApplicationContext(), "MODULES").save(rspStatuses.getObject());
        }, e -> {

        }));
    }
}
