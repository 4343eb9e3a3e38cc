/*
 * Shows and edits the cached user's profile: nickname, registration date, real name, ID number,
 * address and avatar. onCreate loads the cached UserInfo and fills the views from it. The save
 * button runs validateInfo, which stores the trimmed inputs in fields, and then submitInfo, which
 * sends them through webApi and saves the server's values to the cache. A chosen or captured photo
 * is shrunk to a thumbnail on disk and posted from a worker thread. The JSON reply comes back
 * through AvatarUploadHandler on the main thread, which caches the new photo URL and redraws the
 * avatar.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.HttpControl;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.FileStorage;
import com.norsaro.util.IdCardValidator;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.CircleBitmapDisplayer;
import com.norsaro.wedgets.barcode.PhotoPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanlelio.ticket.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人信息
 *
 */
public class AccountActivity extends BaseActivity {

	private ImageView headImage;
	private FrameLayout headLayout;
	private ImageView changeImage;
	private TextView nickNameText;
	private TextView registerDateText;
	private EditText fullNameEdit;
	private EditText idCardEdit;
	private EditText addressEdit;
	private Button saveButton;

	private PhotoPopup headPicker;

	/**
	 * Request codes that onActivityResult checks to tell a gallery pick from a camera capture.
	 */
	private static int REQUEST_PICK = 2;
	private static int REQUEST_CAMERA = 4;

