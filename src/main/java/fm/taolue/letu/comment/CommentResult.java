/*
 * Only a result code of exactly 1 counts as success; every other code, including 0, is treated as
 * failure.
 */
package fm.taolue.letu.comment;

import fm.taolue.letu.object.Result;

public class CommentResult extends Result{

	@Override
	public boolean isSuccess() {
		return getCode()==1;
	}
}
