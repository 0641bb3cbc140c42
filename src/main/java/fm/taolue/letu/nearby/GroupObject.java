/*
 * Serializable data holder for one group: descriptive text, location, counts, creator info, flags
 * about the current user, and the member list. Equality and hashing use only id, so a deserialized
 * or freshly fetched copy matches the instance already in a list or set. Counts are kept as
 * strings, not numbers.
 */
package fm.taolue.letu.nearby;

import java.io.Serializable;
import java.util.List;

/**
 * 群组; passed in intents as "groupData", so it must be serializable. Two copies of the same group
 * are equal when their ids match, which the lists rely on for a group that comes back deserialized.
 */
public class GroupObject implements Serializable {
	/**
	 * Changing this makes earlier serialized groups fail to deserialize.
	 */
	private static final long serialVersionUID = -4836112817934119542L;
	/** 群ID */
	private String id;
	/** 群名称 */
	private String name;
	/** 群头像 */
	private String logo;
	/** 群密码 */
	private String password;
	/** 标签 */
	private String label;
	/** 群简介 */
	private String description;
	/** 地点 */
	private String place;
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	/** 会议ID */
	private String confId;
	/** 成员数 */
	private String memberCount;
	/** 在线人数 */
	private String onlineCount;
	/** 创建者ID */
	private String creatorId;
	/** 创建者的登录平台 */
	private String creatorPlatform;
	/** 创建时间 */
	private String createTime;
	/** 是否是自己创建的 */
	private boolean isCreate;
	/** 是否已加入 */
	private boolean isJoin;
	/** 是否正在该群中通话 */
	private boolean meeting;
	/** 成员列表 */
	private List<GroupMember> members;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(String onlineCount) {
		this.onlineCount = onlineCount;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorPlatform() {
		return creatorPlatform;
	}

	public void setCreatorPlatform(String creatorPlatform) {
		this.creatorPlatform = creatorPlatform;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isCreate() {
		return isCreate;
	}

	public void setIsCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public void setIsJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public boolean isMeeting() {
		return meeting;
	}

	public void setMeeting(boolean meeting) {
		this.meeting = meeting;
	}

	public List<GroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<GroupMember> members) {
		// The list is stored as given, not copied, so later changes to the caller's list show
		// here. Its type and elements must be serializable for the group to be written out.
		this.members = members;
	}

	@Override
	public boolean equals(Object o) {
		// The same instance is equal to itself even when id is null, which keeps equals reflexive.
		if (this == o) {
			return true;
		}
		// A group with no id equals nothing but itself, so two new groups that both lack ids are
		// different. Subclass instances pass the instanceof check too.
		if (!(o instanceof GroupObject) || id == null) {
			return false;
		}
		// Only id is compared, so copies with different names or counts but the same id are equal.
		return id.equals(((GroupObject) o).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and every id-less group hashes to
		// 0, which is allowed since such groups never equal each other.
		return id == null ? 0 : id.hashCode();
	}
}
