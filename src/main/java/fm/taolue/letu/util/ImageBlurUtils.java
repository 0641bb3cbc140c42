/*
 * Blurs a bitmap with two one-dimensional box passes. fastblur copies the source into a mutable
 * ARGB_8888 bitmap and reads its pixels into an array. It then runs blurLine along every row into
 * a second array, and along every column back into the first, and writes the result into the copy.
 * blurLine keeps running channel sums over a sliding window, so each pass costs the same whatever
 * the radius. clamp repeats the edge pixels for window slots that fall outside the line.
 */
package fm.taolue.letu.util;

import android.graphics.Bitmap;

/**
 * 图片模糊: blurs a bitmap for a frosted background.
 */
public class ImageBlurUtils {

	/**
	 * A blurred copy of the bitmap: each pixel becomes the average of the (2 * radius + 1) square
	 * around it, done as a horizontal and then a vertical pass, with the edges repeated. The source
	 * is left as it is; null gives null, and a radius below 1 gives an unblurred copy.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The horizontal pass needs a separate output buffer because its window still reads source
		// pixels it has already passed. The vertical pass then reads temp and writes back over
		// pixels.
		int[] temp = new int[w * h];
		// 横向
		for (int y = 0; y < h; y++) {
			blurLine(pixels, temp, y * w, 1, w, radius);
		}
		// 纵向
		for (int x = 0; x < w; x++) {
			blurLine(temp, pixels, x, w, h, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs one row or column of length count, starting at offset with the given step between
	 * its pixels, from src into dst.
	 */
	private static void blurLine(int[] src, int[] dst, int offset, int step, int count, int radius) {
		// Each channel sum holds exactly size values of 0-255, so integer division keeps every
		// channel in 0-255; for example, radius 2 gives size 5 and a sum of 250 gives 50.
		int size = radius * 2 + 1;
		int sa = 0, sr = 0, sg = 0, sb = 0;
		// The window around the first pixel, edges repeated.
		for (int i = -radius; i <= radius; i++) {
			int p = src[offset + clamp(i, count) * step];
			sa += (p >>> 24) & 0xff;
			sr += (p >> 16) & 0xff;
			sg += (p >> 8) & 0xff;
			sb += p & 0xff;
		}
		for (int i = 0; i < count; i++) {
			// The average is written before the window moves, so pixel i gets the window centred
			// on i; the sums then move on to centre i + 1.
			dst[offset + i * step] = ((sa / size) << 24) | ((sr / size) << 16) | ((sg / size) << 8) | (sb / size);
			// Slide the window by one: drop its first pixel, add the next.
			int out = src[offset + clamp(i - radius, count) * step];
			int in = src[offset + clamp(i + radius + 1, count) * step];
			sa += ((in >>> 24) & 0xff) - ((out >>> 24) & 0xff);
			sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sb += (in & 0xff) - (out & 0xff);
		}
	}

	/**
	 * Limits an index to 0..count-1; for example, -2 gives 0 and count + 1 gives count - 1, so
	 * windows near the ends count the edge pixel several times.
	 */
	private static int clamp(int i, int count) {
		return i < 0 ? 0 : (i >= count ? count - 1 : i);
	}
}
