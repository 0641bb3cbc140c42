// Stand-in for the Yuntongxun SDK class ECInterPhoneMeetingMsg: an intercom-meeting event. No
// intercom meetings are held here, so none is ever delivered.
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneMeetingMsg {
}
