/*
 * Result whose success test is a code equal to exactly 1; every other code counts as failure.
 */
package fm.taolue.letu.object;

public class PraiseResult extends Result {

	@Override
	public boolean isSuccess() {
		return this.getCode() == 1;
	}

}
