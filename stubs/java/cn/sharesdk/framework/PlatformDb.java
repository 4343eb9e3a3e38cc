/*
 * Stand-in for a ShareSDK platform's stored sign-in (cn.sharesdk.framework.PlatformDb): none is
 * ever stored, so it holds no user.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
