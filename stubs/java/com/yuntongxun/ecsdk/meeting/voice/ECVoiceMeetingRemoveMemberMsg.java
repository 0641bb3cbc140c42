// Stand-in for the Yuntongxun SDK class ECVoiceMeetingRemoveMemberMsg: a member was removed from a
// voice meeting.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingRemoveMemberMsg extends ECVoiceMeetingMsg {

    private final String who;
    private final boolean isMobile;

    public ECVoiceMeetingRemoveMemberMsg(String meetingNo, String who, boolean isMobile) {
        super(ECVoiceMeetingMsgType.REMOVE_MEMBER, meetingNo);
        this.who = who;
        this.isMobile = isMobile;
    }

    public String getWho() {
        return who;
    }

    public boolean isMobile() {
        return isMobile;
    }
}
