/*
 * Implements CommentUtils by handing every call, arguments unchanged, to a CommentUtilsImpl
 * created once in the constructor from the given Context. Publishing, paged list loading and
 * latest-text loading all share that one delegate, and since none of them returns a value, results
 * reach the caller only through the listener passed in.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.comment.Comment;
import fm.taolue.letu.comment.CommentUtils;
import fm.taolue.letu.comment.CommentUtilsImpl;
import fm.taolue.letu.comment.GetListListener;
import fm.taolue.letu.comment.PublishListener;
import fm.taolue.letu.comment.Source;

public class CommentUtilsProxy implements CommentUtils{ 
	private CommentUtils commentUtils;
	public CommentUtilsProxy(Context ctx) {
		commentUtils = new CommentUtilsImpl(ctx);
	}
	@Override
	public void publish(int id, Comment comment, Source cmtType, PublishListener publishListener) {
		commentUtils.publish(id, comment, cmtType, publishListener);
		
	}
	@Override
	public void getList(int id, Source cmtType, int ps, GetListListener getListListener) {
		commentUtils.getList(id, cmtType, ps, getListListener);
		
	}
	@Override
	public void getLatestTextList(int cid, Source cmtType, GetListListener getListListener) {
		commentUtils.getLatestTextList(cid, cmtType, getListListener);
		
	}

}
