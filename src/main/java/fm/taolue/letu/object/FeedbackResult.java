/*
 * A Result that counts as successful only when its code equals 1.
 */
package fm.taolue.letu.object;

public class FeedbackResult extends Result {

	@Override
	public boolean isSuccess() {
		return getCode() == 1;
	}

}
