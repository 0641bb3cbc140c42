/*
 * Adds to Result the member id, token, expiry and phone-binding flag returned on login; isSuccess
 * judges the reply by code alone, not by whether token or memberid were filled.
 */
package fm.taolue.letu.user;

import fm.taolue.letu.object.Result;

/**
 * 登录接口的返回结果: code 1 means success.
 */
public class LoginResult extends Result {
	/** 登录的过期时间 (毫秒) */
	private long expires;
	/** 会员ID */
	private String memberid;
	/** 登录令牌 */
	private String token;
	/** 是否已绑定手机 */
	private boolean hasBindPhone;

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isHasBindPhone() {
		return hasBindPhone;
	}

	public void setHasBindPhone(boolean hasBindPhone) {
		this.hasBindPhone = hasBindPhone;
	}

	@Override
	public boolean isSuccess() {
		// Any code other than 1, including 0, counts as failure.
		return getCode() == 1;
	}
}
