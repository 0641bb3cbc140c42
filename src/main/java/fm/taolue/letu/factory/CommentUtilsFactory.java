/*
 * Hands out a new CommentUtilsProxy per call, typed as CommentUtils, so callers depend only on
 * that type.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.comment.CommentUtils;
import fm.taolue.letu.proxy.CommentUtilsProxy;

public class CommentUtilsFactory {

	public static CommentUtils getCommentUtilsInstance(Context context) {
		return new CommentUtilsProxy(context);
	}
}
