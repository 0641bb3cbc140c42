// Stand-in for the Yuntongxun SDK class ECVoiceMeetingJoinMsg: members joined a voice meeting.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingJoinMsg extends ECVoiceMeetingMsg {

    private final String[] whos;
    private final boolean isMobile;

    public ECVoiceMeetingJoinMsg(String meetingNo, String[] whos, boolean isMobile) {
        super(ECVoiceMeetingMsgType.JOIN, meetingNo);
        this.whos = whos;
        this.isMobile = isMobile;
    }

    public String[] getWhos() {
        return whos;
    }

    public boolean isMobile() {
        return isMobile;
    }
}
