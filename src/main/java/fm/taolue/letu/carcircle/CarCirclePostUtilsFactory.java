/*
 * Returns a new CarCirclePostUtilsProxy on every call; nothing is cached or shared.
 */
package fm.taolue.letu.carcircle;

import android.content.Context;

public class CarCirclePostUtilsFactory
{
	public static CarCirclePostUtilsProxy getCarCirclePostUtilsInstance(Context context)
	{
		return new CarCirclePostUtilsProxy(context);
	}
}
