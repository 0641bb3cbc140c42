/*
 * Holds one stored contact: the account id, the display data, and a black-list flag for each
 * direction.
 */
package fm.taolue.letu.im.ui.contact;

/**
 * 联系人：聊过天或看过主页的用户，由 ContactSqlManager 保存在本机，连同双方的拉黑情况。
 */
public class ECContacts {

	/** The user's id, the account chatted with. */
	private String contactid;
	private String nickname;
	private String avatar;
	/** 1 when this person has put the signed-in user on the black list, else 0. */
	private int beBlack;
	/** 1 when the signed-in user has put this person on the black list, else 0. */
	private int blackTo;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getBeBlack() {
		return beBlack;
	}

	public void setBeBlack(int beBlack) {
		this.beBlack = beBlack;
	}

	/**
	 * Both black-list flags are plain ints, and the setters store any value as given.
	 */
	public int getBlackTo() {
		return blackTo;
	}

	public void setBlackTo(int blackTo) {
		this.blackTo = blackTo;
	}
}
