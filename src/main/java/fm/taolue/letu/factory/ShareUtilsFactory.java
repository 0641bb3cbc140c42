/*
 * Returns a new ShareUtilsProxy typed as ShareUtils for the given context; each call yields a
 * separate instance.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.proxy.ShareUtilsProxy;
import fm.taolue.letu.util.ShareUtils;

/**
 * 和业务相关的类，都用工厂模式实例化
 */
public class ShareUtilsFactory {

    public static ShareUtils getShareUtilsInstance(Context context) {
        return new ShareUtilsProxy(context);
    }
}