	/**
	 * Path of the last thumbnail written by uploadHeadImage; the upload thread reads it, so it
	 * must be set before startBackgroundTask runs.
	 */
	String headPath = "";
	DisplayImageOptions displayOptions;
	AvatarUploadHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		this.pageTag = "ACCOUNTACTIVITY";
		// The handler is created here on the main thread, so it is bound to the main looper and
		// handleMessage runs where views may be touched.
		handler = new AvatarUploadHandler(this);
		bindTitleViews();
		// userInfo must be loaded before the type check below and before fillUserInfo; only type 0
		// gets the change-password entry.
		loadUserInfo();
		titleText.setText(R.string.account_info);
		if(userInfo != null && userInfo.getType() == 0){
			rightText.setText(R.string.modify_password);
		}else{
			rightText.setVisibility(View.GONE);
		}
		bindViews();
		// This must run before fillUserInfo, because fillUserInfo passes displayOptions to the
		// image loader.
		initDisplayOptions();
		fillUserInfo();
	}

	private void initDisplayOptions() {
		// The my_pic drawable stands in while loading, for an empty URI and on failure. Each load
		// waits 1000 ms and is cached on disk but not in memory. RGB_565 uses 2 bytes per pixel,
		// IN_SAMPLE_INT subsamples by a whole-number factor, and the circle displayer draws the
		// avatar round.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.my_pic)
		.showImageForEmptyUri(R.drawable.my_pic)
		.showImageOnFail(R.drawable.my_pic)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(1000)
		.cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
	}

	private void bindViews() {
		headLayout = (FrameLayout)findViewById(R.id.layout_uerhead);
		headImage = (ImageView)findViewById(R.id.img_uerhead);
		changeImage = (ImageView)findViewById(R.id.img_change);
		nickNameText = (TextView)findViewById(R.id.etNickName);
		registerDateText = (TextView)findViewById(R.id.tvRegistDate);
		fullNameEdit = (EditText)findViewById(R.id.etFullname);
		idCardEdit = (EditText)findViewById(R.id.etIdentitycard);
		addressEdit = (EditText)findViewById(R.id.etAddress);
		saveButton = (Button)findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		headPicker = new PhotoPopup(this, headImage);
	}

	private void fillUserInfo() {
		if(userInfo == null){
			return;
		}
		nickNameText.setText(userInfo.getUserName());
		// Only the first ten characters are shown, so a 19-character value is cut to its first 10;
		// a shorter value leaves the date view untouched.
		if(userInfo.getRegisterTime().length() >= 10){
			registerDateText.setText(userInfo.getRegisterTime().substring(0, 10));
		}
		try {
			if(!StringUtils.isEmpty(userInfo.getRealName())){
				// Real name and address are cached URL-encoded, so they are decoded for display;
				// for example "%E5%BC%A0" becomes the character it encodes.
				fullNameEdit.setText(URLDecoder.decode(userInfo.getRealName().trim(), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		idCardEdit.setText(userInfo.getCertificateNo());
		try {
			if(!StringUtils.isEmpty(userInfo.getAddress())){
				addressEdit.setText(URLDecoder.decode(userInfo.getAddress().trim(), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// When a photo URL exists, the "change" badge is hidden and the loader fetches the image;
		// without one, the badge stays visible over the placeholder.
		if(!StringUtils.isEmpty(userInfo.getPhoto())){
			ImageLoader.getInstance().displayImage(userInfo.getPhoto(), headImage, displayOptions);
			changeImage.setVisibility(View.GONE);
		}else{
			changeImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the back button (layout_left) before the cases here run.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSave:
			if (validateInfo()) {
				try {
					submitInfo();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			break;

		case R.id.img_uerhead:
		case R.id.layout_uerhead:
			// The picker opens only when FileStorage reports usable external storage; otherwise a
			// toast asks the user to insert a memory card.
			if (new FileStorage(this).isSdCardAvailable()) {
				headPicker.show();
			} else {
				Toast.makeText(this, "请安装内存卡", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.layout_right:
			openActivity(ModifyPwdActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * These are filled by validateInfo and read by submitInfo, so validateInfo must run first.
	 */
	String certificateNo, realName, address;

	private void submitInfo() throws UnsupportedEncodingException {
		HashMap<String, String> args = new HashMap<String, String>();
		// userName and certificateNo are sent only when non-empty, so a cleared ID field sends no
		// certificateNo key at all.
		args.put("userId", userInfo.getUserId());
		if (!StringUtils.isEmpty(userInfo.getUserName())) {
			args.put("userName", userInfo.getUserName());
		}
		if (!StringUtils.isEmpty(certificateNo)) {
			args.put("certificateNo", certificateNo);
			userInfo.setCertificateNo(certificateNo);
		}
		realName = fullNameEdit.getText().toString();
		if (!StringUtils.isEmpty(realName)) {
			// The real name is URL-encoded for the request and cached in the same encoded form,
			// which fillUserInfo decodes on display.
			args.put("realName", URLEncoder.encode(realName, "utf-8").trim());
			userInfo.setRealName(URLEncoder.encode(realName, "utf-8").trim());
		}
		address = addressEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(address)) {
			args.put("address", URLEncoder.encode(address, "utf-8"));
			userInfo.setAddress(address);
		}
		// Local userInfo fields are changed before the call, but the cache is written only when
		// the result code is "0000". At that point the server's returned values overwrite the
		// local ones and the screen closes. Errors and completion only hide the progress dialog.
		subscriptions.add(webApi
				.updateInfo(MyRequestBody.create(args))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showMessage(R.string.submiting))
				.subscribe(result -> {
					if ("0000".equals(result.getResultCode())) {
						ToastUtils.showToast(this, "修改成功");
						UserInfo user = result.getObject();
						if (user != null && userInfo != null) {
							userInfo.setCertificateNo(user.getCertificateNo());
							userInfo.setAddress(user.getAddress());
							userInfo.setRealName(user.getRealName());
							new CacheStore<UserInfo>(this, "USERINFO")
									.save(userInfo);
							AccountActivity.this.finish();
						}
					} else {
						ToastUtils.showToast(this, result.getResultMsg());
					}
				},
						error -> hideMessage(),
						() -> hideMessage()
				));
	}
	
	public boolean validateInfo() {
		// Each check stops at the first failure with a toast. The ID number is optional but must
		// pass IdCardValidator when given. The real name is not trimmed here, while the address
		// is.
		this.certificateNo = idCardEdit.getText().toString().trim();
		if(!StringUtils.isEmpty(certificateNo) && !IdCardValidator.isValidIdCard(certificateNo)){
			ToastUtils.showToast(this, R.string.credentials_no_required);
			return false;
		}
		this.realName = fullNameEdit.getText().toString();

		if (StringUtils.isEmpty(realName)) {
			ToastUtils.showToast(this, "请输入您的真实姓名");
			return false;
		}
		if(!StringUtils.isValidText(realName)){
			ToastUtils.showToast(this, "您的输入带有无效字符,请重新输入");
			return false;
		}
		this.address = addressEdit.getText().toString().trim();

		if (StringUtils.isEmpty(address)) {
			ToastUtils.showToast(this, "请输入您的联系地址");
			return false;
		}
		if(!StringUtils.isValidText(address)){
			ToastUtils.showToast(this, "您的输入带有无效字符,请重新输入");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileStorage storage = new FileStorage(this);
		// For a gallery pick, the MediaStore DATA column of the returned URI gives the file path.
		// A null path asks the user to pick again.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
			try {
				if (data.getData() != null && data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaColumns.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					if (picturePath == null) {
						ToastUtils.showToast(this, "请重新选择图片");
						return;
					}
					// The progress dialog is shown before the upload; AvatarUploadHandler
					// dismisses it once a reply has been parsed.
					progressHelper.showResource(R.string.uploading);
					uploadHeadImage(picturePath);
				}
			} catch (Exception e) {

			}

		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

			// For a camera capture, the file is taken from the picker's photo path joined to the
			// storage directory.
			String selectedImage = headPicker.getPhotoPath();
			try {
				progressHelper.showResource(R.string.uploading);
				String picturePath = storage.getStorageDir() + selectedImage;
				uploadHeadImage(picturePath);
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Runs on the calling thread. The photo is decoded with sampling against a 400 by 800 bound,
	 * then center-cropped to 160 by 160. OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the
	 * larger bitmap.
	 */
	public void uploadHeadImage(String picturePath) {
		FileStorage storage = new FileStorage(this);
		Bitmap bi = storage.decodeSampledBitmap(picturePath, 400, 800);
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bi, 160, 160, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		long currentTime = System.currentTimeMillis();
		// Math.random()*9+1 lies in [1,10), so the value is a four-digit number from 1000 to 9999.
		// For example, 0.5 gives 5.5*1000 = 5500, and the file becomes "<millis>5500.png".
		String head = String.valueOf((int) ((Math.random() * 9 + 1) * 1000));
		String fileName = currentTime + head + ".png";
		headPath = storage.getStorageDir() + fileName;
		storage.saveBitmap(thumbnail, headPath);

		if (bi != null) {
			bi.isRecycled();
		}
		// The network call cannot run on the main thread, so the upload runs on a new plain
		// thread.
		startBackgroundTask();
	}
	private void startBackgroundTask() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The saved thumbnail is posted with the user's id to the backend that HttpControl
				// uses; its JSON reply, or a failure in the same form, goes to the handler.
				String content;
				try {
					// resolve works like a relative link: a base ending in "/api/" yields
					// ".../api/user/uploadPhoto.srv". The user id is sent as a query parameter and
					// the PNG file as the raw POST body.
					HttpUrl url = HttpUrl.get(HttpControl.getBaseUrl())
							.resolve("user/uploadPhoto.srv").newBuilder().addQueryParameter("userId", userInfo.getUserId()).build();
					RequestBody picture = RequestBody.create(MediaType.get("image/png"), new File(headPath));
					content = new OkHttpClient().newCall(new Request.Builder().url(url).post(picture).build())
							.execute().body().string();
				} catch (Exception e) {
					// Any exception, including a failed resolve or I/O error, becomes this reply.
					// Its code is not "0000", so the handler shows its message as a toast.
					content = "{\"resultCode\":\"9999\",\"resultMsg\":\"头像上传失败\"}";
				}
				// obtainMessage(1) sets what to 1, the only case handleMessage acts on; the JSON
				// travels in the message's data bundle.
				Message msg = handler.obtainMessage(1);
				msg.getData().putString("content", content);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Static and holding only a weak reference, so a message queued after the activity is gone
	 * does not keep it in memory; a cleared reference drops the message.
	 */
	static class AvatarUploadHandler extends Handler {
		boolean pending = false;
		WeakReference<AccountActivity> activityRef;

		public AvatarUploadHandler(AccountActivity activity){
			activityRef = new WeakReference<AccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AccountActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					String content = msg.getData().getString("content");
					try {
						// The reply is parsed into WebResult<UserInfo>. If parsing throws, the
						// exception is only printed and the branch below does not run.
						JsonFactory jf = new JsonFactory();
						ObjectMapper mapper = new ObjectMapper();
						JsonParser jp = jf.createParser(content);
						WebResult<UserInfo> result = mapper.readValue(jp,
								new TypeReference<WebResult<UserInfo>>() { });
						if(activity.progressHelper != null){
							activity.progressHelper.dismissDialog();
						}
						// On "0000", only the photo URL is copied into the cached user and saved.
						// The avatar is then redrawn and a BaseEvent with code 11 is posted for
						// other subscribers.
						if ("0000".equals(result.getResultCode())) {
							UserInfo user = result.getObject();
							if(user != null && activity.userInfo != null){
								activity.userInfo.setPhoto(user.getPhoto());
								new CacheStore<UserInfo>(activity, "USERINFO").save(
										activity.userInfo);
							}
							ImageLoader.getInstance().displayImage(
									activity.userInfo.getPhoto(), activity.headImage,
									activity.displayOptions);
							ToastUtils.showToast(activity, "头像上传成功");
							EventBus.getDefault().post(
									new BaseEvent(11));
						} else {
							ToastUtils.showToast(activity, result.getResultMsg());
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every pending message and callback, so no upload reply is
			// handled after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
