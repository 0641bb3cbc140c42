/*
 * Converts a dp value to pixels with the given Resources' display metrics, and the int cast
 * truncates the float result toward zero.
 */
package fm.jfeinstein.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	/**
	 * 根据手机分辨率从DP转成PX
	 * 
	 * @param resource
	 * @param dpValue
	 * @return 像素值
	 */
	public static int dpToPx(Resources resource, int dpValue) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, resource.getDisplayMetrics());
		return px;
	}
}
