/*
 * Sets up process-wide services once, when the application starts. It keeps itself as a static
 * instance and opens the preference store. It then starts the Baidu map SDK and the image loader,
 * registers the WeChat API, configures a location client and opens a greenDAO database. The token
 * is kept in preferences, and the DAO session is shared through getters; getInstance returns null
 * until onCreate has run.
 */
package com.norsaro.activity;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.norsaro.dao.DaoMaster;
import com.norsaro.dao.DaoSession;
import com.norsaro.util.PreferenceStore;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class LJFApplication extends Application {

	private static LJFApplication instance;
	/**
	 * Battery-saving mode and the "bd09ll" coordinate type are passed to the location options.
	 */
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
	private String coorType="bd09ll";

	public LocationClient locationClient;
	public static IWXAPI wxApi;
	PreferenceStore prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = new PreferenceStore(this);
		SDKInitializer.initialize(this);
		initImageLoader(getApplicationContext());
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Must be created before initLocation, which sets its options.
		locationClient = new LocationClient(getApplicationContext());
		initLocation();
		initDatabase();
	}

	public static LJFApplication getInstance() {
		return instance;
	}

	public String getToken() {
		return prefs.getString("tocken");
	}

	public void saveToken(String token) {
		prefs.saveString("tocken", token);
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(locationMode);

		option.setCoorType(coorType);

		// 5 × 60 × 1000 = 300000 ms between location scans.
		int span = 5 * 60 * 1000;// 每5分钟定位一次

		option.setScanSpan(span);

		option.setIsNeedAddress(true);

		locationClient.setLocOption(option);
	}

	private void initDatabase() {
		// One writable database and session are opened at startup and kept for the life of the
		// process; getDaoSession and getDatabase hand out these same objects.
		dbHelper = new DaoMaster.DevOpenHelper(this, "Ticket12308.db", null);

		database = dbHelper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public DaoSession daoSession;
	public DaoMaster daoMaster;
	public DaoMaster.DevOpenHelper dbHelper;
	public SQLiteDatabase database;

	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
		// The memory LRU gets one eighth of the maximum heap, for example 32 MB on a 256 MB heap.
		// Downloads time out after 5 s to connect and 30 s to read, with 4 loader threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(800, 1024)
				.threadPoolSize(4)
				.memoryCache(
						new LruMemoryCache(
								(int) (Runtime.getRuntime().maxMemory() / 8)))
				.memoryCacheSizePercentage(13).imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).diskCacheSize(50 * 1024 * 1024) // 50MB
				.diskCache(new UnlimitedDiskCache(cacheDir)).build();

		ImageLoader.getInstance().init(config);
	}
}
