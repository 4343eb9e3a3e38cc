/*
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform). No client is installed and
 * no sign-in is ever stored: isClientValid and isAuthValid are false, and asking for the user
 * reports an error to the listener.
 */
package cn.sharesdk.framework;

public class Platform {

    private static final int ACTION_USER_INFOR = 8;

    public static class ShareParams {

        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " client is not installed"));
        }
    }

    public void removeAccount(boolean removeCookie) {
    }
}
