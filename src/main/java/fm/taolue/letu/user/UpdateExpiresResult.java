/*
 * Server answer to a login-state check; it is successful only when its code is 1, and it carries
 * the new expiry time.
 */
package fm.taolue.letu.user;

import fm.taolue.letu.object.Result;

public class UpdateExpiresResult extends Result {
	private long expires;

	@Override
	public boolean isSuccess() {
		return getCode() == 1;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}
}
