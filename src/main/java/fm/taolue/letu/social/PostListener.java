/*
 * A callback set for publishing a post: a caller subclasses it and overrides the callbacks it
 * needs. Each override here only calls the adapter's version, so the behaviour stays the
 * adapter's.
 */
package fm.taolue.letu.social;

/**
 * Listener for publishing a social post: start, end, failure and the published post. Every
 * callback is a plain pass-through to the no-op adapter, so callers override only what they handle.
 */
public class PostListener extends SocialCricleListenerAdapter {

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onEnd() {
		super.onEnd();
	}

	@Override
	public void onFailure(String msg) {
		super.onFailure(msg);
	}

	@Override
	public void onPostSuccess(PostObject post) {
		super.onPostSuccess(post);
	}
}
