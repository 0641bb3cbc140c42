/*
 * Returns a new UserUtilsProxy typed as UserUtils for the given context; instances are not cached
 * or shared.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.proxy.UserUtilsProxy;
import fm.taolue.letu.user.UserUtils;

/**
 * 和业务相关的类，都用工厂模式实例化
 */
public class UserUtilsFactory {

	public static UserUtils getUserUtilsInstance(Context context) {
		return new UserUtilsProxy(context);
	}
}
