/*
 * Gives every CommentListener callback an empty body, so a subclass overrides only the callbacks
 * it needs and the rest do nothing.
 */
package fm.taolue.letu.comment;

import java.util.List;

public abstract class CommentListenerAdapter implements CommentListener{
	@Override
	public void onStart() {}

	@Override
	public void onFinish() {}

	@Override
	public void onFailure(String message) {}

	@Override
	public void onPublishSuccess(Comment comment) {}

	@Override
	public void onPublishNotLogin() {}

	@Override
	public void onGetListSuccess(List<Comment> commentList) {}
}
