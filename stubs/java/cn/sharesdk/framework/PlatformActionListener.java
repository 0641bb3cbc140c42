// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener: the callback of a share or
// sign-in (here only onCancel for shares and onError for sign-ins are ever reported).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
