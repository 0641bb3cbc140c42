/*
 * A concrete listener type for publish requests; like GetListListener, it only delegates to the
 * empty adapter bodies, so callers subclass it to react.
 */
package fm.taolue.letu.comment;

public class PublishListener extends CommentListenerAdapter{

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onPublishSuccess(Comment comment) {
		super.onPublishSuccess(comment);
	}

	@Override
	public void onPublishNotLogin() {
		super.onPublishNotLogin();
	}

	@Override
	public void onFailure(String message) {
		super.onFailure(message);
	}

}
