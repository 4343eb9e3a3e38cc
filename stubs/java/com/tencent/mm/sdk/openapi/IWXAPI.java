/*
 * Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI): sign-in, share and
 * pay through WeChat, which cannot be had here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
