/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): sharing and third-party sign-in, which
 * cannot be had here. Its platforms answer as when their client is not installed.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
