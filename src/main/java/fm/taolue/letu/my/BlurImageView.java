/*
 * Blurs every bitmap passed to setImageBitmap before showing it. The bitmap is first scaled down
 * by SCALE and then passed to ImageBlurUtils.fastblur. The static BlurImages does the same work
 * for callers that want the blurred bitmap without a view.
 */
package fm.taolue.letu.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import fm.taolue.letu.util.ImageBlurUtils;

/**
 * 模糊图片: an ImageView that shows a blurred copy of the bitmap it is given, as a frosted
 * background behind a user's avatar. BlurImages makes such a copy for other uses.
 */
public class BlurImageView extends ImageView {
	/** The bitmap is shrunk by this factor before blurring: faster, and a wider blur. */
	private static final int SCALE = 4;
	/**
	 * The blur runs on the shrunk bitmap, so this radius spans about RADIUS * SCALE = 20 source
	 * pixels.
	 */
	private static final int RADIUS = 5;

	public BlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Only this setter is overridden, so images set through drawables or resources are shown
		// unblurred.
		super.setImageBitmap(BlurImages(bm, getContext()));
	}

	/**
	 * A blurred, smaller copy of the bitmap (a quarter of its width and height); the source is left
	 * as it is. null gives null. The context is not needed for now.
	 */
	public static Bitmap BlurImages(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		// Math.max keeps each side at least 1 pixel when the source is smaller than SCALE (e.g. 3
		// / 4 = 0 becomes 1), since createScaledBitmap rejects a zero size.
		int width = Math.max(1, bitmap.getWidth() / SCALE);
		int height = Math.max(1, bitmap.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return ImageBlurUtils.fastblur(small, RADIUS);
	}
}
