// Stand-in for the Yuntongxun SDK class ECMeeting: a snapshot of one meeting kept by
// ECMeetingManager, as listed by listAllMultiMeetingsByType.
package com.yuntongxun.ecsdk.meeting;

public class ECMeeting {

    private final String meetingNo;
    private final int joined;

    public ECMeeting(String meetingNo, int joined) {
        this.meetingNo = meetingNo;
        this.joined = joined;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    /** How many members are in the meeting. */
    public int getJoined() {
        return joined;
    }
}
