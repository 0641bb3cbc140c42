/*
 * Callbacks that CommentUtilsImpl uses to report the outcomes of publishing comments and loading
 * comment lists.
 */
package fm.taolue.letu.comment;

import java.util.List;

public interface CommentListener {
	void onStart();
	
	void onFinish();
	
	void onPublishSuccess(Comment comment);
	
	void onPublishNotLogin();
	
	void onFailure(String message);
	
	void onGetListSuccess(List<Comment> commentList);
}
