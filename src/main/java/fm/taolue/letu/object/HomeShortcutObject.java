/*
 * Serializable holder for one home-screen shortcut: display name, link, icon, a position flag with
 * its parameter, and a remind text.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 首页快捷操作实体
 */
public class HomeShortcutObject implements Serializable {

	/**
	 * The fixed serial version keeps cached shortcuts readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2959772867924782028L;

	private String fName;
	private String link;
	private String icon;
	/**
	 * This is the only non-string field, and it defaults to false when the object is built by
	 * hand.
	 */
	private boolean positionFlag;
	private String positionParam;
	private String remind;

	/**
	 * The accessor names follow the field name fName as written, which gives getfName and
	 * setfName.
	 */
	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isPositionFlag() {
		return positionFlag;
	}

	public void setPositionFlag(boolean positionFlag) {
		this.positionFlag = positionFlag;
	}

	public String getPositionParam() {
		return positionParam;
	}

	public void setPositionParam(String positionParam) {
		this.positionParam = positionParam;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

}
