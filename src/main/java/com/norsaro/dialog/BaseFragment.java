/*
 * Base class for the app's fragments, supplying a web API service, cached user and version
 * records, a loading dialog, a title bar, and a loading and tips panel. onAttach keeps the host,
 * which must be a BaseActivity, and builds the dialog. onCreate registers with the event bus and
 * creates the service, and onDestroy undoes both and cancels the request subscriptions. Subclasses
 * must set rootView before calling bindTitleBar or bindLoadingViews, and may override reload to
 * answer the panel's reload button.
 */
package com.norsaro.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.activity.AskActivity;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.DialogEvent;
import com.norsaro.model.UserInfo;
import com.norsaro.model.VersionInfo;
import com.norsaro.net.HttpControl;
import com.norsaro.net.NewWebApi;
import com.norsaro.util.StringUtils;
import com.norsaro.wedgets.DialogHelper;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {
    protected NewWebApi webApi;
    protected VersionInfo versionInfo;

    protected UserInfo userInfo;
    protected DialogView loadingDialog;
    protected LinearLayout loadingLayout;
    protected TextView tipsText;
    protected LinearLayout tipsLayout;
    protected GifImageView networkTipImage;
    protected Button todoButton;
    /**
     * Dialog events are shown only when their tag equals this value.
     */
    protected String dialogTag;

    protected FrameLayout leftLayout, rightLayout;
    protected TextView titleText, rightText;
    protected ImageView leftImage, rightImage;
    private ImageView tipsImage;
    protected String title;
    protected BaseActivity activity;
    protected View rootView;
    /**
     * Requests started by subclasses are added here so onDestroy can cancel them together.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEvent receives dialog events only while
        // registered.
        EventBus.getDefault().register(this);
        webApi = HttpControl.getInstance().createService(NewWebApi.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity; the host also
        // becomes the click listener in bindTitleBar.
        this.activity = (BaseActivity)activity;
        loadingDialog = new DialogHelper(activity);
    }

    /**
     * Reads the record saved under USERINFO; the fragment must be attached, since the store uses
     * the host activity as its context.
     */
    protected void loadUserInfo() {
        CacheStore<UserInfo> store = new CacheStore<UserInfo>(activity, "USERINFO");
        userInfo = store.loadObject(UserInfo.class);
    }

    protected void loadVersionInfo() {
        CacheStore<VersionInfo> store = new CacheStore<VersionInfo>(activity, "VERSIONINFO");
        versionInfo = store.loadObject(VersionInfo.class);
    }

    protected void showDialog(int msgId) {
        // loadingDialog is null before onAttach, so earlier calls are ignored.
        if (loadingDialog != null) loadingDialog.showResource(msgId);
    }

    protected void dismissDialog() {
        if (loadingDialog != null) loadingDialog.dismissDialog();
    }

    protected void bindTitleBar() {
        // Requires rootView to be set, and the ids must exist in the fragment's layout, or the
        // listener calls below throw NullPointerException.
        leftLayout = (FrameLayout) rootView.findViewById(R.id.layout_left);
        leftImage = (ImageView) rootView.findViewById(R.id.imgLeft);
        rightImage = (ImageView) rootView.findViewById(R.id.imgRight);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        rightLayout = (FrameLayout) rootView.findViewById(R.id.layout_right);
        rightText = (TextView) rootView.findViewById(R.id.tvRight);
        // Title bar clicks go to the host activity's onClick, not to the fragment.
        leftLayout.setOnClickListener(activity);
        rightLayout.setOnClickListener(activity);
    }

    protected void bindLoadingViews() {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        networkTipImage = (GifImageView) rootView.findViewById(R.id.network_img_tip);
        tipsLayout = (LinearLayout) rootView.findViewById(R.id.layout_tips);
        tipsText = (TextView) rootView.findViewById(R.id.tvTips);
        tipsImage = (ImageView) rootView.findViewById(R.id.imgTips);
        todoButton = (Button) rootView.findViewById(R.id.btnToDo);
    }

    /**
     * 判断是否已经登陆
     */
    protected boolean isLoggedIn() {
        // Reloads from the cache on every call, so a login or logout saved elsewhere is seen at
        // once; a null record or an empty user id counts as logged out.
        loadUserInfo();
        if (userInfo == null|| StringUtils.isEmpty(userInfo.getUserId()))
            return false;
        else {
            return true;
        }
    }

    protected void showLoading() {
        // Shows the spinner and hides any earlier tips panel; each view is skipped if it was not
        // bound.
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
        if (networkTipImage != null)
            networkTipImage.setVisibility(View.VISIBLE);

        if (tipsLayout != null)
            tipsLayout.setVisibility(View.GONE);
    }

    protected void showTips(int tipsTextId, int buttonTextId, int imageId) {
        // All six panel views must be bound, otherwise the call does nothing.
        if (loadingLayout == null||networkTipImage==null||tipsLayout==null||tipsImage==null||tipsText==null||todoButton==null)
            return;
        loadingLayout.setVisibility(View.VISIBLE);
        networkTipImage.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsImage.setImageResource(imageId);
        tipsText.setText(tipsTextId);
        todoButton.setText(buttonTextId);
        todoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the button text id. For example, showTips(loaddata_fail,
                // click_reload, tip1) gives a reload button that brings back the spinner and calls
                // reload. Ids not listed here leave a button that does nothing.
                switch (buttonTextId) {
                    case R.string.go_login:
                        startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    case R.string.click_question:
                        startActivity(new Intent(activity, AskActivity.class));
                        break;
                    case R.string.click_buy_ticket:
                        // Posts event code 7 for other listeners; the rent-car case below sends
                        // the same code and also closes the host.
                        EventBus.getDefault().post(new BaseEvent(7));
                        break;
                    case R.string.click_rentcar:
                        EventBus.getDefault().post(new BaseEvent(7));
                        activity.finish();
                        break;
                    case R.string.click_reload:
                        networkTipImage.setVisibility(View.VISIBLE);
                        tipsLayout.setVisibility(View.GONE);
                        reload();
                        break;
                    case R.string.click_return:
                        activity.finish();
                        break;
                    case R.string.open_net_settings:
                        openNetworkSettings();
                        break;
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to repeat their request when the reload button is
     * tapped.
     */
    protected void reload(){

    }
    private void openNetworkSettings() {
        try {
            Intent intent = new Intent();
            // API levels above 10 use the wireless settings action, while older ones name the
            // settings component directly.
            if (Build.VERSION.SDK_INT > 10) {
                intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
            }
            startActivity(intent);
        } catch (Exception e1) {

        }
        // Runs whether or not settings opened, so on return the panel offers a reload button.
        showTips(R.string.mobile_net_error, R.string.click_reload, R.drawable.ic_offerline);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Once unsubscribed, a CompositeSubscription also cancels anything added to it later.
        if(!subscriptions.isUnsubscribed()){
            subscriptions.unsubscribe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DialogEvent event) {
        // A positive message id shows the dialog only when the event's tag matches dialogTag; -1
        // dismisses it whatever the tag, and other values are ignored.
        if(event.getMsgRId()>0&&loadingDialog!= null&&event.getTag()!=null&&event.getTag().equals(dialogTag))
            loadingDialog.showResource(event.getMsgRId());
        else if(event.getMsgRId()==-1&&loadingDialog!= null)
            loadingDialog.dismissDialog();
    }
}
