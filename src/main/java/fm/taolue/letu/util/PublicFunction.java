/*
 * Static helpers that share only their constants. getSmallBitmap prepares a photo for upload: it
 * reads the image bounds, picks a sample size with calculateInSampleSize, decodes the smaller
 * image, turns it upright with readPictureDegree and rotateBitmap, and writes a JPEG.
 * getRadioProgram relies on getRadioProgramByTime, which reads each programme's times through
 * toMinutes. getUriPath resolves picked images to file paths, calling getDataColumn for
 * media-store queries.
 */
package fm.taolue.letu.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.RadioProgram;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共方法: screen, message, version, time, image and file helpers shared by the screens
 */
public class PublicFunction {
	// 压缩图片的最大宽高
	private static final int SMALL_BITMAP_WIDTH = 480;
	private static final int SMALL_BITMAP_HEIGHT = 800;
	private static final int SMALL_BITMAP_QUALITY = 80;

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values half up; for example, 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void noNetworkTip(Context context) {
		showMsg(context, "没有可用的网络连接");
	}

	/**
	 * The app's version name, or "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True when the app with this package name is installed.
	 */
	public static boolean checkAppAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The status bar's height in pixels, 0 when the system has none.
	 */
	public static int getStatusBarHeight(Context context) {
		// The lookup is by name; getIdentifier returns 0 when the resource does not exist, which
		// leads to the 0 result.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/*---------------------------------
	 * 群口令: the join code shared as text, "groupId-password" in URL-safe Base64 of UTF-8
	 *-------------------------------*/
	public static String encodeGroupCode(String code) {
		try {
			// URL_SAFE uses - and _ instead of + and /, NO_WRAP adds no line breaks, and
			// NO_PADDING drops the trailing '=' characters. decodeGroupCode must use the same
			// flags. UTF-8 is always supported, so the catch cannot be reached in practice.
			return Base64.encodeToString(code.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inverts encodeGroupCode; gives "" for text that is not such a code.
	 */
	public static String decodeGroupCode(String code) {
		if (code == null) {
			return "";
		}
		try {
			// trim removes whitespace pasted around the code. Malformed Base64 makes decode throw
			// IllegalArgumentException, which becomes "", while bytes that decode but are not
			// valid UTF-8 are replaced rather than rejected.
			return new String(Base64.decode(code.trim(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/*---------------------------------
	 * 时间
	 *-------------------------------*/
	/**
	 * The current time as a file name, e.g. "20160315093005".
	 */
	public static String getNowTime4FileName() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/**
	 * Milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 根据时间获取当前正在直播的节目的位置: the index of the first programme whose start time
	 * ("HH:mm") is at or before now and whose end time is after now, -1 when none is. A programme
	 * ending at or before its start ("23:00"-"00:00") runs past midnight.
	 */
	public static int getRadioProgramByTime(List<RadioProgram> programs) {
		if (programs == null) {
			return -1;
		}
		Calendar calendar = Calendar.getInstance();
		// The current time as minutes since midnight, with seconds ignored; for example, 14:30:59
		// gives 870.
		int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		for (int i = 0; i < programs.size(); i++) {
			RadioProgram program = programs.get(i);
			int start = toMinutes(program.getStartTime());
			int end = toMinutes(program.getEndTime());
			if (start < 0 || end < 0) {
				// An entry with an unreadable time is skipped, so it cannot hide the entries after
				// it. When programmes overlap, the first match in list order wins.
				continue;
			}
			boolean onAir;
			// A programme ending at or before its start counts as running across midnight. For
			// "23:00"-"00:00", start is 1380 and end is 0, so it is on air when now >= 1380. Equal
			// times, such as "08:00"-"08:00", take the same branch and count as on air all day.
			if (end > start) {
				onAir = now >= start && now < end;
			} else {
				onAir = now >= start || now < end;
			}
			if (onAir) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 当前正在直播的节目. Callers show its name straight away, so when no programme is on air now
	 * this gives a programme named "未知" with no times instead of null.
	 */
	public static RadioProgram getRadioProgram(List<RadioProgram> programs) {
		int position = getRadioProgramByTime(programs);
		if (position == -1) {
			// A new placeholder is created on each call, and it is not part of the list.
			return new RadioProgram(0, "未知", null, null);
		}
		return programs.get(position);
	}

	/**
	 * "HH:mm" (or "HH:mm:ss") as minutes of the day, -1 when it can't be read.
	 */
	private static int toMinutes(String time) {
		if (time == null) {
			return -1;
		}
		// Only the first two fields are used and there is no range check; for example, "08:30:00"
		// gives 510, "8:5" gives 485, and "25:00" gives 1500.
		String[] parts = time.trim().split(":");
		if (parts.length < 2) {
			return -1;
		}
		try {
			return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/*---------------------------------
	 * 数字
	 *-------------------------------*/
	/**
	 * Rounds to 1/scale, e.g. decimal(1.534f, 100) gives 1.53.
	 */
	public static float decimal(float value, int scale) {
		// Math.round(float) rounds half up and returns an int, so 2.5f with scale 1 gives 3 and
		// -2.5f gives -2. A product beyond the int range saturates at Integer.MAX_VALUE or
		// MIN_VALUE.
		return (float) Math.round(value * scale) / scale;
	}

	/**
	 * True when the text is one or more digits 0-9.
	 */
	public static boolean isNumeric(String str) {
		// matches must cover the whole string, so "", "-1" and "1.5" all give false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * A size in bytes as text, e.g. "0B", "512B", "1.50KB", "2.25MB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Sizes under 1024, including negative ones, are shown as whole bytes; for example, 1536
		// gives "1.50KB". DecimalFormat uses the default locale's symbols, so the decimal mark may
		// be a comma.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/*---------------------------------
	 * 存储与文件
	 *-------------------------------*/
	public static boolean isExistExternalStore() {
		// Only the read-write mounted state counts; storage mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file path behind a picked image's uri: a file uri's path, or the media store's data
	 * column for a content or document uri; null when there is none.
	 */
	@SuppressLint("NewApi")
	public static String getUriPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document uris, from API 19, carry ids such as "primary:Pictures/a.jpg" or "image:42".
		// Each known provider is mapped either to a path or to a media-store query.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				// Only the primary volume is resolved; for example, "primary:Pictures/a.jpg" gives
				// the external storage directory plus "/Pictures/a.jpg", and any other volume
				// gives null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// A downloads document id is a number appended to the public downloads uri; a
					// non-numeric id gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				Uri contentUri;
				// The prefix picks the table, and any prefix other than video or audio is looked
				// up among images; for example, "image:42" queries the images table with _id = 42.
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				// The table is chosen first, but an id with no part after ":" leaves nothing to
				// query.
				if (split.length < 2) {
					return null;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		// Any other content uri, such as one from a gallery app, is queried directly for its data
		// column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// The DATA column holds the file path. A provider without that column gives index -1, so
		// the method returns null.
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// A failed query, for example one refused for lack of permission, is logged and gives
			// null. The finally block closes the cursor on every path, including the return inside
			// try.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/*---------------------------------
	 * 图片
	 *-------------------------------*/
	/**
	 * The clockwise rotation (0, 90, 180 or 270) stored in the photo's EXIF orientation; 0 when
	 * there is none or the file can't be read.
	 */
	public static int readPictureDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag falls back to ORIENTATION_NORMAL, and mirrored orientations also fall
			// through to 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * A copy of the bitmap turned clockwise by degree.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the result, and 90 or 270 degrees swaps width and height in the new
		// bitmap. The source bitmap is left unchanged.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Draws a view that is not on screen (a map marker) into a bitmap at its wrapped size.
	 */
	public static Bitmap getViewBitmap(View view) {
		// UNSPECIFIED lets the view take the size it wants. layout gives it and its children
		// positions, which draw needs.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap throws on a zero width or height, so an empty view still gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Downloads and decodes an image; null on any failure. Blocks, so callers run it off the UI
	 * thread.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoInput(true);
			// Any status other than 200 gives null. decodeStream also returns null for data that
			// is not an image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			// This covers failures such as a url whose connection is not HTTP, which fails the
			// cast above.
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 压缩图片: decodes the photo at most 480x800, turns it upright by its EXIF orientation and
	 * saves it as a JPEG under IMAGE_CACHE_PATH, for upload.
	 * 
	 * @throws FileNotFoundException
	 *             when there is no such file, it is not an image, or the copy can't be written
	 */
	public static File getSmallBitmap(String filePath) throws FileNotFoundException {
		File source = filePath == null ? null : new File(filePath);
		if (source == null || !source.isFile()) {
			throw new FileNotFoundException(filePath);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight without
		// allocating pixels. The second decode uses the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_BITMAP_WIDTH, SMALL_BITMAP_HEIGHT);
		options.inJustDecodeBounds = false;
		// The decoder may round the sample size down to a power of two, so the result can be
		// larger than 480x800.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			throw new FileNotFoundException(filePath + " is not an image");
		}
		int degree = readPictureDegree(filePath);
		if (degree != 0) {
			bitmap = rotateBitmap(bitmap, degree);
		}
		FileUtilsFactory.getFileUtilsInstance().mkdirs(Constant.IMAGE_CACHE_PATH, true);
		// Sources with the same name share one target file, so a later file overwrites an earlier
		// one.
		File target = new File(Constant.IMAGE_CACHE_PATH, "small_" + source.getName());
		OutputStream out = new FileOutputStream(target);
		try {
			// The finally block closes the stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_BITMAP_QUALITY, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return target;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// For a 3000x4000 photo, heightRatio is round(4000 / 800) = 5 and widthRatio is round(3000
		// / 480) = 6. The smaller value, 5, is used, so neither side is cut far below its limit.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		return inSampleSize;
	}

	/*---------------------------------
	 * 其他
	 *-------------------------------*/
	/**
	 * Forgets the web views' cookies, so a signed-out user's pages don't stay signed in.
	 */
	@SuppressWarnings("deprecation")
	public static void clearWebCookie(Context context) {
		// From API 21, CookieManager removes cookies and flush writes the change out. Older
		// releases need CookieSyncManager created before use and sync to persist the removal.
		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Makes sure the player's native libraries are loaded, as the start screen does.
	 */
	public static boolean checkVitamioLibs(Context context) {
		// The raw resource is found by name, and a missing resource gives the id 0.
		return Vitamio.initialize(context,
				context.getResources().getIdentifier("libarm", "raw", context.getPackageName()));
	}
}
