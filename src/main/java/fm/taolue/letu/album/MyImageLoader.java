/*
 * Loads local image files into ImageViews. loadImage records the path a view wants and serves the
 * image from the LRU memory cache when it is there; otherwise it queues a decode task. Each queued
 * task is matched by one pool run, which takes the next task in the loader's order, decodes it at
 * a sample size fitted to the view, caches the bitmap and posts it to the main thread. There it is
 * set only if the view still wants that path. reset drops the queued work, the view paths and the
 * cache.
 */
package fm.taolue.letu.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from local files into ImageViews, decoded no larger than the view needs, on a few
 * worker threads, keeping the decoded bitmaps in a memory cache. When a view is given another path
 * before its image is ready (a recycled grid cell), the older image is not shown in it. Pending
 * loads run first in first out, or, for a grid being scrolled, last in first out so the cells on
 * screen come first.
 * <p>
 * One loader serves the app: the first getInstance call fixes the threads and the order.
 */
public class MyImageLoader {

	/** Pending loads run in the order asked. */
	public static final int FIFO = 1;
	/** The load asked last runs first. */
	public static final int LIFO = 2;

	private static MyImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService threadPool;
	private final LinkedList<Runnable> taskQueue = new LinkedList<Runnable>();
	private final int type;
	/** The path each view was last given; only that path's image is put in the view. */
	private final Map<ImageView, String> viewPaths = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private MyImageLoader(int threadCount, int type) {
		this.type = type;
		// A threadCount of 0 or less still gives one thread.
		threadPool = Executors.newFixedThreadPool(Math.max(1, threadCount), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				// Daemon threads, so pending loads never keep the process alive.
				Thread thread = new Thread(r, "MyImageLoader");
				thread.setDaemon(true);
				return thread;
			}
		});
		// An eighth of the memory the app may use, counted in KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB, rounded down: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, so
				// 400 times 100 over 1024 counts as 39.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	/**
	 * The loader, made with one thread, last in first out, if no call made it before.
	 */
	public static MyImageLoader getInstance() {
		return getInstance(1, LIFO);
	}

	/**
	 * The loader, made with threadCount threads and the given order (FIFO or LIFO) if no call made
	 * it before.
	 */
	public static synchronized MyImageLoader getInstance(int threadCount, int type) {
		if (instance == null) {
			instance = new MyImageLoader(threadCount, type);
		}
		return instance;
	}

	/**
	 * Shows the image file at path in imageView: at once when cached, else once decoded. A null
	 * path loads nothing.
	 */
	public void loadImage(final String path, final ImageView imageView) {
		if (path == null || imageView == null) {
			return;
		}
		// Recorded before the cache check, so a cache hit also supersedes any load still pending
		// for this view.
		viewPaths.put(imageView, path);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Measured on the caller's thread before queuing, so the task needs only the two numbers
		// and not the view.
		final int[] size = targetSize(imageView);
		addTask(new Runnable() {
			@Override
			public void run() {
				// Another view may have asked for the same file meanwhile.
				Bitmap bitmap = memoryCache.get(path);
				if (bitmap == null) {
					bitmap = decodeSampledBitmap(path, size[0], size[1]);
					if (bitmap == null) {
						// A file that cannot be decoded is skipped, and the view keeps whatever it
						// showed before.
						return;
					}
					memoryCache.put(path, bitmap);
				}
				final Bitmap result = bitmap;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// After a reset, or a newer request for this view, the path no longer
						// matches and the bitmap is not set, though it stays in the cache.
						if (path.equals(viewPaths.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the loads not yet started and empties the cache, as when the screen showing the
	 * images closes.
	 */
	public void reset() {
		synchronized (taskQueue) {
			// Pool runs already submitted still start, find the queue empty and return.
			taskQueue.clear();
		}
		viewPaths.clear();
		memoryCache.evictAll();
	}

	private void addTask(Runnable task) {
		synchronized (taskQueue) {
			taskQueue.add(task);
		}
		// Each worker run takes one task from the queue, in the loader's order.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (taskQueue) {
					if (taskQueue.isEmpty()) {
						return;
					}
					// With tasks A, B and C queued, FIFO runs A first and LIFO runs C first; the
					// order in which pool runs were submitted does not decide which task runs.
					next = type == FIFO ? taskQueue.removeFirst() : taskQueue.removeLast();
				}
				next.run();
			}
		});
	}

	/** The size to decode for: the view's, else its layout size, else the screen's. */
	private static int[] targetSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so they also fall through to the screen
		// size.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (width <= 0) {
			width = metrics.widthPixels;
		}
		if (height <= 0) {
			height = metrics.heightPixels;
		}
		return new int[] { width, height };
	}

	private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With bounds only, decodeFile fills outWidth and outHeight without allocating pixels. For
		// a file it cannot read they are -1, so the loop below does not run and the full decode
		// returns null.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The largest power of two that keeps both sides at least the size asked.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
