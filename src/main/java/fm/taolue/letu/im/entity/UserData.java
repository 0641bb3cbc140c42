/*
 * Holds the optional parts of one user-data record (image, user, file and voice info) as plain
 * get/set properties with no checks; each part stays null until it is set.
 */
package fm.taolue.letu.im.entity;

public class UserData {
    private InfoImg infoImg;
    private InfoUser infoUser;
    private InfoFile infoFile;
    private InfoVoice infoVoice;

    public InfoImg getInfoImg() {
        return infoImg;
    }

    public void setInfoImg(InfoImg infoImg) {
        this.infoImg = infoImg;
    }

    public InfoUser getInfoUser() {
        return infoUser;
    }

    public void setInfoUser(InfoUser infoUser) {
        this.infoUser = infoUser;
    }

    public InfoFile getInfoFile() {
        return infoFile;
    }

    public void setInfoFile(InfoFile infoFile) {
        this.infoFile = infoFile;
    }

    public InfoVoice getInfoVoice() {
        return infoVoice;
    }

    public void setInfoVoice(InfoVoice infoVoice) {
        this.infoVoice = infoVoice;
    }
}
