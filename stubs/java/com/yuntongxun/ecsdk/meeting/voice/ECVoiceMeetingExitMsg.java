// Stand-in for the Yuntongxun SDK class ECVoiceMeetingExitMsg: members left a voice meeting.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingExitMsg extends ECVoiceMeetingMsg {

    private final String[] whos;

    public ECVoiceMeetingExitMsg(String meetingNo, String[] whos) {
        super(ECVoiceMeetingMsgType.EXIT, meetingNo);
        this.whos = whos;
    }

    public String[] getWhos() {
        return whos;
    }
}
