/*
 * Keeps two process-wide static values, the application context and the user signed in to the SDK,
 * which other code reads at any time (IMDatabase uses both to pick its database). It also builds
 * the intents the chat screens use to open a received file or to page through pictures. The
 * setters simply overwrite the stored value, so passing null clears it.
 */
package fm.taolue.letu.im.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import fm.taolue.letu.album.ImagePagerActivity;
import fm.taolue.letu.im.common.utils.MimeTypes;
import fm.taolue.letu.im.ui.chatting.ViewImageInfo;
import fm.taolue.letu.user.User;

import java.io.File;
import java.util.ArrayList;

/**
 * 云通讯的全局状态：应用的 Context（MyRadioApplication 启动时设置）和当前登录的用户（登录 SDK 时设置），
 * 以及聊天界面打开文件、查看图片的 Intent。
 */
public class CCPAppManager {

	private static final String TAG = "CCPAppManager";

	/** Put before a local path so the image pager loads it as a file, like a url. */
	private static final String PREFIX_FILE = "file://";

	/**
	 * Static and unset until setContext runs, so every reader has to cope with null.
	 */
	private static Context mContext;
	private static User mClientUser;

	private CCPAppManager() {
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The application context, or null before MyRadioApplication has started.
	 */
	public static Context getContext() {
		return mContext;
	}

	public static void setClientUser(User user) {
		mClientUser = user;
	}

	/**
	 * The user signed in to the SDK, or null before anyone has signed in.
	 */
	public static User getClientUser() {
		return mClientUser;
	}

	/**
	 * 用系统中能打开此类文件的应用查看文件，类型由扩展名得出（未知的扩展名用通配类型）。Without such an app,
	 * nothing opens and the failure is logged.
	 */
	public static void doViewFilePrevieIntent(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type comes from MimeTypes looking at the path's extension, and the data is a
		// file: Uri of the path.
		intent.setDataAndType(Uri.fromFile(new File(path)), new MimeTypes().getMimeType(path));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app to open " + path);
		}
	}

	/**
	 * 打开图片浏览页，从第 position 张开始。A picture given by local path is loaded as a file.
	 */
	public static void startChattingImageViewAction(Context context, int position, ArrayList<ViewImageInfo> infos) {
		String[] urls = new String[infos.size()];
		for (int i = 0; i < urls.length; i++) {
			String url = infos.get(i).getPicurl();
			if (url != null && url.startsWith("/")) {
				url = PREFIX_FILE + url;
			}
			urls[i] = url;
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
		context.startActivity(intent);
	}
}
