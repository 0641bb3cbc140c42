// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the stored sign-in of a platform.
// Nobody signs in here, so every field is null.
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

    public String getUserGender() {
        return null;
    }
}
