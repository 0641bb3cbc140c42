// Stand-in for the Yuntongxun SDK class ECMeetingMember: the base of meeting members.
package com.yuntongxun.ecsdk.meeting;

public abstract class ECMeetingMember {
}
