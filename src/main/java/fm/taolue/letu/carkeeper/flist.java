/*
 * A serializable value object for one flist entry, made of plain fields with getters and setters.
 * Its text fields hold the name, icon, link, remind and position description, and its flags are
 * pFlag, mustLogin and positionFlag.
 */
package fm.taolue.letu.carkeeper;

import java.io.Serializable;

public class flist implements Serializable{

	/**
	 * Fixing serialVersionUID keeps earlier serialized instances readable after compatible edits
	 * to the class. Changing the value makes those older streams fail to deserialize.
	 */
	private static final long serialVersionUID = -2296521211456727898L;
	private String fId;
    private String fName;
    private boolean pFlag;
    private String icon;
    private String link;
    private String remind;
    private boolean mustLogin;
    private String positionArgsDesc;
    private boolean positionFlag;
    /**
     * The accessor names as written (getFName, getfId, getPFlag, getMustLogin, isPositionFlag) are
     * the property names that any bean-style mapping will see.
     */
    public String getFName() {
        return fName;
    }
    public void setFName(String fName) {
        this.fName = fName;
    }

    public boolean getPFlag() {
        return pFlag;
    }
    public void setPFlag(boolean pFlag) {
        this.pFlag = pFlag;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getRemind() {
        return remind;
    }
    public void setRemind(String remind) {
        this.remind = remind;
    }
    public boolean getMustLogin() {
        return mustLogin;
    }
    public void setMustLogin(boolean mustLogin) {
        this.mustLogin = mustLogin;
    }
    public String getfId() {
        return fId;
    }
    public void setfId(String fId) {
        this.fId = fId;
    }
	public String getPositionArgsDesc() {
		return positionArgsDesc;
	}
	public void setPositionArgsDesc(String positionArgsDesc) {
		this.positionArgsDesc = positionArgsDesc;
	}
	public boolean isPositionFlag() {
		return positionFlag;
	}
	public void setPositionFlag(boolean positionFlag) {
		this.positionFlag = positionFlag;
	}


}
