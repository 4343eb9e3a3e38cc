/*
 * Runs the settings screen: version display and update check, contact and help links, QQ service
 * and logout. onCreate loads version and user info, reads the cached MODULES map, then calls
 * initViews. initViews binds the views, registers this activity as their click listener and fills
 * version, badge and contact number. onClick dispatches on the view id. Logout, after a
 * confirmation dialog, unbinds the social account by user type, clears the cached user and sets
 * the auto-login flag to false, then returns to MainActivity and closes the activity stack.
 * checkUpdate compares the server's version code with the installed one and shows an optional or
 * forced update popup.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.cache.CacheStore;
import com.norsaro.dialog.MessageDialogFragment;
import com.norsaro.event.LoginEvent;
import com.norsaro.util.AppManager;
import com.norsaro.util.ToastUtils;
import com.norsaro.util.AppInfoUtils;
import com.norsaro.model.UserInfo;
import com.norsaro.wedgets.barcode.UpdateVersionPopup;
import com.lanlelio.ticket.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity {

    private TextView versionText, contactTelText, aboutText, disclaimerText, moreAppText, qqServiceText;
    private LinearLayout checkVersionLayout;
    private ImageView newVersionImage;
    private UpdateVersionPopup updateDialog;
    private LinearLayout logoutLayout;
    /**
     * Cached "MODULES" map, null when nothing is cached. Key "2" is the disclaimer page address,
     * "3" the contact number and "4" the more-apps page address.
     */
    HashMap<String, String> modules;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // versionInfo and userInfo must be loaded before initViews, which reads both.
        loadVersionInfo();
        bindTitleViews();
        titleText.setText(R.string.settings);
        rightLayout.setVisibility(View.GONE);

        loadUserInfo();
        // MODULES must be loaded before initViews, which shows entry "3" as the contact
        // number. When it is null, the entries that depend on it ignore taps.
        CacheStore<HashMap<String, String>> store = new CacheStore<>(this, "MODULES");
        modules = store.loadGeneric
                (new TypeReference<HashMap<String, String>>() {
                });

        initViews();

        // Created once and reused by each checkUpdate call.
        updateDialog = new UpdateVersionPopup(this);

    }

    private void initViews() {
        checkVersionLayout = (LinearLayout) findViewById(R.id.layoutCheckVersion);
        versionText = (TextView) findViewById(R.id.etSoft_version);
        newVersionImage = (ImageView) findViewById(R.id.imgNew);
        contactTelText = (TextView) findViewById(R.id.tvContact_tel);
        aboutText = (TextView) findViewById(R.id.tvAbout);
        qqServiceText = (TextView) findViewById(R.id.tvQQService);
        disclaimerText = (TextView) findViewById(R.id.tvDisclaimer);
        moreAppText = (TextView) findViewById(R.id.tvMore_app);
        logoutLayout = (LinearLayout) findViewById(R.id.layout_logout);

        // Every listed view sends its taps to this activity's onClick, which dispatches on the
        // view id.
        contactTelText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        qqServiceText.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        moreAppText.setOnClickListener(this);
        disclaimerText.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);

        // Prefixes the installed version name, so "1.2.0" shows as "v1.2.0".
        versionText.setText("v" + AppInfoUtils.getVersionName(this));
        // The badge shows only when the server's code is strictly greater. INVISIBLE keeps its
        // space in the layout.
        if (versionInfo != null && versionInfo.getVersionCode() > AppInfoUtils.getVersionCode(getApplicationContext())) {
            newVersionImage.setVisibility(View.VISIBLE);
        } else {
            newVersionImage.setVisibility(View.INVISIBLE);
        }
        if(modules!=null) {
            contactTelText.setText(modules.get("3"));
        }
        // The logout row is hidden when no user is logged in.
        if (userInfo == null) {
            logoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layoutCheckVersion:
                checkUpdate();
                break;
            case R.id.layout_logout:
                // Logout goes through a confirmation dialog; only onConfirm clears data, and
                // onCancel just dismisses it.
                progressHelper.showDialog(getString(R.string.logout_tips),
                        getString(R.string.confirm_logout_tips), new MessageDialogFragment.Callback() {
                            @Override
                            public void onConfirm() {
                                //清除用户数据
                                CacheStore<UserInfo> store = new CacheStore<UserInfo>(SettingsActivity.this, "USERINFO");
                                // The user is reloaded from the cache, not taken from the field.
                                // Its type picks the social account to unbind: 1 WeChat, 2 QZone,
                                // 3 Sina Weibo; any other type unbinds nothing.
                                final UserInfo userInfo = store.loadObject(UserInfo.class);
                                if(userInfo!=null){
                                    switch(userInfo.getType()){
                                        case 1:
                                            Platform platform=  ShareSDK.getPlatform(Wechat.NAME);
                                            platform.removeAccount(true);
                                            break;
                                        case 2:
                                            Platform platform1=  ShareSDK.getPlatform(QZone.NAME);
                                            platform1.removeAccount(true);
                                            break;
                                        case 3:
                                            Platform platform2=  ShareSDK.getPlatform(SinaWeibo.NAME);
                                            platform2.removeAccount(true);
                                            break;
                                    }
                                }
                                // Saving null to USERINFO clears the cached user, and the cached
                                // AUTOLOGIN flag is set to false.
                                store.save(null);
                                new CacheStore<Boolean>(SettingsActivity.this, "AUTOLOGIN").save(false);
                                //返回首页
                                openActivity(MainActivity.class);
                                EventBus.getDefault().post(new LoginEvent(4));
                                AppManager.finishAllActivities();
                            }

                            @Override
                            public void onConfirmWithText(String stringExtra) {

                            }

                            @Override
                            public void onCancel() {
                                progressHelper.dismissDialog();
                            }
                        });
                break;
            case R.id.tvAbout:
                // Opens a fixed page address in Html5Activity, but only once modules is loaded,
                // like the other module-backed entries.
                if (modules != null) {
                    Intent intent = new Intent(SettingsActivity.this, Html5Activity.class);
                    intent.putExtra("URL", "http://ticket.example:18440/weixin-webapp/about.html");
                    intent.putExtra("title", getString(R.string.about));
                    startActivityWithAnim(intent);
                }
                break;
            case R.id.tvContact_tel:
                if (modules != null) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + modules.get("3").replaceAll("-|\\(|\\)", "")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
                break;
            case R.id.tvDisclaimer:
                if (modules != null) {
                    Intent intent = new Intent(SettingsActivity.this, Html5Activity.class);
                    // The disclaimer page address comes from modules entry "2".
                    intent.putExtra("URL", modules.get("2"));
                    intent.putExtra("title", getString(R.string.disclaimer));
                    startActivityWithAnim(intent);
                }
                break;
            case R.id.tvMore_app:
                if (modules != null) {
                    Intent intent = new Intent(SettingsActivity.this, Html5Activity.class);
                    // The recommended-apps page address comes from modules entry "4".
                    intent.putExtra("URL", modules.get("4"));
                    intent.putExtra("title", getString(R.string.recommand_app));
                    startActivityWithAnim(intent);
                }
                break;
            case R.id.tvQQService:
                try {
                    // Opens a QQ chat through QQ's URI scheme. When nothing handles it,
                    // startActivity throws and a toast says QQ is not installed.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=800000000";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(SettingsActivity.this, R.string.not_install_qq);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the update popup only when cached version info exists and its code is above the
     * installed one; otherwise it shows an up-to-date toast.
     */
    private void checkUpdate() {
        if (versionInfo != null) {
            if (versionInfo != null && versionInfo.getVersionCode() > AppInfoUtils.getVersionCode(getApplicationContext())) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(String.format(getString(R.string.new_version_info),
                        versionInfo.getVersionName()));
                buffer.append("\n\n");
                buffer.append(versionInfo.getAlertMsg());
                // Decides whether the update is forced. With installed 5, server 7 and need-update
                // 6, 5 < 6 makes it forced, and dismissing it finishes all activities. With
                // need-update 5 it stays optional.
                if (AppInfoUtils.getVersionCode(getApplicationContext()) < versionInfo
                        .getNeedUpdateVersionCode()) {
                    updateDialog.setContent(versionInfo.getAlertTitle(), buffer.toString(), true, versionInfo
                            .getUpdateUrl());
                    updateDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            AppManager.finishAllActivities();
                        }
                    });
                } else {
                    updateDialog.setContent(versionInfo.getAlertTitle(), buffer.toString(), false,
                            versionInfo
                                    .getUpdateUrl());
                }
                updateDialog.showAtCenter(checkVersionLayout);
            } else {
                ToastUtils.showToast(SettingsActivity.this, "亲,当前已是最新版本");
            }
        } else {
            ToastUtils.showToast(SettingsActivity.this, "亲,当前已是最新版本");
        }
    }
}
