// Stand-in for the Yuntongxun SDK class ECVoiceMeetingMsg: a voice-meeting event delivered to the
// ECMeetingManager.OnMeetingListener. DELETE events are plain ECVoiceMeetingMsg objects; JOIN, EXIT
// and REMOVE_MEMBER come as the subclasses.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingMsg {

    public enum ECVoiceMeetingMsgType { JOIN, EXIT, REMOVE_MEMBER, DELETE, SPEAK_OPT, REJECT }

    private final ECVoiceMeetingMsgType msgType;
    private final String meetingNo;

    public ECVoiceMeetingMsg(ECVoiceMeetingMsgType msgType, String meetingNo) {
        this.msgType = msgType;
        this.meetingNo = meetingNo;
    }

    public ECVoiceMeetingMsgType getMsgType() {
        return msgType;
    }

    public String getMeetingNo() {
        return meetingNo;
    }
}
