// Stand-in for the Yuntongxun SDK class ECVoiceMeetingMember: a member of a voice meeting, by user
// id (number) and whether they joined from a phone.
package com.yuntongxun.ecsdk.meeting;

public class ECVoiceMeetingMember extends ECMeetingMember {

    private String number;
    private boolean isMobile;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }
}
