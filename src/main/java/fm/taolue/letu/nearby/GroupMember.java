/*
 * Plain serializable holder for one group member: ids, profile text and a creator flag, all filled
 * through setters with no checks.
 */
package fm.taolue.letu.nearby;

import java.io.Serializable;

/**
 * 群成员; held by GroupObject, which is passed in intents, so it must be serializable.
 */
public class GroupMember implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable across compatible class changes; changing it
	 * makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 5511522021528129343L;
	/** 用户ID */
	private String userId;
	/** 登录平台 */
	private String siteFrom;
	/** 昵称 */
	private String name;
	/** 头像地址 */
	private String avatar;
	/** 性别 */
	private String gender;
	/** 是否是群主 */
	private boolean isCreator;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSiteFrom() {
		return siteFrom;
	}

	public void setSiteFrom(String siteFrom) {
		this.siteFrom = siteFrom;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isCreator() {
		return isCreator;
	}

	public void setIsCreator(boolean isCreator) {
		this.isCreator = isCreator;
	}
}
