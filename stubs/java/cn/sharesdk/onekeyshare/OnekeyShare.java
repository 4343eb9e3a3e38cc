/*
 * Stand-in for ShareSDK's share panel (cn.sharesdk.onekeyshare.OnekeyShare). It keeps what is to
 * be shared; as no share client is installed there is no platform to offer, so show() opens
 * nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        params.put("callback", callback);
    }

    public void show(Context context) {
    }
}
