/*
 * Holds one blocked user as plain data: the user id, nickname, avatar address and the time the
 * user was blocked. Each field is read and written through its own getter and setter with no
 * checks, so null strings and any long value pass through unchanged.
 */
package fm.taolue.letu.object;

/**
 * 黑名单用户
 * 
 */
public class BlackListObject {
	/** 用户ID */
	private String userid;
	/** 昵称 */
	private String nickname;
	/** 头像地址 */
	private String profile;
	/** 拉黑时间，毫秒 */
	private long blacktime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public long getBlacktime() {
		return blacktime;
	}

	public void setBlacktime(long blacktime) {
		this.blacktime = blacktime;
	}
}
