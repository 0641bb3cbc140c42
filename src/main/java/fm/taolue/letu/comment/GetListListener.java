/*
 * A concrete listener type for list requests; each override only calls the empty base method, so
 * instances do nothing until a subclass overrides a callback.
 */
package fm.taolue.letu.comment;

import java.util.List;

public class GetListListener extends CommentListenerAdapter{

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onFailure(String message) {
		super.onFailure(message);
	}

	@Override
	public void onGetListSuccess(List<Comment> commentList) {
		super.onGetListSuccess(commentList);
	}
}
