/*
 * Advertisement banner that shows one page per ad in a ViewPager and advances on a timer. The
 * constructor reads the ad list from the "AD" cache or, on a miss, requests it from the web API;
 * showSlides then inflates the layout and builds one image and one dot per ad, and SlideAdapter
 * loads each picture as its page is created. A single-thread scheduler runs AutoSlideTask every
 * two seconds, which steps currentIndex and posts the new index with the pager to SlideHandler,
 * whose handleMessage moves the page. PageChangeListener writes currentIndex back when the page
 * changes, so timed slides continue from wherever the user swiped.
 */
package com.norsaro.wedgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.activity.Html5Activity;
import com.norsaro.cache.CacheStore;
import com.norsaro.model.Advertise;
import com.norsaro.model.WebResult;
import com.norsaro.net.HttpControl;
import com.norsaro.net.MyRequestBody;
import com.norsaro.net.NewWebApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanlelio.ticket.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SlideShowView extends FrameLayout {
    //轮播图广告数量图片以及提示等列表
    private List<ImageView> imageViews; // 滑动的图片集合
    /**
     * Index-aligned with imageViews; onPageSelected uses the same index to highlight one dot.
     */
    private List<View> dotViews; // 与图片对应的点点

    /**
     * Replaced on every startAutoSlide; stopAutoSlide shuts down the current one, which cancels
     * its periodic slide task.
     */
    private ScheduledExecutorService scheduler;
    private static int slideCount = 5;
    private Context context;
    /**
     * Static, so every banner shares one set of options, rebuilt by each constructor.
     */
    static DisplayImageOptions imageOptions;
    /**
     * Null until the cache or the request supplies a list.
     */
    private List<Advertise> advertises;
    protected NewWebApi webApi;
    //记录当前的界面图片索引
    private int currentIndex = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * viewPager and currentIndex belong to each view, so two banners slide apart; the slide task
     * hands its pager and index to the handler in the message. slideCount is static and shared.
     */
    private ViewPager viewPager;

    /**
     * Bound to the looper of the thread that builds the view, so page moves posted from the
     * scheduler thread run there.
     */
    private SlideHandler handler;


    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // The context is cast to Activity, so building this view with any other context throws
        // ClassCastException.
        handler = new SlideHandler((Activity) context);
        initImageOptions(context);
        //api
        webApi = HttpControl.getInstance().createService(NewWebApi.class);
        initData(context);
        startAutoSlide();
    }

    //初始化类展示参数
    public static void initImageOptions(Context context) {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_baner)
                .showImageForEmptyUri(R.drawable.ic_default_baner)
                .showImageOnFail(R.drawable.ic_default_baner)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(false)
                        // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .build();
    }

    public void startAutoSlide() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // First slide after one second, then one every two seconds at a fixed rate, on the
        // scheduler's own thread.
        scheduler.scheduleAtFixedRate(new AutoSlideTask(), 1, 2,
                TimeUnit.SECONDS);
    }

    public void stopAutoSlide() {
        // Needs a scheduler from startAutoSlide; the constructor always starts one, so a
        // constructed view can be stopped.
        scheduler.shutdown();
    }


    private void initData(Context context) {
        imageViews = new ArrayList<ImageView>();
        dotViews = new ArrayList<View>();
        loadAds(context);
    }

    /**
     * 读取广告图片
     *
     * @param context
     */
    private void loadAds(final Context context) {
        // Reads the list saved under the "AD" key; the same store saves fresh results in the
        // callback below.
        CacheStore<List<Advertise>> store = new CacheStore<List<Advertise>>(context, "AD");
        advertises = store.loadGeneric(new TypeReference<List<Advertise>>() {
        });
        // A cached list is shown as it is and no request is made; only a cache miss fetches from
        // the server.
        if (advertises != null) {
            showSlides(context);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("module", "huandengArea");
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the views can be built.
            webApi.getAD(MyRequestBody.create(map))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<WebResult<List<Advertise>>>() {
                        @Override
                        public void call(WebResult<List<Advertise>> webResult) {
                            // Only a result code of "0000" is used; any other code, like the empty
                            // error callback, leaves advertises null so nothing is shown or
                            // cached.
                            if ("0000".equals(webResult.getResultCode())) {
                                advertises = new ArrayList<Advertise>();
                                advertises.addAll(webResult.getObject());
                                // Sorted by Advertise's own ordering before caching, so a later
                                // cache hit shows the same order.
                                Collections.sort(advertises);
                                store.save(advertises);
                                showSlides(context);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * 显示图片列表
     *
     * @param context
     */
    private void showSlides(Context context) {
        // A null or empty list leaves the view untouched, with no pager or adapter.
        if (advertises != null && advertises.size() != 0) {
            // 一开始就填充满了整个视图
            LayoutInflater.from(context).inflate(
                    R.layout.layout_slideshow, this, true);

            LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
            // Clears any dots already in the inflated layout so only the ones added below remain.
            dotLayout.removeAllViews();

            slideCount = advertises.size();
            for (int i = 0; i < advertises.size(); i++) {

                ImageView view = new ImageView(context);
                // The Advertise rides in the tag; instantiateItem reads the picture and link back
                // from it.
                view.setTag(advertises.get(i));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViews.add(view);

                // 加入下面滑动的点点
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                ImageView dotView = new ImageView(context);
                params.leftMargin = 4;
                params.rightMargin = 4;
                dotLayout.addView(dotView, params);
                dotViews.add(dotView);
            }

            if (advertises.size() == 1) {
                // A single ad needs no indicator; INVISIBLE keeps the row's space in the layout.
                dotLayout.setVisibility(View.INVISIBLE);
            }

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setFocusable(true);
            // The adapter reads imageViews, so it is set only after the loop has filled it.
            viewPager.setAdapter(new SlideAdapter());
            viewPager.setOnPageChangeListener(new PageChangeListener());
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换当前显示的图片
     */
    static class SlideHandler extends Handler {

        /**
         * Static and weakly referenced, so the handler does not hold the Activity; a queued message
         * holds only its pager, until it is handled. Messages that arrive after the Activity is
         * collected are dropped.
         */
        WeakReference<Activity> activityRef;

        SlideHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity mActivity = activityRef.get();
            if (mActivity != null) {
                ((ViewPager) msg.obj).setCurrentItem(msg.arg1);
            }
        }
    }

    /**
     * 填充ViewPager的页面适配器
     *
     */
    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per ad, with no extra wrap-around pages.
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the ImageView itself, which instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        /**
         * Removes the same ImageView instance that instantiateItem added; it stays in imageViews
         * to be added again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(imageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ImageView imageView = imageViews.get(arg1);
            Advertise advert = (Advertise) imageView.getTag();
            // Exceptions from the loader are caught so the page is still added; the options show
            // the default banner for empty or failed loads.
            try {
                imageLoader.displayImage(advert.getPic(),
                        imageView, imageOptions);
            } catch (Exception e) {
            }

            // Tapping a slide opens Html5Activity with the ad's link in the "URL" extra.
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(context, Html5Activity.class);
                intent.putExtra("URL", advert.getUrl());
                context.startActivity(intent);
            });
            ((ViewPager) arg0).addView(imageViews.get(arg1));
            return imageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so restoreState has nothing to read.
            return null;
        }

    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set true while the pager settles and false when a drag starts; the idle jumps below only
         * run while it is false.
         */
        boolean dragging = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0 中止 1:正在滑动 2:滑动完毕
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// 中止状态
                    // At rest on the last page the pager jumps to the first, and at rest on the
                    // first it jumps to the last; with three pages, resting on index 2 moves to 0.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1&&!dragging) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !dragging) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// 正在滑动
                    dragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 完成滑动
                    dragging = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the timer in step with the user: with four pages, after a swipe to page 2 the
            // next timed slide goes to page 3.
            currentIndex = pos;

            for (int i = 0; i < dotViews.size(); i++) {

                // Exactly one dot gets the focused background and all others the plain one.
                if (i == pos) {
                    (dotViews.get(pos))
                            .setBackgroundResource(R.drawable.ic_focus_select);
                } else {
                    (dotViews.get(i)).setBackgroundResource(R.drawable.ic_focus);
                }
            }
        }

    }

    /**
     * 执行轮播图切换任务
     */
    private class AutoSlideTask implements Runnable {

        @Override
        public void run() {
            // 广告尚未加载完成时跳过本次切换
            if (viewPager == null || imageViews.isEmpty()) {
                return;
            }
            synchronized (viewPager) {
                // Steps and wraps the index, so three slides go 0, 1, 2, 0; the message carries it
                // in arg1 and the pager in obj for handleMessage.
                currentIndex = (currentIndex + 1) % imageViews.size();
                //切换当前显示的图片
                handler.obtainMessage(0, currentIndex, 0, viewPager).sendToTarget();
            }
        }

    }
}
