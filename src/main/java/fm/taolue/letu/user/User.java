/*
 * Holds the app's account data: third-party and member ids, profile, login token and expiry,
 * score, and the messaging SDK's key and token. The signed-in user is written whole to
 * CACHE_FILE_PATH by serialization, so every field, the tokens included, goes into that file. The
 * fields are plain values with no checks on them.
 */
package fm.taolue.letu.user;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;

/**
 * 用户: the signed-in one is kept in the cache file CACHE_FILE_PATH, so it must be serializable.
 * User lists from the server (group members, people in a talk) fill only some of the fields.
 */
public class User implements Serializable {
	/**
	 * The cached user file is read back against this value; if it changed, readObjectFromFile
	 * would return null for it.
	 */
	private static final long serialVersionUID = 1233377635714162058L;
	/**
	 * The file name comes from the hash of "user"; changing the literal moves the cache path.
	 */
	public static final String CACHE_FILE_PATH = Constant.DATA_CACHE_PATH
			+ "user".hashCode();
	/** 第三方平台的用户ID */
	private String userId;
	/** 会员ID */
	private String memberId;
	/** 昵称 */
	private String nickName;
	/** 头像地址 */
	private String photoUrl;
	/** 性别 */
	private String gender;
	/** 登录平台 (sitefrom) */
	private String platform;
	/** 登录的过期时间 (毫秒) */
	private long expires;
	/** 登录令牌 */
	private String token;
	/** 是否已绑定手机 */
	private boolean hasBindPhone;
	/** 积分 */
	private String score;
	/** 即时通讯 SDK 的 app key */
	private String appKey;
	/** 即时通讯 SDK 的 app token */
	private String appToken;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Milliseconds; stays 0 until it is set.
	 */
	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
}
